package draritor.avantrade.ut.custodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;

import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementMethod;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionDocument;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avantrade.ut.model.engine.CoolingOffEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;

/**
 * Issue 59: as a custodian, a selling agent's cooling-off waits in its maker's outgoing list and the checker's
 * approval list by selling agent (per agent, per fund of the agent, one by one), as the cooling-off pages read them,
 * and is approved from there; the other agent's lists stay without it.
 */
public class UTCustodianCoolingOffListTest extends CustodianTestSupport {

	private static final UUID CUSTOMER = UUID.fromString("52200000-0000-0000-0000-000000000002");
	private static final UUID ACCOUNT = UUID.fromString("72600000-0000-0000-0000-000000000013");
	private static final UUID FUND = UUID.fromString("52000000-0000-0000-0000-000000004001");
	private static final UUID STL_ACCOUNT = UUID.fromString("72900000-0000-0000-0000-000000000021");
	private static final int TYPE = TransactionType.CREATE_COOLING_OFF_UT_TRANSACTIONS.getCode();

	@After
	public void drop() throws Exception {
		execute("DELETE FROM TRX_SETTLEMENT WHERE TRX_ID IN (SELECT TRANSACTION_ID FROM UT_TRANSACTION WHERE CUSTOMER_ID = ? AND NOTE = 'Issue 59')", CUSTOMER);
		execute("DELETE FROM UT_TRANSACTION_DOCUMENT WHERE TRX_ID IN (SELECT TRANSACTION_ID FROM UT_TRANSACTION WHERE CUSTOMER_ID = ? AND NOTE = 'Issue 59')", CUSTOMER);
		execute("DELETE FROM UT_TRANSACTION WHERE CUSTOMER_ID = ? AND NOTE = 'Issue 59'", CUSTOMER);
	}

	/** A cooling-off as UTCoolingOffCreateConfirmComposer builds it as a custodian: a flagged redemption with its agent. */
	private static Order coolingOff() throws Exception {
		ReferenceNoGenerator numbers = bean("UTTransactionNoGenerator");
		Date today = DateUtil.getDateOnly(new Date());
		Transaction trx = new Transaction();
		trx.setTrxId(UUID.randomUUID());
		trx.setCustomerId(CUSTOMER);
		trx.setInvAccountId(ACCOUNT);
		trx.setTrxBranchId(HEAD_OFFICE);
		trx.setSellingAgentId(AGENT_ONE);
		trx.setProductId(FUND);
		trx.setTrxCurrency("IDR");
		trx.setTrxType(TrxType.REDEMPTION.getCode());
		trx.setTrxDate(today);
		trx.setPriceDate(today);
		trx.setOrderNo(numbers.generateOrderNo(TrxType.REDEMPTION.getCode()));
		trx.setTrxNo(numbers.generateTrxNo(TrxType.REDEMPTION.getCode()));
		trx.setTrxAmount(new BigDecimal(1000000));
		trx.setNetAmount(new BigDecimal(1000000));
		trx.setFeeAmount(BigDecimal.ZERO);
		trx.setSettlementAmount(BigDecimal.ZERO);
		trx.setRefundFeeAmount(BigDecimal.ZERO);
		trx.setRefundTaxAmount(BigDecimal.ZERO);
		trx.setOrderUnit(new BigDecimal(1000));
		trx.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		trx.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
		trx.setProcessStatus(ProcessStatus.PENDING_REDEMPTION.getCode());
		trx.setCoolingOffFlag(BooleanStatus.Yes.getCode());
		trx.setNote("Issue 59");
		TransactionDocument document = new TransactionDocument();
		document.setLookupDtlId(UUID.randomUUID());
		document.setDocumentNo("DOC-1");
		trx.setTransactionDocuments(new ArrayList<TransactionDocument>(Arrays.asList(document)));
		Settlement settlement = new Settlement();
		settlement.setTrxSettlementId(UUID.randomUUID());
		settlement.setModuleId(TransactionId.UT.toString());
		settlement.setSettlementMethod(SettlementMethod.SettlementAccount.getCode());
		settlement.setTrxType(TrxType.REDEMPTION.getCode());
		settlement.setStlAccountId(STL_ACCOUNT);
		settlement.setSettlementAmount(BigDecimal.ZERO);
		settlement.setSettlementDate(today);
		trx.setTransactionSettlement(settlement);
		Order order = new Order();
		order.setTransactions(new ArrayList<Transaction>(Arrays.asList(trx)));
		return order;
	}

	@Test
	public void aSellingAgentsCoolingOffIsListedByAgentAndApproved() throws Exception {
		maker();
		CoolingOffEngine engine = bean("UTCoolingOffEngine");
		TransactionEngine orders = bean("UTTransactionEngine");
		Order order = coolingOff();
		Transaction trx = order.getTransactions().get(0);
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, engine.submitCoolingOffOrder(order));
		assertTrue(orders.listTransactionSummaryOutgoing(ADMIN, TYPE).stream().anyMatch(s -> AGENT_ONE.equals(s.getSellingAgentId())));
		assertEquals("in the maker's outgoing list", 1, engine.listTransactionByAppTypeOutgoing(ADMIN, TYPE, AGENT_ONE).size());
		assertEquals(0, engine.listTransactionByAppTypeOutgoing(ADMIN, TYPE, AGENT_TWO).size());

		checker();
		assertTrue(orders.listTransactionSummaryIncoming(CHECKER, TYPE).stream().anyMatch(s -> AGENT_ONE.equals(s.getSellingAgentId())));
		TransactionSummaryByProduct fund = engine.listTransactionByAppTypeIncoming(CHECKER, TYPE, AGENT_ONE).stream()
				.filter(p -> FUND.equals(p.getProductId())).findFirst().orElse(null);
		assertNotNull("in the checker's approval list", fund);
		assertEquals(0, engine.listTransactionByAppTypeIncoming(CHECKER, TYPE, AGENT_TWO).size());
		assertTrue(orders.listTransactionByProductIncoming(CHECKER, TYPE, AGENT_ONE, FUND, fund.getDailyCutOffTime()).stream()
				.anyMatch(t -> trx.getTrxId().equals(t.getTrxId())));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine.authorizeCoolingOffTransaction(order));
		assertEquals(1, number("SELECT COUNT(*) FROM UT_TRANSACTION WHERE TRX_STATUS = 'APP' AND TRANSACTION_ID = ?", trx.getTrxId()));
		assertEquals(0, engine.listTransactionByAppTypeIncoming(CHECKER, TYPE, AGENT_ONE).size());
	}
}
