/*
 * Checks each accrued interest implementation against worked figures, all fed through one helper
 * with a fixed settlement date. The tests cover the IDR government rounding threshold, the IDR
 * corporate whole-amount result, the Bloomberg per-unit rounding and the per-basis divisor with
 * USD two-decimal output. They also check that every implementation returns an exact zero when the
 * amount per unit is zero.
 */
package draritor.avantrade.fi.model.util;

import static org.junit.Assert.assertEquals;

import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.CouponFrequency;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;

/**
 * The accrued interest of a bond trade, one rule per market convention.
 */
public class AccruedInterestCalculationTest {

	private static final Date SETTLEMENT = CalculationUtilTest.date(2026, 5, 4);

	/**
	 * Inputs are strings turned into BigDecimal, so each value has exactly the scale written.
	 */
	private static BigDecimal accrued(ICalculation calculation, String faceValue, String amountPerUnit, String coupon,
			CouponFrequency frequency, BasisType basis, long accruedDays, long couponPeriod) {
		return calculation.calculateAccruedInterest(SETTLEMENT, new BigDecimal(faceValue), new BigDecimal(amountPerUnit),
				new BigDecimal(coupon), frequency, basis, accruedDays, couponPeriod);
	}

	@Test
	public void idrGovernmentFactorRoundsUpOnlyWhenDigitsSevenAndEightExceedFifty() {
		IDRGovCalculation gov = new IDRGovCalculation();
		// The face value is 1,000,000. In 0.0123456789, digits seven and eight are 67, which is
		// above 50, so the factor becomes 0.012346 and the result is 12346. In 0.0123455012 they
		// are 50, not above, so the factor is 0.012345 and the result is 12345.
		assertEquals(0, new BigDecimal("12346").compareTo(
				accrued(gov, "1000000", "1", "0.0123456789", CouponFrequency.ANNUALY, BasisType.ACTUAL_ACTUAL, 1, 1)));
		assertEquals(0, new BigDecimal("12345").compareTo(
				accrued(gov, "1000000", "1", "0.0123455012", CouponFrequency.ANNUALY, BasisType.ACTUAL_ACTUAL, 1, 1)));
		// IDR corporate: the unrounded factor times the face value, to a whole amount
		assertEquals(new BigDecimal("12346"),
				accrued(new IDRCorpCalculation(), "1000000", "1", "0.0123455012", CouponFrequency.ANNUALY, BasisType.ACTUAL_ACTUAL, 1, 1));
	}

	@Test
	public void bloombergRoundsThePerUnitFactorUpOnlyAboveHalf() {
		RoundingCalculation bloomberg = new RoundingCalculation();
		// 100 * 1.2351 = 123.51 per unit, rounded up to 124, for 10 units
		assertEquals(0, new BigDecimal("1240").compareTo(
				accrued(bloomberg, "1000", "100", "1.2351", CouponFrequency.ANNUALY, BasisType.ACTUAL_ACTUAL, 1, 1)));
		// 123.50 is exactly half and stays 123, so a tie rounds down and 10 units give 1230.
		assertEquals(0, new BigDecimal("1230").compareTo(
				accrued(bloomberg, "1000", "100", "1.2350", CouponFrequency.ANNUALY, BasisType.ACTUAL_ACTUAL, 1, 1)));
	}

	@Test
	public void actualActualDividesByTheCouponPeriodOtherBasesByTheYear() {
		// 30 days * 1000 * 6%: over 360 days, and over two periods of 182 days a year
		assertEquals(0, new BigDecimal("5000").compareTo(
				accrued(new DefaultCalculation(), "1000000", "1000", "0.06", CouponFrequency.SEMI_ANNUALY, BasisType.THIRTY_360, 30, 182)));
		// 30 × 1000 × 0.06 / 360 = 5 per unit, and 1000 units give 5000. Actual/actual gives 1800
		// / 364 = 4.945054945… per unit, expected as 4945.055.
		assertEquals(0, new BigDecimal("4945.055").compareTo(
				accrued(new DefaultCalculation(), "1000000", "1000", "0.06", CouponFrequency.SEMI_ANNUALY, BasisType.ACTUAL_ACTUAL, 30, 182)));
		// USD keeps 10 places per unit and rounds the total to cents
		assertEquals(new BigDecimal("4945.05"),
				accrued(new USDCalculation(), "1000000", "1000", "0.06", CouponFrequency.SEMI_ANNUALY, BasisType.ACTUAL_ACTUAL, 30, 182));
	}

	@Test
	public void zeroAmountPerUnitGivesNoInterest() {
		ICalculation[] calculations = { new DefaultCalculation(), new USDCalculation(), new IDRGovCalculation(), new IDRCorpCalculation(),
				new RoundingCalculation() };
		for (ICalculation calculation : calculations) {
			// equals on BigDecimal compares scale, so every implementation must return scale-0
			// zero, not 0.00 or similar.
			assertEquals(BigDecimal.ZERO, accrued(calculation, "1000", "0", "0.06", CouponFrequency.ANNUALY, BasisType.ACTUAL_365, 30, 365));
		}
	}
}
