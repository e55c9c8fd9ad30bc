package draritor.avantrade.leadcustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.LeadCustomer;
import draritor.avantrade.foundation.model.engine.LeadCustomerEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * Lead customers with their approval, through LeadCustomerEngine as the search, create, edit,
 * delete, approval and rejected screens call it, on the shipped schema and seed (H2 in memory).
 */
public class LeadCustomerApprovalTest extends ApprovalTestSupport {

	private static final short PERSONAL = CustomerType.PERSONAL.getCode();
	private static final short CORPORATE = CustomerType.CORPORATE.getCode();

	private static LeadCustomerEngine engine() {
		return (LeadCustomerEngine) ContextHelper.getApplicationContext().getBean("LeadCustomerEngine");
	}

	private static AVMApplicationData find(List<AVMApplicationData> list, UUID leadId) {
		return find(list, payload -> leadId.equals(((LeadCustomer) payload).getLeadCustId()));
	}

	/** The lead's item in the checker's approval list (signed in as the checker); the kept-values test approves from it too. */
	static AVMApplicationData approvalOf(TransactionType type, UUID leadId) throws Exception {
		login(CHECKER, "checker");
		AVMApplicationData pending = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, type.getCode()), leadId);
		assertNotNull("the checker's approval list", pending);
		return pending;
	}

	@Test
	public void searchByTypeAndName() throws Exception {
		assertEquals(1, engine().countLeadCustomer("lestari", PERSONAL));
		assertEquals("a name of the other type is not found", 0, engine().countLeadCustomer("lestari", CORPORATE));
		List<LeadCustomer> found = engine().searchLeadCustomers("maju", CORPORATE, 0, 10);
		assertEquals(1, found.size());
		assertEquals(CORPORATE, found.get(0).getCustomerType().shortValue());
		assertEquals("Andi Wijaya", engine().searchLeadCustomers(null, PERSONAL, 0, 1).get(0).getCustomerName());
		assertEquals("the second page", 1, engine().searchLeadCustomers("", PERSONAL, 1, 1).size());
	}

	@Test
	public void createApprovedWithChildren() throws Exception {
		login(ADMIN, "admin");
		LeadCustomer lead = new LeadCustomer();
		lead.setLeadCustId(UUID.randomUUID());
		lead.setCustomerType(PERSONAL);
		lead.setFirstName("Rina");
		lead.setLastName("Kusuma");
		CustomerAddress address = new CustomerAddress();
		address.setAddressId(UUID.randomUUID());
		address.setAddressType(AddressType.HOME_ADDRESS.getCode());
		address.setLine1("Jl. Merdeka 1");
		lead.setCustomerAddresses(Collections.singletonList(address));
		CustomerId id = new CustomerId();
		id.setIdentificationId(UUID.randomUUID());
		id.setIdNumber("3171000000000001");
		lead.setCustomerIds(Collections.singletonList(id));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT,
				engine().submitLeadCustomer(TransactionType.CREATE_LEAD_CUSTOMER, lead, lead, null));
		login(ADMIN, "admin");
		assertNotNull("the maker's outgoing list", find(avm().getPendingTransactions(ADMIN,
				TransactionType.CREATE_LEAD_CUSTOMER.getCode()), lead.getLeadCustId()));
		assertNull("nothing is written before the approval", engine().getLeadCustomer(lead.getLeadCustId()));

		AVMApplicationData pending = approvalOf(TransactionType.CREATE_LEAD_CUSTOMER, lead.getLeadCustId());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_INSERT, engine().authorizeLeadCustomer(pending));
		LeadCustomer stored = engine().getLeadCustomer(lead.getLeadCustId());
		assertEquals("Rina Kusuma", stored.getCustomerName());
		assertNotNull("a prospect number is given", stored.getProspectNo());
		assertEquals("Jl. Merdeka 1", stored.getCustomerAddresses().get(0).getLine1());
		assertEquals("3171000000000001", stored.getCustomerIds().get(0).getIdNumber());
	}

	@Test
	public void editRejectedThenResubmittedAndApproved() throws Exception {
		UUID leadId = UUID.fromString("52500000-0000-0000-0000-000000000103");
		login(ADMIN, "admin");
		LeadCustomer lead = engine().getLeadCustomer(leadId);
		lead.setCompanyName("PT Maju Bersama Sejahtera");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
				engine().submitLeadCustomer(TransactionType.UPDATE_LEAD_CUSTOMER, lead, lead, engine().getLeadCustomer(leadId)));

		AVMApplicationData pending = approvalOf(TransactionType.UPDATE_LEAD_CUSTOMER, leadId);
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine().rejectLeadCustomer(pending, "check the name",
				(LeadCustomer) Serialization.deserializedObject(pending.getSerializedData())));
		assertEquals("PT Maju Bersama", engine().getLeadCustomer(leadId).getCompanyName());

		login(ADMIN, "admin");
		AVMApplicationData rejected = find(avm().getRejectedTransactions(ADMIN, TransactionType.UPDATE_LEAD_CUSTOMER.getCode()), leadId);
		assertNotNull("the maker's rejected list", rejected);
		assertEquals("check the name", rejected.getRemarks());
		LeadCustomer corrected = (LeadCustomer) Serialization.deserializedObject(rejected.getSerializedData());
		corrected.setCompanyName("PT Maju Bersama Abadi");
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED, engine().resubmitLeadCustomer(rejected, corrected));

		pending = approvalOf(TransactionType.UPDATE_LEAD_CUSTOMER, leadId);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine().authorizeLeadCustomer(pending));
		assertEquals("PT Maju Bersama Abadi", engine().getLeadCustomer(leadId).getCompanyName());
	}

	/** A seeded person's edit: the page reads the lead's first contact (its preferences) and sends it on changed. */
	@Test
	public void seededPersonalLeadEditedWithItsContact() throws Exception {
		UUID leadId = UUID.fromString("52500000-0000-0000-0000-000000000101");
		login(ADMIN, "admin");
		LeadCustomer lead = engine().getLeadCustomer(leadId);
		assertEquals("legal, home and mailing", 3, lead.getCustomerAddresses().size());
		assertEquals("the KTP a WNI's edit requires", 1, lead.getCustomerIds().size());
		CustomerContact contact = lead.getCustomerContacts().get(0);
		assertEquals(CustomerContactType.CUSTOMER_CONTACT.getCode(), contact.getContactType().shortValue());
		UUID preferred = contact.getPreferredContact();
		assertNotNull("a preference the lists select", preferred);
		contact.setMobilePhoneNo("081200006001");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
				engine().submitLeadCustomer(TransactionType.UPDATE_LEAD_CUSTOMER, lead, lead, engine().getLeadCustomer(leadId)));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine().authorizeLeadCustomer(approvalOf(TransactionType.UPDATE_LEAD_CUSTOMER, leadId)));
		CustomerContact stored = engine().getLeadCustomer(leadId).getCustomerContacts().get(0);
		assertEquals("081200006001", stored.getMobilePhoneNo());
		assertEquals(preferred, stored.getPreferredContact());
	}

	/** A seeded company's edit: the page writes the typed address into the lead's own legal address. */
	@Test
	public void seededCorporateLeadsEditedAddressShowsAfterApproval() throws Exception {
		UUID leadId = UUID.fromString("52500000-0000-0000-0000-000000000103");
		login(ADMIN, "admin");
		LeadCustomer lead = engine().getLeadCustomer(leadId);
		int edited = 0;
		for (CustomerAddress address : lead.getCustomerAddresses()) {
			if (address.getAddressType().shortValue() == AddressType.LEGAL_ADDRESS.getCode()) {
				address.setLine1("Jl. Gatot Subroto 9");
				edited++;
			}
		}
		assertEquals("its legal address", 1, edited);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
				engine().submitLeadCustomer(TransactionType.UPDATE_LEAD_CUSTOMER, lead, lead, engine().getLeadCustomer(leadId)));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine().authorizeLeadCustomer(approvalOf(TransactionType.UPDATE_LEAD_CUSTOMER, leadId)));
		assertEquals("Jl. Gatot Subroto 9", engine().getLeadCustomer(leadId).getCustomerAddresses().get(0).getLine1());
	}

	/** A lead's second edit carries the document its first edit added, as read back with the lead. */
	@Test
	public void leadWithStoredDocumentEditedAgain() throws Exception {
		UUID leadId = UUID.fromString("52500000-0000-0000-0000-000000000102");
		login(ADMIN, "admin");
		LeadCustomer lead = engine().getLeadCustomer(leadId);
		CustomerDocument document = new CustomerDocument();
		document.setDocumentId(UUID.randomUUID());
		document.setDocumentNo("AOF-0001");
		document.setDocumentName("Account opening form");
		lead.setCustomerDocuments(Collections.singletonList(document));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
				engine().submitLeadCustomer(TransactionType.UPDATE_LEAD_CUSTOMER, lead, lead, engine().getLeadCustomer(leadId)));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine().authorizeLeadCustomer(approvalOf(TransactionType.UPDATE_LEAD_CUSTOMER, leadId)));

		login(ADMIN, "admin");
		lead = engine().getLeadCustomer(leadId);
		lead.setBirthPlace("Cimahi");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
				engine().submitLeadCustomer(TransactionType.UPDATE_LEAD_CUSTOMER, lead, lead, engine().getLeadCustomer(leadId)));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine().authorizeLeadCustomer(approvalOf(TransactionType.UPDATE_LEAD_CUSTOMER, leadId)));
		LeadCustomer stored = engine().getLeadCustomer(leadId);
		assertEquals("Cimahi", stored.getBirthPlace());
		assertEquals(1, stored.getCustomerDocuments().size());
		assertEquals("AOF-0001", stored.getCustomerDocuments().get(0).getDocumentNo());
	}

	@Test
	public void deleteApprovedAndStaleCopyRefused() throws Exception {
		UUID leadId = UUID.fromString("52500000-0000-0000-0000-000000000104");
		login(ADMIN, "admin");
		LeadCustomer lead = engine().getLeadCustomer(leadId);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE,
				engine().submitLeadCustomer(TransactionType.DELETE_LEAD_CUSTOMER, lead, null, lead));
		AVMApplicationData pending = approvalOf(TransactionType.DELETE_LEAD_CUSTOMER, leadId);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_DELETE, engine().authorizeLeadCustomer(pending));
		assertEquals("a deleted lead is no longer found", 0, engine().countLeadCustomer("karya", CORPORATE));

		login(ADMIN, "admin");
		assertEquals("a copy read before the deletion is stale", ReturnCode.INVALID_DATA_VERSION,
				engine().submitLeadCustomer(TransactionType.UPDATE_LEAD_CUSTOMER, lead, lead, lead));
	}
}
