/*
 * Holds shared BigDecimal constants for bond arithmetic so callers reuse the same instances
 * instead of building new ones.
 */
package draritor.avantrade.fi.model.constant;

import java.math.BigDecimal;

public class BondsConstant {

    public static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);
    public static final BigDecimal ZERO_POINT_FIVE = new BigDecimal(0.5);
    public static final BigDecimal TWO = new BigDecimal(2);
    public static final BigDecimal ONE = BigDecimal.ONE;
    public static final BigDecimal ZERO = BigDecimal.ZERO;

}
