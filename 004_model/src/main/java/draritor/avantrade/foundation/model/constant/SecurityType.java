/*
 * Lists product security types, each with an int code from 0 to 3 and a label, with fromInt as the
 * reverse lookup.
 */
package draritor.avantrade.foundation.model.constant;

public enum SecurityType {
    UNIT_TRUST(0, "Unit Trust"),
    FIXED_INCOME(1, "Fixed Income"),
    INSSURANCE(2, "Inssurance"),
    DEPOSIT(3, "Deposit");

    private int code;
    private String value;

    SecurityType(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public int getCode() {
        return code;
    }

    /**
     * Makes one linear pass over the constants; any code outside 0 to 3 returns null rather than
     * throwing.
     */
    public static SecurityType fromInt(int code) {
        for (SecurityType sc : SecurityType.values()) {
            if (sc.code == code) {
                return sc;
            }
        }
        return null;
    }
}
