/*
 * Maps integer rounding codes to java.math.RoundingMode values with display labels.
 */
package draritor.avantrade.foundation.model.constant;

import java.math.RoundingMode;

public enum Rounding {
    /**
     * UP rounds away from zero; for example, 2.51 rounded to one decimal becomes 2.6.
     */
    ROUNDING_UP(1,"Rounding Up",RoundingMode.UP),
    /**
     * DOWN truncates toward zero; for example, 2.57 becomes 2.5 and -2.57 becomes -2.5 at one
     * decimal.
     */
    ROUNDING_DOWN(-1, "Rounding Down (Truncate)",RoundingMode.DOWN),
    ROUNDING_HALF(0,"Rounding Normal (Half Up)", RoundingMode.HALF_UP);

    private int code;
    private String value;
    private RoundingMode roundingMode;

    Rounding(int code, String value, RoundingMode roundingMode) {
        this.code = code;
        this.value = value;
        this.roundingMode = roundingMode;
    }

    public String getValue() {
        return value;
    }

    public int getCode() {
        return code;
    }

    public RoundingMode getRoundingMode() {
        return roundingMode;
    }
    /**
     * Codes 1, -1 and 0 give UP, DOWN and HALF. Any other code, such as 7, also gives
     * ROUNDING_HALF, so this never returns null.
     */
    public static Rounding roundingFrom(int code){
        if (code == ROUNDING_UP.getCode()) {
            return ROUNDING_UP;
        } else if (code == ROUNDING_DOWN.getCode()) {
            return ROUNDING_DOWN;
        } else if (code == ROUNDING_HALF.getCode()) {
            return ROUNDING_HALF;
        }else {
            return ROUNDING_HALF;
        }
    }
}
