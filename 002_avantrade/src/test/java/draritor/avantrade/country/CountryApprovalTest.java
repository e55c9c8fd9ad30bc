/*
 * Drives the country update through its maker-checker cycle. The maker submits an inactive status,
 * the record is reserved in RESERVED_CODE while the change waits, and the checker then approves,
 * rejects or answers twice. storedStatus and locked read the table over their own connection, so
 * the assertions see committed state rather than the engines' view. submitInactive makes the
 * change as the edit screen does, and find picks the list item whose deserialized Country has the
 * given code. Each test uses its own country (SG, JP, MY, US) so tests sharing the one database do
 * not meet each other's reservations. login switches the acting user before each step.
 */
package draritor.avantrade.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.engine.CountryEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * The country job with its approval (maker-checker), through the engines as the screens call them:
 * CountryEngine sends the change through the gateways (Spring Integration, applicationContext.xml)
 * to AVMAdapter and the approval engine, on the shipped schema and seed (H2 in memory). The maker
 * is the seeded administrator, the checker the seeded second user of the group ADMINISTRATOR at the
 * head office, which the seeded approval model of the country changes names as approver.
 */
public class CountryApprovalTest extends ApprovalTestSupport {

	/**
	 * The approval model id that noApprover attaches to its new branch through AVM_TRX_TYPE_NODE.
	 */
	private static final UUID COUNTRY_AVM = UUID.fromString("40000000-0000-0000-0000-000000000001");

	/**
	 * The integer code of UPDATE_COUNTRY, as the list queries and the mapping table take an int.
	 */
	private static final int UPDATE_COUNTRY = TransactionType.UPDATE_COUNTRY.getCode();

	/**
	 * The bean is looked up afresh on every call, so each step goes through the context's current
	 * engine.
	 */
	private static CountryEngine countryEngine() {
		return (CountryEngine) ContextHelper.getApplicationContext().getBean("countryEngine");
	}

