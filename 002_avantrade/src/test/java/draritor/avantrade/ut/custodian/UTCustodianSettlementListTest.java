/*
 * Runs seeded subscriptions of the two selling agents through settlement as a custodian. The maker
 * lists them per agent and product and submits each one for approval. The checker approves one and
 * gives the other back, then the maker asks for that one's settlement cancellation and the checker
 * approves it. The NcbsGateway from startGateway runs once for the whole class. The helpers order,
 * today, toSettle and types come from UTSettlementTest, and the outcome is read from the
 * PROCESS_STATUS of the two seeded numbers; nothing is cleaned up afterwards.
 */
package draritor.avantrade.ut.custodian;

import static draritor.avantrade.ut.settlement.UTSettlementTest.order;
import static draritor.avantrade.ut.settlement.UTSettlementTest.today;
import static draritor.avantrade.ut.settlement.UTSettlementTest.toSettle;
import static draritor.avantrade.ut.settlement.UTSettlementTest.types;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.SettlementEngine;
import ncbsgateway.NcbsGateway;

/**
 * As a custodian, the seeded subscriptions of the selling agents SA01 and SA02 waiting for their settlement
 * are listed per agent and product, settled, and listed in the outgoing and authorisation lists by selling agent
 * (per agent and date, per product of the agent, one by one); the checker approves SA01's and gives SA02's back, whose
 * settlement cancellation the maker asks for and the checker approves from the cancellation lists by selling agent.
 */
public class UTCustodianSettlementListTest extends CustodianTestSupport {

	private static final UUID MONEY_MARKET = UUID.fromString("73400000-0000-0000-0000-000000000003");
	private static final String PENDING = ProcessStatus.PENDING_SETTLEMENT.getCode();
	private static NcbsGateway gateway;

	@BeforeClass
	public static void start() throws Exception {
		gateway = startGateway();
	}

	@AfterClass
	public static void stop() {
		gateway.stop();
	}

	private static List<Transaction> numbered(List<Transaction> orders, String trxNo) {
		// Returns a new mutable list holding the same Transaction instances as the input, so a
		// batch id or note set on them goes to the engine with the list they are passed in.
		List<Transaction> found = new ArrayList<Transaction>();
		orders.stream().filter(t -> trxNo.equals(t.getTrxNo())).forEach(found::add);
		return found;
	}

