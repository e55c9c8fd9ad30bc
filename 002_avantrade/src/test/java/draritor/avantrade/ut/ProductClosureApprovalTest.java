package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.OrderProductClosure;
import draritor.avantrade.ut.model.domain.ProductClosure;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.ProductClosureEngine;
import draritor.avm.domain.AVMApplicationData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/**
 * Issue 38: product closure through the engine as the closure pages call it (the shipped Spring context, mappers,
 * schema and seed on H2): a closure redeems every holding of the fund and waits for approval (a second closure of
 * the fund is refused meanwhile); approved by checker, its redemptions are ordered; rejected, they are rejected and
 * the closure comes back to its maker, who cancels it.
 */
public class ProductClosureApprovalTest extends ApprovalTestSupport {

	private static final UUID FUND = UUID.fromString("73800000-0000-0000-0000-000000000501");
	private static final UUID OTHER_FUND = UUID.fromString("73800000-0000-0000-0000-000000000502");
	private static final String REDEMPTIONS = "SELECT COUNT(*) FROM UT_TRANSACTION WHERE TRX_TYPE = 20 AND PRODUCT_CLOSURE_ID = ? AND TRX_STATUS = ";

	private static ProductClosureEngine engine() {
		return bean("ProductClosureEngine");
	}

	/** The order as UtProductClosureCreateConfirmComposer builds it: a full redemption of each holding. */
	private static OrderProductClosure order(UUID fund) throws Exception {
		ProductClosure total = engine().getOutstandingUnitFromMaxBalanceDate(fund);
		OrderProductClosure order = new OrderProductClosure();
		order.setProductClosureId(UUID.randomUUID());
		order.setProductClosureDate(new Date());
		order.setProductId(fund);
		order.setProductName("Closure fund");
		order.setTotalOutstanding(total.getTotalOutstanding());
		List<Transaction> transactions = new ArrayList<Transaction>();
		for (ProductClosure holding : engine().listOutstandingUnitFromMaxBalanceDate(fund)) {
			Transaction trx = new Transaction();
			trx.setTrxId(UUID.randomUUID());
			trx.setCustomerId(holding.getCustomerId());
			trx.setInvAccountId(holding.getInvAccountId());
			trx.setProductId(fund);
			trx.setTrxCurrency(holding.getCurrency());
			trx.setTrxType(TrxType.REDEMPTION.getCode());
			trx.setTrxDate(order.getProductClosureDate());
			trx.setOrderNo("PC-" + order.getProductClosureId().toString().substring(0, 8));
			trx.setOrderUnit(holding.getTotalOutstanding());
			trx.setProductClosureId(order.getProductClosureId());
			Settlement settlement = new Settlement();
			settlement.setTrxSettlementId(UUID.randomUUID());
			settlement.setStlAccountId(holding.getStlAccountId());
			trx.setTransactionSettlement(settlement);
			transactions.add(trx);
		}
		order.setTransactions(transactions);
		return order;
	}

	private static boolean same(Object payload, OrderProductClosure order) {
		return payload instanceof OrderProductClosure
				&& order.getProductClosureId().equals(((OrderProductClosure) payload).getProductClosureId());
	}

	@Test
	public void closureRedeemsEveryHoldingOnceApprovedAndARejectedOneComesBack() throws Exception {
		maker();
		OrderProductClosure order = order(FUND);
		assertEquals("two holdings of 1500 and 2500 units", 0, new BigDecimal("4000").compareTo(order.getTotalOutstanding()));
		assertEquals(2, order.getTransactions().size());
		assertFalse(engine().submitOrderProductClosure(TransactionType.CREATE_UT_PRODUCT_CLOSURE, order).isError());
		assertEquals(2, number(REDEMPTIONS + "'SUB'", order.getProductClosureId()));
		assertEquals("a second closure waits behind the first", ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE,
				engine().submitOrderProductClosure(TransactionType.CREATE_UT_PRODUCT_CLOSURE, order(FUND)));
		assertNotNull(find(avm().getPendingTransactions(ADMIN, TransactionType.CREATE_UT_PRODUCT_CLOSURE.getCode()), p -> same(p, order)));

		AVMApplicationData data = toApprove(TransactionType.CREATE_UT_PRODUCT_CLOSURE, p -> same(p, order));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine().authorizeProductClosure(data));
		assertEquals(2, number(REDEMPTIONS + "'ORD' AND PROCESS_STATUS = 'PRE_ALL'", order.getProductClosureId()));
		assertEquals(1, number("SELECT COUNT(*) FROM UT_PRODUCT_CLOSURE WHERE PRODUCT_CLOSURE_ID = ? AND LAST_APPROVED_BY = 'checker'",
				order.getProductClosureId()));

		maker();
		OrderProductClosure other = order(OTHER_FUND);
		engine().submitOrderProductClosure(TransactionType.CREATE_UT_PRODUCT_CLOSURE, other);
		AVMApplicationData toReject = toApprove(TransactionType.CREATE_UT_PRODUCT_CLOSURE, p -> same(p, other));
		assertFalse(engine().rejectProductClosure(toReject, "Not this fund", other).isError());
		assertEquals(2, number(REDEMPTIONS + "'REJ'", other.getProductClosureId()));
		AVMApplicationData back = rejected(TransactionType.CREATE_UT_PRODUCT_CLOSURE, p -> same(p, other));
		assertEquals("Not this fund", back.getRemarks());
		assertFalse(engine().cancelProductClosure(back).isError());
		assertEquals(2, number(REDEMPTIONS + "'CAN'", other.getProductClosureId()));
	}
}
