/*
 * Maps short codes (-1, 0 and 9) to one-letter account status strings, and fromInt turns a stored
 * int code back into its constant.
 */
package draritor.avantrade.foundation.model.constant;

public enum NCBSAccountStatus {

    Y((short) -1, "Y"),
    N((short) 0, "N"),
    D((short) 9, "D");

    private short code;
    private String value;

    NCBSAccountStatus(short code, String value) {
        this.code = code;
        this.value = value;
    }

    public short getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    /**
     * Compares each constant's short code, widened to int, in declaration order; any code other
     * than -1, 0 or 9 returns null, so callers must handle a missing match.
     */
    public static NCBSAccountStatus fromInt(int code) {
        for (NCBSAccountStatus status : NCBSAccountStatus.values()) {
            if (status.getCode() == code) {
                return status;
            }
        }
        return null;
    }
}
