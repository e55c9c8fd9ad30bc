/*
 * Rounds and derives a product's unit, price and amount values so that Amount = Unit * Price holds
 * at the product's own precision. Each method first reads the matching rounding code and decimal
 * count from the Product: the amount settings for amounts, the pricing settings for prices and the
 * unit settings for units. getProductRoundingMode turns the rounding code into a BigDecimal
 * rounding constant, and the method then either rescales its input or computes the value from the
 * other two. A rounding code outside the three known ones throws IllegalArgumentException before
 * any arithmetic runs.
 */
package draritor.avantrade.ut.model.util;

import draritor.avantrade.foundation.model.constant.Rounding;
import draritor.avantrade.ut.model.domain.Product;

import java.math.BigDecimal;

public class CalculationUtil {

    public static BigDecimal roundAmount(BigDecimal amount, Product product) throws ArithmeticException, IllegalArgumentException, Exception {
        int roundingMode = getProductRoundingMode(product.getAmountRounding());
        // The decimal count becomes the scale. For example, 10.125 at scale 2 gives 10.13 under
        // half-up and 10.12 under round-down.
        int scale = product.getAmountDecimal().shortValue();
        return amount.setScale(scale, roundingMode);
    }

    public static BigDecimal roundPrice(BigDecimal price, Product product) throws ArithmeticException, IllegalArgumentException, Exception {
        int roundingMode = getProductRoundingMode(product.getPricingRounding());
        int scale = product.getPricingDecimal().shortValue();
        return price.setScale(scale, roundingMode);
    }

    public static BigDecimal roundUnit(BigDecimal unit, Product product) throws ArithmeticException, IllegalArgumentException, Exception {
        int roundingMode = getProductRoundingMode(product.getUnitRounding());
        int scale = product.getUnitDecimal().shortValue();
        return unit.setScale(scale, roundingMode);
    }

    /*
     * Amount = Unit * Price
     */
    public static BigDecimal calculateAmount(BigDecimal unit, BigDecimal price, Product product) throws IllegalArgumentException, Exception {
        int roundingMode = getProductRoundingMode(product.getAmountRounding());
        int scale = product.getAmountDecimal().shortValue();
        // The product is exact and is rounded only once, at the end. For example, unit 3.5 times
        // price 1.25 gives 4.375, which becomes 4.38 at amount scale 2 under half-up.
        return unit.multiply(price).setScale(scale, roundingMode);
    }

    /*
     * Pricing = Amount / Unit
     */
    public static BigDecimal calculatePrice(BigDecimal amount, BigDecimal unit, Product product) throws IllegalArgumentException, Exception {
        int roundingMode = getProductRoundingMode(product.getPricingRounding());
        int scale = product.getPricingDecimal().shortValue();
        // Passing the scale and mode to divide lets non-terminating quotients such as 10 / 3 round
        // instead of throwing ArithmeticException. A zero unit still throws.
        return amount.divide(unit, scale, roundingMode);
    }

    /*
     * Unit = Amount / Price
     */
    public static BigDecimal calculateUnit(BigDecimal amount, BigDecimal price, Product product) throws IllegalArgumentException, Exception {
        int roundingMode = getProductRoundingMode(product.getUnitRounding());
        int scale = product.getUnitDecimal().shortValue();
        // Unit uses the unit scale and mode, not the amount's, so 100 / 3 at unit scale 4
        // round-down gives 33.3333.
        return amount.divide(price, scale, roundingMode);
    }

    /**
     * Compares the code against each Rounding constant in turn. Any other code throws
     * IllegalArgumentException, and a null Short throws NullPointerException when it is unboxed.
     */
    private static int getProductRoundingMode(Short productRoundingMode) throws IllegalArgumentException, Exception {
        if (productRoundingMode.shortValue() == Rounding.ROUNDING_DOWN.getCode()) {
            return BigDecimal.ROUND_DOWN;
        } else if (productRoundingMode.shortValue() == Rounding.ROUNDING_HALF.getCode()) {
            // Ties round away from zero, so 2.5 becomes 3 and -2.5 becomes -3 at scale 0.
            return BigDecimal.ROUND_HALF_UP;
        } else if (productRoundingMode.shortValue() == Rounding.ROUNDING_UP.getCode()) {
            // Rounds away from zero whenever any digit is dropped, so 1.231 at scale 2 becomes
            // 1.24.
            return BigDecimal.ROUND_UP;
        } else {
            throw new IllegalArgumentException(
                    String.format("%d passed instead of available values: -1 (Round Down), 0 (Half Up), or 1 (Round Up).", productRoundingMode));
        }
    }
}
