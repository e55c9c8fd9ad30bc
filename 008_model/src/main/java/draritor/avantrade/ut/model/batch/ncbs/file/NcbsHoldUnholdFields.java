/*
 * Names the map keys used in hold and unhold record lines; each constant's string equals its own
 * name. Blank lines split the constants into three groups.
 */
package draritor.avantrade.ut.model.batch.ncbs.file;

public enum NcbsHoldUnholdFields {
    RECORD_TYPE("RECORD_TYPE"),
    FILE_DATE("FILE_DATE"),
    FLAG("FLAG"),

    TRANSACTION_DATE("TRANSACTION_DATE"),
    CASA_ACCOUNT_NUMBER("CASA_ACCOUNT_NUMBER"),
    BRANCH_CODE("BRANCH_CODE"),
    HOLD_NUMBER("HOLD_NUMBER"),
    HOLD_AMOUNT("HOLD_AMOUNT"),
    HOLD_DESCRIPTION("HOLD_DESCRIPTION"),
    EARMARK_TYPE("EARMARK_TYPE"),
    REASON_FOR_EARMARK("REASON_FOR_EARMARK"),
    EXPIRY_DATE("EXPIRY_DATE"),
    HOLD_REFERENCE("HOLD_REFERENCE"),
    ERROR_CODE("ERROR_CODE"),
    ERROR_REASON("ERROR_REASON"),

    NUMBER_OF_SUCCESS_RECORDS("NUMBER_OF_SUCCESS_RECORDS"),
    NUMBER_OF_FAILED_RECORDS("NUMBER_OF_FAILED_RECORDS"),
    NUMBER_OF_RECORDS("NUMBER_OF_RECORDS");

    private final String value;

    NcbsHoldUnholdFields(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Alias of getValue.
     */
    public String getStringValue() { return getValue(); }

    /**
     * This is an instance method, so a constant is needed to call it. It returns the constant
     * whose string equals value exactly, for example "FLAG" gives FLAG, and throws
     * IllegalArgumentException for anything else, including null.
     */
    public NcbsHoldUnholdFields fromValue(String value) {
        for (NcbsHoldUnholdFields type : NcbsHoldUnholdFields.values()) {
            if (type.getValue().equals(value)) {
                return type;
            }
        }

        throw new IllegalArgumentException("Unexpected value: " + value);

    }
}
