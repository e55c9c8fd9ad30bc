/*
 * Closes funds through ProductClosureEngine and, in one test, through the create and confirm
 * composers, checking the queue and the redemption rows by status. A closure order carries one
 * full redemption per holding, and submitting it writes those rows as SUB at once. Approval turns
 * them into ORD; rejection turns them into REJ, and a cancel after that turns them into CAN. FUND
 * is closed for good by the first test, while OTHER_FUND is always rejected and cancelled, so both
 * of the tests that use it can submit a closure of it.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.report.ZkExecutionTestSupport;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.OrderProductClosure;
import draritor.avantrade.ut.model.domain.ProductClosure;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.ProductClosureEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.web.productclosure.controller.UtProductClosureCreateComposer;
import draritor.avantrade.ut.web.productclosure.controller.UtProductClosureCreateConfirmComposer;
import draritor.avantrade.ut.web.productclosure.controller.UtProductClosureMainCreateComposer;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

/**
 * Product closure through the engine as the closure pages call it, and through those pages (the shipped Spring context, mappers,
 * schema and seed on H2): a closure redeems every holding of the fund and waits for approval (a second closure of
 * the fund is refused meanwhile); approved by checker, its redemptions are ordered; rejected, they are rejected and
 * the closure comes back to its maker, who cancels it.
 */
public class ProductClosureApprovalTest extends ZkExecutionTestSupport {

	/**
	 * Seeded funds: FUND ends up closed with approval, and OTHER_FUND ends each test rejected and
	 * cancelled.
	 */
	private static final UUID FUND = UUID.fromString("73800000-0000-0000-0000-000000000501");
	private static final UUID OTHER_FUND = UUID.fromString("73800000-0000-0000-0000-000000000502");
	/**
	 * An unfinished query: each caller appends a quoted status and sometimes more conditions, as
	 * in REDEMPTIONS + "'SUB'".
	 */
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

	/**
	 * Matches queue payloads by closure id; a payload of any other type gives false.
	 */
	private static boolean same(Object payload, OrderProductClosure order) {
		return payload instanceof OrderProductClosure
				&& order.getProductClosureId().equals(((OrderProductClosure) payload).getProductClosureId());
	}

	@Test
	public void closureRedeemsEveryHoldingOnceApprovedAndARejectedOneComesBack() throws Exception {
		maker();
		OrderProductClosure order = order(FUND);
		// The seeded holdings of 1500 and 2500 units give 4000, and compareTo makes the check
		// ignore scale.
		assertEquals("two holdings of 1500 and 2500 units", 0, new BigDecimal("4000").compareTo(order.getTotalOutstanding()));
		assertEquals(2, order.getTransactions().size());
		assertFalse(engine().submitOrderProductClosure(TransactionType.CREATE_UT_PRODUCT_CLOSURE, order).isError());
		// The redemptions exist as soon as the closure is submitted, before any approval.
		assertEquals(2, number(REDEMPTIONS + "'SUB'", order.getProductClosureId()));
		// A fresh order for the same fund gets PRODUCT_CLOSURE_UNAVAILABLE while the first closure
		// of that fund is active.
		assertEquals("a second closure waits behind the first", ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE,
				engine().submitOrderProductClosure(TransactionType.CREATE_UT_PRODUCT_CLOSURE, order(FUND)));
		assertNotNull(find(avm().getPendingTransactions(ADMIN, TransactionType.CREATE_UT_PRODUCT_CLOSURE.getCode()), p -> same(p, order)));

		AVMApplicationData data = toApprove(TransactionType.CREATE_UT_PRODUCT_CLOSURE, p -> same(p, order));
		// Approval moves both redemptions to ORD with process status PRE_ALL and records the
		// checker on the closure row.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine().authorizeProductClosure(data));
		assertEquals(2, number(REDEMPTIONS + "'ORD' AND PROCESS_STATUS = 'PRE_ALL'", order.getProductClosureId()));
		assertEquals(1, number("SELECT COUNT(*) FROM UT_PRODUCT_CLOSURE WHERE PRODUCT_CLOSURE_ID = ? AND LAST_APPROVED_BY = 'checker'",
				order.getProductClosureId()));

		maker();
		OrderProductClosure other = order(OTHER_FUND);
		engine().submitOrderProductClosure(TransactionType.CREATE_UT_PRODUCT_CLOSURE, other);
		AVMApplicationData toReject = toApprove(TransactionType.CREATE_UT_PRODUCT_CLOSURE, p -> same(p, other));
		// The reject call takes the queue item, the remark and the order, and it rejects every
		// redemption of the closure.
		assertFalse(engine().rejectProductClosure(toReject, "Not this fund", other).isError());
		assertEquals(2, number(REDEMPTIONS + "'REJ'", other.getProductClosureId()));
		AVMApplicationData back = rejected(TransactionType.CREATE_UT_PRODUCT_CLOSURE, p -> same(p, other));
		assertEquals("Not this fund", back.getRemarks());
		// The maker cancels the returned item, which moves the redemptions from REJ to CAN.
		assertFalse(engine().cancelProductClosure(back).isError());
		assertEquals(2, number(REDEMPTIONS + "'CAN'", other.getProductClosureId()));
	}

