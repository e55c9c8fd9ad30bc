/*
 * Runs order-management cancellation on seeded orders that are found by trxNo through pick(). The
 * maker finds an order in the product's pre-order-management list and wraps it with submitted(),
 * which gives it a fresh batch id. The maker then submits the cancellation. The checker reads the
 * pending cancellations and approves or rejects the one listed. The results are then read back
 * from UT_TRANSACTION and UT_CANCELLATION. The methods run in name order, so the subscription
 * approval runs first, then the redemption rejection, then the scheduler task on another seeded
 * order.
 */
package draritor.avantrade.ut.ordermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.OrderManagementTransaction;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.OrderManagementEngine;

/**
 * Order management as its screens run it (the shipped Spring context, mappers, schema and seed on H2):
 * the maker cancels a seeded subscription waiting for order management and the checker approves it;
 * a redemption's cancellation rejected by the checker comes back to the list; the scheduler task moves
 * the orders past their product's cut-off out of order management.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UTOrderManagementTest extends ApprovalTestSupport {

	/**
	 * BALANCED_FUND holds the seeded subscription OM-3900001, and DIVIDEND_FUND the redemption
	 * OM-3900003.
	 */
	private static final UUID BALANCED_FUND = UUID.fromString("73400000-0000-0000-0000-000000000004");
	private static final UUID DIVIDEND_FUND = UUID.fromString("73400000-0000-0000-0000-000000000005");

	@Test
	public void approvedSubscriptionCancellationCancelsTheOrder() throws Exception {
		maker();
		OrderManagementEngine engine = bean("OrderManagementEngine");
		// The subscription summary has to list the fund before its orders are searched by product
		// id.
		assertTrue(engine.searchTransaction(ProcessStatus.PRE_ORDER_MANAGEMENT.getCode(), TrxType.SUBSCRIPTION.getCode()).stream()
				.anyMatch(s -> BALANCED_FUND.equals(s.getProductId())));
		OrderManagementTransaction order = pick(engine.searchTransactionByProductId(BALANCED_FUND,
				ProcessStatus.PRE_ORDER_MANAGEMENT.getCode(), TrxType.SUBSCRIPTION.getCode()), "OM-3900001");
		assertEquals(ReturnCode.CANCELLATION_SUCCESSFULLY_SEND_TO_APPROVAL,
				engine.submitCancellation(TransactionType.CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_SUBSCRIPTION, submitted(order)));
		// While a cancellation is pending, checkDuplicateRecord returns DATA_ALREADY_EXISTS for
		// the order; after a rejection it returns DATA_NOT_EXISTS.
		assertEquals(ReturnCode.DATA_ALREADY_EXISTS, engine.checkDuplicateRecord(order(order)));
		int type = TransactionType.CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_SUBSCRIPTION.getCode();
		// The maker's outgoing list of pending cancellations for the fund holds exactly this one.
		assertEquals(1, engine.listCancellationbyProductForApprovalOutgoing(BALANCED_FUND,
				ProcessStatus.PENDING_CANCELLATION.getCode(), ADMIN, type).size());

		checker();
		assertTrue(engine.listOrderManagementSummaryApprovalIncoming(TrxType.SUBSCRIPTION.getCode(),
				ProcessStatus.PENDING_CANCELLATION.getCode(), CHECKER, type).stream().anyMatch(s -> BALANCED_FUND.equals(s.getProductId())));
		List<Transaction> waiting = engine.listCancellationbyProductForApprovalIncoming(BALANCED_FUND,
				ProcessStatus.PENDING_CANCELLATION.getCode(), CHECKER, type);
		assertEquals(1, waiting.size());
		// The checker approves the entry taken from its own incoming list, wrapped by order(), not
		// the maker's object.
		assertEquals(ReturnCode.CANCELLATION_SUCCESSFULLY_APPROVED,
				engine.approveTransaction(TransactionType.CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_SUBSCRIPTION, order(waiting.get(0))));
		// An approved cancellation ends the order: TRX_STATUS CANCELLED, PROCESS_STATUS END_FLOW
		// and UT_CANCELLATION STATUS APP.
		assertEquals(TransactionStatus.CANCELLED.getCode(), text("SELECT TRX_STATUS FROM UT_TRANSACTION WHERE TRANSACTION_ID = ?", order.getTrxId()));
		assertEquals(ProcessStatus.END_FLOW.getCode(), text("SELECT PROCESS_STATUS FROM UT_TRANSACTION WHERE TRANSACTION_ID = ?", order.getTrxId()));
		assertEquals("APP", text("SELECT STATUS FROM UT_CANCELLATION WHERE TRX_ID = ?", order.getTrxId()));
	}

	@Test
	public void rejectedRedemptionCancellationComesBackToTheList() throws Exception {
		maker();
		OrderManagementEngine engine = bean("OrderManagementEngine");
		OrderManagementTransaction order = pick(engine.searchTransactionByProductId(DIVIDEND_FUND,
				ProcessStatus.PRE_ORDER_MANAGEMENT.getCode(), TrxType.REDEMPTION.getCode()), "OM-3900003");
		assertEquals(ReturnCode.CANCELLATION_SUCCESSFULLY_SEND_TO_APPROVAL,
				engine.submitCancellation(TransactionType.CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_REDEMPTION, submitted(order)));

		checker();
		int type = TransactionType.CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_REDEMPTION.getCode();
		List<Transaction> waiting = engine.listCancellationbyProductForApprovalIncoming(DIVIDEND_FUND,
				ProcessStatus.PENDING_CANCELLATION.getCode(), CHECKER, type);
		assertEquals(1, waiting.size());
		// rejectTransaction returns a result object; only that it is not an error is checked here.
		assertFalse(engine.rejectTransaction(TransactionType.CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_REDEMPTION, order(waiting.get(0))).isError());

		maker();
		// pick throws an AssertionError unless OM-3900003 is back in the pre-order-management
		// redemption list; its return value is not needed.
		pick(engine.searchTransactionByProductId(DIVIDEND_FUND, ProcessStatus.PRE_ORDER_MANAGEMENT.getCode(),
				TrxType.REDEMPTION.getCode()), "OM-3900003");
		assertEquals(ReturnCode.DATA_NOT_EXISTS, engine.checkDuplicateRecord(order(order)));
	}

	@Test
	public void schedulerMovesOrdersPastTheCutOffOn() throws Exception {
		UUID order = UUID.fromString("74390000-0000-0000-0000-000000000002");
		// Moves the seeded order's TRX_DATE to yesterday with H2's DATEADD, then runs the
		// scheduler task directly rather than waiting for a schedule.
		execute("UPDATE UT_TRANSACTION SET TRX_DATE = DATEADD('DAY', -1, CURRENT_DATE) WHERE TRANSACTION_ID = ?", order);
		OrderManagementEngine engine = bean("OrderManagementEngine");
		engine.processOrderManagement();
		// The task leaves the order with TRX_FLOW_STATUS ENT and PROCESS_STATUS PRE_SETTLEMENT.
		assertEquals("ENT", text("SELECT TRX_FLOW_STATUS FROM UT_TRANSACTION WHERE TRANSACTION_ID = ?", order));
		assertEquals(ProcessStatus.PRE_SETTLEMENT.getCode(), text("SELECT PROCESS_STATUS FROM UT_TRANSACTION WHERE TRANSACTION_ID = ?", order));
	}

	/** The order as the cancel confirmation submits it. */
	private static Order submitted(OrderManagementTransaction transaction) {
		// Sets a new random batch id on the passed transaction itself, so any later order() wrap
		// of the same object carries it too.
		transaction.setBatchId(UUID.randomUUID());
		return order(transaction);
	}

	/**
	 * Wraps one transaction in a new list inside a new Order, the shape the engine's submit,
	 * approve, reject and duplicate checks take.
	 */
	private static Order order(Transaction transaction) {
		Order order = new Order();
		List<Transaction> transactions = new ArrayList<Transaction>();
		transactions.add(transaction);
		order.setTransactions(transactions);
		return order;
	}

	/**
	 * Linear search that returns the first entry whose trxNo matches, and fails the test with that
	 * number when none does.
	 */
	private static OrderManagementTransaction pick(List<OrderManagementTransaction> list, String trxNo) {
		for (OrderManagementTransaction transaction : list) {
			if (trxNo.equals(transaction.getTrxNo())) {
				return transaction;
			}
		}
		throw new AssertionError(trxNo + " is not in the order management list");
	}
}
