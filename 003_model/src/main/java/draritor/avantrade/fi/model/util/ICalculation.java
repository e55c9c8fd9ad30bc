/*
 * Contract for accrued-interest strategies. CalculationUtilFactory picks an implementation by
 * currency and calculation type, and CalculationUtil.calculateAccruedInterest delegates to it.
 */
package draritor.avantrade.fi.model.util;

import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.CouponFrequency;

import java.math.BigDecimal;
import java.util.Date;

public interface ICalculation {
	
	public BigDecimal calculateAccruedInterest(Date settlementDate, BigDecimal faceValue, BigDecimal amountPerUnit, BigDecimal coupon, CouponFrequency frequency, BasisType basis, long accruedDays, long couponPeriod);
	
}
