/*
 * Names the map keys for subscription record lines, each constant's string being its own name. A
 * blank line splits the constants into two groups. The second group holds the profile, business
 * date, interface type, GL number and source account keys.
 */
package draritor.avantrade.ut.model.batch.ncbs.file;

public enum NcbsSubscriptionFields {
    RECORD_TYPE("RECORD_TYPE"),
    TRANSACTION_CODE("TRANSACTION_CODE"),
    APPLICATION_CODE("APPLICATION_CODE"),
    ACCOUNT("ACCOUNT"),
    TRANSACTION_AMOUNT("TRANSACTION_AMOUNT"),
    CURRENCY("CURRENCY"),
    /**
     * Spelled with underscores between the letters, unlike LCE_OF_TRANSACTION in the redemption
     * keys, so the two enums' key strings cannot be used in place of each other.
     */
    L_C_E_OF_TRANSACTION("L_C_E_OF_TRANSACTION"),
    FOREIGNEXCHGRAT("FOREIGNEXCHGRAT"),
    COST_CENTER("COST_CENTER"),
    REFERENCE("REFERENCE"),
    DESCRIPTION_1("DESCRIPTION_1"),
    DESCRIPTION_2("DESCRIPTION_2"),
    AMOUNT_FEE("AMOUNT_FEE"),
    STATUS("STATUS"),
    REJECT_CODE("REJECT_CODE"),
    SPACES("SPACES"),
    TOTAL_RECORD("TOTAL_RECORD"),

    PROFILE_NAME("PROFILE_NAME"),
    BUSINESS_DATE("BUSINESS_DATE"),
    INTERFACE_TYPE("INTERFACE_TYPE"),
    GL_NUMBER("GL_NUMBER"),
    FROM_ACCOUNT_NUMBER("FROM_ACCOUNT_NUMBER"),
    FROM_ACCOUNT_CURRENCY("FROM_ACCOUNT_CURRENCY");

    private final String value;

    NcbsSubscriptionFields(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getStringValue() { return getValue(); }

    /**
     * An instance method, so a constant is needed as receiver. Matching is exact and
     * case-sensitive: "REFERENCE" returns REFERENCE, while "reference" throws
     * IllegalArgumentException.
     */
    public NcbsSubscriptionFields fromValue(String value) {
        for (NcbsSubscriptionFields type : NcbsSubscriptionFields.values()) {
            if (type.getValue().equals(value)) {
                return type;
            }
        }

        throw new IllegalArgumentException("Unexpected value: " + value);

    }
}
