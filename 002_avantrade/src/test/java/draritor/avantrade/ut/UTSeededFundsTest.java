/*
 * Checks the shipped seed data against the rules its pages enforce, partly by SQL over the seeded
 * tables and partly by calling the engines those pages call. The first test appends each rule to
 * one aggregate query that returns the codes of offending products, so a null result means every
 * seeded product passes. The other tests build a one-price group for the dividend account check,
 * run every seeded fund through the yearly subscription limit, and then check the unit quota of an
 * account already holding units. All reads go through the support class's text, number, bean and
 * connection helpers.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.FundPriceGroup;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;

/**
 * The seeded funds and orders carry what their pages require of one made there (the shipped schema
 * and seed on H2): an issuer code of letters and digits, an issue date, pricing rounding, a daily cut-off time, a
 * risk profile the product page offers, the date of its last seeded NAV as its last price date, a fee structure in
 * force from the issue date with every field the product's edit page checks, a type on the subscriptions, the
 * NAV that Equity Fund One's unit adjustments are valued at, and a yearly maximum of orders and a quota and
 * maximum of units under which the subscription page accepts an order.
 */
public class UTSeededFundsTest extends ApprovalTestSupport {

	@Test
	public void seededFundsAndOrdersPassTheirPages() throws Exception {
		// Shared prefix: LISTAGG joins the codes of seeded, undeleted products (a null
		// DELETE_STATUS counts as 0) that match the condition appended after it. With no matching
		// rows LISTAGG yields null, so each assertEquals(null, ...) passes only when no product
		// breaks the rule, and a failure prints the offending codes.
		String none = "SELECT LISTAGG(PRODUCT_CODE, ',') WITHIN GROUP (ORDER BY PRODUCT_CODE) FROM UT_PRODUCT P WHERE CREATED_BY = 'SYSTEM' AND COALESCE(DELETE_STATUS, 0) = ? AND (";
		// The issuer code must be letters and digits only; a null code is turned into 'X', which
		// matches, so this line does not report null codes. The risk profile must be a score that
		// belongs to a questionnaire.
		assertEquals(null, text(none + "NOT REGEXP_LIKE(COALESCE(ISSUER_PRODUCT_CODE, 'X'), '^[A-Za-z0-9]+$') OR ISSUE_DATE IS NULL"
				+ " OR PRICING_ROUNDING IS NULL OR DAILY_CUT_OFF_TIME IS NULL OR RISK_PROFILE_ID NOT IN"
				+ " (SELECT SCORE_ID FROM SCORE WHERE QUESTIONNAIRE_ID IS NOT NULL))", 0));
		// A seeded price dated after the product's last price date reports the product. When the
		// last price date is null, the issue date is used instead.
		assertEquals(null, text(none + "EXISTS (SELECT 1 FROM UT_FUND_PRICE F WHERE F.PRODUCT_ID = P.PRODUCT_ID AND F.CREATED_BY = 'SYSTEM'"
				+ " AND F.PRICE_DATE > COALESCE(P.LAST_PRICE_DATE, P.ISSUE_DATE)))", 0));
		// TRUNC drops the time of day, so a fee structure effective at any hour of the issue day
		// counts. Products with no issue date fall back to their launch date.
		assertEquals(null, text(none + "NOT EXISTS (SELECT 1 FROM UT_FEE_STRUCTURE F WHERE F.PRODUCT_ID = P.PRODUCT_ID"
				+ " AND TRUNC(F.EFFECTIVE_DATE) = TRUNC(COALESCE(P.ISSUE_DATE, P.LAUNCH_DATE))))", 0));
		// Counts fee structures of seeded products that lack any of the listed fields. Binding 1
		// makes the '? = 1' condition always true, so it filters nothing.
		assertEquals(0, number("SELECT COUNT(*) FROM UT_FEE_STRUCTURE F JOIN UT_PRODUCT P ON P.PRODUCT_ID = F.PRODUCT_ID WHERE P.CREATED_BY = 'SYSTEM' AND ? = 1 AND (FEE_STRUCTURE_NAME IS NULL OR EFFECTIVE_DATE IS NULL"
				+ " OR CALCULATION_TYPE IS NULL OR REDEMPTION_FEE_CHARGE_FROM IS NULL OR FRONT_END_LOAD_FEE IS NULL OR FEE_SHARING_CALC_MTHD IS NULL"
				+ " OR TRAILING_FEE_MTHD IS NULL OR YEAR_BASIS IS NULL OR NAV_DATE IS NULL OR DATE_RANGE IS NULL OR OS_UNIT_BALANCE_DATE IS NULL"
				+ " OR OS_HOLIDAY_DATE IS NULL OR MANAGEMENT_FEE IS NULL)", 1));
		// The helper returns the column as text, hence the string "-1".
		assertEquals("-1", text("SELECT SUBSCRIPTION_TYPE FROM UT_TRANSACTION WHERE TRX_NO = ?", "CS-3700011"));
		// Exactly one row is required, so a second price on that date or a zero bid NAV fails it.
		assertEquals(1, number("SELECT COUNT(*) FROM UT_FUND_PRICE F JOIN UT_PRODUCT P ON P.PRODUCT_ID = F.PRODUCT_ID"
				+ " WHERE P.PRODUCT_CODE = ? AND F.PRICE_DATE = DATE '2026-12-01' AND F.BID_NAV > 0", "UTEQ01"));
	}

