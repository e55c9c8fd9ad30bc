/*
 * Submits a subscription that carries a percentage special fee, as the order entry builds it, and
 * checks as the checker which authorisation list shows it. The order appears in the ordinary
 * subscription list for its fund with its fee type kept, while the list for
 * CREATE_UT_SPECIAL_FEE_TRANSACTION stays empty. The orders it creates carry a fixed note so that
 * the @After step can delete them.
 */
package draritor.avantrade.ut.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.UTOrderTest;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.TransactionEngine;

/**
 * An order with a special fee, entered as the order entry enters it (fee type Special Fee (%) with its own
 * rate and amount), waits in the ordinary subscription authorisation (CREATE_SUBSCRIBE_UT_TRANSACTION); the special-fee
 * authorisation lists only approvals of CREATE_UT_SPECIAL_FEE_TRANSACTION, which nothing in the code submits.
 */
public class UTSpecialFeeAuthorizationTest extends ApprovalTestSupport {

	private static final UUID ACCOUNT = UUID.fromString("72600000-0000-0000-0000-000000000011");
	private static final UUID FUND = UUID.fromString("52000000-0000-0000-0000-000000004001");

	@After
	public void dropOrders() throws Exception {
		// Deletes only this test's orders, matched by account and note, so the account's other
		// orders remain.
		execute("DELETE FROM UT_TRANSACTION WHERE INV_ACCOUNT_ID = ? AND NOTE = 'authorisation special fee'", ACCOUNT);
	}

	@Test
	public void anOrderWithASpecialFeeWaitsInTheOrdinaryAuthorisation() throws Exception {
		maker();
		TransactionEngine engine = bean("UTTransactionEngine");
		Order order = UTOrderTest.subscription("2000000", "authorisation special fee");
		Transaction trx = order.getTransactions().get(0);
		trx.setAppliedFeeType(AppliedFeeType.PERCENTAGE.getCode());
		// 0.005 of 2000000 is 10000, so the rate and the amount agree.
		trx.setNewFeeRate(new BigDecimal("0.005"));
		trx.setFeeAmount(new BigDecimal("10000"));
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, engine.submitOrder(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, order));

		checker();
		// The order is matched by its id, and the check confirms that the fee type survived
		// submission.
		assertTrue(engine.listTransactionByProductIncoming(CHECKER, TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION.getCode(), HEAD_OFFICE, FUND, null)
				.stream().anyMatch(t -> trx.getTrxId().equals(t.getTrxId()) && t.getAppliedFeeType() == AppliedFeeType.PERCENTAGE.getCode()));
		assertTrue(engine.listTransactionSubscriptionSpecialFeeIncoming(CHECKER, TransactionType.CREATE_UT_SPECIAL_FEE_TRANSACTION.getCode()).isEmpty());
	}
}