	/**
	 * The closure pages on a day before the fund's first fee structure (in force from 2 Nov 2026): the create page opens
	 * the confirm page, whose confirm submits one redemption per holding, numbered from 0.
	 */
	@Test
	public void thePagesSubmitAClosureOfAFundWithoutFeeStructureNumberedFromZero() throws Exception {
		UtProductClosureCreateComposer create = controls(new UtProductClosureCreateComposer());
		Listbox products = (Listbox) get(create, "cmbProduct");
		// A placeholder first item, so the fund is the second entry and is selected explicitly.
		products.appendChild(new Listitem("- Select a product -"));
		Listitem fund = new Listitem("Batavia Closure Fund 2");
		// The item's value is the product object, loaded through the transaction engine, rather
		// than an id.
		fund.setValue(((TransactionEngine) bean("UTTransactionEngine")).getProductById(OTHER_FUND));
		products.appendChild(fund);
		products.setSelectedItem(fund);
		set(create, "appDate", new SimpleDateFormat("yyyy-MM-dd").parse("2026-11-01"));
		// Selecting the product fills the argument map that the confirm composer is given next.
		create.onSelect$cmbProduct(null);
		Map<String, Object> confirmArg = create.getArg();

		UtProductClosureCreateConfirmComposer confirm = controls(new UtProductClosureCreateConfirmComposer());
		set(confirm, "parent", new UtProductClosureMainCreateComposer());
		set(confirm, "arg", confirmArg);
		set(confirm, "data", confirmArg.get("productClosure"));
		confirm.onClick$btnConfirm(null);
		// The error label's text serves as the failure message, so a failing confirm shows its
		// reason.
		assertFalse(((Label) get(confirm, "errCommonError")).getValue(), ((Label) get(confirm, "errCommonError")).isVisible());
		UUID closure = ((ProductClosure) confirmArg.get("productClosure")).getProductClosureId();
		// Two redemptions numbered 0 and 1 prove that the sequence starts at zero.
		assertEquals(2, number(REDEMPTIONS + "'SUB' AND TRX_SEQ IN (0, 1)", closure));

		// rejected and cancelled again, so that the other case can still close the fund
		AVMApplicationData toReject = toApprove(TransactionType.CREATE_UT_PRODUCT_CLOSURE,
				p -> p instanceof OrderProductClosure && closure.equals(((OrderProductClosure) p).getProductClosureId()));
		// The deserialized payload is passed back as the order, just as a page would pass the one
		// it holds.
		engine().rejectProductClosure(toReject, "Not this fund", (OrderProductClosure) Serialization.deserializedObject(toReject.getSerializedData()));
		engine().cancelProductClosure(rejected(TransactionType.CREATE_UT_PRODUCT_CLOSURE,
				p -> p instanceof OrderProductClosure && closure.equals(((OrderProductClosure) p).getProductClosureId())));
	}

	/** A fund that nobody holds is sent for closure without a redemption. */
	@Test
	public void aFundNobodyHoldsIsSentForClosure() throws Exception {
		// A new product row with no holdings, inserted with the minimum of columns.
		UUID fund = UUID.randomUUID();
		execute("INSERT INTO UT_PRODUCT (PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, CURRENCY) VALUES (?, 'PC92', 'Unheld Fund', 'IDR')", fund);
		maker();
		// An order with zero outstanding and an empty transaction list.
		OrderProductClosure order = new OrderProductClosure();
		order.setProductClosureId(UUID.randomUUID());
		order.setProductClosureDate(new Date());
		order.setProductId(fund);
		order.setProductName("Unheld Fund");
		order.setTotalOutstanding(BigDecimal.ZERO);
		order.setTransactions(new ArrayList<Transaction>());
		// Even without redemptions the closure is accepted and sent to approval.
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL,
				engine().submitOrderProductClosure(TransactionType.CREATE_UT_PRODUCT_CLOSURE, order));
	}
}
