/*
 * Maps the stored short codes 0 and -1 to accrued-calculation choices, each with a display value;
 * fromInt turns a stored code back into a constant.
 */
package draritor.avantrade.fi.model.constant;

public enum AccruedCalculationType {
    EXISTING((short) 0, "Existing"),
    BLOOMBERG((short) -1, "Bloomberg");

    private short code;
    private String value;

    AccruedCalculationType(short code, String value) {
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
     * The short code widens for the comparison, so fromInt(-1) gives BLOOMBERG and fromInt(5)
     * gives null.
     */
    public static AccruedCalculationType fromInt(int code) {
        for (AccruedCalculationType accruedCalculationType : values()) {
            if (accruedCalculationType.code == code) {
                return accruedCalculationType;
            }
        }
        return null;
    }
}
