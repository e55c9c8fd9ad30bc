/*
 * Computes accrued interest as a coupon factor times face value. The factor is cut to 6 decimals
 * by a threshold on its 7th and 8th decimals rather than by plain half-up rounding. The factor and
 * the zero-amount shortcut are built as in the corporate IDR calculation, and the final product is
 * not rounded.
 */
package draritor.avantrade.fi.model.util;

import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.CouponFrequency;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class IDRGovCalculation implements ICalculation {

    /**
     * new BigDecimal(0.5) is exactly one half, because 0.5 is exact in binary.
     */
    private static final BigDecimal ROUNDING_LIMIT = new BigDecimal(0.5);
    private static final BigDecimal ONE_BILLIONS = new BigDecimal(1000000);

    public IDRGovCalculation() {
    }

    @Override
    public BigDecimal calculateAccruedInterest(Date settlementDate, BigDecimal faceValue, BigDecimal amountPerUnit, BigDecimal coupon,
                                               CouponFrequency frequency, BasisType basis, long accruedDays, long couponPeriod) {

        if (amountPerUnit.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }

        BigDecimal couponFactor =
            new BigDecimal(accruedDays).multiply(coupon).divide(new
                                                                BigDecimal(12 / frequency.getCode()).multiply(new
                                                                                                              BigDecimal(couponPeriod)),
                                                                10, RoundingMode.HALF_UP);

        // digits 7 and 8 of the coupon factor decide how it is rounded to 6 places
        BigDecimal tempCF = new BigDecimal(couponFactor.toString());
        tempCF = tempCF.setScale(8, BigDecimal.ROUND_DOWN).subtract(tempCF.setScale(6, BigDecimal.ROUND_DOWN));
        tempCF = tempCF.multiply(ONE_BILLIONS);

        tempCF = tempCF.setScale(2, BigDecimal.ROUND_DOWN);

        // Rounding up needs decimals 7-8 of 51 to 99, and decimals 9-10 never count. So
        // 0.0012345678 gives 0.78 and becomes 0.001235, while 0.0012345650 gives 0.50 and becomes
        // 0.001234, where half-up would give 0.001235.
        if (tempCF.compareTo(ROUNDING_LIMIT) > 0) {
            couponFactor = couponFactor.setScale(6, BigDecimal.ROUND_HALF_UP);
        } else {
            couponFactor = couponFactor.setScale(6, BigDecimal.ROUND_DOWN);
        }
        // The result keeps 6 decimals plus the face value's scale, with no rounding of the
        // product.
        return couponFactor.multiply(faceValue);
    } //~ Calculate AI

}
