/*
 * Exercises batch ordering, batch rejection and batch cancellation of UT orders on seeded rows
 * dated today. Each test reads a product summary, then the orders behind it, picks some by
 * transaction number with order(), submits them, and reads the resulting status triple from
 * UT_TRANSACTION through status(). The lists filter on DateUtil.getDateOnly(new Date()), so the
 * seeded rows must carry the current date. The class has no cleanup of its own, so a run leaves
 * the seeded orders in their new statuses.
 */
package draritor.avantrade.ut.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Test;

import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.BatchOrderSummaryByProduct;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.BatchOrderCancellationEngine;
import draritor.avantrade.ut.model.engine.BatchOrderEngine;

/**
 * UT batch orders (redemption, switching) and batch cancellations, through BatchOrderEngine and
 * BatchOrderCancellationEngine as the list, detail and confirm pages call them, on the shipped schema and seed
 * (today's orders of the Batavia Dividend Fund; the switchings go into the Mandiri Fixed Income Fund).
 */
public class UTBatchOrderTest extends ApprovalTestSupport {

	/**
	 * Switchings go out of DIVIDEND_FUND and into FIXED_INCOME_FUND, as the getSwitchTo assertion
	 * in the switching test checks.
	 */
	private static final UUID DIVIDEND_FUND = UUID.fromString("73400000-0000-0000-0000-000000000005");
	private static final UUID FIXED_INCOME_FUND = UUID.fromString("73400000-0000-0000-0000-000000000002");
	/**
	 * Joins the three status columns with '/' so one string comparison checks all three; for
	 * example 'ORD/ORD/PRE_ALL' is TRX_STATUS ORD, TRX_FLOW_STATUS ORD and PROCESS_STATUS PRE_ALL.
	 */
	private static final String STATUS = "SELECT TRX_STATUS || '/' || TRX_FLOW_STATUS || '/' || PROCESS_STATUS FROM UT_TRANSACTION WHERE TRX_NO = ?";

	/** The order of the listed transactions of these numbers, as the pages tick them (the custodian's batch list test ticks so too). */
	public static Order order(List<Transaction> transactions, String... trxNos) {
		Order order = new Order();
		// Keeps the sequence of the listed transactions, not of trxNos, and silently drops numbers
		// that are not listed, so a missing number shows up only as a shorter list. The filtered
		// elements are the same Transaction instances as in the input, so a note set on them
		// reaches any later Order built from that list.
		order.setTransactions(transactions.stream().filter(t -> Arrays.asList(trxNos).contains(t.getTrxNo())).collect(Collectors.toList()));
		return order;
	}

	private static BatchOrderSummaryByProduct summary(List<BatchOrderSummaryByProduct> list, UUID productId) {
		// Matches either the product or the switch-from product, so one helper finds redemption
		// and subscription summaries by product and switching summaries by their out fund; it
		// returns null when nothing matches, which the callers' assertNotNull reports.
		return list.stream().filter(s -> productId.equals(s.getProductId()) || productId.equals(s.getSwitchFrom())).findFirst().orElse(null);
	}

