/*
 * Drives the unit trust settlement engine through its maker and checker stages for subscriptions,
 * redemptions and redeemed dividends, checking both the return codes and the rows the engine
 * leaves in the database. Each test calls maker() or checker() before a stage, lists what that
 * role sees, then submits, approves or rejects an Order built by order(). The static gateway is
 * shared by all tests and lives from start to stop. The helpers toSettle, types and today supply
 * the listing arguments. status and number read the tables directly, so outcomes are checked apart
 * from the engine's own listings.
 */
package draritor.avantrade.ut.settlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.SettlementEngine;
import ncbsgateway.NcbsGateway;

/**
 * The settlement of subscriptions, redemptions and redeemed dividends as their screens run it (the shipped Spring context,
 * mappers, schema and seed on H2, the core-banking stand-in): the maker settles the two seeded orders of
 * today; the checker approves one, which goes on to the settlement file generation, and rejects the other,
 * which comes back to the maker's list.
 */
public class UTSettlementTest extends ApprovalTestSupport {

	/**
	 * Shared by every test in the class; it is set once in start and stopped once in stop.
	 */
	private static NcbsGateway gateway;

	@BeforeClass
	public static void start() throws Exception {
		// Runs once before any test, so the engine can reach the gateway during every settlement
		// call.
		gateway = startGateway();
	}

	@AfterClass
	public static void stop() {
		gateway.stop();
	}

	/**
	 * The product whose seeded transactions every test settles; each listing is filtered on it.
	 */
	private static final UUID FIXED_INCOME_FUND = UUID.fromString("73400000-0000-0000-0000-000000000002");
	/**
	 * Transaction type code that the subscription listings below are filtered on.
	 */
	private static final int TYPE = TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT.getCode();

	@Test
	public void settledSubscriptionsAreApprovedOrGivenBack() throws Exception {
		maker();
		SettlementEngine engine = bean("UTSettlementEngine");
		// The all-product summary must include the fund before the test drills into its
		// transactions.
		assertTrue(engine.listTransactionSubSettlementbyALLProduct(toSettle(), types(), today()).stream()
				.anyMatch(s -> FIXED_INCOME_FUND.equals(s.getProductId())));
		List<Transaction> settled = new ArrayList<Transaction>();
		for (Transaction t : engine.listTransactionbyBranchandProduct_prestl(HEAD_OFFICE, FIXED_INCOME_FUND, today(),
				toSettle(), types(), today())) {
			// Only the transactions numbered ST-40… are taken, so other pre-settlement rows of the
			// fund stay untouched; each taken one gets a fresh batch id before it is submitted.
			if (t.getTrxNo().startsWith("ST-40")) {
				t.setBatchId(UUID.randomUUID());
				settled.add(t);
			}
		}
		assertEquals(2, settled.size());
		assertEquals(ReturnCode.SETTLEMENT_SUCCESSFULLY_SEND_TO_APPROVAL,
				engine.submitSettlement(TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT, order(settled)));
		// Once submitted, the same transactions count as existing, so submitting them a second
		// time is refused.
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS, engine.checkDuplicateRecord(order(settled)));
		// The maker's outgoing list of pending settlements for ADMIN must show both submitted
		// transactions.
		assertEquals(2, engine.listSettlementbyProductForApprovalOutgoing(HEAD_OFFICE, FIXED_INCOME_FUND, today(),
				ProcessStatus.PENDING_SETTLEMENT.getCode(), ADMIN, TYPE, types()).size());

		checker();
		assertTrue(engine.listSettlementSummaryApprovalIncoming(ProcessStatus.PENDING_SETTLEMENT.getCode(), CHECKER, TYPE, types())
				.stream().anyMatch(s -> HEAD_OFFICE.equals(s.getTrxBranchId())));
		List<Transaction> waiting = engine.listSettlementbyProductForApprovalIncoming(HEAD_OFFICE, FIXED_INCOME_FUND, today(),
				ProcessStatus.PENDING_SETTLEMENT.getCode(), CHECKER, TYPE, types());
		assertEquals(2, waiting.size());
		// Only the first waiting transaction is approved, and only the second is rejected; order()
		// copies each one-element sublist into its own Order.
		assertEquals(ReturnCode.UT_SUBSCRIPTION_SETTLEMENT_BATCH_READY_TO_GENERATED,
				engine.approveSettlement(TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT, order(waiting.subList(0, 1))));
		// The note travels with the rejected transaction as the reason for giving it back.
		waiting.get(1).setNote("wrong account");
		assertEquals(ReturnCode.SETTLEMENT_SUCCESSFULLY_REJECTED,
				engine.cancelSettlement(TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT, order(waiting.subList(1, 2))));

