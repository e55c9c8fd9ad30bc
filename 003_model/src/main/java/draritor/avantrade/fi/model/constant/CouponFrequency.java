/*
 * Maps coupon frequencies to short codes 12, 6, 3 and 1 with display values; fromInt turns a
 * stored code back into a constant.
 */
package draritor.avantrade.fi.model.constant;

public enum CouponFrequency {
    ANNUALY ((short) 12, "Annualy"),
    SEMI_ANNUALY ((short) 6, "Semi Annualy"),
    QUARTERLY ((short) 3, "Quarterly"),
    MONTHLY ((short) 1, "Monthly");

    private short code;
    private String value;

    private CouponFrequency(short code, String value) {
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
     * Codes are not ordinals, so fromInt(6) returns SEMI_ANNUALY and fromInt(2) returns null.
     */
    public static CouponFrequency fromInt(int code) {
        for (CouponFrequency couponFreq: CouponFrequency.values()) {
            if (couponFreq.code == code) {
                return couponFreq;
            }
        }
        return null;   
    }

}
