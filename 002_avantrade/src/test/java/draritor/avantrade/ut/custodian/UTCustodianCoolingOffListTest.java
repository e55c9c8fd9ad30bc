/*
 * Has the maker submit a cooling-off for AGENT_ONE, checks that it is listed under that agent and
 * not under AGENT_TWO on both the outgoing and the incoming side, and has the checker authorise
 * it. The per-agent lists come from CoolingOffEngine, while the summaries and the one-by-one
 * detail list come from TransactionEngine, all keyed by the cooling-off type code. After the test,
 * the cleanup removes this CUSTOMER's rows that carry the note 'custodian lists'.
 */
package draritor.avantrade.ut.custodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.ut.UTCoolingOffTest;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avantrade.ut.model.engine.CoolingOffEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;

/**
 * As a custodian, a selling agent's cooling-off waits in its maker's outgoing list and the checker's
 * approval list by selling agent (per agent, per fund of the agent, one by one), as the cooling-off pages read them,
 * and is approved from there; the other agent's lists stay without it.
 */
public class UTCustodianCoolingOffListTest extends CustodianTestSupport {

	private static final UUID CUSTOMER = UUID.fromString("52200000-0000-0000-0000-000000000002");
	private static final UUID FUND = UUID.fromString("52000000-0000-0000-0000-000000004001");
	private static final int TYPE = TransactionType.CREATE_COOLING_OFF_UT_TRANSACTIONS.getCode();

	@After
	public void drop() throws Exception {
		// Settlement and document rows go first because they are selected through the transactions
		// deleted last; deleting in another order would leave them unmatched.
		execute("DELETE FROM TRX_SETTLEMENT WHERE TRX_ID IN (SELECT TRANSACTION_ID FROM UT_TRANSACTION WHERE CUSTOMER_ID = ? AND NOTE = 'custodian lists')", CUSTOMER);
		execute("DELETE FROM UT_TRANSACTION_DOCUMENT WHERE TRX_ID IN (SELECT TRANSACTION_ID FROM UT_TRANSACTION WHERE CUSTOMER_ID = ? AND NOTE = 'custodian lists')", CUSTOMER);
		execute("DELETE FROM UT_TRANSACTION WHERE CUSTOMER_ID = ? AND NOTE = 'custodian lists'", CUSTOMER);
	}

	/** A cooling-off as UTCoolingOffCreateConfirmComposer builds it as a custodian: a flagged redemption with its agent. */
	private static Order coolingOff() throws Exception {
		// Starts from UTCoolingOffTest's order and changes only the selling agent and the note,
		// which is what drop() deletes by.
		Order order = UTCoolingOffTest.coolingOff();
		Transaction trx = order.getTransactions().get(0);
		trx.setSellingAgentId(AGENT_ONE);
		trx.setNote("custodian lists");
		return order;
	}

	@Test
	public void aSellingAgentsCoolingOffIsListedByAgentAndApproved() throws Exception {
		maker();
		CoolingOffEngine engine = bean("UTCoolingOffEngine");
		TransactionEngine orders = bean("UTTransactionEngine");
		Order order = coolingOff();
		Transaction trx = order.getTransactions().get(0);
		// The maker's submission goes to approval; outgoing lists are read as ADMIN and incoming
		// lists as CHECKER.
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, engine.submitCoolingOffOrder(order));
		assertTrue(orders.listTransactionSummaryOutgoing(ADMIN, TYPE).stream().anyMatch(s -> AGENT_ONE.equals(s.getSellingAgentId())));
		assertEquals("in the maker's outgoing list", 1, engine.listTransactionByAppTypeOutgoing(ADMIN, TYPE, AGENT_ONE).size());
		assertEquals(0, engine.listTransactionByAppTypeOutgoing(ADMIN, TYPE, AGENT_TWO).size());

		checker();
		assertTrue(orders.listTransactionSummaryIncoming(CHECKER, TYPE).stream().anyMatch(s -> AGENT_ONE.equals(s.getSellingAgentId())));
		// The per-agent incoming list returns product summaries, and FUND's summary supplies the
		// cut-off time that the detail list takes; here the third argument of every list is the
		// selling agent, not a branch.
		TransactionSummaryByProduct fund = engine.listTransactionByAppTypeIncoming(CHECKER, TYPE, AGENT_ONE).stream()
				.filter(p -> FUND.equals(p.getProductId())).findFirst().orElse(null);
		assertNotNull("in the checker's approval list", fund);
		assertEquals(0, engine.listTransactionByAppTypeIncoming(CHECKER, TYPE, AGENT_TWO).size());
		assertTrue(orders.listTransactionByProductIncoming(CHECKER, TYPE, AGENT_ONE, FUND, fund.getDailyCutOffTime()).stream()
				.anyMatch(t -> trx.getTrxId().equals(t.getTrxId())));
		// After authorisation the row reads TRX_STATUS 'APP', and AGENT_ONE's incoming list is
		// empty.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine.authorizeCoolingOffTransaction(order));
		assertEquals(1, number("SELECT COUNT(*) FROM UT_TRANSACTION WHERE TRX_STATUS = 'APP' AND TRANSACTION_ID = ?", trx.getTrxId()));
		assertEquals(0, engine.listTransactionByAppTypeIncoming(CHECKER, TYPE, AGENT_ONE).size());
	}
}
