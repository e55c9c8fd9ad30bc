/*
 * Names four day-count basis choices with short codes 0 to 3 and display labels; fromInt maps a
 * stored code back to its constant.
 */
package draritor.avantrade.fi.model.constant;

public enum BasisType {
    ACTUAL_ACTUAL ((short) 0, "Actual / Actual"),
    ACTUAL_365 ((short) 1, "Actual / 365"),
    THIRTY_365 ((short) 2, "30 / 365"),
    THIRTY_360 ((short) 3, "30 / 360");

    
    private short code;
    private String value;

    BasisType(short code, String value) {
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
     * Linear scan over values(); any code outside 0 to 3 returns null, so callers must check the
     * result.
     */
    public static BasisType fromInt(int code) {
        for (BasisType basisType: BasisType.values()) {
            if (basisType.code == code) return basisType;
        }
        return null;
    }

}
