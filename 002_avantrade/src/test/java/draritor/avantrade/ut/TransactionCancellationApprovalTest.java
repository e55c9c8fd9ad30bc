/*
 * Runs a unit trust transaction cancellation through maker submission and checker approval, and
 * checks the stored rows of the order and of its cancellation. submitAndOpen() does the shared
 * part: the maker submits, the order disappears from search, and the checker finds it in the
 * per-product summary and the incoming list. The tests then authorise or reject that one-element
 * list. order() and cancellationStatus() read the stored statuses through stored(). A third test
 * inserts two switching legs and checks that rejecting the cancellation releases the other leg as
 * well.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionCancellationByProduct;
import draritor.avantrade.ut.model.engine.TransactionCancellationEngine;

/**
 * The unit trust transaction cancellation with its approval, through the engines as the
 * screens call them (search, submit from the confirm page, the checker's per-product list and detail,
 * authorise or reject), on the shipped schema and seed: today's allocated orders TC-3800002 (a
 * subscription) and TC-3800003 (a redemption) of PT Maju Bersama.
 */
public class TransactionCancellationApprovalTest extends ApprovalTestSupport {

	/**
	 * The numeric approval type that every summary, incoming and pending lookup is filtered by.
	 */
	private static final int TRX_TYPE = TransactionType.CREATE_TRANSACTION_CANCELLATION.getCode();

	private static TransactionCancellationEngine engine() {
		// Fetched from the application context on each call through ContextHelper, so the bean
		// with its wiring is used, not a new instance.
		return (TransactionCancellationEngine) ContextHelper.getApplicationContext().getBean("UTTransactionCancellationEngine");
	}

	/** The order as the search page lists it (today, by transaction number), or null. */
	private static Transaction search(String trxNo) throws Exception {
		// Truncates to a date so the search matches orders dated today whatever the current time
		// is.
		Date today = DateUtil.getDateOnly(new Date());
		List<Transaction> list = engine().listTransactionForCancellation(null, trxNo, today, null, null, 0, 10);
		// Every search also checks that the list size agrees with the count for the same filters;
		// this only holds while the match fits in the page of ten.
		assertEquals(list.size(), engine().countTransactionForCancellation(null, trxNo, today, null, null));
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Binds the UUID as the only parameter and returns the first two columns of the first row; if
	 * no row exists, the test fails here instead of returning null.
	 */
	private static String[] stored(String sql, UUID trxId) throws Exception {
		try (Connection connection = connection(); PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setObject(1, trxId);
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				return new String[] { rs.getString(1), rs.getString(2) };
			}
		}
	}

	private static String[] order(UUID trxId) throws Exception {
		return stored("SELECT TRX_STATUS, PROCESS_STATUS FROM UT_TRANSACTION WHERE TRANSACTION_ID = ?", trxId);
	}

	private static String cancellationStatus(UUID trxId) throws Exception {
		// Newest first, so an order cancelled again after a rejection is judged by its latest
		// cancellation row.
		return stored("SELECT STATUS, CANCEL_NO FROM UT_CANCELLATION WHERE TRX_ID = ? ORDER BY CREATED_DATE DESC", trxId)[0];
	}

	/** The maker submits, then the checker finds the order in the product list and its detail. */
	private static List<Transaction> submitAndOpen(String trxNo) throws Exception {
		// The maker's session must be in place before the search and the submit, since the pending
		// list is read for ADMIN.
		login(ADMIN, "admin", HEAD_OFFICE);
		Transaction trx = search(trxNo);
		assertEquals(ReturnCode.CANCELLATION_SUCCESSFULLY_SEND_TO_APPROVAL, engine().submitTransactionCancellation(trx, "customer request"));
		// The cancellation row is stored as "PND" while the order's process status becomes
		// "PND_CAN"; both must hold before the checker acts.
		assertEquals("PND", cancellationStatus(trx.getTrxId()));
		assertEquals("PND_CAN", order(trx.getTrxId())[1]);
		assertEquals("a waiting order cannot be cancelled twice", null, search(trxNo));
		// The predicate accepts any item, so this only checks that ADMIN has at least one pending
		// item of this type.
		assertTrue(find(avm().getPendingTransactions(ADMIN, TRX_TYPE), p -> true) != null);

		login(CHECKER, "checker", HEAD_OFFICE);
		boolean listed = false;
		// Ors across every product in the summary, so the order's product only needs to appear
		// somewhere in it.
		for (TransactionCancellationByProduct p : engine().listTrxCanSummaryByProduct(CHECKER, TRX_TYPE)) {
			listed |= p.getProductId().equals(trx.getProductId());
		}
		assertTrue("the checker's approval list shows the product", listed);
		List<Transaction> incoming = engine().listTrxCanByProductIncoming(CHECKER, TRX_TYPE, trx.getProductId());
		// Other waiting cancellations of the same product can be listed too; keeping only this
		// order means authorise and reject act on exactly one.
		incoming.removeIf(t -> !t.getTrxId().equals(trx.getTrxId()));
		assertEquals(1, incoming.size());
		return incoming;
	}

