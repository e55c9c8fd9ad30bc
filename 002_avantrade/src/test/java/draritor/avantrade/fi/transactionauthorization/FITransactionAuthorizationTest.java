package draritor.avantrade.fi.transactionauthorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;
import org.zkoss.zul.Window;

import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.domain.TransactionDocument;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.fi.web.transactionauthorization.finalauthorization.controller.FIFinalAuthorizationSellDetailComposer;
import draritor.avantrade.fi.web.transactionauthorization.finalauthorization.controller.MainWinFIFinalAuthorizationSell;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avm.domain.AVMApplicationData;

/**
 * The deviation authorisation of a buy order as FIDeviationAuthorizationBuyComposer runs it (the shipped
 * Spring context, mappers, schema and seed on H2): the checker's pending list of buys holds the order the
 * maker submitted, and authorising it approves the order and books its contract,
 * whose number the order then carries.
 */
public class FITransactionAuthorizationTest extends ZkExecutionTestSupport {

	private static final UUID FR0100 = UUID.fromString("72800000-0000-0000-0000-000000000001");
	private static final UUID MAJU = UUID.fromString("52200000-0000-0000-0000-000000000002");
	private static final UUID SALES_RM001 = UUID.fromString("72100000-0000-0000-0000-000000000071");
	private static final UUID STL_ACCOUNT = UUID.fromString("72900000-0000-0000-0000-000000000024");
	private static final UUID ORDER_FORM = UUID.fromString("72900000-0000-0000-0000-000000000011");

	@Test
	public void authorisedBuyIsApprovedAndGetsItsContract() throws Exception {
		maker();
		TransactionEngine engine = bean("FITransactionEngine");
		InvestmentAccountExt account = engine.listInvHolder(MAJU).get(1);
		ReferenceNoGenerator numbers = bean("FITransactionNoGenerator");
		final Transaction trx = new Transaction();
		trx.setTrxId(UUID.randomUUID());
		trx.setProductId(FR0100);
		trx.setCustomerId(MAJU);
		trx.setInvAccountId(account.getInvAccountId());
		trx.setSalesId(SALES_RM001);
		trx.setTrxBranchId(HEAD_OFFICE);
		trx.setTrxType(TrxType.BUY.getCode());
		trx.setOrderNo(numbers.generateOrderNo(TrxType.BUY.getCode()));
		trx.setTrxNo(numbers.generateTrxNo(TrxType.BUY.getCode()));
		trx.setTrxDate(DateUtil.getDateOnly(new Date()));
		trx.setFaceValue(new BigDecimal("5000000"));
		trx.setFinalPrice(new BigDecimal("1.0125"));
		trx.setSettlementAmount(new BigDecimal("5062500"));
		trx.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		trx.setTrxCurrency("IDR");
		TransactionDocument document = new TransactionDocument();
		document.setLookupDtlId(ORDER_FORM);
		document.setDocumentNo("OF-30");
		trx.setTransactionDocuments(new ArrayList<TransactionDocument>(Arrays.asList(document)));
		Settlement settlement = new Settlement();
		settlement.setTrxSettlementId(UUID.randomUUID());
		settlement.setModuleId(TransactionId.FI.toString());
		settlement.setTrxType(TrxType.BUY.getCode());
		settlement.setSettlementAmount(trx.getSettlementAmount());
		settlement.setStlAccountId(STL_ACCOUNT);
		trx.setTransactionSettlement(settlement);
		Order order = new Order();
		order.setTransactions(new ArrayList<Transaction>(Arrays.asList(trx)));
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL.getCode(),
				engine.submitTransaction(TransactionType.CREATE_FI_BUY_TRANSACTION, order).getCode());

		checker();
		AVMApplicationData waiting = find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER,
				TransactionType.CREATE_FI_BUY_TRANSACTION.getCode()), o -> ((Transaction) o).getTrxId().equals(trx.getTrxId()));
		assertNotNull(waiting);
		engine.authorizeTransaction(TransactionType.CREATE_FI_BUY_TRANSACTION, order);
		assertEquals(TransactionStatus.APPROVED.getCode(), engine.getTransactionById(trx.getTrxId()).getTrxStatus());
		assertEquals(1, number("SELECT COUNT(*) FROM FI_CONTRACT WHERE TRX_ID = ?", trx.getTrxId()));
		// the order carries its contract's number, by which the lists and the Sell page find the contract
		String contractNo = text("SELECT CONTRACT_NO FROM FI_CONTRACT WHERE TRX_ID = ?", trx.getTrxId());
		assertEquals(contractNo, engine.getTransactionById(trx.getTrxId()).getContractNo());
		assertTrue(engine.getAllTransactionListForSell(account.getInvAccountId(), new Date()).stream()
				.anyMatch(t -> contractNo.equals(t.getContractNo())));
		assertNull(find(avm().getPendingApprovalByApproverIdAndTrxType(CHECKER, TransactionType.CREATE_FI_BUY_TRANSACTION.getCode()),
				o -> ((Transaction) o).getTrxId().equals(trx.getTrxId())));
	}

	/** Back on the final authorisation sell detail opens the shared list page with the sell list composer. */
	@Test
	public void sellDetailBackOpensTheSellList() throws Exception {
		Window detail = page("fi/transactionauthorization/fiFinalAuthorizationSellDetail.zul");
		new MainWinFIFinalAuthorizationSell().appendChild(detail);
		FIFinalAuthorizationSellDetailComposer composer = new FIFinalAuthorizationSellDetailComposer();
		composer.doAfterCompose(detail);
		composer.onClick$btnBack(null);
		assertEquals(ResourceHelper.getFiResource("class.FIFinalAuthorizationSellComposer"), opened.get(opened.size() - 1).get("composer"));
	}
}