		// The approved transaction moves to PRE_FILE_GENERATION. The rejected one returns to
		// PRE_SETTLEMENT and leaves exactly one SETTLEMENT_HISTORY row.
		assertEquals(ProcessStatus.PRE_FILE_GENERATION.getCode(), status(waiting.get(0).getTrxId()));
		assertEquals(ProcessStatus.PRE_SETTLEMENT.getCode(), status(waiting.get(1).getTrxId()));
		assertEquals(1, number("SELECT COUNT(*) FROM SETTLEMENT_HISTORY WHERE TRX_ID = ?", waiting.get(1).getTrxId()));
		maker();
		// After the rejection the duplicate check no longer finds the transaction, so the maker
		// may act on it again.
		assertEquals(ReturnCode.DATA_NOT_EXISTS, engine.checkDuplicateRecord(order(waiting.subList(1, 2))));

		// the given-back order's settlement is cancelled on the maker's request, with the checker's approval
		Transaction back = waiting.get(1);
		// The cancellation request is submitted under a new batch id, with its own note.
		back.setBatchId(UUID.randomUUID());
		back.setNote("customer cancelled");
		assertEquals(ReturnCode.SETTLEMENT_SUCCESSFULLY_SEND_TO_APPROVAL,
				engine.submitRejectSettlement(TransactionType.CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT, order(waiting.subList(1, 2))));
		// While its cancellation is pending, the transaction reports as already cancelled.
		assertEquals(ReturnCode.TRANSACTION_ALREADY_CANCELLED, engine.checkDuplicateRecordForRejectSettlement(order(waiting.subList(1, 2))));
		checker();
		int cancel = TransactionType.CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT.getCode();
		// The checker lists pending cancellations under the reject type code, not under TYPE.
		List<Transaction> cancelling = engine.listSettlementCancelbyProductForApprovalIncoming(HEAD_OFFICE, FIXED_INCOME_FUND, today(),
				ProcessStatus.PENDING_CANCELLATION.getCode(), CHECKER, cancel, types());
		assertEquals(1, cancelling.size());
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_CANCELLED, engine.approveSettlementCancel(
				TransactionType.CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT, order(cancelling), order(cancelling), null, "test"));
		// An approved cancellation ends the transaction's flow.
		assertEquals(ProcessStatus.END_FLOW.getCode(), status(back.getTrxId()));
	}

	@Test
	public void settledRedemptionsAreApprovedOrGivenBack() throws Exception {
		maker();
		SettlementEngine engine = bean("UTSettlementEngine");
		// This local list, holding only REDEMPTION, shadows types() for the whole redemption test.
		List<Short> types = new ArrayList<Short>();
		types.add(TrxType.REDEMPTION.getCode());
		assertTrue(engine.listTransactionRedSettlementbyALLProduct(toSettle(), types, today()).stream()
				.anyMatch(s -> FIXED_INCOME_FUND.equals(s.getProductId())));
		List<Transaction> settled = new ArrayList<Transaction>();
		for (Transaction t : engine.listTrxRedSettlementByParam(FIXED_INCOME_FUND, toSettle(), types, today(), today())) {
			if (t.getTrxNo().startsWith("ST-40")) {
				t.setBatchId(UUID.randomUUID());
				settled.add(t);
			}
		}
		assertEquals(2, settled.size());
		assertEquals(ReturnCode.SETTLEMENT_SUCCESSFULLY_SEND_TO_APPROVAL,
				engine.submitSettlement(TransactionType.CREATE_REDEEM_UT_SETTLEMENT, order(settled)));

		checker();
		int type = TransactionType.CREATE_REDEEM_UT_SETTLEMENT.getCode();
		List<Transaction> waiting = engine.listSettlementbyProductForApprovalIncoming(HEAD_OFFICE, FIXED_INCOME_FUND, today(),
				ProcessStatus.PENDING_SETTLEMENT.getCode(), CHECKER, type, types);
		assertEquals(2, waiting.size());
		assertEquals(ReturnCode.UT_SUBSCRIPTION_SETTLEMENT_BATCH_READY_TO_GENERATED,
				engine.approveSettlement(TransactionType.CREATE_REDEEM_UT_SETTLEMENT, order(waiting.subList(0, 1))));
		assertEquals(ReturnCode.SETTLEMENT_SUCCESSFULLY_REJECTED,
				engine.cancelSettlement(TransactionType.CREATE_REDEEM_UT_SETTLEMENT, order(waiting.subList(1, 2))));

		assertEquals(ProcessStatus.PRE_FILE_GENERATION.getCode(), status(waiting.get(0).getTrxId()));
		// The approved and rejected transactions are told apart by the RESPONSE_STATUS of their
		// history rows, -1 and 2 here.
		assertEquals(-1, number("SELECT RESPONSE_STATUS FROM SETTLEMENT_HISTORY WHERE TRX_ID = ?", waiting.get(0).getTrxId()));
		assertEquals(ProcessStatus.PRE_SETTLEMENT.getCode(), status(waiting.get(1).getTrxId()));
		assertEquals(2, number("SELECT RESPONSE_STATUS FROM SETTLEMENT_HISTORY WHERE TRX_ID = ?", waiting.get(1).getTrxId()));
	}

	@Test
	public void settledDividendsAreApprovedOrGivenBack() throws Exception {
		maker();
		SettlementEngine engine = bean("UTSettlementEngine");
		List<Short> types = new ArrayList<Short>();
		types.add(TrxType.REDEEMED_DIVIDEND.getCode());
		List<Transaction> settled = new ArrayList<Transaction>();
		// No ST-40 filter is applied here, so the count of two rests on the fund having exactly
		// two redeemed dividends to settle today.
		for (Transaction t : engine.listTrxRedSettlementByParam(FIXED_INCOME_FUND, toSettle(), types, today(), today())) {
			t.setBatchId(UUID.randomUUID());
			settled.add(t);
		}
		assertEquals(2, settled.size());
		assertEquals(ReturnCode.SETTLEMENT_SUCCESSFULLY_SEND_TO_APPROVAL,
				engine.submitSettlement(TransactionType.CREATE_SETTLEMENT_REDEEM_DIVIDEND, order(settled)));

		checker();
		int type = TransactionType.CREATE_SETTLEMENT_REDEEM_DIVIDEND.getCode();
		// The dividend listings take no branch, unlike the subscription ones.
		assertTrue(engine.listSettlementAllProductApprovalIncoming(ProcessStatus.PENDING_SETTLEMENT.getCode(), CHECKER, type, types)
				.stream().anyMatch(s -> FIXED_INCOME_FUND.equals(s.getProductId())));
		// This list is filtered by product, status, checker and type only, with no branch or date.
		List<Transaction> waiting = engine.listAllSettlementbyProductForApprovalIncoming(FIXED_INCOME_FUND,
				ProcessStatus.PENDING_SETTLEMENT.getCode(), CHECKER, type, types);
		assertEquals(2, waiting.size());
		assertEquals(ReturnCode.UT_SUBSCRIPTION_SETTLEMENT_BATCH_READY_TO_GENERATED,
				engine.approveSettlement(TransactionType.CREATE_SETTLEMENT_REDEEM_DIVIDEND, order(waiting.subList(0, 1))));
		assertEquals(ReturnCode.SETTLEMENT_SUCCESSFULLY_REJECTED,
				engine.cancelSettlement(TransactionType.CREATE_SETTLEMENT_REDEEM_DIVIDEND, order(waiting.subList(1, 2))));
		assertEquals(ProcessStatus.PRE_FILE_GENERATION.getCode(), status(waiting.get(0).getTrxId()));
		assertEquals(ProcessStatus.PRE_SETTLEMENT.getCode(), status(waiting.get(1).getTrxId()));
	}

	/*
	 * The statuses of the orders to settle, the subscription types, today and the order of the ticked transactions, as the
	 * settlement pages give them to the engine (the custodian's settlement list test uses them too).
	 */

	public static List<String> toSettle() {
		// Both the statuses still to settle and those waiting for file generation are listed.
		List<String> statuses = new ArrayList<String>();
		statuses.add(ProcessStatus.PRE_SETTLEMENT.getCode());
		statuses.add(ProcessStatus.PRE_FILE_GENERATION.getCode());
		return statuses;
	}

	public static List<Short> types() {
		List<Short> types = new ArrayList<Short>();
		// Subscription listings cover both plain subscriptions and RSP.
		types.add(TrxType.SUBSCRIPTION.getCode());
		types.add(TrxType.RSP.getCode());
		return types;
	}

	public static Date today() {
		// The time of day is dropped, so comparisons against trade dates match on the day alone.
		return DateUtil.getDateOnly(new Date());
	}

	public static Order order(List<Transaction> transactions) {
		Order order = new Order();
		// The list is copied, so the Order holds no view onto a caller's subList and each call
		// gives an independent Order.
		order.setTransactions(new ArrayList<Transaction>(transactions));
		return order;
	}

	private static String status(UUID trxId) throws Exception {
		try (java.sql.Connection c = connection();
				java.sql.PreparedStatement ps = c.prepareStatement("SELECT PROCESS_STATUS FROM UT_TRANSACTION WHERE TRANSACTION_ID = ?")) {
			ps.setObject(1, trxId);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
