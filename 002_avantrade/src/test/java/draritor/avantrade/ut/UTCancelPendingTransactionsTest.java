/*
 * Runs the scheduled cancel-pending task and checks what it changes in the database. submit() and
 * the plan setup put orders and a plan into approval as the maker. The plan's approval record is
 * then rewritten to look submitted yesterday. runTask() clears the sign-in and calls the task on a
 * new engine. redemption() inserts redemptions waiting for settlement, and the second test runs
 * the task over them. dropRows() removes the orders and plans marked with the 'cancel pending'
 * note after each test.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.core.context.SecurityContextHolder;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.RSPEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.util.Serialization;

/**
 * The scheduler task "Cancel pending UT transactions" (TransactionEngine.schedulerCancelPendingTransaction),
 * run as the scheduler runs it (a new engine, no user signed in) on the shipped context, schema and seed: the orders
 * still waiting whose price date has passed and the plan submitted on an earlier day are cancelled, today's order
 * stays; the redemptions waiting for their settlement for over 30 days end settled.
 */
public class UTCancelPendingTransactionsTest extends ApprovalTestSupport {

	/**
	 * The customer and investment account that the redemption rows are inserted under; ACCOUNT
	 * also scopes the transaction cleanup.
	 */
	private static final UUID CUSTOMER = UUID.fromString("52200000-0000-0000-0000-000000000001");
	private static final UUID ACCOUNT = UUID.fromString("72600000-0000-0000-0000-000000000011");

	@After
	public void dropRows() throws Exception {
		// Only rows with the 'cancel pending' note are deleted, so seeded rows on the same account
		// survive.
		execute("DELETE FROM UT_TRANSACTION WHERE INV_ACCOUNT_ID = ? AND NOTE = 'cancel pending'", ACCOUNT);
		// Plan documents are deleted before the plans, because their subquery looks plans up by
		// note; reversing the order would leave the documents behind.
		execute("DELETE FROM UT_RSP_DOCUMENT WHERE RSP_ID IN (SELECT RSP_ID FROM UT_RSP WHERE NOTE = 'cancel pending')");
		execute("DELETE FROM UT_RSP WHERE NOTE = 'cancel pending'");
	}

	private static void runTask() throws Exception {
		// Clears the security context so the task runs with no user signed in, the way the
		// scheduler runs it.
		SecurityContextHolder.clearContext();
		// Created with new, not taken from the Spring context.
		new TransactionEngine().schedulerCancelPendingTransaction();
	}

