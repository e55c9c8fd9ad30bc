/*
 * Deletes seeded customers under maker-checker approval through CustomerEngine, and checks the
 * database with plain SQL through the inherited connection. submitDelete loads a customer and
 * submits a DELETE_CUSTOMER transaction. The resulting approval record is then picked out of the
 * maker's pending list, the checker's approval list or the maker's rejected list by its customer's
 * id. Each step logs in as the user whose list or action it needs: the maker before submitting or
 * cancelling, the checker before approving or rejecting. The referenced-customer test inserts a
 * row and removes it in finally, so later tests see the seed as shipped.
 */
package draritor.avantrade.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * The deletion of a customer with its approval, through CustomerEngine as the delete confirmation,
 * approval and rejected screens call it, on the shipped schema and seed (H2 in memory).
 */
public class CustomerDeleteApprovalTest extends ApprovalTestSupport {

	/**
	 * The numeric code of a customer deletion, used to filter each approval list by transaction
	 * type.
	 */
	private static final int DELETE = TransactionType.DELETE_CUSTOMER.getCode();

	private static CustomerEngine engine() {
		return (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
	}

	/** The maker deletes the customer as the delete confirmation does. */
	private static ReturnCode submitDelete(String customerId) throws Exception {
		Customer customer = engine().getCustomerById(UUID.fromString(customerId));
		// The engine's outcome comes back as a ReturnCode rather than an exception, so the tests
		// can assert locking, duplicate and still-referenced outcomes directly.
		return engine().submitCustomer(TransactionType.DELETE_CUSTOMER, customer, null, customer);
	}

	private static AVMApplicationData find(List<AVMApplicationData> list, String customerId) {
		// Matches on the id's string form of the payload cast to Customer, and yields null when no
		// record matches, which is what the assertNull checks rely on.
		return find(list, payload -> customerId.equals(((Customer) payload).getCustomerId().toString()));
	}

	/**
	 * Opens and closes its own connection, binds the one parameter as a UUID and returns the
	 * number of rows affected.
	 */
	private static int update(String sql, String customerId) throws Exception {
		try (Connection connection = connection();
				PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setObject(1, UUID.fromString(customerId));
			return ps.executeUpdate();
		}
	}

	private static int deleteStatus(String customerId) throws Exception {
		try (Connection connection = connection();
				PreparedStatement ps = connection.prepareStatement("SELECT DELETE_STATUS FROM CUSTOMER WHERE CUSTOMER_ID = ?")) {
			ps.setObject(1, UUID.fromString(customerId));
			try (ResultSet rs = ps.executeQuery()) {
				// The row must still exist: an approved deletion only sets DELETE_STATUS, so a
				// missing row fails here instead of returning a status.
				assertTrue(rs.next());
				return rs.getInt(1);
			}
		}
	}

	@Test
	public void deleteApproved() throws Exception {
		String id = "52400000-0000-0000-0000-000000000002";
		login(ADMIN, "admin");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, submitDelete(id));
		// While the first deletion awaits approval, a second submission for the same customer is
		// refused rather than queued twice.
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, submitDelete(id));
		assertNotNull("the maker's outgoing list", find(avm().getPendingTransactions(ADMIN, DELETE), id));
		// Submission only locks the customer; the delete status stays 0 until a checker approves.
		assertEquals(0, deleteStatus(id));

		login(CHECKER, "checker");
		AVMApplicationData pending = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, DELETE), id);
		assertNotNull(pending);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeCustomer(pending));
		// Approval marks the row as deleted with the Yes code instead of removing it.
		assertEquals(BooleanStatus.Yes.getCode(), deleteStatus(id));
		// The CIF count leaves out customers marked deleted, so 00001004 now counts 0.
		assertEquals("a deleted customer is no longer found", 0, engine().countCustomerByCifBank("00001004"));
	}

	@Test
	public void deleteRejectedThenCancelled() throws Exception {
		String id = "52400000-0000-0000-0000-000000000001";
		login(ADMIN, "admin");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, submitDelete(id));

		login(CHECKER, "checker");
		AVMApplicationData pending = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, DELETE), id);
		// The rejection takes the customer as submitted, deserialized from the pending record's
		// stored payload.
		Customer submitted = (Customer) Serialization.deserializedObject(pending.getSerializedData());
		assertEquals(ReturnCode.AVM_TRANSACTION_REJECTED, engine().rejectCustomer(pending, "keep her", submitted));
		// A rejection leaves the delete status at 0.
		assertEquals(0, deleteStatus(id));

		login(ADMIN, "admin");
		AVMApplicationData rejected = find(avm().getRejectedTransactions(ADMIN, DELETE), id);
		assertNotNull("the maker's rejected list", rejected);
		assertEquals("keep her", rejected.getRemarks());
		// Cancelling a rejected deletion removes it from the maker's rejected list, which the next
		// assertion checks.
		assertFalse(engine().cancelCustomer(rejected).isError());
		assertNull(find(avm().getRejectedTransactions(ADMIN, DELETE), id));
		assertEquals("the cancellation releases the customer", ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL,
				engine().checkPendingRecord(engine().getCustomerById(UUID.fromString(id))));
	}

	@Test
	public void deleteRefusedWhileAnInvestmentAccountNamesTheCustomer() throws Exception {
		String id = "52200000-0000-0000-0000-000000000001";
		// The inserted account carries no INV_ACCOUNT_NO, which is what lets the cleanup find it
		// again.
		update("INSERT INTO INVESTMENT_ACCOUNT (INV_ACCOUNT_ID, CUSTOMER_ID) VALUES (RANDOM_UUID(), ?)", id);
		try {
			login(ADMIN, "admin");
			assertEquals(ReturnCode.DATA_STILL_REFERENCED, submitDelete(id));
			assertNull(find(avm().getPendingTransactions(ADMIN, DELETE), id));
		} finally {
			// Only rows with a null account number are removed, so accounts of this customer that
			// carry a number are left as seeded.
			update("DELETE FROM INVESTMENT_ACCOUNT WHERE CUSTOMER_ID = ? AND INV_ACCOUNT_NO IS NULL", id);
		}
	}
}