	/** The country's status in the table. */
	private static short storedStatus(String countryCode) throws Exception {
		// The assertion fails the test when no COUNTRY row has the code; the status comes back as
		// a short to match Status codes.
		try (Connection connection = connection();
				PreparedStatement ps = connection.prepareStatement("SELECT STATUS FROM COUNTRY WHERE COUNTRY_CODE = ?")) {
			ps.setString(1, countryCode);
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				return rs.getShort(1);
			}
		}
	}

	private static boolean locked(String countryCode) throws Exception {
		// Any RESERVED_CODE row whose DATA_ID is the country code counts as a reservation.
		try (Connection connection = connection();
				PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM RESERVED_CODE WHERE DATA_ID = ?")) {
			ps.setString(1, countryCode);
			try (ResultSet rs = ps.executeQuery()) {
				// COUNT(*) always yields exactly one row, so the result of next() needs no check.
				rs.next();
				return rs.getInt(1) > 0;
			}
		}
	}

	/** The maker (signed in) sets the country inactive, as CountryEditComposer.doEdit does. */
	private static ReturnCode submitInactive(String countryCode) throws DraritorException {
		CountryEngine engine = countryEngine();
		// country is edited, and previous is read by a second call so the before-image comes from
		// the table and not from the edited object.
		Country country = engine.loadCountrydetail(countryCode);
		country.setStatus(Status.Inactive.getCode());
		Country previous = engine.loadCountrydetail(countryCode);
		// The edited country fills both the second and the third argument, and the fresh load
		// fills the fourth.
		return engine.submitCountry(TransactionType.UPDATE_COUNTRY, country, country, previous);
	}

	/** The item of the country in the list, or null. */
	private static AVMApplicationData find(List<AVMApplicationData> list, String countryCode) {
		// Each payload is cast to Country, so an item of another type in the list would throw
		// ClassCastException.
		return find(list, payload -> countryCode.equals(((Country) payload).getCountryCode()));
	}

	@Test
	public void submitApproveApplied() throws Exception {
		// Precondition: SG starts Active, so the later Inactive can only come from the approved
		// change.
		assertEquals(Status.Active.getCode(), storedStatus("SG"));

		login(ADMIN, "admin", HEAD_OFFICE);
		ReturnCode submitted = submitInactive("SG");
		// LOCK_UPDATE means the change is reserved and queued for approval, not written.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, submitted);
		assertTrue("the record is reserved while it waits", locked("SG"));
		assertEquals("nothing is written before the approval", Status.Active.getCode(), storedStatus("SG"));
		// While the first change waits, a second one is refused with a return code rather than an
		// exception.
		assertEquals("a second change waits for the first", ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
				submitInactive("SG"));

		// The maker's outgoing list and the checker's approval list hold the same transaction, as
		// the matching AvmTrxId below shows.
		AVMApplicationData outgoing = find(avm().getPendingTransactions(ADMIN, UPDATE_COUNTRY), "SG");
		assertNotNull("the maker's outgoing list shows the change", outgoing);
		assertNotNull(outgoing.getSubmitTime());

		login(CHECKER, "checker", HEAD_OFFICE);
		AVMApplicationData pending = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, UPDATE_COUNTRY), "SG");
		assertNotNull("the checker's approval list shows the change", pending);
		assertEquals(outgoing.getAvmTrxId(), pending.getAvmTrxId());
		assertEquals(UPDATE_COUNTRY, pending.getTrxType());

		// authorizeCountry returns the code of its last step, so a successful approval reports
		// DATA_SUCCESSFULLY_UNLOCK.
		ReturnCode approved = countryEngine().authorizeCountry(pending);
		assertFalse(approved.isError());
		assertEquals("the last step of authorizeCountry releases the record", ReturnCode.DATA_SUCCESSFULLY_UNLOCK, approved);

		assertEquals("the country table holds the change", Status.Inactive.getCode(), storedStatus("SG"));
		Country stored = countryEngine().loadCountrydetail("SG");
		// lastUpdatedBy names the maker who submitted, not the checker who approved.
		assertEquals("the maker", "admin", stored.getLastUpdatedBy());
		// After the approval the reservation and both list entries are gone.
		assertFalse(locked("SG"));
		assertNull(find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, UPDATE_COUNTRY), "SG"));
		assertNull(find(avm().getPendingTransactions(ADMIN, UPDATE_COUNTRY), "SG"));
	}

	@Test
	public void rejectThenResubmit() throws Exception {
		login(ADMIN, "admin", HEAD_OFFICE);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, submitInactive("JP"));

		login(CHECKER, "checker", HEAD_OFFICE);
		AVMApplicationData pending = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, UPDATE_COUNTRY), "JP");
		assertNotNull(pending);
		// The rejection takes the submitted Country deserialized from the pending item's
		// serialized data.
		Country submitted = (Country) Serialization.deserializedObject(pending.getSerializedData());
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, countryEngine().rejectCountry(pending, "Not this one", submitted));
		assertEquals("a rejection writes nothing", Status.Active.getCode(), storedStatus("JP"));
		// The reservation outlives the rejection, so JP stays locked until the resubmitted change
		// is approved.
		assertTrue("the record stays reserved for the resubmission", locked("JP"));
		assertNull(find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, UPDATE_COUNTRY), "JP"));

		login(ADMIN, "admin", HEAD_OFFICE);
		assertNull(find(avm().getPendingTransactions(ADMIN, UPDATE_COUNTRY), "JP"));
		AVMApplicationData rejected = find(avm().getRejectedTransactions(ADMIN, UPDATE_COUNTRY), "JP");
		assertNotNull("the maker's rejected list shows it", rejected);
		assertEquals("Not this one", rejected.getRemarks());
		// On a rejected item getSubmitterId holds the checker who rejected, not the maker.
		assertEquals("the rejected list names the rejector", CHECKER, rejected.getSubmitterId());
		assertNotNull(rejected.getActionTime());

		// The maker keeps the country active after all (CountryResubmitConfirmComposer).
		Country resubmitted = (Country) Serialization.deserializedObject(rejected.getSerializedData());
		// Active is set back, so the resubmitted change leaves JP with the same status it started
		// with; the assertions after approval expect Active.
		resubmitted.setStatus(Status.Active.getCode());
		// Resubmitting moves the item from the maker's rejected list back to the outgoing list.
		assertEquals(ReturnCode.AVM_TRANSACTION_RESUBMITTED, countryEngine().resubmitCountry(rejected, resubmitted));
		assertNull(find(avm().getRejectedTransactions(ADMIN, UPDATE_COUNTRY), "JP"));
		assertNotNull(find(avm().getPendingTransactions(ADMIN, UPDATE_COUNTRY), "JP"));

		login(CHECKER, "checker", HEAD_OFFICE);
		AVMApplicationData again = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, UPDATE_COUNTRY), "JP");
		assertNotNull("the resubmitted change waits for the checker again", again);
		// The resubmission keeps the rejected transaction's id rather than opening a new one.
		assertEquals(rejected.getAvmTrxId(), again.getAvmTrxId());
		// The checker now sees the resubmitted payload, whose status is Active.
		assertEquals(Status.Active.getCode(),
				((Country) Serialization.deserializedObject(again.getSerializedData())).getStatus().shortValue());
		assertFalse(countryEngine().authorizeCountry(again).isError());
		assertEquals(Status.Active.getCode(), storedStatus("JP"));
		assertFalse(locked("JP"));
	}

	/**
	 * A maker of a branch where the approval model applies but its approver group has nobody:
	 * AVMAdapter maps the engine's MISSING_APPROVERS to AVM_APPROVER_MISSING, which comes out of
	 * the gateway as the DraritorException that CountryEditComposer catches; nothing is reserved.
	 */
	@Test
	public void noApprover() throws Exception {
		// A random branch id cannot clash with any branch already in the database.
		UUID branch = UUID.randomUUID();
		// The branch and its mapping go in over a plain connection, outside the engines.
		try (Connection connection = connection()) {
			// The new node is a child of HEAD_OFFICE with NODE_STATUS 0.
			PreparedStatement node = connection.prepareStatement(
					"INSERT INTO NODE (NODE_ID, NODE_NAME, NODE_STATUS, PARENT_NODE) VALUES (?, 'BR-NOAPPROVER', 0, ?)");
			node.setObject(1, branch);
			node.setObject(2, HEAD_OFFICE);
			node.executeUpdate();
			// Mapping the country model to the new branch makes changes from it need approval,
			// while the javadoc's premise is that its approver group has nobody.
			PreparedStatement mapping = connection.prepareStatement(
					"INSERT INTO AVM_TRX_TYPE_NODE (AVM_ID, TRX_TYPE, BRANCH_ID) VALUES (?, ?, ?)");
			mapping.setObject(1, COUNTRY_AVM);
			mapping.setInt(2, UPDATE_COUNTRY);
			mapping.setObject(3, branch);
			mapping.executeUpdate();
		}
		// The maker signs in with the new branch as context, so the submission is routed through
		// that mapping.
		login(ADMIN, "admin", branch);
		try {
			submitInactive("MY");
			fail("a change nobody can approve must not be sent");
		} catch (DraritorException e) {
			// The gateway's DraritorException carries the adapter's code, compared as an int.
			assertEquals(ReturnCode.AVM_APPROVER_MISSING.getCode(), e.getCode());
		}
		// The refused submission leaves no reservation, no write and no outgoing item.
		assertFalse(locked("MY"));
		assertEquals(Status.Active.getCode(), storedStatus("MY"));
		assertNull(find(avm().getPendingTransactions(ADMIN, UPDATE_COUNTRY), "MY"));
	}

	/**
	 * The checker approves a change that is already approved: the engine refuses the response, and
	 * AVMAdapter maps that to AVM_APPROVAL_PROCESS_FAILED, thrown out of the gateway.
	 */
	@Test
	public void approverActsTwice() throws Exception {
		login(ADMIN, "admin", HEAD_OFFICE);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, submitInactive("US"));

		login(CHECKER, "checker", HEAD_OFFICE);
		AVMApplicationData pending = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, UPDATE_COUNTRY), "US");
		assertNotNull(pending);
		// The first approval applies the change, so US is Inactive before the second try.
		assertFalse(countryEngine().authorizeCountry(pending).isError());
		assertEquals(Status.Inactive.getCode(), storedStatus("US"));
		try {
			// The same pending item is approved again, and this time the engine throws instead of
			// returning an error code.
			countryEngine().authorizeCountry(pending);
			fail("a second response of the same approver must be refused");
		} catch (DraritorException e) {
			assertEquals(ReturnCode.AVM_APPROVAL_PROCESS_FAILED.getCode(), e.getCode());
		}
	}
}
