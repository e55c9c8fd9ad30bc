/*
 * Drives the lead customer edit screens the way a user does. A seeded lead is loaded through
 * LeadCustomerEngine and its edit zul is composed with that lead in the shared arg map; one
 * textbox is then changed, and the edit composer's doValidate must pass. The composer's argument
 * map goes to the matching confirm composer, whose doEdit submits the change for approval.
 * approved authorizes that pending update, and the test rereads the lead from the engine to see
 * the change stored. The last test runs the reverse path: it submits and rejects an update at
 * engine level, then resubmits and approves it from the rejected page.
 */
package draritor.avantrade.leadcustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.zkoss.zk.ui.util.Composer;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.LeadCustomer;
import draritor.avantrade.foundation.model.engine.LeadCustomerEngine;
import draritor.avantrade.foundation.web.leadcustomer.controller.FoundationLeadCustomerCorporateEditComposer;
import draritor.avantrade.foundation.web.leadcustomer.controller.FoundationLeadCustomerCorporateEditConfirmComposer;
import draritor.avantrade.foundation.web.leadcustomer.controller.FoundationLeadCustomerCorporateRejectedConfirmComposer;
import draritor.avantrade.foundation.web.leadcustomer.controller.FoundationLeadCustomerCorporateRejectedDetailComposer;
import draritor.avantrade.foundation.web.leadcustomer.controller.FoundationLeadCustomerPersonalEditComposer;
import draritor.avantrade.foundation.web.leadcustomer.controller.FoundationLeadCustomerPersonalEditConfirmComposer;
import draritor.avantrade.foundation.web.leadcustomer.controller.MainWinFundationLeadCustomerRejected;
import draritor.avantrade.foundation.web.leadcustomer.controller.MainWinFundationLeadCustomerSearch;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * A seeded lead opened on its edit page as Lead Customer Maintenance opens it passes the page's own checks with one
 * field changed, is submitted by the confirmation page and approved: the person Andi Wijaya and the company PT Maju
 * Bersama each carry every value their page requires. A company's edit rejected and resubmitted from its rejected page
 * keeps its prospect number (the Cif the confirmation and approval pages show).
 */
public class SeededLeadEditPageTest extends ZkExecutionTestSupport {

	/**
	 * The bean named LeadCustomerEngine from the test context; every read, submit, reject and
	 * authorize below goes through this lookup.
	 */
	private static LeadCustomerEngine engine() {
		return bean("LeadCustomerEngine");
	}

	/** The edit page (zul) composed for the seeded lead, with the search's arguments, inside the search's main window. */
	private Window edit(String zul, Composer composer, UUID leadId) throws Exception {
		LeadCustomer lead = engine().getLeadCustomer(leadId);
		// These are the arguments the search page passes, the lead's id and the lead itself. They
		// go into the inherited arg map before the page is built.
		arg.put("customerId", lead.getLeadCustId());
		arg.put("customer", lead);
		Window page = page("foundation/leadcustomer/" + zul);
		// The page is hung under a search main window before the composer is attached, so the
		// composer meets the same tree it has when opened from the search.
		new MainWinFundationLeadCustomerSearch().appendChild(page);
		composer.doAfterCompose(page);
		return page;
	}

