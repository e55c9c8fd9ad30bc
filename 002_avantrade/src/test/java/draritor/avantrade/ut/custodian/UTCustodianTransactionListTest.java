/*
 * Tests that a selling agent's orders, submitted as a custodian, show up under that agent on every
 * list level and can then be authorised. order() builds the order and submitOrder sends it.
 * listedByAgent then walks the outgoing lists with ADMIN after maker(), and the incoming lists
 * with CHECKER after checker(), each from the summary down to the order itself. Each level's
 * engine call takes the agent, and the product or fund pair, picked at the level above. The
 * switching test walks the same levels per fund pair. Every order carries NOTE on ACCOUNT, so
 * dropOrders can remove what each test created.
 */
package draritor.avantrade.ut.custodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.ut.UTOrderTest;
import draritor.avantrade.ut.authorization.UTSwitchingAuthorizationTest;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.OrderSwitching;
import draritor.avantrade.ut.model.domain.Switching;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avantrade.ut.model.domain.TransactionWithSwitchInFee;
import draritor.avantrade.ut.model.engine.TransactionEngine;

/**
 * As a custodian, the subscription, redemption and switching orders of a selling agent in the outgoing
 * lists of their maker and the authorisation lists of the checker (per selling agent, per product of the agent,
 * one by one), as the pages read them, and authorised from there; an order of another agent stays out.
 */
public class UTCustodianTransactionListTest extends CustodianTestSupport {

	/**
	 * dropOrders deletes only UT_TRANSACTION rows that carry both this INV_ACCOUNT_ID and NOTE, so
	 * rows without both are kept between tests.
	 */
	private static final UUID ACCOUNT = UUID.fromString("72600000-0000-0000-0000-000000000011");
	private static final UUID FUND = UUID.fromString("52000000-0000-0000-0000-000000004001");
	/**
	 * The switching lists are checked for the pair FUND as switch-from and OTHER_FUND as
	 * switch-to.
	 */
	private static final UUID OTHER_FUND = UUID.fromString("52000000-0000-0000-0000-000000004002");
	private static final String NOTE = "custodian lists";

	@After
	public void dropOrders() throws Exception {
		// Journal rows go first because their delete finds its transactions through a subquery on
		// UT_TRANSACTION; deleting the transactions first would leave the journal rows behind.
		execute("DELETE FROM UT_JOURNAL_SUBS WHERE TRANSACTION_ID IN (SELECT TRANSACTION_ID FROM UT_TRANSACTION WHERE INV_ACCOUNT_ID = ? AND NOTE = ?)", ACCOUNT, NOTE);
		execute("DELETE FROM UT_TRANSACTION WHERE INV_ACCOUNT_ID = ? AND NOTE = ?", ACCOUNT, NOTE);
	}

	/**
	 * The engine is looked up by bean name on every call rather than held in a field.
	 */
	private static TransactionEngine engine() {
		return bean("UTTransactionEngine");
	}

	/** An order as the confirm page builds it as a custodian: the selling agent chosen in place of the sales person. */
	private static Order order(TrxType type, String amount, UUID agent) throws Exception {
		// The subscription is built with NOTE, so dropOrders finds it whatever type it is turned
		// into below.
		Order order = UTOrderTest.subscription(amount, NOTE);
		Transaction trx = order.getTransactions().get(0);
		trx.setSellingAgentId(agent);
		trx.setTrxType(type.getCode());
		// The type is set on both the transaction and its settlement, so the two agree for
		// redemptions as well as subscriptions.
		trx.getTransactionSettlement().setTrxType(type.getCode());
		// A redemption is partial by unit for 300 units, which is why the test passes an amount of
		// "0" for it.
		if (type == TrxType.REDEMPTION) {
			trx.setRedemptionType(RedemptionType.Partial_By_Unit.getCode());
			trx.setOrderUnit(new BigDecimal("300"));
		}
		return order;
	}