	/** The NAV approval's dividend account check passes the USD Dollar Bond Fund: its seeded holders have a USD account. */
	@Test
	public void holdersOfTheDollarBondFundHaveAnAccountOfItsCurrency() throws Exception {
		// Only the product id is set on the price, because the check is about that fund's holders;
		// the NAV date is the current time.
		FundPrice price = new FundPrice();
		price.setProductId(UUID.fromString("71900000-0000-0000-0000-000000000502"));
		FundPriceGroup group = new FundPriceGroup();
		group.setFundPrices(Collections.singletonList(price));
		group.setNAVDate(new Date());
		FundPriceEngine engine = bean("FundPriceEngine");
		assertTrue(engine.checkDividendAccount(group));
	}

	/**
	 * UT Transaction > Subscription checks each seeded fund's orders a year and, for an account holding
	 * units (PT Maju Bersama's IA34000001 in Batavia Dividend Fund), the fund's quota and maximum of units.
	 */
	@Test
	public void seededFundsTakeSubscriptions() throws Exception {
		UUID maju = UUID.fromString("52200000-0000-0000-0000-000000000002");
		UUID holder = UUID.fromString("73400000-0000-0000-0000-000000000201");
		UUID batavia = UUID.fromString("73400000-0000-0000-0000-000000000005");
		TransactionEngine engine = bean("UTTransactionEngine");
		// Refusing funds are collected rather than asserted inside the loop, so one failure
		// reports every refusing fund at once.
		List<String> refused = new ArrayList<String>();
		try (Connection connection = connection();
				ResultSet rs = connection.createStatement().executeQuery("SELECT PRODUCT_ID, PRODUCT_CODE FROM UT_PRODUCT WHERE CREATED_BY = 'SYSTEM' AND DELETE_STATUS = 0")) {
			while (rs.next()) {
				// Asks, for each seeded undeleted fund, whether the seeded customer may still
				// place a subscription under the fund's yearly maximum.
				if (!engine.checkMaxTransactionPerYear(TrxType.SUBSCRIPTION.getCode(), rs.getObject(1, UUID.class), maju)) {
					refused.add(rs.getString(2));
				}
			}
		}
		// Comparing the list's text with "[]" puts the refused codes in the failure message.
		assertEquals("[]", refused.toString());
		// The unit check below only shows something once the account is known to hold units;
		// signum() > 0 means strictly positive.
		assertTrue("IA34000001 holds units of the fund", engine.getCurrentUnit(holder, batavia).signum() > 0);
		assertTrue(engine.checkMaxUnit(batavia, holder));
	}
}
