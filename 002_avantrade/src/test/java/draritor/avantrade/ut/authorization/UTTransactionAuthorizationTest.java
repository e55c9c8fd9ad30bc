/*
 * Drives one UT subscription and one redemption from the maker's submission, through the checker's
 * branch, product and detail lists, to authorisation, against the database that
 * ApprovalTestSupport reaches. Each test calls maker() or checker() before the engine calls, so
 * submissions run as the maker and lists and authorisations as the checker. The same Order object
 * goes to both submitOrder and authorizeTransaction, so authorisation acts on the transaction ids
 * that the submission used. Every order carries the note 'authorisation', and that note is what
 * the cleanup after each test matches.
 */
package draritor.avantrade.ut.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;

import draritor.avantrade.ut.model.constant.ApiType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionSummaryByBranch;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avantrade.ut.UTOrderTest;
import draritor.avantrade.ut.model.engine.TransactionEngine;

/**
 * UT transaction authorisation of subscriptions and redemptions, through the lists the branch, product and detail
 * pages read and the authorisation their confirm page calls, on an order submitted as the order entry does.
 */
public class UTTransactionAuthorizationTest extends ApprovalTestSupport {

	/**
	 * The cleanup deletes only rows of this account and FUND that carry the note, so an order
	 * built for another account or product would not be removed.
	 */
	private static final UUID ACCOUNT = UUID.fromString("72600000-0000-0000-0000-000000000011");
	private static final UUID FUND = UUID.fromString("52000000-0000-0000-0000-000000004001");
	/**
	 * The list calls take these int codes, while submitOrder and authorizeTransaction take the
	 * TransactionType constants they come from.
	 */
	private static final int SUBSCRIPTION = TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION.getCode();
	private static final int REDEMPTION = TransactionType.CREATE_REDEEM_UT_TRANSACTION.getCode();

	@After
	public void dropOrders() throws Exception {
		// Journal rows are deleted first because they are selected through their UT_TRANSACTION
		// rows; deleting the transactions first would leave this subquery nothing to match, and
		// the journal rows would stay.
		execute("DELETE FROM UT_JOURNAL_SUBS WHERE TRANSACTION_ID IN (SELECT TRANSACTION_ID FROM UT_TRANSACTION WHERE INV_ACCOUNT_ID = ? AND NOTE = 'authorisation')", ACCOUNT);
		execute("DELETE FROM UT_TRANSACTION WHERE INV_ACCOUNT_ID = ? AND PRODUCT_ID = ? AND NOTE = 'authorisation'", ACCOUNT, FUND);
	}

	private static Order subscription(String amount) throws Exception {
		// Builds the order with UTOrderTest's builder and the note 'authorisation', which is what
		// dropOrders deletes by; the amount is passed as a decimal string.
		return UTOrderTest.subscription(amount, "authorisation");
	}

	@Test
	public void aSubscriptionIsListedPerBranchProductAndDetailAndAuthorised() throws Exception {
		maker();
		TransactionEngine engine = bean("UTTransactionEngine");
		Order order = subscription("3000000");
		// The first transaction is kept so that its id can find the order again in the lists and
		// in the table.
		Transaction trx = order.getTransactions().get(0);
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL,
				engine.submitOrder(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, order));

