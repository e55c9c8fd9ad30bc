/*
 * Inserts four orders dated today straight into UT_TRANSACTION before each test, runs them through
 * the custodian's batch order and batch cancellation lists and submissions, and deletes them
 * afterwards. Three orders carry AGENT_TWO and one has no selling agent, which the redemption list
 * must leave out. The switching is a pair of rows sharing SWITCHING as their SWITCHING_ID: an out
 * leg in FUND and an in leg in OTHER_FUND. Rows are found again by TRX_NO, and the cleanup matches
 * them by the note 'custodian lists' together with the 'B_-59%' number pattern.
 */
package draritor.avantrade.ut.custodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.batch.UTBatchOrderTest;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.BatchOrderCancellationEngine;
import draritor.avantrade.ut.model.engine.BatchOrderEngine;

/**
 * As a custodian, today's batch orders and batch cancellations list the orders the custodian keeps for the
 * selling agents (an order without a selling agent stays out), per product and one by one, as the list and detail
 * pages read them; a listed redemption is batch ordered and then cancelled, a switching is listed with its in leg's
 * fund. Own orders of the fund 4001, dropped after the test.
 */
public class UTCustodianBatchListTest extends CustodianTestSupport {

	private static final UUID FUND = UUID.fromString("52000000-0000-0000-0000-000000004001");
	private static final UUID OTHER_FUND = UUID.fromString("52000000-0000-0000-0000-000000004002");
	private static final UUID ACCOUNT = UUID.fromString("72600000-0000-0000-0000-000000000011");
	private static final UUID CUSTOMER = UUID.fromString("52200000-0000-0000-0000-000000000001");
	private static final UUID SWITCHING = UUID.fromString("75900000-0000-0000-0000-000000000100");

	private static void order(String id, UUID agent, UUID product, UUID switchingId, int type, String trxNo) throws Exception {
		// Writes the row as 'APP', 'ENT', 'PRE_ORD' with fixed figures: amount 1,000,000, fee
		// 10,000, net 990,000 (1,000,000 − 10,000) and 100 units. The id fills both TRANSACTION_ID
		// and TRX_ID, and trxNo fills both ORDER_NO and TRX_NO. TRX_DATE is CURRENT_DATE, matching
		// the today the lists are queried with.
		execute("INSERT INTO UT_TRANSACTION (TRANSACTION_ID, TRX_ID, CUSTOMER_ID, INV_ACCOUNT_ID, TRX_BRANCH_ID, SELLING_AGENT_ID, PRODUCT_ID,"
				+ " SWITCHING_ID, TRX_TYPE, TRX_DATE, ORDER_NO, TRX_NO, TRX_CURRENCY, TRX_AMOUNT, FEE_AMOUNT, NET_AMOUNT, SETTLEMENT_AMOUNT,"
				+ " ORDER_UNIT, TRX_STATUS, TRX_FLOW_STATUS, PROCESS_STATUS, NOTE, CREATED_BY, CREATED_DATE)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, CURRENT_DATE, ?, ?, 'IDR', 1000000, 10000, 990000, 1000000, 100, 'APP', 'ENT', 'PRE_ORD',"
				+ " 'custodian lists', 'admin', CURRENT_TIMESTAMP)",
				UUID.fromString(id), UUID.fromString(id), CUSTOMER, ACCOUNT, HEAD_OFFICE, agent, product, switchingId, type, trxNo, trxNo);
	}

	@Before
	public void ordersOfTheDay() throws Exception {
		// BR- numbers are redemptions and BS- numbers the switching legs; the second redemption
		// has a null selling agent.
		order("75900000-0000-0000-0000-000000000001", AGENT_TWO, FUND, null, TrxType.REDEMPTION.getCode(), "BR-5900001");
		order("75900000-0000-0000-0000-000000000002", null, FUND, null, TrxType.REDEMPTION.getCode(), "BR-5900002");
		order("75900000-0000-0000-0000-000000000003", AGENT_TWO, FUND, SWITCHING, TrxType.SWITCHING_OUT.getCode(), "BS-5900003");
		order("75900000-0000-0000-0000-000000000004", AGENT_TWO, OTHER_FUND, SWITCHING, TrxType.SWITCHING_IN.getCode(), "BS-5900004");
	}

