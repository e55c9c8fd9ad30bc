/*
 * Maps fee-inclusive and fee-exclusive pricing to short codes 1 and 2; fromInt converts a stored
 * code back.
 */
package draritor.avantrade.fi.model.constant;

public enum PriceMethod {
    INCLUDE_FEE ((short) 1),
    EXCLUDE_FEE ((short) 2);

    private short code;

    private PriceMethod(short code) {
        this.code = code;
    }

    public short getCode() {
        return this.code;
    }

    /**
     * Code 0, or any other unmatched value, returns null.
     */
    public static PriceMethod fromInt(int code) {
        for (PriceMethod priceMethod: PriceMethod.values()) {
            if (priceMethod.code == code) {
                return priceMethod;
            }
        }
        return null;
    }
    
}