	/**
	 * Entries are matched by trxId rather than by reference; a null trxId on trx throws from
	 * equals.
	 */
	private static boolean listed(List<? extends Transaction> orders, Transaction trx) {
		return orders.stream().anyMatch(t -> trx.getTrxId().equals(t.getTrxId()));
	}

	/** The order in every list of its maker's outgoing and its checker's authorisation pages, under its agent only. */
	private static void listedByAgent(TransactionType type, Transaction trx) throws Exception {
		int code = type.getCode();
		// Maker side: the summary lists the agent, the agent's app-type list holds FUND, and the
		// product list holds the order, read with a null cut-off time.
		maker();
		assertTrue(engine().listTransactionSummaryOutgoing(ADMIN, code).stream().anyMatch(s -> AGENT_ONE.equals(s.getSellingAgentId())));
		assertTrue(engine().listTransactionByAppTypeOutgoing(ADMIN, code, AGENT_ONE).stream().anyMatch(p -> FUND.equals(p.getProductId())));
		assertTrue(listed(engine().listTransactionByProductOutgoing(ADMIN, code, AGENT_ONE, FUND, null), trx));
		// The same product query under AGENT_TWO must not return the order.
		assertTrue("not under the other agent", !listed(engine().listTransactionByProductOutgoing(ADMIN, code, AGENT_TWO, FUND, null), trx));

		checker();
		assertTrue(engine().listTransactionSummaryIncoming(CHECKER, code).stream().anyMatch(s -> AGENT_ONE.equals(s.getSellingAgentId())));
		// orElse(null) lets assertNotNull report a missing product instead of a
		// NoSuchElementException; the entry's daily cut-off time feeds the product-level incoming
		// query.
		TransactionSummaryByProduct product = engine().listTransactionByAppTypeIncoming(CHECKER, code, AGENT_ONE).stream()
				.filter(p -> FUND.equals(p.getProductId())).findFirst().orElse(null);
		assertNotNull(product);
		assertTrue(listed(engine().listTransactionByProductIncoming(CHECKER, code, AGENT_ONE, FUND, product.getDailyCutOffTime()), trx));
		// The AGENT_TWO incoming query passes a null cut-off, like the outgoing queries do.
		assertTrue("not under the other agent", !listed(engine().listTransactionByProductIncoming(CHECKER, code, AGENT_TWO, FUND, null), trx));
	}

