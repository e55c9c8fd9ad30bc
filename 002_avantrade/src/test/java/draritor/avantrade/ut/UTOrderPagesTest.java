package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;

import draritor.avantrade.foundation.model.domain.SettlementAccountExt;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.TransactionEngine;

/**
 * What the order pages read through the engine before an order is built (the shipped Spring context,
 * mappers, schema and seed on H2 in memory): the product search of a subscription offers the live
 * funds of the account's currency, a redemption only the funds the account holds, and the sales
 * person's missing certifications stop a subscription; a redemption pays into the customer's settlement
 * account of the fund's currency, and a switching goes into another fund of the same manager.
 */
public class UTOrderPagesTest extends ApprovalTestSupport {

	private static final UUID CUSTOMER = UUID.fromString("52200000-0000-0000-0000-000000000001");
	private static final UUID ACCOUNT = UUID.fromString("72600000-0000-0000-0000-000000000011");
	private static final UUID FUND = UUID.fromString("52000000-0000-0000-0000-000000004001");
	private static final UUID EQUITY_FUNDS = UUID.fromString("52000000-0000-0000-0000-000000002001");
	private static final UUID MAJU = UUID.fromString("52200000-0000-0000-0000-000000000002");
	private static final UUID MAJU_ACCOUNT = UUID.fromString("72600000-0000-0000-0000-000000000013");
	private static final UUID HELD_FUND = UUID.fromString("52000000-0000-0000-0000-000000004002");
	private static final UUID REPORT_FUND = UUID.fromString("74600000-0000-0000-0000-000000000001");
	private static final UUID ANDI = UUID.fromString("72100000-0000-0000-0000-000000000071");

	@After
	public void dropOrders() throws Exception {
		execute("DELETE FROM UT_TRANSACTION WHERE INV_ACCOUNT_ID = ? AND ORDER_NO = 'PAGES-1'", ACCOUNT);
	}

	private static TransactionEngine engine() {
		return bean("UTTransactionEngine");
	}

	private static boolean offers(List<Product> products, UUID productId) {
		return products.stream().anyMatch(p -> productId.equals(p.getProductId()));
	}

	@Test
	public void subscriptionOffersTheLiveFundsOfTheAccountCurrency() throws Exception {
		List<Product> products = engine().listProductForSubscription(CUSTOMER, "", ACCOUNT, HEAD_OFFICE, new Date(), (short) 3, 0, 100);
		assertEquals(number("SELECT COUNT(*) FROM UT_PRODUCT WHERE ACTIVE_STATUS = -1 AND COALESCE(DELETE_STATUS, 0) = 0"
				+ " AND CURRENCY = (SELECT CURRENCY_CODE FROM INVESTMENT_ACCOUNT WHERE INV_ACCOUNT_ID = ?)", ACCOUNT), products.size());
		assertTrue("no fund of another currency", products.stream().map(Product::getCurrency).distinct().count() <= 1);
	}

	@Test
	public void redemptionOffersOnlyTheFundsHeld() throws Exception {
		assertTrue(!offers(engine().getProductbyInvAccNoRedemption(ACCOUNT, HEAD_OFFICE, new Date()), FUND));
		execute("INSERT INTO UT_TRANSACTION (TRANSACTION_ID, TRX_ID, CUSTOMER_ID, INV_ACCOUNT_ID, PRODUCT_ID, TRX_TYPE, TRX_STATUS, ORDER_NO, ORDER_UNIT, PRICE_DATE)"
				+ " VALUES (?, ?, ?, ?, ?, 10, 'APP', 'PAGES-1', ?, CURRENT_DATE)", UUID.randomUUID(), UUID.randomUUID(), CUSTOMER, ACCOUNT, FUND, new BigDecimal(10));
		assertTrue(offers(engine().getProductbyInvAccNoRedemption(ACCOUNT, HEAD_OFFICE, new Date()), FUND));
	}

	@Test
	public void subscriptionNeedsTheCertificationsOfTheProductType() throws Exception {
		assertEquals("Andi holds the WAPERD the equity funds require", 0, engine().getRequiredCertification(Arrays.asList(EQUITY_FUNDS), ANDI).size());
		assertEquals("nobody else does", 1, engine().getRequiredCertification(Arrays.asList(EQUITY_FUNDS), UUID.randomUUID()).size());
	}

	@Test
	public void redemptionPaysIntoTheCustomersAccountOfTheFundCurrency() throws Exception {
		List<SettlementAccountExt> accounts = engine().getSettlementAccountExt(MAJU, MAJU_ACCOUNT, HELD_FUND);
		assertTrue(accounts.stream().anyMatch(a -> "100200003".equals(a.getStlAccountNo()) && "IA726003".equals(a.getInvAccountNo())));
		assertTrue("only IDR accounts", accounts.stream().allMatch(a -> "IDR".equals(a.getCurrencyCode())));
	}

	@Test
	public void switchingOffersTheOtherFundsOfTheSameManager() throws Exception {
		List<Product> products = engine().listProductForSwitching("IDR", MAJU, "", new Date(), HEAD_OFFICE, 0, 100, "First Asset Management", HELD_FUND);
		assertTrue(offers(products, REPORT_FUND));
		assertTrue("not the fund switched out", !offers(products, HELD_FUND));
		assertEquals(products.size(), engine().countUTProductForSwitching("IDR", MAJU, "", new Date(), HEAD_OFFICE, HELD_FUND, "First Asset Management"));
	}

	/** Issue 57: UT Product edit's redemption cut-off rows count the fund's redemptions still under way within the cut-off. */
	@Test
	public void redemptionsUnderWayWithinACutOff() throws Exception {
		UUID dividendFund = UUID.fromString("73400000-0000-0000-0000-000000000005");
		Date today = new Date();
		assertTrue(engine().countOngoingRedemptionWithinCutOff(dividendFund, today, null) >= 2);
		assertEquals(0, engine().countOngoingRedemptionWithinCutOff(dividendFund, new Date(0), new Date(86400000L)));
	}
}
