/*
 * Names the map keys for redemption record lines; each constant's string matches its name exactly.
 * Unlike the hold/unhold and subscription field enums, it has no fromValue or getStringValue.
 */
package draritor.avantrade.ut.model.batch.ncbs.file;

public enum NcbsRedemptionFields {
    RECORD_TYPE("RECORD_TYPE"),
    PROFILE_NAME("PROFILE_NAME"),
    BUSINESS_DATE("BUSINESS_DATE"),
    INTERFACE_TYPE("INTERFACE_TYPE"),
    GL_NUMBER("GL_NUMBER"),
    COST_CENTER("COST_CENTER"),
    APPLICATION_CODE("APPLICATION_CODE"),
    FROM_ACCOUNT_NUMBER("FROM_ACCOUNT_NUMBER"),
    FROM_ACCOUNT_CURRENCY("FROM_ACCOUNT_CURRENCY"),
    TRANSACTION_AMOUNT("TRANSACTION_AMOUNT"),
    LCE_OF_TRANSACTION("LCE_OF_TRANSACTION"),
    AMOUNT_FEE("AMOUNT_FEE"),
    DESCRIPTION_1("DESCRIPTION_1"),
    DESCRIPTION_2("DESCRIPTION_2"),
    REMARKS_BATCH_ORDER("REMARKS_BATCH_ORDER"),
    STATUS("STATUS"),
    REJECT_CODE("REJECT_CODE"),
    TRANSACTION_CODE("TRANSACTION_CODE"),
    ACCOUNT("ACCOUNT"),
    CURRENCY("CURRENCY"),
    FOREIGNEXCHGRAT("FOREIGNEXCHGRAT"),
    REFERENCE("REFERENCE"),
    SPACES("SPACES"),
    TOTAL_RECORD("TOTAL_RECORD");

    private final String value;

    NcbsRedemptionFields(String value) {
        this.value = value;
    }

    /**
     * Returns the key string used in record maps, identical to the constant's name.
     */
    public String getValue() {
        return value;
    }

}
