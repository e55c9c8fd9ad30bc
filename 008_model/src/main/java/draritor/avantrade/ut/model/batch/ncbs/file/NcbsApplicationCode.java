/*
 * Holds two-character codes for account applications and resolves a code string back to its
 * constant.
 */
package draritor.avantrade.ut.model.batch.ncbs.file;

public enum NcbsApplicationCode {
    CURRENT("20"),
    SAVING("26"),
    CASA("00"),
    GL("40");

    private final String value;

    NcbsApplicationCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Scans the constants in declaration order for an exact string match; null or any unlisted
     * code such as "30" throws IllegalArgumentException rather than returning null.
     */
    public static NcbsApplicationCode fromValue(String value) {
        for (NcbsApplicationCode enumValue : values()) {
            if (enumValue.getValue().equals(value)) {
                return enumValue;
            }
        }

        throw new IllegalArgumentException("Unexpected value: " + value);

    }
}