		checker();
		// The branch total is checked with >= 1 because other pending subscriptions of the head
		// office may count in the same total.
		List<TransactionSummaryByBranch> branches = engine.listTransactionSummaryIncoming(CHECKER, SUBSCRIPTION);
		assertTrue(branches.stream().anyMatch(b -> HEAD_OFFICE.equals(b.getTrxBranchId()) && b.getTotalTransaction().intValue() >= 1));
		List<TransactionSummaryByProduct> products = engine.listTransactionByAppTypeIncoming(CHECKER, SUBSCRIPTION, HEAD_OFFICE);
		// The product summary supplies the daily cut-off time that the detail list needs;
		// assertNotNull fails here before product.getDailyCutOffTime() would throw.
		TransactionSummaryByProduct product = products.stream().filter(p -> FUND.equals(p.getProductId())).findFirst().orElse(null);
		assertNotNull(product);
		List<Transaction> orders = engine.listTransactionByProductIncoming(CHECKER, SUBSCRIPTION, HEAD_OFFICE, FUND, product.getDailyCutOffTime());
		assertTrue(orders.stream().anyMatch(t -> trx.getTrxId().equals(t.getTrxId())));

		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine.authorizeTransaction(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, order));
		// The count is exactly 1 because the query filters on this transaction's id and on
		// TRX_STATUS 'APP'.
		assertEquals(1, number("SELECT COUNT(*) FROM UT_TRANSACTION WHERE TRX_STATUS = 'APP' AND TRANSACTION_ID = ?", trx.getTrxId()));
		// the confirm page then holds the money in core banking; the journal keeps the settlement account's type
		orders.removeIf(t -> !trx.getTrxId().equals(t.getTrxId()));
		engine.requestHoldUnholdFund(orders, ApiType.HOLD);
		assertEquals(1, number("SELECT COUNT(*) FROM UT_JOURNAL_SUBS WHERE TRANSACTION_ID = ? AND STATUS = 'Hold'", trx.getTrxId()));
		// The detail list is read again with the same cut-off time, so the query matches the first
		// read, and the authorised order must be gone from it.
		assertTrue("an authorised order leaves the list",
				engine.listTransactionByProductIncoming(CHECKER, SUBSCRIPTION, HEAD_OFFICE, FUND, product.getDailyCutOffTime()).stream()
						.noneMatch(t -> trx.getTrxId().equals(t.getTrxId())));
	}

	@Test
	public void aRedemptionIsListedAndAuthorised() throws Exception {
		maker();
		TransactionEngine engine = bean("UTTransactionEngine");
		// A subscription of 1,000,000 is submitted and authorised before the redemption is built;
		// the authorisation's return code is not checked.
		Order held = subscription("1000000");
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, engine.submitOrder(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, held));
		checker();
		engine.authorizeTransaction(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, held);

		maker();
		// The redemption starts as a subscription with amount 0. Its type is switched to
		// REDEMPTION, set to partial by unit, and given 400 units. The settlement's type is
		// switched too, so the transaction and its settlement carry the same TrxType.
		Order order = subscription("0");
		Transaction trx = order.getTransactions().get(0);
		trx.setTrxType(TrxType.REDEMPTION.getCode());
		trx.setRedemptionType(RedemptionType.Partial_By_Unit.getCode());
		trx.setOrderUnit(new BigDecimal("400"));
		trx.getTransactionSettlement().setTrxType(TrxType.REDEMPTION.getCode());
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, engine.submitOrder(TransactionType.CREATE_REDEEM_UT_TRANSACTION, order));

		checker();
		assertTrue(engine.listTransactionSummaryIncoming(CHECKER, REDEMPTION).stream().anyMatch(b -> HEAD_OFFICE.equals(b.getTrxBranchId())));
		assertTrue(engine.listTransactionByAppTypeIncoming(CHECKER, REDEMPTION, HEAD_OFFICE).stream().anyMatch(p -> FUND.equals(p.getProductId())));
		// The detail list is read here with a null cut-off time, where the subscription test
		// passes the product summary's cut-off.
		assertTrue(engine.listTransactionByProductIncoming(CHECKER, REDEMPTION, HEAD_OFFICE, FUND, null).stream()
				.anyMatch(t -> trx.getTrxId().equals(t.getTrxId())));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine.authorizeTransaction(TransactionType.CREATE_REDEEM_UT_TRANSACTION, order));
		assertEquals(1, number("SELECT COUNT(*) FROM UT_TRANSACTION WHERE TRX_STATUS = 'APP' AND TRANSACTION_ID = ?", trx.getTrxId()));
	}
}