	private static String status(String trxNo) throws Exception {
		// Returns null when no row has the number; try-with-resources closes the result set,
		// statement and connection.
		try (java.sql.Connection c = connection(); java.sql.PreparedStatement ps = c.prepareStatement(STATUS)) {
			ps.setString(1, trxNo);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	@Test
	public void redemptionsAreBatchedOrRejected() throws Exception {
		maker();
		BatchOrderEngine engine = bean("UTBatchOrderEngine");
		Date today = DateUtil.getDateOnly(new Date());
		List<Short> types = Collections.singletonList(TrxType.REDEMPTION.getCode());
		BatchOrderSummaryByProduct summary = summary(engine.listTransactionSubBO(types, today), DIVIDEND_FUND);
		assertNotNull(summary);
		// its own two, and the redemptions of the order management test moved on to the batch order when it runs first
		assertEquals(2, order(engine.listTrxForBatch(DIVIDEND_FUND, ProcessStatus.PRE_BATCH_ORDER.getCode(), types, today), "BR-3700001", "BR-3700002").getTransactions().size());

		List<Transaction> waiting = engine.listTrxForBatch(DIVIDEND_FUND, ProcessStatus.PRE_BATCH_ORDER.getCode(), types, today);
		// Ties the summary to its rows: the detail list must hold as many transactions as the
		// summary's total.
		assertEquals(summary.getTotalTransaction().intValue(), waiting.size());
		// Only BR-3700001 is submitted, so only it moves to ORD/ORD/PRE_ALL, and BR-3700002 stays
		// listed for the rejection below.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_INSERT, engine.submitBatch(TransactionType.CREATE_REDEEM_UT_BATCH_ORDER, order(waiting, "BR-3700001")));
		assertEquals("ORD/ORD/PRE_ALL", status("BR-3700001"));

		// The note is set on the Transaction held in waiting, so the Order that rejectBatch gets
		// from a second order(waiting, ...) call carries it; the rejected row ends as
		// CAN/CAN/ENDFLOW.
		order(waiting, "BR-3700002").getTransactions().get(0).setNote("Wrong unit");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_INSERT, engine.rejectBatch(TransactionType.CREATE_REDEEM_REJECT_UT_BATCH_ORDER, order(waiting, "BR-3700002")));
		assertEquals("CAN/CAN/ENDFLOW", status("BR-3700002"));
	}

	@Test
	public void switchingsAreBatchedWithTheirInLeg() throws Exception {
		maker();
		BatchOrderEngine engine = bean("UTBatchOrderEngine");
		Date today = DateUtil.getDateOnly(new Date());
		// Switching summaries are read with both leg types and report the in fund through
		// getSwitchTo.
		BatchOrderSummaryByProduct summary = summary(engine.listTransactionSwiBO(TrxType.SWITCHING_OUT.getCode(), TrxType.SWITCHING_IN.getCode(),
				ProcessStatus.PRE_BATCH_ORDER.getCode(), today), DIVIDEND_FUND);
		assertNotNull(summary);
		assertEquals(FIXED_INCOME_FUND, summary.getSwitchTo());

		// Read by out fund and in fund together; as the assertion message says, only out legs come
		// back, so the list length equals the summary total.
		List<Transaction> waiting = engine.listTrxForBatchSwitching(DIVIDEND_FUND, ProcessStatus.PRE_BATCH_ORDER.getCode(),
				TrxType.SWITCHING_OUT.getCode(), today, FIXED_INCOME_FUND, TrxType.SWITCHING_IN.getCode());
		assertEquals("the out legs only", summary.getTotalTransaction().intValue(), waiting.size());
		assertEquals(2, order(waiting, "BS-3700003", "BS-3700005").getTransactions().size());
		// Only the out leg BS-3700003 is submitted, yet its in leg BS-3700004 moves to
		// ORD/ORD/PRE_ALL with it, while the other listed switching BS-3700005 keeps
		// APP/ENT/PRE_ORD.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_INSERT, engine.submitBatch(TransactionType.CREATE_SWITCHING_UT_BATCH_ORDER, order(waiting, "BS-3700003")));
		assertEquals("ORD/ORD/PRE_ALL", status("BS-3700003"));
		assertEquals("the in leg follows its out leg", "ORD/ORD/PRE_ALL", status("BS-3700004"));
		assertEquals("APP/ENT/PRE_ORD", status("BS-3700005"));
	}

	@Test
	public void batchesAreCancelledOnce() throws Exception {
		maker();
		BatchOrderCancellationEngine engine = bean("UTBatchOrderCancellationEngine");
		Date today = DateUtil.getDateOnly(new Date());
		String ordered = TransactionFlowStatus.ORDERED.getCode();
		List<Short> types = Arrays.asList(TrxType.SUBSCRIPTION.getCode(), TrxType.RSP.getCode());
		// Cancellation lists read ORDERED orders whose process status is PRE_ALLOCATION, with
		// subscriptions and RSP orders listed together; the seeded fund has exactly two of them.
		BatchOrderSummaryByProduct summary = summary(engine.listTransactionSubBC(ordered, ProcessStatus.PRE_ALLOCATION.getCode(), types, today), DIVIDEND_FUND);
		assertNotNull(summary);
		assertEquals(2, summary.getTotalTransaction().intValue());

		List<Transaction> ordersOfTheDay = engine.listTrxForBatchCancellation(DIVIDEND_FUND, ordered, types, today);
		Order cancel = order(ordersOfTheDay, "CS-3700011", "CS-3700012");
		// Both orders are cancelled in one submission. CS-3700011 ends as CAN/STL/PRE_ORD, and
		// each order gets one UT_BATCH row, counted over the numbers starting 'CS-37'.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_INSERT, engine.submitCancellation(TransactionType.CREATE_SUBSCRIBE_UT_BATCH_CANCELLATION, cancel));
		assertEquals("CAN/STL/PRE_ORD", status("CS-3700011"));
		assertEquals(2, number("SELECT COUNT(*) FROM UT_BATCH WHERE BATCH_TYPE = 4 AND TRX_ID IN (SELECT TRANSACTION_ID FROM UT_TRANSACTION WHERE TRX_NO LIKE ?)", "CS-37%"));
		// Submitting the same Order again returns DATA_ALREADY_EXISTS instead of inserting a
		// second time.
		assertEquals("a cancelled batch is not cancelled twice", ReturnCode.DATA_ALREADY_EXISTS,
				engine.submitCancellation(TransactionType.CREATE_SUBSCRIBE_UT_BATCH_CANCELLATION, cancel));

		List<Transaction> switchings = engine.listTrxForBatchCancellationSwitching(DIVIDEND_FUND, ordered, TrxType.SWITCHING_OUT.getCode(), today,
				FIXED_INCOME_FUND, TrxType.SWITCHING_IN.getCode());
		assertEquals(2, switchings.size());
		// The note set on the out leg is written with the cancellation, and the in leg CW-3700016
		// is cancelled with it to CAN/ENT/PRE_ORD.
		order(switchings, "CW-3700015").getTransactions().get(0).setNote("Wrong product");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_INSERT,
				engine.submitCancellation(TransactionType.CREATE_SWITCHING_UT_BATCH_CANCELLATION, order(switchings, "CW-3700015")));
		assertEquals(1, number("SELECT COUNT(*) FROM UT_TRANSACTION WHERE NOTE = 'Wrong product' AND TRX_NO = ?", "CW-3700015"));
		assertEquals("CAN/ENT/PRE_ORD", status("CW-3700015"));
		assertEquals("the in leg follows its out leg", "CAN/ENT/PRE_ORD", status("CW-3700016"));
	}
}