	/** An order of AGENT_ONE submitted by the maker, listed under its agent (listedByAgent) and authorised by the checker; its transaction. */
	private static Transaction authorisedFromTheLists(TransactionType type, TrxType trxType, String amount) throws Exception {
		// Order of calls: the maker submits and then listedByAgent checks the lists. listedByAgent
		// ends after checker(), so authorizeTransaction below runs on the checker's side.
		maker();
		Order order = order(trxType, amount, AGENT_ONE);
		Transaction trx = order.getTransactions().get(0);
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, engine().submitOrder(type, order));
		listedByAgent(type, trx);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine().authorizeTransaction(type, order));
		// Exactly one row with this TRANSACTION_ID must have reached TRX_STATUS APP.
		assertEquals(1, number("SELECT COUNT(*) FROM UT_TRANSACTION WHERE TRX_STATUS = 'APP' AND TRANSACTION_ID = ?", trx.getTrxId()));
		return trx;
	}

	@Test
	public void subscriptionsAndRedemptionsOfASellingAgentAreListedAndAuthorised() throws Exception {
		// A subscription of 2000000 goes through the lists and is authorised.
		Transaction sub = authorisedFromTheLists(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, TrxType.SUBSCRIPTION, "2000000");
		// Once authorised, the order is no longer in the checker's product list for AGENT_ONE and
		// FUND.
		assertTrue("an authorised order leaves the list", !listed(engine().listTransactionByProductIncoming(CHECKER,
				TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION.getCode(), AGENT_ONE, FUND, null), sub));

		// The redemption takes its 300 units from order(), so the amount is "0".
		authorisedFromTheLists(TransactionType.CREATE_REDEEM_UT_TRANSACTION, TrxType.REDEMPTION, "0");
	}

	@Test
	public void switchingsOfASellingAgentAreListedPerFundPairAndAuthorised() throws Exception {
		maker();
		// A 1000000 subscription of AGENT_ONE is submitted and authorised before the switching is
		// built; the result of that authorisation is not asserted.
		Order held = order(TrxType.SUBSCRIPTION, "1000000", AGENT_ONE);
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, engine().submitOrder(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, held));
		checker();
		engine().authorizeTransaction(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, held);

		maker();
		OrderSwitching order = UTSwitchingAuthorizationTest.switching("100", NOTE);
		Switching switching = order.getSwitchings().get(0);
		// Both legs are set to AGENT_ONE so the whole switching sits under that agent.
		Transaction[] legs = { switching.getSwitchingOut(), switching.getSwitchingIn() };
		for (Transaction leg : legs) {
			leg.setSellingAgentId(AGENT_ONE);
		}
		// The switching id is taken from the out leg before submitting; the final count uses it to
		// find both legs.
		UUID switchingId = legs[0].getSwitchingId();
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, engine().submitOrderSwitching(order));
		int code = TransactionType.CREATE_SWITCHING_UT_TRANSACTION.getCode();

		assertTrue(engine().listTransactionSummaryOutgoing(ADMIN, code).stream().anyMatch(s -> AGENT_ONE.equals(s.getSellingAgentId())));
		// At the app-type level, switchings are grouped by their switch-from and switch-to funds
		// instead of by a single product.
		assertTrue(engine().listSwitchingTransactionByAppTypeOutgoing(ADMIN, code, AGENT_ONE).stream()
				.anyMatch(p -> FUND.equals(p.getSwitchFrom()) && OTHER_FUND.equals(p.getSwitchTo())));
		assertTrue(listed(engine().listSwitchingTransactionByProductOutgoing(ADMIN, code, AGENT_ONE, FUND, OTHER_FUND, null), legs[0]));

		checker();
		assertTrue(engine().listTransactionSummaryIncoming(CHECKER, code).stream().anyMatch(s -> AGENT_ONE.equals(s.getSellingAgentId())));
		TransactionSummaryByProduct pair = engine().listSwitchingTransactionByAppTypeIncoming(CHECKER, code, AGENT_ONE).stream()
				.filter(p -> FUND.equals(p.getSwitchFrom()) && OTHER_FUND.equals(p.getSwitchTo())).findFirst().orElse(null);
		assertNotNull(pair);
		// Under AGENT_TWO the checker's pair list is empty altogether, not merely missing this
		// pair.
		assertTrue("not under the other agent", engine().listSwitchingTransactionByAppTypeIncoming(CHECKER, code, AGENT_TWO).isEmpty());
		List<TransactionWithSwitchInFee> waiting = engine().listSwitchingTransactionByProductIncoming(CHECKER, code, AGENT_ONE, FUND, OTHER_FUND,
				pair.getDailyCutOffTime());
		// Only the out leg is looked up in the incoming list; ticked(out) is what
		// switchingAuthorize receives.
		TransactionWithSwitchInFee out = waiting.stream().filter(t -> legs[0].getTrxId().equals(t.getTrxId())).findFirst().orElse(null);
		assertNotNull(out);

		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine().switchingAuthorize(TransactionType.CREATE_SWITCHING_UT_TRANSACTION,
				UTSwitchingAuthorizationTest.ticked(out)));
		// A count of 2 shows that authorising through the out leg approved both legs sharing the
		// SWITCHING_ID.
		assertEquals("both legs approved", 2, number("SELECT COUNT(*) FROM UT_TRANSACTION WHERE TRX_STATUS = 'APP' AND SWITCHING_ID = ?", switchingId));
	}
}
