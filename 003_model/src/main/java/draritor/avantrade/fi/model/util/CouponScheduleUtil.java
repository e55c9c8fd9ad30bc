package draritor.avantrade.fi.model.util;

import draritor.avantrade.fi.model.domain.Coupon;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

/**
 * Builds a coupon list from issue date to maturity, stepping period months from the first coupon
 * date.
 */
public class CouponScheduleUtil {
	private CouponScheduleUtil(){
		
	}
	
	public static List<Coupon> getCouponSchedule(Date issuedDate, Date firstCouponDate, Date maturityDate, int period, BigDecimal initialRate, boolean maturityScheduleMode) {
		List<Coupon> couponList = new ArrayList<Coupon>();
		
		// Coupons get their own Date copies, so no two coupons share a mutable Date.
		Date dateFrom = DateUtil.getDateOnly((Date) issuedDate.clone());
		Date dateTo = DateUtil.getDateOnly((Date) firstCouponDate.clone());
		
		Calendar firstCouponCalendar = new GregorianCalendar();
		firstCouponCalendar.setTime(DateUtil.getDateOnly(firstCouponDate));

		int i = 0;
		// The first pass uses i=0, so the first coupon runs from issue to firstCouponDate. A first
		// coupon date after maturity gives an empty list.
		while (!maturityDate.before(dateTo)) {
			Calendar tempCalendar = (Calendar) firstCouponCalendar.clone();
			// Each date is offset from the first coupon date, not chained, so 31 Jan steps to 28
			// Feb and then 31 Mar.
			tempCalendar.add(Calendar.MONTH, i * period);
			i += 1;
			
			dateTo = DateUtil.getDateOnly(tempCalendar.getTime());
			Coupon coupon = new Coupon();
			coupon.setCouponId(UUID.randomUUID());
			coupon.setDateFrom(dateFrom);
			coupon.setDateTo(dateTo);
			coupon.setCouponRate(initialRate);
			couponList.add(coupon);
			
			dateFrom = (Date) dateTo.clone();
		}
		
		// A non-empty list has at least two coupons, since the first ends on or before maturity
		// and the loop runs again.
		if (!couponList.isEmpty()) {
			Coupon coupon;
			
			/**
			 * When maturityScheduleMode == false and size of couponList != 2:
			 * if the last coupon's dateTo != maturityDate, the last coupon is 
			 * removed and the previous one is extended to the maturity date.
			 * Otherwise the last coupon is removed when it starts on the 
			 * maturity date, or else ends on the maturity date.
			 */
			
			if (!maturityScheduleMode && couponList.size() != 2){
				coupon = couponList.get(couponList.size() - 1);
				// equals compares exact instants, so a maturityDate carrying a time of day never
				// matches a date-only dateTo.
				if (!coupon.getDateTo().equals(maturityDate)) {
					couponList.remove(couponList.size() - 1);
					coupon = couponList.get(couponList.size() - 1);
					coupon.setDateTo(DateUtil.getDateOnly((Date) maturityDate.clone()));
				}
			} else {
				coupon = couponList.get(couponList.size() - 1);
				if (coupon.getDateFrom().equals(maturityDate)) {
					couponList.remove(couponList.size() - 1);
				} else {
					coupon.setDateTo(DateUtil.getDateOnly((Date) maturityDate.clone()));
				}
			}
		}
		
		return couponList;
	}
}
