/*
 * Checks the coupon periods built from the issue date, first coupon date, maturity, period in
 * months, rate and maturity-mode flag. Each period starts where the previous one ends and carries
 * the same rate. Maturity either ends the schedule exactly, is merged into the previous period or
 * becomes a short last period. A first coupon date after maturity gives an empty schedule.
 */
package draritor.avantrade.fi.model.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import draritor.avantrade.fi.model.domain.Coupon;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * The coupon schedule of a bond product: from the issue date to maturity in steps of the period.
 */
public class CouponScheduleUtilTest {

	/**
	 * assertEquals on BigDecimal checks scale, so each coupon must carry the rate as 0.065
	 * exactly.
	 */
	private static final BigDecimal RATE = new BigDecimal("0.065");

	private static Date date(int year, int month, int day) {
		return CalculationUtilTest.date(year, month, day);
	}

	private static void assertCoupon(Coupon coupon, Date from, Date to) {
		assertEquals(from, coupon.getDateFrom());
		assertEquals(to, coupon.getDateTo());
		assertEquals(RATE, coupon.getCouponRate());
	}

	@Test
	public void maturityOnTheScheduleEndsTheLastPeriod() {
		List<Coupon> coupons = CouponScheduleUtil.getCouponSchedule(date(2026, 1, 15), date(2026, 4, 15), date(2027, 1, 15), 3, RATE, false);
		// Quarterly from January 15 gives four periods: Jan–Apr, Apr–Jul, Jul–Oct and Oct–Jan. The
		// first period starts at the issue date.
		assertEquals(4, coupons.size());
		assertCoupon(coupons.get(0), date(2026, 1, 15), date(2026, 4, 15));
		assertCoupon(coupons.get(3), date(2026, 10, 15), date(2027, 1, 15));
	}

	@Test
	public void maturityOffTheScheduleStretchesOrCutsTheLastPeriodByMode() {
		// without maturity mode the broken period joins the one before it
		List<Coupon> joined = CouponScheduleUtil.getCouponSchedule(date(2026, 1, 15), date(2026, 4, 15), date(2026, 12, 1), 3, RATE, false);
		assertEquals(3, joined.size());
		// The quarterly dates are Apr 15, Jul 15 and Oct 15, and maturity is Dec 1. The broken Oct
		// 15–Dec 1 stretch is merged into Jul 15–Dec 1.
		assertCoupon(joined.get(2), date(2026, 7, 15), date(2026, 12, 1));
		// in maturity mode it stays a short last period
		List<Coupon> cut = CouponScheduleUtil.getCouponSchedule(date(2026, 1, 15), date(2026, 4, 15), date(2026, 12, 1), 3, RATE, true);
		assertEquals(4, cut.size());
		assertCoupon(cut.get(3), date(2026, 10, 15), date(2026, 12, 1));
	}

	@Test
	public void datesStepFromTheFirstCouponDateNotFromEachOther() {
		List<Coupon> coupons = CouponScheduleUtil.getCouponSchedule(date(2026, 1, 1), date(2026, 1, 31), date(2026, 3, 31), 1, RATE, true);
		assertEquals(3, coupons.size());
		// Stepping from January 31 gives February 28 and then March 31, not March 28, so each date
		// is counted from the first coupon date rather than the previous one.
		assertCoupon(coupons.get(1), date(2026, 1, 31), date(2026, 2, 28));
		assertCoupon(coupons.get(2), date(2026, 2, 28), date(2026, 3, 31));

		// A first coupon date after maturity yields an empty list, not null.
		assertTrue(CouponScheduleUtil.getCouponSchedule(date(2026, 1, 1), date(2026, 6, 1), date(2026, 5, 1), 1, RATE, false).isEmpty());
	}
}
