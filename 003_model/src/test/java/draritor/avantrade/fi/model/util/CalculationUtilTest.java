/*
 * Pins the shared fixed income arithmetic with hand-worked cases. These are day counts and basis
 * lengths per basis type, tenor capping by coupon frequency, interest and capital taxes with loss
 * offset, sell proceeds, price from yield, and which accrued interest implementation the factory
 * picks. Its date helper is also used by the other test classes here.
 */
package draritor.avantrade.fi.model.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import draritor.avantrade.fi.model.constant.AccruedCalculationType;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.CouponFrequency;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * Fixed income day counts, taxes and price rules that every bond order and settlement rests on.
 */
public class CalculationUtilTest {

	/**
	 * Months are taken as 1 to 12 and shifted to Calendar's zero-based month; the time is midnight
	 * in the default time zone.
	 */
	static Date date(int year, int month, int day) {
		return new GregorianCalendar(year, month - 1, day).getTime();
	}

	@Test
	public void dayCountFollowsTheBasis() {
		Date endOfJanuary = date(2026, 1, 31);
		Date firstOfMarch = date(2026, 3, 1);
		// February 2026 has 28 days, so January 31 to March 1 is 29 actual days. On 30/360 the
		// 31st counts as the 30th, so 60 − 29 gives 31.
		assertEquals(29, CalculationUtil.diffTime(endOfJanuary, firstOfMarch, BasisType.ACTUAL_365));
		assertEquals(31, CalculationUtil.diffTime(endOfJanuary, firstOfMarch, BasisType.THIRTY_360));
		// actual bases ignore the time of day
		Date lateEvening = new Date(endOfJanuary.getTime() + 23 * 3600000L);
		assertEquals(29, CalculationUtil.diffTime(lateEvening, firstOfMarch, BasisType.ACTUAL_ACTUAL));

		// 2024 is a leap year, so only the actual basis gives 366; the 30-day bases keep 365 and
		// 360.
		assertEquals(366, CalculationUtil.getBasisYear(date(2024, 5, 1), BasisType.ACTUAL_ACTUAL));
		assertEquals(365, CalculationUtil.getBasisYear(date(2024, 5, 1), BasisType.THIRTY_365));
		assertEquals(360, CalculationUtil.getBasisYear(date(2024, 5, 1), BasisType.THIRTY_360));
		// February 2024 has 29 actual days, while a 30-day basis always counts 30.
		assertEquals(29, CalculationUtil.getBasisDay(date(2024, 2, 10), BasisType.ACTUAL_365));
		assertEquals(30, CalculationUtil.getBasisDay(date(2024, 2, 10), BasisType.THIRTY_365));
	}

	@Test
	public void thirtyDayTenorIsCappedAtTheCouponPeriodButActualTenorIsNot() {
		Date from = date(2026, 5, 1);
		Date to = date(2026, 8, 1);
		// May 1 to August 1 is three 30-day months, or 90 days, which is capped at the monthly
		// period of 30. The semi-annual cap of 180 is not reached. The actual count, 31 + 30 + 31
		// = 92, is not capped.
		assertEquals(30, CalculationUtil.calculateTenor(from, to, BasisType.THIRTY_360, CouponFrequency.MONTHLY));
		assertEquals(90, CalculationUtil.calculateTenor(from, to, BasisType.THIRTY_360, CouponFrequency.SEMI_ANNUALY));
		assertEquals(92, CalculationUtil.calculateTenor(from, to, BasisType.ACTUAL_365, CouponFrequency.MONTHLY));
	}

	@Test
	public void sellTaxesOffsetLossesAgainstInterest() {
		BigDecimal tax = new BigDecimal("0.1");
		BigDecimal interest = new BigDecimal("100");
		// Tax is 10% of the interest of 100. With the offset flag off, the loss is ignored and the
		// tax is 10, and a gain never reduces it. With the flag on, a loss of 30 gives (100 − 30)
		// × 0.1 = 7, and a loss above the interest gives 0, never a negative tax.
		assertEquals(0, new BigDecimal("10").compareTo(CalculationUtil.calculateTaxOnInterest(new BigDecimal("-30"), interest, tax, false)));
		assertEquals(0, new BigDecimal("10").compareTo(CalculationUtil.calculateTaxOnInterest(new BigDecimal("30"), interest, tax, true)));
		assertEquals(0, new BigDecimal("7").compareTo(CalculationUtil.calculateTaxOnInterest(new BigDecimal("-30"), interest, tax, true)));
		assertEquals(0, BigDecimal.ZERO.compareTo(CalculationUtil.calculateTaxOnInterest(new BigDecimal("-130"), interest, tax, true)));

		// Capital tax is 10% of a gain of 20, and a loss gives 0. The gain is (0.99 − 0.97) × 1000
		// = 20. The proceeds are 1000 + 100 − 10 − 2 − 21 = 1067.
		assertEquals(0, new BigDecimal("2").compareTo(CalculationUtil.calculateTaxOnCapital(tax, new BigDecimal("20"))));
		assertEquals(0, BigDecimal.ZERO.compareTo(CalculationUtil.calculateTaxOnCapital(tax, new BigDecimal("-20"))));
		assertEquals(0, new BigDecimal("20").compareTo(CalculationUtil.calculateCapitalGain(new BigDecimal("0.99"), new BigDecimal("0.97"), new BigDecimal("1000"))));
		assertEquals(0, new BigDecimal("1067").compareTo(CalculationUtil.calculateTotalProceedSell(new BigDecimal("1000"),
				interest, new BigDecimal("10"), new BigDecimal("2"), new BigDecimal("21"))));
	}

	@Test
	public void priceFromYield() {
		Calendar settlement = new GregorianCalendar(2026, Calendar.MAY, 1);
		Calendar maturity = new GregorianCalendar(2027, Calendar.MAY, 1);
		// one year of 365 days, coupon 10%, yield 8%: 1.06 / 1.04
		assertEquals(0, new BigDecimal("101.9231").compareTo(
				CalculationUtil.yieldToPrice(new BigDecimal("0.1"), maturity, settlement, new BigDecimal("8"), BasisType.ACTUAL_365.getCode())));
	}

	@Test
	public void accruedInterestMethodFollowsCurrencyAndCalculationType() {
		// USD with the Bloomberg type gives the USD implementation, IDR with Bloomberg gives the
		// rounding one, and the EXISTING type gives the default.
		assertTrue(CalculationUtil.CalculationUtilFactory.getCalculation("USD", "BOND", AccruedCalculationType.BLOOMBERG) instanceof USDCalculation);
		assertTrue(CalculationUtil.CalculationUtilFactory.getCalculation("IDR", "BOND", AccruedCalculationType.BLOOMBERG) instanceof RoundingCalculation);
		assertTrue(CalculationUtil.CalculationUtilFactory.getCalculation("IDR", "BOND", AccruedCalculationType.EXISTING) instanceof DefaultCalculation);
		// a missing input gives zero before the product is read
		assertEquals(BigDecimal.ZERO, CalculationUtil.calculateAccruedInterest(null, date(2026, 5, 1), BigDecimal.TEN, BigDecimal.ONE,
				BigDecimal.ONE, CouponFrequency.MONTHLY, BasisType.ACTUAL_365, 1, 30, null));
	}
}