	@Test
	public void settlementsAndTheirCancellationsAreListedBySellingAgent() throws Exception {
		maker();
		SettlementEngine engine = bean("UTSettlementEngine");
		List<String> toSettle = toSettle();
		// Checks two summary views: by product and agent for AGENT_ONE, and by agent alone for
		// AGENT_TWO.
		assertTrue(engine.listTransactionSubSettlementbyALLProduct(toSettle, types(), today()).stream()
				.anyMatch(s -> MONEY_MARKET.equals(s.getProductId()) && AGENT_ONE.equals(s.getSellingAgentId())));
		assertTrue(engine.listTransactionSubSettlementbyAppType(toSettle, types(), today()).stream()
				.anyMatch(s -> AGENT_TWO.equals(s.getSellingAgentId())));
		// Each agent's list for MONEY_MARKET is read with today as both date arguments and
		// narrowed to that agent's own seeded number; the third read proves ST-5900001 is not
		// listed under AGENT_TWO.
		List<Transaction> first = numbered(engine.listTransactionbyBranchandProduct_prestl(AGENT_ONE, MONEY_MARKET, today(), toSettle, types(), today()), "ST-5900001");
		List<Transaction> second = numbered(engine.listTransactionbyBranchandProduct_prestl(AGENT_TWO, MONEY_MARKET, today(), toSettle, types(), today()), "ST-5900002");
		assertEquals(1, first.size());
		assertEquals(1, second.size());
		assertTrue("not under the other agent",
				numbered(engine.listTransactionbyBranchandProduct_prestl(AGENT_TWO, MONEY_MARKET, today(), toSettle, types(), today()), "ST-5900001").isEmpty());
		// Each transaction gets a fresh random batch id before submission, and each agent's order
		// is submitted separately.
		first.get(0).setBatchId(UUID.randomUUID());
		second.get(0).setBatchId(UUID.randomUUID());
		int type = TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT.getCode();
		assertEquals(ReturnCode.SETTLEMENT_SUCCESSFULLY_SEND_TO_APPROVAL, engine.submitSettlement(TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT, order(first)));
		assertEquals(ReturnCode.SETTLEMENT_SUCCESSFULLY_SEND_TO_APPROVAL, engine.submitSettlement(TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT, order(second)));
		// The outgoing side is read at three levels for AGENT_ONE: summary, category for today,
		// and the one-by-one list, all with PENDING, ADMIN and the settlement type code.
		assertTrue(engine.listSettlementSummaryApprovalOutgoing(PENDING, ADMIN, type, types()).stream().anyMatch(s -> AGENT_ONE.equals(s.getSellingAgentId())));
		assertTrue(engine.listSettlementbyCategoryApprovalOutgoing(AGENT_ONE, today(), PENDING, ADMIN, type, types()).stream()
				.anyMatch(p -> MONEY_MARKET.equals(p.getProductId())));
		assertEquals(1, engine.listSettlementbyProductForApprovalOutgoing(AGENT_ONE, MONEY_MARKET, today(), PENDING, ADMIN, type, types()).size());

		checker();
		assertTrue(engine.listSettlementSummaryApprovalIncoming(PENDING, CHECKER, type, types()).stream().anyMatch(s -> AGENT_TWO.equals(s.getSellingAgentId())));
		assertTrue(engine.listSettlementbyCategoryApprovalIncoming(AGENT_ONE, today(), PENDING, CHECKER, type, types()).stream()
				.anyMatch(p -> MONEY_MARKET.equals(p.getProductId()) && p.getTotalTransaction().intValue() == 1));
		List<Transaction> approve = engine.listSettlementbyProductForApprovalIncoming(AGENT_ONE, MONEY_MARKET, today(), PENDING, CHECKER, type, types());
		List<Transaction> giveBack = engine.listSettlementbyProductForApprovalIncoming(AGENT_TWO, MONEY_MARKET, today(), PENDING, CHECKER, type, types());
		assertEquals(1, approve.size());
		assertEquals(1, giveBack.size());
		// Approving AGENT_ONE's settlement returns the code saying its batch is ready to be
		// generated, while cancelSettlement with a note gives AGENT_TWO's back as rejected.
		assertEquals(ReturnCode.UT_SUBSCRIPTION_SETTLEMENT_BATCH_READY_TO_GENERATED,
				engine.approveSettlement(TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT, order(approve)));
		giveBack.get(0).setNote("wrong account");
		assertEquals(ReturnCode.SETTLEMENT_SUCCESSFULLY_REJECTED, engine.cancelSettlement(TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT, order(giveBack)));

		maker();
		// The maker reuses the given-back Transaction object, with a new batch id and note, to ask
		// for its settlement cancellation under the reject type; the cancellation lists then use
		// PENDING_CANCELLATION and that type's code.
		Transaction back = giveBack.get(0);
		back.setBatchId(UUID.randomUUID());
		back.setNote("customer cancelled");
		assertEquals(ReturnCode.SETTLEMENT_SUCCESSFULLY_SEND_TO_APPROVAL,
				engine.submitRejectSettlement(TransactionType.CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT, order(giveBack)));
		int cancel = TransactionType.CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT.getCode();
		String cancelling = ProcessStatus.PENDING_CANCELLATION.getCode();
		assertTrue(engine.listSettlementCancelSummaryApprovalOutgoing(cancelling, ADMIN, cancel, types()).stream().anyMatch(s -> AGENT_TWO.equals(s.getSellingAgentId())));
		assertEquals(1, engine.listSettlementCancelApprovalOutgoing(AGENT_TWO, today(), cancelling, ADMIN, cancel, types()).size());
		assertEquals(1, engine.listSettlementCancelbyProductForApprovalOutgoing(AGENT_TWO, MONEY_MARKET, today(), cancelling, ADMIN, cancel, types()).size());

		checker();
		assertTrue(engine.listSettlementCancelSummaryApprovalIncoming(cancelling, CHECKER, cancel, types()).stream().anyMatch(s -> AGENT_TWO.equals(s.getSellingAgentId())));
		// AGENT_ONE has no cancellation pending, so its list is empty while AGENT_TWO's holds
		// exactly one.
		assertTrue(engine.listSettlementCancelApprovalIncoming(AGENT_ONE, today(), cancelling, CHECKER, cancel, types()).isEmpty());
		assertEquals(1, engine.listSettlementCancelApprovalIncoming(AGENT_TWO, today(), cancelling, CHECKER, cancel, types()).size());
		List<Transaction> toCancel = engine.listSettlementCancelbyProductForApprovalIncoming(AGENT_TWO, MONEY_MARKET, today(), cancelling, CHECKER, cancel, types());
		assertEquals(1, toCancel.size());
		// order(toCancel) is passed as both order arguments, followed by null and "test".
		// Afterwards ST-5900002 must be at END_FLOW, while the approved ST-5900001 stays at
		// PRE_FILE_GENERATION.
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_CANCELLED, engine.approveSettlementCancel(
				TransactionType.CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT, order(toCancel), order(toCancel), null, "test"));
		assertEquals(ProcessStatus.END_FLOW.getCode(), text("SELECT PROCESS_STATUS FROM UT_TRANSACTION WHERE TRX_NO = ?", "ST-5900002"));
		assertEquals(ProcessStatus.PRE_FILE_GENERATION.getCode(), text("SELECT PROCESS_STATUS FROM UT_TRANSACTION WHERE TRX_NO = ?", "ST-5900001"));
	}
}
