/*
 * Computes accrued interest as a coupon factor times face value, rounded half up to a whole
 * amount. The factor is accrued days times coupon over (12 / frequency code) times couponPeriod.
 * amountPerUnit is used only to return zero when it is zero.
 */
package draritor.avantrade.fi.model.util;

import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.CouponFrequency;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class IDRCorpCalculation implements ICalculation {

    private static final BigDecimal ONE_BILLIONS = new BigDecimal(1000000);

    public IDRCorpCalculation() {
    }

    @Override
    public BigDecimal calculateAccruedInterest(Date settlementDate, BigDecimal faceValue, BigDecimal amountPerUnit, BigDecimal coupon,
                                               CouponFrequency frequency, BasisType basis, long accruedDays, long couponPeriod) {

        if (amountPerUnit.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }

        // 12 / frequency.getCode() is integer division, so a code of 0 or above 12 throws
        // ArithmeticException, as does a zero couponPeriod. Example: 30 days, coupon 0.06, code 6
        // and period 182 give 1.8 / 364 = 0.0049450549 at 10 places.
        BigDecimal couponFactor =
            new BigDecimal(accruedDays).multiply(coupon).divide(new
                                                                BigDecimal(12 / frequency.getCode()).multiply(new
                                                                                                              BigDecimal(couponPeriod)),
                                                                10, RoundingMode.HALF_UP);

        // digits 7 and 8 of the coupon factor, scaled up
        BigDecimal tempCF = new BigDecimal(couponFactor.toString());
        tempCF = tempCF.setScale(8, BigDecimal.ROUND_DOWN).subtract(tempCF.setScale(6, BigDecimal.ROUND_DOWN));
        tempCF = tempCF.multiply(ONE_BILLIONS);

        tempCF = tempCF.setScale(2, BigDecimal.ROUND_DOWN);
        // With face value 1000000000 the example gives 4945054.9, returned as 4945055.
        return couponFactor.multiply(faceValue).divide(BigDecimal.ONE, 0, RoundingMode.HALF_UP);
    } //~ Calculate AI



}
