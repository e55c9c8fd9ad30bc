package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.OrderSwitching;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.domain.Switching;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionDocument;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avm.domain.AVMApplicationData;

/**
 * The unit trust orders through the engine as the order screens call it (the shipped Spring context,
 * mappers, schema and seed on H2 in memory): a subscription below the product's minimum is refused,
 * one within the limits waits for approval and is stored approved once the checker approves it, and
 * a rejected one comes back to its maker, who resubmits it; a redemption and a switching are held to the
 * units the account holds.
 */
public class UTOrderTest extends ApprovalTestSupport {

	private static final UUID CUSTOMER = UUID.fromString("52200000-0000-0000-0000-000000000001");
	private static final UUID ACCOUNT = UUID.fromString("72600000-0000-0000-0000-000000000011");
	private static final UUID FUND = UUID.fromString("52000000-0000-0000-0000-000000004001");
	private static final UUID OTHER_FUND = UUID.fromString("52000000-0000-0000-0000-000000004002");
	/** Budi Santoso's settlement account (seeded by the fixed income order area) */
	private static final UUID STL_ACCOUNT = UUID.fromString("72900000-0000-0000-0000-000000000021");

	/** The orders of this test leave the seeded fund's holdings as the other areas' tests count them. */
	@After
	public void dropOrders() throws Exception {
		execute("DELETE FROM UT_TRANSACTION WHERE INV_ACCOUNT_ID = ? AND PRODUCT_ID IN (?, ?) AND ORDER_NO LIKE '__-%'", ACCOUNT, FUND, OTHER_FUND);
	}

	private static TransactionEngine engine() {
		return bean("UTTransactionEngine");
	}

	private static Order subscription(String amount) throws Exception {
		return subscription(amount, "");
	}

	/**
	 * A subscription as UTSubscriptionConfirmComposer builds it, with its settlement and a document, on Budi
	 * Santoso's account IA726001 in the fund 4001 (the UT authorisation test submits it too).
	 */
	public static Order subscription(String amount, String note) throws Exception {
		ReferenceNoGenerator numbers = bean("UTTransactionNoGenerator");
		Date today = DateUtil.getDateOnly(new Date());
		Transaction trx = new Transaction();
		trx.setTrxId(UUID.randomUUID());
		trx.setCustomerId(CUSTOMER);
		trx.setInvAccountId(ACCOUNT);
		trx.setTrxBranchId(HEAD_OFFICE);
		trx.setProductId(FUND);
		trx.setTrxCurrency("IDR");
		trx.setTrxType(TrxType.SUBSCRIPTION.getCode());
		trx.setTrxDate(today);
		trx.setPriceDate(today);
		trx.setOrderNo(numbers.generateOrderNo(TrxType.SUBSCRIPTION.getCode()));
		trx.setTrxNo(numbers.generateTrxNo(TrxType.SUBSCRIPTION.getCode()));
		trx.setTrxAmount(new BigDecimal(amount));
		trx.setNetAmount(new BigDecimal(amount));
		trx.setSettlementAmount(new BigDecimal(amount));
		trx.setOrderUnit(new BigDecimal(amount).divide(new BigDecimal(1000)));
		trx.setNote(note);
		TransactionDocument document = new TransactionDocument();
		document.setLookupDtlId(UUID.randomUUID());
		document.setDocumentNo("DOC-1");
		trx.setTransactionDocuments(new ArrayList<TransactionDocument>(Arrays.asList(document)));
		Settlement settlement = new Settlement();
		settlement.setTrxSettlementId(UUID.randomUUID());
		settlement.setTrxType(TrxType.SUBSCRIPTION.getCode());
		settlement.setSettlementAmount(new BigDecimal(amount));
		settlement.setStlAccountId(STL_ACCOUNT);
		settlement.setSettlementDate(today);
		settlement.setFundSourceRefNo("REF-1");
		trx.setTransactionSettlement(settlement);
		Order order = new Order();
		order.setTransactions(new ArrayList<Transaction>(Arrays.asList(trx)));
		return order;
	}

	/** A redemption of units as UTRedemptionConfirmComposer builds it: partial by unit, paid to the settlement account. */
	private static Order redemption(String units) throws Exception {
		Order order = subscription("0");
		Transaction trx = order.getTransactions().get(0);
		trx.setTrxType(TrxType.REDEMPTION.getCode());
		trx.setOrderNo(trx.getOrderNo().replaceFirst("^10", "20"));
		trx.setRedemptionType(RedemptionType.Partial_By_Unit.getCode());
		trx.setOrderUnit(new BigDecimal(units));
		trx.getTransactionSettlement().setTrxType(TrxType.REDEMPTION.getCode());
		return order;
	}

