/*
 * Exercises custodian bank create, edit and delete through CustodianEngine with the checker's
 * answer, plus one check on the create screen composed through ZK. respond switches to the
 * checker, finds the waiting item by custody code, approves or rejects it, and signs the admin
 * back in, so a test can go on acting as the maker after it. newCustodian builds a full custodian
 * with one address and one primary contact, and the stored record is later read back against these
 * values. The tests read seeded custodians (CUST01, CUST02, CUS01, CUS02) and create their own
 * codes CUSTT1 and CUSTT2.
 */
package draritor.avantrade.custody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Window;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.CustodianContact;
import draritor.avantrade.foundation.model.engine.CustodianEngine;
import draritor.avantrade.foundation.web.custody.controller.FoundationCustodyCreateComposer;
import draritor.avantrade.foundation.web.custody.controller.MainWinFoundationCustodyCreate;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * The custodian bank jobs with their approval, through CustodianEngine as the screens call it, on
 * the shipped Spring context, schema and seed (H2 in memory): the seeded administrator submits, the
 * seeded checker approves or rejects.
 */
public class CustodianApprovalTest extends ZkExecutionTestSupport {

	/**
	 * The id of the custodian whose code is CUST02; editRejectedThenApproved loads it by this id
	 * and finds its waiting change by that code.
	 */
	private static final UUID CUST02 = UUID.fromString("71900000-0000-0000-0000-000000000302");

	private static CustodianEngine engine() {
		return (CustodianEngine) ContextHelper.getApplicationContext().getBean("custodianEngine");
	}

