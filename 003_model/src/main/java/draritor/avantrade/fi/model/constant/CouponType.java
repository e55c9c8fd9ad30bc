/*
 * Maps fixed and floating coupons to short codes 0 and -1 with display values; fromInt reverses
 * the mapping and returns null for any other code.
 */
package draritor.avantrade.fi.model.constant;

public enum CouponType {
    FIXED ((short) 0, "Fixed"),
    FLOATING ((short)-1, "Floating");

    private short code;
    private String value;

    CouponType(short code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public short getCode() {
        return code;
    }

    /**
     * The short code widens for the comparison, so fromInt(-1) finds FLOATING.
     */
    public static CouponType fromInt(int code) {
        for (CouponType couponType: CouponType.values()) {
            if (couponType.code == code) {
                return couponType;
            }
        }
        return null;
    }

}