	@After
	public void dropOrders() throws Exception {
		// UT_BATCH rows written by the submissions go first because they are found through the
		// transactions deleted next. In LIKE, '_' matches any one character, so 'B_-59%' covers
		// both the BR-59 and the BS-59 numbers.
		execute("DELETE FROM UT_BATCH WHERE TRX_ID IN (SELECT TRANSACTION_ID FROM UT_TRANSACTION WHERE NOTE = 'custodian lists' AND TRX_NO LIKE ?)", "B_-59%");
		execute("DELETE FROM UT_TRANSACTION WHERE NOTE = 'custodian lists' AND TRX_NO LIKE ?", "B_-59%");
	}

	private static List<String> trxNos(List<Transaction> orders) {
		return orders.stream().map(Transaction::getTrxNo).collect(Collectors.toList());
	}

	@Test
	public void ordersOfSellingAgentsAreBatchOrderedAndCancelled() throws Exception {
		maker();
		BatchOrderEngine engine = bean("UTBatchOrderEngine");
		Date today = DateUtil.getDateOnly(new Date());
		List<Short> redemptions = Collections.singletonList(TrxType.REDEMPTION.getCode());
		// The same waiting status is passed to every batch order list below.
		String waiting = ProcessStatus.PRE_BATCH_ORDER.getCode();
		assertTrue(engine.listTransactionSubBO(redemptions, today).stream().anyMatch(s -> FUND.equals(s.getProductId())));
		List<Transaction> listed = engine.listTrxForBatch(FUND, waiting, redemptions, today);
		assertTrue(trxNos(listed).contains("BR-5900001"));
		assertTrue("an order without a selling agent stays out", !trxNos(listed).contains("BR-5900002"));

		assertTrue(engine.listTransactionSwiBO(TrxType.SWITCHING_OUT.getCode(), TrxType.SWITCHING_IN.getCode(), waiting, today).stream()
				.anyMatch(s -> FUND.equals(s.getSwitchFrom()) && OTHER_FUND.equals(s.getSwitchTo())));
		// The switching detail is read by out fund and in fund. The comparison keeps only BS-59
		// numbers and expects just BS-5900003, so the in leg BS-5900004 must not be listed.
		List<Transaction> switchings = engine.listTrxForBatchSwitching(FUND, waiting, TrxType.SWITCHING_OUT.getCode(), today,
				OTHER_FUND, TrxType.SWITCHING_IN.getCode());
		assertEquals("the out leg", Arrays.asList("BS-5900003"), trxNos(switchings).stream().filter(n -> n.startsWith("BS-59")).collect(Collectors.toList()));
		// Each submission builds its Order from its own list: the switching from the switching
		// list, the redemption from the redemption list.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_INSERT, engine.submitBatch(TransactionType.CREATE_SWITCHING_UT_BATCH_ORDER,
				UTBatchOrderTest.order(switchings, "BS-5900003")));

		assertEquals(ReturnCode.DATA_SUCCESSFULLY_INSERT, engine.submitBatch(TransactionType.CREATE_REDEEM_UT_BATCH_ORDER,
				UTBatchOrderTest.order(listed, "BR-5900001")));

		BatchOrderCancellationEngine cancellation = bean("UTBatchOrderCancellationEngine");
		String ordered = TransactionFlowStatus.ORDERED.getCode();
		// After the batch order, the redemption is looked for among ORDERED orders in
		// PRE_ALLOCATION, which is what the cancellation lists read.
		assertNotNull(cancellation.listTransactionSubBC(ordered, ProcessStatus.PRE_ALLOCATION.getCode(), redemptions, today).stream()
				.filter(s -> FUND.equals(s.getProductId())).findFirst().orElse(null));
		List<Transaction> ordersOfTheDay = cancellation.listTrxForBatchCancellation(FUND, ordered, redemptions, today);
		// Exactly the one inserted redemption is picked and cancelled, and its TRX_STATUS must
		// then read 'CAN'.
		Order cancel = UTBatchOrderTest.order(ordersOfTheDay, "BR-5900001");
		assertEquals(1, cancel.getTransactions().size());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_INSERT, cancellation.submitCancellation(TransactionType.CREATE_REDEEM_UT_BATCH_CANCELLATION, cancel));
		assertEquals("CAN", text("SELECT TRX_STATUS FROM UT_TRANSACTION WHERE TRX_NO = ?", "BR-5900001"));
		// The switching batch ordered above must appear in the switching cancellation list read
		// with the same out and in funds; it is not cancelled here.
		assertTrue(trxNos(cancellation.listTrxForBatchCancellationSwitching(FUND, ordered, TrxType.SWITCHING_OUT.getCode(), today, OTHER_FUND,
				TrxType.SWITCHING_IN.getCode())).contains("BS-5900003"));
	}
}
