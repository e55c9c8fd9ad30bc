/*
 * Computes the accrued interest for a face value, and is what CalculationUtilFactory returns when
 * the currency is not USD and the type is not BLOOMBERG. A zero amountPerUnit gives zero.
 * Otherwise accruedDays × amountPerUnit × coupon is divided by a day count, then scaled by the
 * number of units.
 */
package draritor.avantrade.fi.model.util;

import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.CouponFrequency;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class DefaultCalculation implements ICalculation {
	private static final int NUM_DECIMAL = 6;

	@Override
	public BigDecimal calculateAccruedInterest(Date settlementDate,
			BigDecimal faceValue, BigDecimal amountPerUnit, BigDecimal coupon,
			CouponFrequency frequency, BasisType basis, long accruedDays,
			long couponPeriod) {
		if(amountPerUnit.compareTo(BigDecimal.ZERO) == 0) {
			return BigDecimal.ZERO;
		} else {
			BigDecimal accruedIntValue = new BigDecimal(accruedDays).multiply(amountPerUnit).multiply(coupon);
			int decimalPlaces = NUM_DECIMAL;
			if(basis == BasisType.ACTUAL_ACTUAL){
				// ACTUAL_ACTUAL divides by couponPeriod × (12 / frequency code) in integer
				// arithmetic: with code 6 and couponPeriod 182, the divisor is 182 × 2 = 364.
				accruedIntValue = accruedIntValue.divide((new BigDecimal(couponPeriod)).multiply(new BigDecimal(12/frequency.getCode())), decimalPlaces, RoundingMode.HALF_UP);
			} else {
				// Other bases divide by getBasisYear: 365 for ACTUAL_365 or THIRTY_365, and 360
				// otherwise.
				accruedIntValue = accruedIntValue.divide(new BigDecimal(CalculationUtil.getBasisYear(settlementDate, basis)), decimalPlaces, RoundingMode.HALF_UP);
			}
			
			// This division has no scale, so it throws ArithmeticException when faceValue /
			// amountPerUnit does not terminate.
			accruedIntValue = accruedIntValue.multiply(faceValue.divide(amountPerUnit));
			
			return accruedIntValue;
		}
	}

}