	private static Transaction submit(Date priceDate) throws Exception {
		maker();
		// The note is the one the cleanup selects on.
		Order order = UTOrderTest.subscription("2000000", "cancel pending");
		Transaction trx = order.getTransactions().get(0);
		// Both the trade date and the price date are set to the given day; the task compares the
		// price date with today.
		trx.setTrxDate(priceDate);
		trx.setPriceDate(priceDate);
		// Submitted through the engine bean, so the order is both stored and placed in approval.
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL,
				((TransactionEngine) bean("UTTransactionEngine")).submitOrder(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, order));
		return trx;
	}

	private static String status(Transaction trx) throws Exception {
		return text("SELECT TRX_STATUS FROM UT_TRANSACTION WHERE TRANSACTION_ID = ?", trx.getTrxId());
	}

	@Test
	public void pendingOfAnEarlierDayAreCancelledTodaysStays() throws Exception {
		// Date-only today minus one day, so the order and the plan fall on an earlier date
		// whatever the current time is.
		Date yesterday = DateUtil.getDateMinusDay(DateUtil.getDateOnly(new Date()), 1);
		Transaction past = submit(yesterday);
		Transaction today = submit(DateUtil.getDateOnly(new Date()));
		RSP rsp = UTRSPTest.plan("500000");
		rsp.setNote("cancel pending");
		// The plan is submitted as both of the RSP arguments, with null for the last one.
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL,
				((RSPEngine) bean("RSPEngine")).submitOrderRSP(TransactionType.CREATE_RSP, rsp, rsp, null));
		// the plan as submitted yesterday: its approval carries yesterday's creation
		RSP waiting = (RSP) Serialization.deserializedObject(find(avm().getPendingTransactions(ADMIN, TransactionType.CREATE_RSP.getCode()),
				p -> UTRSPTest.same(p, rsp)).getSerializedData());
		waiting.setCreatedDate(yesterday);
		try (Connection connection = connection();
				PreparedStatement ps = connection.prepareStatement("UPDATE AVM_APPLICATION_DATA SET SERIALIZED_DATA = ? WHERE AVM_TRX_ID = ?")) {
			// Writes the object back into the approval row keyed by the plan's ID; exactly one
			// updated row confirms that the row really is keyed by the plan's ID.
			ps.setBytes(1, Serialization.serializeObject(waiting));
			ps.setObject(2, rsp.getRspId());
			assertEquals(1, ps.executeUpdate());
		}

		runTask();

		// The earlier-day order is cancelled and removed from approval, while today's order keeps
		// "SUB" and still waits.
		assertEquals("CAN", status(past));
		assertNull(toApprove(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, p -> UTOrderTest.same(p, past)));
		assertEquals("SUB", status(today));
		assertNotNull(toApprove(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, p -> UTOrderTest.same(p, today)));
		// The plan is cancelled because of the created date put in its approval data, not because
		// of its stored row.
		assertEquals("CAN", text("SELECT TRX_STATUS FROM UT_RSP WHERE RSP_ID = ?", rsp.getRspId()));
		assertNull(toApprove(TransactionType.CREATE_RSP, p -> UTRSPTest.same(p, rsp)));
	}

	/** A redemption waiting for its settlement (PRE_STL, settlement submitted) since the day given. */
	private static UUID redemption(int daysAgo) throws Exception {
		UUID id = UUID.randomUUID();
		// Dates are shifted by minus daysAgo; for example, redemption(31) stores DATEADD(DAY, -31,
		// CURRENT_DATE) as the trade date, the price date and, in the insert below, the settlement
		// date.
		execute("INSERT INTO UT_TRANSACTION (TRANSACTION_ID, TRX_ID, CUSTOMER_ID, INV_ACCOUNT_ID, PRODUCT_ID, TRX_TYPE, TRX_DATE, PRICE_DATE, "
				+ "TRX_STATUS, TRX_FLOW_STATUS, PROCESS_STATUS, NOTE) VALUES (?, ?, ?, ?, CAST('52000000-0000-0000-0000-000000004001' AS UUID), 20, "
				+ "DATEADD(DAY, ?, CURRENT_DATE), DATEADD(DAY, ?, CURRENT_DATE), 'ALL', 'ALL', 'PRE_STL', 'cancel pending')",
				id, id, CUSTOMER, ACCOUNT, -daysAgo, -daysAgo);
		// The settlement row starts with status 0 and the same back-dated settlement date, so the
		// task has a settlement to close.
		execute("INSERT INTO TRX_SETTLEMENT (TRX_SETTLEMENT_ID, TRX_ID, MODULE_ID, TRX_TYPE, SETTLEMENT_DATE, SETTLEMENT_STATUS) "
				+ "VALUES (RANDOM_UUID(), ?, 'UT', 20, DATEADD(DAY, ?, CURRENT_DATE), 0)", id, -daysAgo);
		return id;
	}

	@Test
	public void redemptionsWaitingOver30DaysEndSettled() throws Exception {
		// 31 and 29 days fall on either side of the 30-day limit; the exact 30th day is not
		// covered.
		UUID old = redemption(31);
		UUID recent = redemption(29);

		runTask();

		// The old redemption ends as "STL/ENDFLOW" with settlement status -1, while the recent one
		// keeps "ALL/PRE_STL" and status 0.
		assertEquals("STL/ENDFLOW", text("SELECT TRX_FLOW_STATUS || '/' || PROCESS_STATUS FROM UT_TRANSACTION WHERE TRANSACTION_ID = ?", old));
		assertEquals(-1, number("SELECT SETTLEMENT_STATUS FROM TRX_SETTLEMENT WHERE TRX_ID = ?", old));
		assertEquals("ALL/PRE_STL", text("SELECT TRX_FLOW_STATUS || '/' || PROCESS_STATUS FROM UT_TRANSACTION WHERE TRANSACTION_ID = ?", recent));
		assertEquals(0, number("SELECT SETTLEMENT_STATUS FROM TRX_SETTLEMENT WHERE TRX_ID = ?", recent));
		// dropRows() does not touch TRX_SETTLEMENT, so this test deletes its own settlement rows.
		execute("DELETE FROM TRX_SETTLEMENT WHERE TRX_ID IN (?, ?)", old, recent);
	}
}
