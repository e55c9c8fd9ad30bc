/*
 * Computes accrued interest per unit from days, unit amount and coupon, then scales it by the
 * number of units and rounds half up to 2 decimals. ACTUAL_ACTUAL divides by couponPeriod times
 * (12 / frequency code). Every other basis divides by the year length that
 * CalculationUtil.getBasisYear gives for the settlement date.
 */
package draritor.avantrade.fi.model.util;

import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.CouponFrequency;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class USDCalculation implements ICalculation {

    private static final int MAX_DECIMAL = 10;

    public USDCalculation() {
    }

    @Override
    public BigDecimal calculateAccruedInterest(Date settlementDate, BigDecimal faceValue, BigDecimal amountPerUnit, BigDecimal coupon,
                                               CouponFrequency frequency, BasisType basis, long accruedDays, long couponPeriod) {
        if (amountPerUnit.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }

        BigDecimal accruedIntValue = new BigDecimal(accruedDays).multiply(amountPerUnit).multiply(coupon);
        int decimalPlaces = MAX_DECIMAL;
        
        if (basis == BasisType.ACTUAL_ACTUAL) {
            accruedIntValue =
                    accruedIntValue.divide(new BigDecimal(couponPeriod).multiply(new BigDecimal(12 / frequency.getCode())),
                                           decimalPlaces, RoundingMode.HALF_UP);
        } else {
            // Example: 30 days, amountPerUnit 1000, coupon 0.05 and a 360-day year give 1500 / 360
            // = 4.1666666667 at 10 places.
            accruedIntValue =
                    accruedIntValue.divide(new BigDecimal(CalculationUtil.getBasisYear(settlementDate, basis)),
                                           decimalPlaces, RoundingMode.HALF_UP);
        }

        // This is exact division, so a non-terminating face value over unit amount throws
        // ArithmeticException. With faceValue 100000 the example has 100 units and gives
        // 416.6666666700, returned as 416.67.
        accruedIntValue = accruedIntValue.multiply(faceValue.divide(amountPerUnit));
        return accruedIntValue.setScale(2, BigDecimal.ROUND_HALF_UP);

    } //~ Calculate AI
    
}