	private static void approved(UUID leadId) throws Exception {
		// approvalOf finds the pending UPDATE_LEAD_CUSTOMER approval for this lead, so a confirm
		// step must have left one. Authorizing it must answer DATA_SUCCESSFULLY_UPDATE, and only
		// then do the tests read the changed value back.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE,
				engine().authorizeLeadCustomer(LeadCustomerApprovalTest.approvalOf(TransactionType.UPDATE_LEAD_CUSTOMER, leadId)));
	}

	@Test
	public void seededPersonEditedOnItsPage() throws Exception {
		// The seeded person lead, by its fixed id.
		UUID andi = UUID.fromString("52500000-0000-0000-0000-000000000101");
		FoundationLeadCustomerPersonalEditComposer page = new FoundationLeadCustomerPersonalEditComposer();
		((Textbox) edit("leadCustomerPersonalEdit.zul", page, andi).getFellow("txtPlaceOfBirth")).setValue("Cimahi");
		// doValidate runs the page's own field checks. It must pass with the seeded values plus
		// the one edited field, which shows the seed supplies every field the page requires.
		assertTrue("the page's checks", page.doValidate());
		// The personal edit composer's getArg is reached by reflection, with setAccessible lifting
		// Java's access check; the corporate composer's getArg is called directly. In both cases
		// the returned map is what the confirm page receives.
		Method getArg = FoundationLeadCustomerPersonalEditComposer.class.getDeclaredMethod("getArg");
		getArg.setAccessible(true);
		FoundationLeadCustomerPersonalEditConfirmComposer confirm = new FoundationLeadCustomerPersonalEditConfirmComposer();
		set(confirm, "arg", getArg.invoke(page));
		// doEdit only submits, so it must answer DATA_SUCCESSFULLY_LOCK_UPDATE. The new birth
		// place is read back only after approved has authorized it.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, confirm.doEdit());
		approved(andi);
		assertEquals("Cimahi", engine().getLeadCustomer(andi).getBirthPlace());
	}

	@Test
	public void seededCompanyEditedOnItsPage() throws Exception {
		UUID maju = UUID.fromString("52500000-0000-0000-0000-000000000103");
		FoundationLeadCustomerCorporateEditComposer page = new FoundationLeadCustomerCorporateEditComposer();
		((Textbox) edit("leadCustomerCorporateEdit.zul", page, maju).getFellow("txtCompanyLocation")).setValue("Jakarta Selatan");
		assertTrue("the page's checks", page.doValidate());
		// The edited values travel in the corporate page's argument map, which is passed to the
		// confirm composer as returned.
		Map<String, Object> edited = page.getArg();
		FoundationLeadCustomerCorporateEditConfirmComposer confirm = new FoundationLeadCustomerCorporateEditConfirmComposer();
		set(confirm, "arg", edited);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, confirm.doEdit());
		approved(maju);
		assertEquals("Jakarta Selatan", engine().getLeadCustomer(maju).getCompanyLocation());
	}

	@Test
	public void companyEmailEditedOnItsPageIsStored() throws Exception {
		UUID maju = UUID.fromString("52500000-0000-0000-0000-000000000103");
		FoundationLeadCustomerCorporateEditComposer page = new FoundationLeadCustomerCorporateEditComposer();
		((Textbox) edit("leadCustomerCorporateEdit.zul", page, maju).getFellow("txtLEmailAddress")).setValue("finance@majubersama.co.id");
		assertTrue("the page's checks", page.doValidate());
		FoundationLeadCustomerCorporateEditConfirmComposer confirm = new FoundationLeadCustomerCorporateEditConfirmComposer();
		set(confirm, "arg", page.getArg());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, confirm.doEdit());
		approved(maju);
		// The e-mail is kept on the lead's legal address, so the loop picks the address of type
		// LEGAL_ADDRESS. If several match, the last one wins; if none does, stored stays null and
		// the assertion fails.
		String stored = null;
		for (CustomerAddress address : engine().getLeadCustomer(maju).getCustomerAddresses()) {
			if (address.getAddressType().shortValue() == AddressType.LEGAL_ADDRESS.getCode()) {
				stored = address.getEmailAddress();
			}
		}
		assertEquals("finance@majubersama.co.id", stored);
	}

	@Test
	public void rejectedCompanyResubmittedOnItsPageKeepsItsProspectNumber() throws Exception {
		UUID maju = UUID.fromString("52500000-0000-0000-0000-000000000103");
		// First, a plain update with a new location is submitted straight through the engine,
		// passing the changed lead twice and a fresh read of it. This leaves one pending approval.
		LeadCustomer lead = engine().getLeadCustomer(maju);
		lead.setCompanyLocation("Jakarta Barat");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
				engine().submitLeadCustomer(TransactionType.UPDATE_LEAD_CUSTOMER, lead, lead, engine().getLeadCustomer(maju)));
		AVMApplicationData pending = LeadCustomerApprovalTest.approvalOf(TransactionType.UPDATE_LEAD_CUSTOMER, maju);
		// The pending approval is rejected with a reason, together with the lead deserialized from
		// the approval's own data, so the rejection carries exactly what was submitted.
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine().rejectLeadCustomer(pending, "check the location",
				(LeadCustomer) Serialization.deserializedObject(pending.getSerializedData())));

		// rejected finds the rejected UPDATE_LEAD_CUSTOMER item whose lead, as the predicate casts
		// it, has this id. The rejected page reads that item from arg under AVMData.
		arg.put("AVMData", rejected(TransactionType.UPDATE_LEAD_CUSTOMER, c -> maju.equals(((LeadCustomer) c).getLeadCustId())));
		Window page = page("foundation/leadcustomer/leadCustomerCorporateRejected.zul");
		// As in edit, the page sits under the rejected list's main window before its composer is
		// attached.
		new MainWinFundationLeadCustomerRejected().appendChild(page);
		FoundationLeadCustomerCorporateRejectedDetailComposer rejectedPage = new FoundationLeadCustomerCorporateRejectedDetailComposer();
		rejectedPage.doAfterCompose(page);
		assertTrue("the page's checks", rejectedPage.doValidate());
		FoundationLeadCustomerCorporateRejectedConfirmComposer confirm = new FoundationLeadCustomerCorporateRejectedConfirmComposer();
		set(confirm, "arg", rejectedPage.getArg());
		// Resubmitting answers AVM_TRANSACTION_RESUBMITTED and leaves a new pending approval,
		// which is read again below.
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED, confirm.doResubmit());

		pending = LeadCustomerApprovalTest.approvalOf(TransactionType.UPDATE_LEAD_CUSTOMER, maju);
		// The resubmitted data must still carry the lead's prospect number. Authorizing it then
		// writes the location from the first submission, which survived the rejection and the
		// resubmission.
		assertEquals(Long.valueOf(1700000000003L), ((LeadCustomer) Serialization.deserializedObject(pending.getSerializedData())).getProspectNo());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine().authorizeLeadCustomer(pending));
		assertEquals("Jakarta Barat", engine().getLeadCustomer(maju).getCompanyLocation());
	}
}
