/*
 * Batches the day's subscription and RSP orders of one fund through BatchOrderEngine. The test
 * goes through the summary by product, the list of orders waiting for batch, the IFUA check the
 * detail page makes, then submit and reject. Orders are picked from the waiting list by
 * transaction number with order(). UT_BATCH and UT_TRANSACTION are read with SQL to see what each
 * step leaves.
 */
package draritor.avantrade.sinvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Test;

import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.sinvest.model.engine.InvestmentAccountMappingEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.BatchOrderSummaryByProduct;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.BatchOrderEngine;

/**
 * S-INVEST batch subscription, through BatchOrderEngine as the list, detail and confirm pages call it, on the
 * shipped schema and seed (today's orders of the Mandiri Balanced Fund).
 */
public class SinvestBatchOrderSubscriptionTest extends ApprovalTestSupport {

	/**
	 * Seed product with three orders dated today that the assertions count on.
	 */
	private static final UUID BALANCED_FUND = UUID.fromString("73400000-0000-0000-0000-000000000004");
	/**
	 * Subscription and RSP together make up the batch subscription types passed to every engine
	 * call.
	 */
	private static final List<Short> TYPES = Arrays.asList(TrxType.SUBSCRIPTION.getCode(), TrxType.RSP.getCode());

	/**
	 * Keeps the waiting transactions with the given numbers. A number not in the list simply adds
	 * nothing.
	 */
	private static Order order(List<Transaction> transactions, String... trxNos) {
		Order order = new Order();
		order.setTransactions(transactions.stream().filter(t -> Arrays.asList(trxNos).contains(t.getTrxNo())).collect(Collectors.toList()));
		return order;
	}

	@Test
	public void todaysOrdersAreBatchedOrRejectedOnce() throws Exception {
		maker();
		BatchOrderEngine engine = bean("UTBatchOrderEngine");
		Date today = DateUtil.getDateOnly(new Date());
		BatchOrderSummaryByProduct summary = engine.listTransactionSubBO(TYPES, today).stream()
				.filter(s -> BALANCED_FUND.equals(s.getProductId())).findFirst().orElse(null);
		assertNotNull(summary);
		assertEquals(3, summary.getTotalTransaction().intValue());
		assertNotNull(summary.getDailyCutOffTime());

		// Orders in PRE_BATCH_ORDER status for the fund and types on today's date. All three are
		// still waiting.
		List<Transaction> waiting = engine.listTrxForBatch(BALANCED_FUND, ProcessStatus.PRE_BATCH_ORDER.getCode(), TYPES, today);
		assertEquals(3, waiting.size());

		InvestmentAccountMappingEngine mappings = bean("investmentAccountMappingEngine");
		Transaction unmapped = order(waiting, "BO-4300003").getTransactions().get(0);
		// BO-4300003's account has no IFUA mapping while the other two have one, so only those two
		// are batched, and BO-4300003 is rejected later.
		assertNull("the detail page holds back an order of an account with no IFUA", mappings.getInvAccMappingByInvAcc(unmapped.getInvAccountId()));

		Order batch = order(waiting, "BO-4300001", "BO-4300002");
		for (Transaction mapped : batch.getTransactions()) {
			assertNotNull(mappings.getInvAccMappingByInvAcc(mapped.getInvAccountId()));
		}
		// The two orders submitted together get two UT_BATCH rows sharing one batch number. Both
		// transactions move to PRE_ALL and ORD. Resubmitting one of them returns
		// DATA_ALREADY_EXISTS.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_INSERT, engine.submitBatch(TransactionType.CREATE_SUBSCRIBE_UT_BATCH_ORDER, batch));
		String batched = "FROM UT_BATCH WHERE TRX_ID IN (SELECT TRANSACTION_ID FROM UT_TRANSACTION WHERE PRODUCT_ID = ?)";
		assertEquals(2, number("SELECT COUNT(*) " + batched, BALANCED_FUND));
		assertEquals("one batch number for the orders submitted together", 1, number("SELECT COUNT(DISTINCT BATCH_NO) " + batched, BALANCED_FUND));
		assertEquals(2, number("SELECT COUNT(*) FROM UT_TRANSACTION WHERE PROCESS_STATUS = 'PRE_ALL' AND TRX_STATUS = 'ORD' AND PRODUCT_ID = ?", BALANCED_FUND));
		assertEquals("an order already in a batch is refused", ReturnCode.DATA_ALREADY_EXISTS,
				engine.submitBatch(TransactionType.CREATE_SUBSCRIBE_UT_BATCH_ORDER, order(waiting, "BO-4300002")));

		// The note set on the transaction object is what the reject stores. The row ends CAN and
		// ENDFLOW with that note, a second reject returns DATA_ALREADY_EXISTS, and no order is
		// left waiting.
		unmapped.setNote("No IFUA yet");
		Order reject = order(waiting, "BO-4300003");
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_INSERT, engine.rejectBatch(TransactionType.CREATE_SUBSCRIBE_REJECT_UT_BATCH_ORDER, reject));
		assertEquals(1, number("SELECT COUNT(*) FROM UT_TRANSACTION WHERE TRX_STATUS = 'CAN' AND PROCESS_STATUS = 'ENDFLOW' AND NOTE = 'No IFUA yet' AND TRX_NO = ?", "BO-4300003"));
		assertEquals("a rejected order is not rejected twice", ReturnCode.DATA_ALREADY_EXISTS,
				engine.rejectBatch(TransactionType.CREATE_SUBSCRIBE_REJECT_UT_BATCH_ORDER, reject));
		assertEquals("nothing waits any more", 0,
				engine.listTrxForBatch(BALANCED_FUND, ProcessStatus.PRE_BATCH_ORDER.getCode(), TYPES, today).size());
	}
}
