/*
 * Drives InvestmentManagerEngine through the maker-checker cycle against the database that the
 * support class sets up. Each submission returns a ReturnCode and queues a pending application,
 * and the stored row changes only when the checker approves it. The approval tests call maker()
 * before submitting and again after each approval, before the maker reads or submits again. The
 * manager() predicates pick a pending application by manager code, and newManager() builds the
 * object graph a create needs. The last test drives the create page's composer directly, with its
 * controls filled in by id.
 */
package draritor.avantrade.referencedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import org.junit.Test;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;

import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Classification;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.InvmgrContact;
import draritor.avantrade.ut.model.engine.InvestmentManagerEngine;
import draritor.avantrade.ut.web.investmentmanager.controller.UTInvestmentManagerCreateComposer;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * The investment manager jobs with their approval, through InvestmentManagerEngine as the
 * screens call it, on the shipped Spring context, schema and seed (H2 in memory).
 */
public class InvestmentManagerApprovalTest extends ZkExecutionTestSupport {

	/**
	 * Seeded manager id shared by two tests: the delete test makes a product name it, and the
	 * stale-form test loads it twice.
	 */
	private static final UUID MANDIRI_AM = UUID.fromString("73200000-0000-0000-0000-000000000001");

	private static Predicate<Object> manager(String code) {
		// Matches only InvestmentManager payloads whose code equals the given one exactly. Any
		// other object in a pending list is skipped, and a payload with a null code never matches
		// because equals is called on the argument.
		return p -> p instanceof InvestmentManager && code.equals(((InvestmentManager) p).getInvManagerCode());
	}

	/** As UTInvestmentManagerCreateConfirmComposer builds it: fresh ids, an address and a primary contact. */
	private static InvestmentManager newManager(String code, String name) {
		InvestmentManager manager = new InvestmentManager();
		// Every id is a fresh random UUID, so two managers built with the same code clash on their
		// code alone. The duplicate checks rely on that.
		manager.setInvManagerId(UUID.randomUUID());
		manager.setInvManagerCode(code);
		manager.setFullName(name);
		manager.setDisplayName(name);
		// The regulatory code is derived from the manager code: PND gives PND01.
		manager.setIssuerRegulatoryCode(code + "01");
		manager.setClassification(Classification.NonBank.getCode());
		manager.setShowFee(BooleanStatus.Yes.getCode());
		manager.setDeleteStatus(BooleanStatus.No.getCode());
		Address address = new Address();
		address.setAddressId(UUID.randomUUID());
		address.setLine1("Jl. Sudirman 1");
		address.setCountry("ID");
		address.setProvince("ID-JK");
		address.setCity("JKT");
		address.setPostalCode("12190");
		address.setPhoneNo("+62-215550001");
		manager.setAddress(address);
		InvmgrContact contact = new InvmgrContact();
		contact.setContactId(UUID.randomUUID());
		contact.setFirstName("Andi");
		contact.setOfficePhoneNo("+62-215550002");
		contact.setEmailAddress("andi@example.com");
		// The single contact is the primary one. The search and the seeded-manager test read the
		// first contact of the list.
		contact.setContactType(ContactType.PRIMARY_CONTACT.getCode());
		List<InvmgrContact> contacts = new ArrayList<InvmgrContact>();
		contacts.add(contact);
		manager.setInvmgrContacts(contacts);
		return manager;
	}

	/**
	 * Create waits for the checker and is stored with its address and contact once approved; a
	 * second manager of the same code is refused; a change rejected by the checker comes back to the
	 * maker, who resubmits it, and the approved change shows in the search.
	 */
	@Test
	public void createdThenChangedAfterRejection() throws Exception {
		maker();
		InvestmentManagerEngine engine = bean("invEngine");
		InvestmentManager manager = newManager("BNP", "BNP Paribas Investment");
		// Create only queues the manager, so it gets the lock-insert code. Loading it by id before
		// approval gives null.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT,
				engine.submitInvestmentManager(TransactionType.CREATE_INVESTMENT_MANAGER, manager, manager, null));
		assertNull(engine.loadInvestmentManagerdetail(manager.getInvManagerId()));
		// A successful approval is a result whose isError is false. The pending application is
		// found through the manager-code predicate.
		assertFalse(engine.authorizeInvestmentManager(toApprove(TransactionType.CREATE_INVESTMENT_MANAGER, manager("BNP"))).isError());

