/*
 * Maps the hold and unhold flags to the one-letter codes H and U.
 */
package draritor.avantrade.ut.model.batch.ncbs.file;

public enum NcbsHoldUnholdFlag {
    HOLD("H"),
    UNHOLD("U");

    private final String value;

    NcbsHoldUnholdFlag(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getStringValue() { return getValue(); }

    /**
     * An instance method, so it needs an existing constant as receiver; any string other than "H"
     * or "U", including a lowercase "h", throws IllegalArgumentException.
     */
    public NcbsHoldUnholdFlag fromValue(String value) {
        for (NcbsHoldUnholdFlag type : NcbsHoldUnholdFlag.values()) {
            if (type.getValue().equals(value)) {
                return type;
            }
        }

        throw new IllegalArgumentException("Unexpected value: " + value);

    }
}