	/** A switching of units as UTSwitchingConfirmComposer builds it: the out leg of the fund, the in leg of the other. */
	private static OrderSwitching switching(String units) throws Exception {
		Transaction out = redemption(units).getTransactions().get(0);
		out.setTrxType(TrxType.SWITCHING_OUT.getCode());
		Transaction in = redemption(units).getTransactions().get(0);
		in.setTrxType(TrxType.SWITCHING_IN.getCode());
		in.setProductId(OTHER_FUND);
		in.setOrderNo(out.getOrderNo());
		Switching switching = new Switching();
		switching.setSwitchingOut(out);
		switching.setSwitchingIn(in);
		OrderSwitching order = new OrderSwitching();
		order.setSwitchings(new ArrayList<Switching>(Arrays.asList(switching)));
		return order;
	}

	/** Holds 1,000 units of the fund: an approved subscription. */
	private static void hold() throws Exception {
		maker();
		Order held = subscription("1000000");
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, engine().submitOrder(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, held));
		checker();
		engine().authorizeTransaction(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, held);
		maker();
	}

	private static long stored(Transaction trx, String status) throws Exception {
		return number("SELECT COUNT(*) FROM UT_TRANSACTION WHERE TRANSACTION_ID = ? AND TRX_STATUS = '" + status + "'", trx.getTrxId());
	}

	static boolean same(Object payload, Transaction trx) {
		return payload instanceof Transaction && trx.getTrxId().equals(((Transaction) payload).getTrxId());
	}

	@Test
	public void subscriptionWaitsAndIsApproved() throws Exception {
		maker();
		assertEquals("below the fund's minimum of 100,000", ReturnCode.UT_TRANSACTION_MINIMUM_SUBSCRIPTION_INVALID,
				engine().submitOrder(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, subscription("99999")));
		assertEquals("over the fund's maximum", ReturnCode.UT_TRANSACTION_MAXIMUM_SUBSCRIPTION_INVALID,
				engine().submitOrder(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, subscription("1000000001")));

		Order order = subscription("5000000");
		Transaction trx = order.getTransactions().get(0);
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL,
				engine().submitOrder(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, order));
		assertEquals(1, stored(trx, "SUB"));
		assertEquals(1, number("SELECT COUNT(*) FROM TRX_SETTLEMENT WHERE TRX_ID = ? AND FUND_SOURCE_REF_NO = 'REF-1'", trx.getTrxId()));
		assertEquals(1, number("SELECT COUNT(*) FROM UT_TRANSACTION_DOCUMENT WHERE TRX_ID = ?", trx.getTrxId()));
		assertNotNull(find(avm().getPendingTransactions(ADMIN, TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION.getCode()), p -> same(p, trx)));

		assertNotNull(toApprove(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, p -> same(p, trx)));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine().authorizeTransaction(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, order));
		assertEquals(1, stored(trx, "APP"));
		assertNull(toApprove(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, p -> same(p, trx)));
		assertEquals("the approved units count as held", 0,
				new BigDecimal(5000).compareTo(engine().getCurrentUnit(ACCOUNT, FUND)));
	}

	@Test
	public void rejectedSubscriptionBackToItsMaker() throws Exception {
		maker();
		Order order = subscription("2000000");
		Transaction trx = order.getTransactions().get(0);
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL,
				engine().submitOrder(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, order));
		checker();
		trx.setNote("wrong fund");
		assertEquals(ReturnCode.AVM_TRANSACTION_COMPLETED.isError(), engine().rejectTransaction(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, order).isError());
		assertEquals(1, stored(trx, "REJ"));
		AVMApplicationData back = rejected(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, p -> same(p, trx));
		assertNotNull(back);

		// the maker mends it in the rejected list and resubmits it (as UTSubscriptionResubmitTransactionConfirmComposer)
		maker();
		trx.setTrxAmount(new BigDecimal("3000000"));
		assertEquals(false, engine().reSubmitOrder(order, back).isError());
		assertEquals(1, stored(trx, "SUB"));
		assertEquals(3000000, number("SELECT TRX_AMOUNT FROM UT_TRANSACTION WHERE TRANSACTION_ID = ?", trx.getTrxId()));
		assertNull(rejected(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, p -> same(p, trx)));
		checker();
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine().authorizeTransaction(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, order));
		assertEquals(1, stored(trx, "APP"));
	}

	@Test
	public void redemptionHeldToTheUnitsHeldWaitsAndIsApproved() throws Exception {
		hold();
		assertEquals("1,000 units held", 0, new BigDecimal(1000).compareTo(engine().getAvailableUnit(ACCOUNT, FUND, null)));

		assertEquals("below the fund's minimum of one unit", ReturnCode.UT_TRANSACTION_MINIMUM_REDEMPTION_UNIT_INVALID,
				engine().submitOrder(TransactionType.CREATE_REDEEM_UT_TRANSACTION, redemption("0.5")));
		assertEquals("more than held", ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_REDEMPTION_UNIT_INVALID,
				engine().submitOrder(TransactionType.CREATE_REDEEM_UT_TRANSACTION, redemption("1000.5")));

		Order order = redemption("400");
		Transaction trx = order.getTransactions().get(0);
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, engine().submitOrder(TransactionType.CREATE_REDEEM_UT_TRANSACTION, order));
		assertEquals(1, stored(trx, "SUB"));
		assertEquals("the waiting redemption holds its units", 0, new BigDecimal(600).compareTo(engine().getAvailableUnit(ACCOUNT, FUND, null)));

		assertNotNull(toApprove(TransactionType.CREATE_REDEEM_UT_TRANSACTION, p -> same(p, trx)));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine().authorizeTransaction(TransactionType.CREATE_REDEEM_UT_TRANSACTION, order));
		assertEquals(1, stored(trx, "APP"));
		assertEquals(0, new BigDecimal(600).compareTo(engine().getCurrentUnit(ACCOUNT, FUND)));
	}

	@Test
	public void switchingHeldToTheUnitsHeldWaitsAndIsApproved() throws Exception {
		hold();
		assertEquals("more than held", ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_SWITCHING_UNIT_INVALID,
				engine().submitOrderSwitching(switching("1000.5")));
		OrderSwitching order = switching("300");
		Switching switching = order.getSwitchings().get(0);
		assertEquals(ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, engine().submitOrderSwitching(order));
		assertEquals(1, stored(switching.getSwitchingOut(), "SUB"));
		assertEquals(1, stored(switching.getSwitchingIn(), "SUB"));

		assertNotNull(toApprove(TransactionType.CREATE_SWITCHING_UT_TRANSACTION,
				p -> p instanceof Switching && same(((Switching) p).getSwitchingOut(), switching.getSwitchingOut())));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UPDATE, engine().switchingAuthorize(TransactionType.CREATE_SWITCHING_UT_TRANSACTION, order));
		assertEquals(1, stored(switching.getSwitchingIn(), "APP"));
		assertEquals(0, new BigDecimal(700).compareTo(engine().getCurrentUnit(ACCOUNT, FUND)));
		assertEquals(0, new BigDecimal(300).compareTo(engine().getCurrentUnit(ACCOUNT, OTHER_FUND)));
	}

	/** The checks of a full redemption or switching on an engine that no earlier call has used, as after a start. */
	@Test
	public void aFreshEngineChecksTheUnitsHeld() throws Exception {
		hold();
		assertEquals(ReturnCode.UT_TRANSACTION_AVAILABLE_UNIT_VALID, new TransactionEngine().checkAvailableUnit(redemption("400")));
		assertEquals(ReturnCode.UT_TRANSACTION_AVAILABLE_UNIT_VALID, new TransactionEngine().checkAvailableUnit(switching("300")));
	}

	/** A switching ordered by amount (no order unit) over the fund's maximum amount. */
	@Test
	public void switchingByAmountOverTheMaximumIsRefused() throws Exception {
		OrderSwitching order = switching("0");
		Transaction out = order.getSwitchings().get(0).getSwitchingOut();
		out.setRedemptionType(RedemptionType.Partial_By_Amount.getCode());
		out.setTrxAmount(engine().getProductById(FUND).getMaxSwitchingAmount().add(BigDecimal.ONE));
		assertEquals(ReturnCode.UT_TRANSACTION_MAXIMUM_SWITCHING_AMOUNT_INVALID, engine().checkMaximumSwitchingByAmount(order));
	}

	/** A used quota that cannot be recorded (a nation quota given no redemption amount) is reported to the order screen. */
	@Test(expected = DraritorException.class)
	public void unrecordedQuotaUsageIsReported() throws Exception {
		ProductQuota nation = new ProductQuota();
		nation.setProductQuotaId(UUID.randomUUID());
		nation.setQuotaLevel((short) 0);
		((ProductEngine) bean("utProductEngine")).updateCurrentUsedQuota(nation, new BigDecimal("1000000"), BigDecimal.ZERO, null);
	}
}
