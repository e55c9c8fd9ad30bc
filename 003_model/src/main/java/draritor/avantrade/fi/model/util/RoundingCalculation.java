/*
 * Computes a per-unit accrued interest rounded to a whole amount, then multiplies it by the number
 * of units, which is face value over amount per unit. The per-unit figure is first rounded half up
 * to 2 decimals. It is then made an integer by a threshold that rounds up only when the fraction
 * exceeds 0.5.
 */
package draritor.avantrade.fi.model.util;

import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.CouponFrequency;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class RoundingCalculation implements ICalculation {

    public RoundingCalculation() {
    }

    @Override
    public BigDecimal calculateAccruedInterest(Date settlementDate, BigDecimal faceValue, BigDecimal amountPerUnit, BigDecimal coupon,
                                               CouponFrequency frequency, BasisType basis, long accruedDays, long couponPeriod) {
        BigDecimal half = new BigDecimal("0.5");
        int accruedInterestFactorDecimalPlace = 2;

        if (amountPerUnit.signum() == 0) {
            return BigDecimal.ZERO;
        }

        // Exact division with no scale: throws ArithmeticException if the quotient does not
        // terminate.
        BigDecimal unit = faceValue.divide(amountPerUnit);
        // This is integer division: a code of 0 throws here, and a code above 12 gives 0 and makes
        // the divisor below zero, which throws ArithmeticException.
        int frequencyFactor = 12 / frequency.getCode();
        long freqFactorTimesTenor = couponPeriod * frequencyFactor;

        // Example: amountPerUnit 1000000, coupon 0.07, 45 days, code 6 and period 182 give 3150000
        // / 364 = 8653.85 at 2 places.
        BigDecimal accruedInterestFactor =
            amountPerUnit.multiply(coupon).multiply(BigDecimal.valueOf(accruedDays)).divide(BigDecimal.valueOf(freqFactorTimesTenor),
                                                                                            accruedInterestFactorDecimalPlace,
                                                                                            RoundingMode.HALF_UP);

        BigDecimal accruedInterestFactorWithoutDecimal = new BigDecimal(accruedInterestFactor.toString());
        accruedInterestFactorWithoutDecimal = accruedInterestFactorWithoutDecimal.setScale(0, RoundingMode.DOWN);

        BigDecimal accruedInterestFactorRounded;
        // A fraction of exactly .50 goes down, so 8653.85 becomes 8654 but 8653.50 stays 8653. For
        // a negative factor the fraction is negative, so the value is always cut toward zero.
        if (accruedInterestFactor.subtract(accruedInterestFactorWithoutDecimal).compareTo(half) > 0) {
            accruedInterestFactorRounded = accruedInterestFactor.setScale(0, RoundingMode.UP);
        } else {
            accruedInterestFactorRounded = accruedInterestFactor.setScale(0, RoundingMode.DOWN);
        }

        // With faceValue 5000000000 the example has 5000 units, so the result is 8654 * 5000 =
        // 43270000.
        return accruedInterestFactorRounded.multiply(unit);
    } //~ Calculate AI

}
