/*
 * Maps five fee kinds to short codes -1 to 3 with display values; fromInt converts a stored code
 * back to its constant.
 */
package draritor.avantrade.fi.model.constant;

public enum FeeType {
    BUYING_FEE ((short) 0, "Buying Fee"),
    CUST_FEE ((short)-1, "Custodian Fee"),
    SELLING_FEE ((short) 1, "Selling Fee"),
    CAP_GAIN ((short) 2, "Capital Gain Fee"),
    COUPON_FEE ((short) 3, "Coupon Fee");


    private short code;
    private String value;

    FeeType(short code, String value) {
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
     * Takes a short rather than an int, so int codes need a cast; unmatched codes return null.
     */
    public static FeeType fromInt(short code) {
        for (FeeType feeType: FeeType.values()) {
            if (feeType.getCode() == code) {
                return feeType;
            }
        }
        return null;
    }

}