		maker();
		InvestmentManager stored = engine.loadInvestmentManagerdetail(manager.getInvManagerId());
		assertEquals("Jl. Sudirman 1", stored.getAddress().getLine1());
		assertEquals("Andi", stored.getInvmgrContacts().get(0).getFirstName());
		// This has the same code as the stored manager but fresh ids. It is refused as
		// DATA_ALREADY_EXISTS now that the first manager is stored. A code that is still pending
		// gets CODE_ALREADY_USED_IN_PENDING instead, as pendingAndStaleRequestsRefused shows.
		InvestmentManager twice = newManager("BNP", "BNP Again");
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS,
				engine.submitInvestmentManager(TransactionType.CREATE_INVESTMENT_MANAGER, twice, twice, null));

		stored.setFullName("BNP Paribas Asset Management");
		// Update passes the edited object as both the second and third arguments. Delete instead
		// passes null third and the object fourth.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
				engine.submitInvestmentManager(TransactionType.UPDATE_INVESTMENT_MANAGER, stored, stored, null));
		AVMApplicationData pending = toApprove(TransactionType.UPDATE_INVESTMENT_MANAGER, manager("BNP"));
		// The reject call takes the remark and the manager deserialized from the pending
		// application's serialized data, which is the form the checker's screen works on.
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine.rejectInvestmentManager(pending, "Name too long",
				(InvestmentManager) Serialization.deserializedObject(pending.getSerializedData())));

		// The rejected application comes back to the maker carrying the checker's remark. The
		// maker edits a deserialized copy and resubmits it against that same application.
		AVMApplicationData back = rejected(TransactionType.UPDATE_INVESTMENT_MANAGER, manager("BNP"));
		assertEquals("Name too long", back.getRemarks());
		InvestmentManager again = (InvestmentManager) Serialization.deserializedObject(back.getSerializedData());
		again.setFullName("BNP Paribas AM");
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED, engine.resubmitInvestmentManager(back, again));
		assertFalse(engine.authorizeInvestmentManager(toApprove(TransactionType.UPDATE_INVESTMENT_MANAGER, manager("BNP"))).isError());

		maker();
		// Search takes the code with offset 0 and a page size of 10. The count is asked with the
		// lower-case code and still finds the one row, so the count matches case-insensitively.
		assertEquals("BNP Paribas AM", engine.searchInvestmentManager("BNP", 0, 10).get(0).getFullName());
		assertEquals(1, engine.countInvestmentManagerByCode("bnp"));
	}

	/**
	 * The seeded managers show in the search (which reads each one's first contact) and on the view
	 * and edit pages (address, classification, show fee) as a created one does; the create, edit and
	 * resubmit pages give Show Fee Yes the code BooleanStatus.Yes that the pages read back.
	 */
	@Test
	public void seededManagersReadAsCreatedOnes() throws Exception {
		maker();
		InvestmentManagerEngine engine = bean("invEngine");
		// Five seeded ids. Each id is the message of its assertions, so a failure names the row.
		for (String id : new String[] { "52000000-0000-0000-0000-000000005001", "52000000-0000-0000-0000-000000005002",
				"73400000-0000-0000-0000-000000000011", "74100000-0000-0000-0000-000000000100", "73200000-0000-0000-0000-000000000001" }) {
			InvestmentManager seeded = engine.loadInvestmentManagerdetail(UUID.fromString(id));
			// Every seeded row must carry what newManager gives a created one: a primary first
			// contact, country ID, show fee Yes and classification NonBank.
			assertEquals(id, ContactType.PRIMARY_CONTACT.getCode(), seeded.getInvmgrContacts().get(0).getContactType().shortValue());
			assertEquals(id, "ID", seeded.getAddress().getCountry());
			assertEquals(id, BooleanStatus.Yes.getCode(), seeded.getShowFee().shortValue());
			assertEquals(id, Classification.NonBank.getCode(), seeded.getClassification().shortValue());
		}
		for (String name : new String[] { "Create", "Edit", "Resubmit" }) {
			// The path is relative, so it resolves against the working directory and the test must
			// run from the module root.
			String page = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/zul/ut/investmentmanager/utInvestmentManager" + name + ".zul")),
					StandardCharsets.UTF_8);
			// Each page must hold a Yes radio whose value is the code of BooleanStatus.Yes, the
			// same code the checks above read back.
			assertTrue(name, page.contains("<radio label=\"Yes\" value=\"" + BooleanStatus.Yes.getCode() + "\"/>"));
		}
	}

	/** A manager that a live UT product names may not be deleted; one that none names is, once approved. */
	@Test
	public void deletedUnlessAProductNamesIt() throws Exception {
		maker();
		InvestmentManagerEngine engine = bean("invEngine");
		// DELETE_STATUS 0 makes this product live. Because it references MANDIRI_AM, the delete
		// submission below returns DATA_STILL_REFERENCED.
		execute("INSERT INTO UT_PRODUCT (PRODUCT_ID, PRODUCT_CODE, INV_MANAGER_ID, DELETE_STATUS) VALUES (?, 'MDRFI', ?, 0)",
				UUID.randomUUID(), MANDIRI_AM);
		InvestmentManager referenced = engine.loadInvestmentManagerdetail(MANDIRI_AM);
		referenced.setDeleteStatus(BooleanStatus.Yes.getCode());
		// For a delete, the object goes in the fourth argument and the third is null.
		assertEquals(ReturnCode.DATA_STILL_REFERENCED,
				engine.submitInvestmentManager(TransactionType.DELETE_INVESTMENT_MANAGER, referenced, null, referenced));

		// This seeded manager is named by no product. Its pending deletion is looked up by code
		// SAM, so this row's code must be SAM.
		InvestmentManager schroder = engine.loadInvestmentManagerdetail(UUID.fromString("73200000-0000-0000-0000-000000000002"));
		schroder.setDeleteStatus(BooleanStatus.Yes.getCode());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE,
				engine.submitInvestmentManager(TransactionType.DELETE_INVESTMENT_MANAGER, schroder, null, schroder));
		assertFalse(engine.authorizeInvestmentManager(toApprove(TransactionType.DELETE_INVESTMENT_MANAGER, manager("SAM"))).isError());
		maker();
		// Once the deletion is approved, the search by code returns nothing.
		assertTrue(engine.searchInvestmentManager("SAM", 0, 10).isEmpty());
	}

	/**
	 * While a change waits for approval a second change or a new manager of a pending code is
	 * refused, and a form read before an approved change is refused as stale.
	 */
	@Test
	public void pendingAndStaleRequestsRefused() throws Exception {
		maker();
		InvestmentManagerEngine engine = bean("invEngine");
		InvestmentManager created = newManager("PND", "Pending Investment");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT,
				engine.submitInvestmentManager(TransactionType.CREATE_INVESTMENT_MANAGER, created, created, null));
		InvestmentManager sameCode = newManager("PND", "Pending Again");
		// While the first PND still waits, nothing is stored yet. So the second create is refused
		// as CODE_ALREADY_USED_IN_PENDING rather than DATA_ALREADY_EXISTS.
		assertEquals(ReturnCode.CODE_ALREADY_USED_IN_PENDING,
				engine.submitInvestmentManager(TransactionType.CREATE_INVESTMENT_MANAGER, sameCode, sameCode, null));

		InvestmentManager first = engine.loadInvestmentManagerdetail(MANDIRI_AM);
		// These are two separate loads of one row. first is changed and submitted, while stale
		// keeps the version read before that change.
		InvestmentManager stale = engine.loadInvestmentManagerdetail(MANDIRI_AM);
		first.setDisplayName("Mandiri Investasi");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
				engine.submitInvestmentManager(TransactionType.UPDATE_INVESTMENT_MANAGER, first, first, null));
		// While first's update is pending, stale is refused for the pending approval. After
		// approval, the same stale object is refused as INVALID_DATA_VERSION instead.
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
				engine.submitInvestmentManager(TransactionType.UPDATE_INVESTMENT_MANAGER, stale, stale, null));
		assertFalse(engine.authorizeInvestmentManager(toApprove(TransactionType.UPDATE_INVESTMENT_MANAGER, manager("MAM"))).isError());
		maker();
		assertEquals(ReturnCode.INVALID_DATA_VERSION,
				engine.submitInvestmentManager(TransactionType.UPDATE_INVESTMENT_MANAGER, stale, stale, null));
	}

	/** The create page takes a manager of a country other than the default one, which has no province or city lists. */
	@Test
	public void createPageTakesAManagerOutsideTheDefaultCountry() throws Exception {
		UTInvestmentManagerCreateComposer page = controls(new UTInvestmentManagerCreateComposer());
		Listbox country = (Listbox) get(page, "cmbAddrCountry");
		// A placeholder entry comes first, as the page's lists have, then a country other than ID.
		country.appendChild(new Listitem("--"));
		Listitem singapore = new Listitem("Singapore", "SG");
		country.appendChild(singapore);
		country.setSelectedItem(singapore);
		// The select handler is called with null as its event, so the test depends on the handler
		// not reading the event.
		page.onSelect$cmbAddrCountry(null);
		for (String group : new String[] { "rgrClassification", "rgrShowFee" }) {
			// Each radio group gets a single Yes radio and selects it, so both groups hold a
			// selection when doValidate runs.
			new Radio("Yes").setParent((Radiogroup) get(page, group));
			((Radiogroup) get(page, group)).setSelectedIndex(0);
		}
		// No province or city is set. Validation must pass without them for a country that has no
		// such lists.
		String[][] texts = { { "txtCode", "UOB" }, { "txtFullName", "UOB Asset Management" }, { "txtAddrLine1", "80 Raffles Place" },
				{ "txtPhoneNo", "+65-62222121" }, { "txtAddrPostalCode", "048624" }, { "txtPrimaryContactName", "Tan" },
				{ "txtPrimaryContactOfficePhone", "+65-62222122" }, { "txtPrimaryContactMobilePhone", "+65-91234567" },
				{ "txtPrimaryContactEmail", "tan@example.com" } };
		for (String[] text : texts) {
			((Textbox) get(page, text[0])).setValue(text[1]);
		}
		assertTrue(page.doValidate());
	}
}
