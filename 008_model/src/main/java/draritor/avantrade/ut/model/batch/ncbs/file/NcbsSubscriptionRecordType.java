/*
 * Gives subscription record types as two-character strings: 00 header, 01 detail and 99 footer.
 */
package draritor.avantrade.ut.model.batch.ncbs.file;

public enum NcbsSubscriptionRecordType {
    HEADER("00"),
    DETAIL("01"),
    FOOTER("99");

    private final String value;

    NcbsSubscriptionRecordType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getStringValue() { return getValue(); }

    /**
     * Matching is exact on the string, so "0" or "1" throws, unlike the numeric hold and unhold
     * record types.
     */
    public NcbsSubscriptionRecordType fromValue(String value) {
        for (NcbsSubscriptionRecordType type : NcbsSubscriptionRecordType.values()) {
            if (type.getValue().equals(value)) {
                return type;
            }
        }

        throw new IllegalArgumentException("Unexpected value: " + value);

    }
}