	@Test
	public void submitAuthorizeCancelsTheOrder() throws Exception {
		List<Transaction> incoming = submitAndOpen("TC-3800003");
		UUID trxId = incoming.get(0).getTrxId();
		ReturnCode result = engine().authorizeTransactionCancellation(incoming);
		assertFalse(result.isError());
		assertEquals("CAN", order(trxId)[0]);
		assertEquals("APP", cancellationStatus(trxId));
		// An empty incoming list for the product also shows that no other cancellation of that
		// product was left waiting by this test.
		assertEquals(0, engine().listTrxCanByProductIncoming(CHECKER, TRX_TYPE, incoming.get(0).getProductId()).size());
	}

	@Test
	public void rejectGivesTheOrderBack() throws Exception {
		List<Transaction> incoming = submitAndOpen("TC-3800002");
		UUID trxId = incoming.get(0).getTrxId();
		// The note rides on the transaction object handed to the reject, so it must be set before
		// the call.
		incoming.get(0).setNote("wrong order");
		assertFalse(engine().rejectTransactionCancellation(incoming).isError());
		assertEquals("REJ", cancellationStatus(trxId));
		// The order's TRX_STATUS returns to "ALL", the value it had before the cancellation was
		// submitted.
		assertEquals("ALL", order(trxId)[0]);
		login(ADMIN, "admin", HEAD_OFFICE);
		// Signs in as the maker again and searches; finding the same transaction ID proves the
		// rejected order can be offered for cancellation again.
		assertEquals("the maker can cancel it again", trxId, search("TC-3800002").getTrxId());
	}

	/** A leg of today's allocated switching of PT Maju Bersama, at the end of its flow like the seeded orders. */
	private static void switchingLeg(UUID trxId, UUID switchingId, int trxType, String trxNo) throws Exception {
		// Inserts with trxId as both TRANSACTION_ID and TRX_ID, today's trade and price date so
		// the search by today finds it, and statuses "ALL", "ALL", "ENDFLOW" like the seeded
		// orders; parameters bind in order: trxId, trxId, branch, switchingId, type, trxNo.
		execute("INSERT INTO UT_TRANSACTION (TRANSACTION_ID, TRX_ID, CUSTOMER_ID, INV_ACCOUNT_ID, TRX_BRANCH_ID, PRODUCT_ID, SWITCHING_ID, "
				+ "TRX_CURRENCY, TRX_TYPE, TRX_DATE, PRICE_DATE, ORDER_NO, TRX_NO, TRX_AMOUNT, ORDER_UNIT, TRX_STATUS, TRX_FLOW_STATUS, "
				+ "PROCESS_STATUS, CREATED_BY, CREATED_DATE) VALUES (?, ?, CAST('52200000-0000-0000-0000-000000000002' AS UUID), "
				+ "CAST('73400000-0000-0000-0000-000000000201' AS UUID), ?, CAST('73400000-0000-0000-0000-000000000004' AS UUID), ?, 'IDR', ?, "
				+ "CURRENT_DATE, CURRENT_DATE, 'TC-9200001', ?, 10000, 10, 'ALL', 'ALL', 'ENDFLOW', 'SYSTEM', CURRENT_TIMESTAMP)",
				trxId, trxId, HEAD_OFFICE, switchingId, trxType, trxNo);
	}

	/** The switching-in leg, held with the switching-out leg while its cancellation waits, is given back too. */
	@Test
	public void rejectGivesTheSwitchingInLegBack() throws Exception {
		// The shared switchingId is what ties the two legs together; only the leg named in is kept
		// so its status can be read afterwards.
		UUID switchingId = UUID.randomUUID();
		UUID in = UUID.randomUUID();
		switchingLeg(UUID.randomUUID(), switchingId, 30, "TC-9200001");
		switchingLeg(in, switchingId, 31, "TC-9200002");
		// The cancellation is submitted for the type-30 leg only.
		List<Transaction> incoming = submitAndOpen("TC-9200001");
		assertEquals("PND_CAN", order(in)[1]);
		incoming.get(0).setNote("wrong order");
		assertFalse(engine().rejectTransactionCancellation(incoming).isError());
		// After the reject, the in leg's process status is back to "ENDFLOW", the value it was
		// inserted with.
		assertEquals("ENDFLOW", order(in)[1]);
	}
}