	/** The checker approves (or rejects) the custodian's waiting change of this type. */
	private static ReturnCode respond(TransactionType type, String code, boolean approve) throws Exception {
		// The checker must be signed in before the approval list is read.
		login(CHECKER, "checker");
		// Items are matched on the custody code of the payload, cast to Custodian.
		AVMApplicationData pending = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, type.getCode()),
				payload -> code.equals(((Custodian) payload).getCustodyCode()));
		assertNotNull("the checker's list shows " + code, pending);
		Custodian submitted = (Custodian) Serialization.deserializedObject(pending.getSerializedData());
		// A rejection needs the deserialized submission and a remark, here "No".
		ReturnCode result = approve ? engine().authorizeCustodian(pending) : engine().rejectCustodian(pending, "No", submitted);
		// The maker is signed back in before returning, so the caller's next submit is made as
		// admin.
		login(ADMIN, "admin");
		return result;
	}

	/** A custodian as FoundationCustodyCreateConfirmComposer builds it. */
	private static Custodian newCustodian(String code) {
		Custodian custodian = new Custodian();
		// Every call makes fresh ids, so two custodians with the same code differ only in id;
		// createApprovedThenDuplicateRefused relies on the duplicate check going by code.
		custodian.setCustodyId(UUID.randomUUID());
		custodian.setCustodyCode(code);
		custodian.setFullName("PT " + code);
		Address address = new Address();
		address.setAddressId(UUID.randomUUID());
		address.setLine1("Jl. Sudirman 1");
		address.setCity("JKT");
		address.setProvince("ID-JK");
		address.setCountry("ID");
		custodian.setCustodianAddress(address);
		CustodianContact contact = new CustodianContact();
		contact.setContactId(UUID.randomUUID());
		// The single contact is the primary one, matching what the seeded custodians carry.
		contact.setContactType(ContactType.PRIMARY_CONTACT.getCode());
		contact.setFirstName("Andi");
		List<CustodianContact> contacts = new ArrayList<CustodianContact>();
		contacts.add(contact);
		custodian.setCustodianContacts(contacts);
		return custodian;
	}

	@Test
	public void search() throws Exception {
		// The lowercase "cust0" finds CUST01 as its first result, so the code search ignores case.
		List<Custodian> found = engine().searchCustodian("cust0", "", 0, 10);
		assertEquals("CUST01", found.get(0).getCustodyCode());
		// The second argument searches the name, and "dua" matches exactly one custodian.
		assertEquals(1, engine().searchCustodian("", "dua", 0, 10).size());
		// The contacts are read from getCustodianById's result, not from the search result.
		assertEquals("Budi Santoso", engine().getCustodianById(found.get(0).getCustodyId()).getCustodianContacts().get(0).getFirstName());
	}

	/** The setting generator's custodians open on the view, edit and delete pages, which read the first contact. */
	@Test
	public void seededCustodiansCarryAddressAndContact() throws Exception {
		for (String code : new String[] { "CUS01", "CUS02" }) {
			Custodian custodian = engine().searchCustodian(code, "", 0, 10).get(0);
			// The found custodian is reloaded by id, because address and contacts come from
			// getCustodianById.
			custodian = engine().getCustodianById(custodian.getCustodyId());
			// The code is the assertion message, naming which seeded custodian failed.
			assertEquals(code, "ID", custodian.getCustodianAddress().getCountry());
			assertEquals(code, ContactType.PRIMARY_CONTACT.getCode(), custodian.getCustodianContacts().get(0).getContactType().shortValue());
		}
	}

	/** Create Custodian Bank: Submit with the country put back to its "please select" entry shows the country's message. */
	@Test
	public void createWithoutCountryShowsItsMessage() throws Exception {
		Window page = page("foundation/custody/custodyCreate.zul");
		// The window is put under a MainWinFoundationCustodyCreate before doAfterCompose runs, the
		// way the screen composes it.
		new MainWinFoundationCustodyCreate().appendChild(page);
		FoundationCustodyCreateComposer composer = new FoundationCustodyCreateComposer();
		composer.doAfterCompose(page);
		((Listbox) page.getFellow("cmbAddrCountry")).setSelectedIndex(0);
		// Selecting an index from code posts no ZK event, so the select handler is called by hand
		// to clear the country.
		composer.onSelect$cmbAddrCountry(null);
		composer.onClick$btnSave(null);
		// The country's error label shows and opened stays empty, so saving stopped at validation
		// without opening another window.
		assertTrue(page.getFellow("errAddrCountryEmpty").isVisible());
		assertTrue(opened.isEmpty());
	}

	@Test
	public void createApprovedThenDuplicateRefused() throws Exception {
		login(ADMIN, "admin");
		Custodian custodian = newCustodian("CUSTT1");
		// A create has no before-image, so the last argument is null.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, engine().submitCustodian(TransactionType.CREATE_CUSTODY, custodian, custodian, null));
		// Until approved the custodian cannot be found by search.
		assertEquals("waits for approval", 0, engine().searchCustodian("CUSTT1", "", 0, 10).size());
		// A second create of the same code while the first waits is refused with a code, even
		// though it is a different object with a new id.
		assertEquals(ReturnCode.CODE_ALREADY_USED_IN_PENDING,
				engine().submitCustodian(TransactionType.CREATE_CUSTODY, newCustodian("CUSTT1"), null, null));
		assertFalse(respond(TransactionType.CREATE_CUSTODY, "CUSTT1", true).isError());
		Custodian stored = engine().getCustodianById(custodian.getCustodyId());
		assertEquals("JKT", stored.getCustodianAddress().getCity());
		assertEquals("Andi", stored.getCustodianContacts().get(0).getFirstName());
		// After approval the lowercase "custt1" is refused as already existing, so the
		// existing-code check ignores case.
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS,
				engine().submitCustodian(TransactionType.CREATE_CUSTODY, newCustodian("custt1"), null, null));
	}

	@Test
	public void editRejectedThenApproved() throws Exception {
		login(ADMIN, "admin");
		// Two loads give the edited object and an untouched before-image.
		Custodian custodian = engine().getCustodianById(CUST02);
		Custodian previous = engine().getCustodianById(CUST02);
		custodian.setFullName("PT Bank Kustodian Dua Baru");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitCustodian(TransactionType.UPDATE_CUSTODY, custodian, custodian, previous));
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, respond(TransactionType.UPDATE_CUSTODY, "CUST02", false));
		// The rejection leaves the stored name unchanged.
		assertEquals("PT Bank Kustodian Dua", engine().getCustodianById(CUST02).getFullName());
		// Takes the first rejected UPDATE_CUSTODY item of the admin, which is expected to be the
		// one just rejected.
		AVMApplicationData rejected = ContextHelper.getBean(AVMEngine.class).getRejectedTransactions(ADMIN, TransactionType.UPDATE_CUSTODY.getCode()).get(0);
		// The change is resubmitted unchanged from its serialized payload.
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED,
				engine().resubmitCustodian(rejected, (Custodian) Serialization.deserializedObject(rejected.getSerializedData())));
		assertFalse(respond(TransactionType.UPDATE_CUSTODY, "CUST02", true).isError());
		assertEquals("PT Bank Kustodian Dua Baru", engine().getCustodianById(CUST02).getFullName());
	}

	@Test
	public void deleteRefusedWhileAProductNamesIt() throws Exception {
		login(ADMIN, "admin");
		Custodian custodian = newCustodian("CUSTT2");
		// The create and its approval are not asserted here; the later lookup by id depends on
		// them.
		engine().submitCustodian(TransactionType.CREATE_CUSTODY, custodian, custodian, null);
		respond(TransactionType.CREATE_CUSTODY, "CUSTT2", true);
		UUID product = UUID.randomUUID();
		// The product row refers to the custodian through CUSTODY_ID, which blocks the delete.
		try (Connection connection = connection();
				PreparedStatement ps = connection.prepareStatement("INSERT INTO UT_PRODUCT (PRODUCT_ID, CUSTODY_ID) VALUES (?, ?)")) {
			ps.setObject(1, product);
			ps.setObject(2, custodian.getCustodyId());
			ps.executeUpdate();
		}
		Custodian stored = engine().getCustodianById(custodian.getCustodyId());
		// The referenced custodian is refused outright with DATA_STILL_REFERENCED, before anything
		// is reserved.
		assertEquals(ReturnCode.DATA_STILL_REFERENCED, engine().submitCustodian(TransactionType.DELETE_CUSTODY, stored, null, null));
		// Removing the product lifts the reference, so the next delete request may go through.
		try (Connection connection = connection();
				PreparedStatement ps = connection.prepareStatement("DELETE FROM UT_PRODUCT WHERE PRODUCT_ID = ?")) {
			ps.setObject(1, product);
			ps.executeUpdate();
		}
		// The second delete request also carries deleteStatus Yes.
		stored.setDeleteStatus(BooleanStatus.Yes.getCode());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, engine().submitCustodian(TransactionType.DELETE_CUSTODY, stored, null, null));
		assertFalse(respond(TransactionType.DELETE_CUSTODY, "CUSTT2", true).isError());
		// Once the approved delete is applied, search no longer finds the custodian.
		assertEquals(0, engine().searchCustodian("CUSTT2", "", 0, 10).size());
	}
}
