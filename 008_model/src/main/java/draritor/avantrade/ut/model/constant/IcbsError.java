/*
 * Maps two-character error codes to readable messages, with NA set aside for an unknown error.
 */
package draritor.avantrade.ut.model.constant;

public enum IcbsError {

    /**
     * No reverse lookup is defined, so a received code is matched by comparing it with getCode of
     * each constant; comparison is by text, so "1" does not match "01".
     */
    ACCOUNT_NOT_FOUND("01", "Account Not Found"),
    ACCOUNT_CLOSED("02", "Account Closed"),
    INSUFFICIENT_FUND("03", "Insufficient Fund"),
    DUPLICATE_PROOF_NUMBER("04", "Duplicate Proof Number"),
    EXCHANGE_RATE_UNAVAILABLE("05", "Today's Exchange Rate Unavailable"),
    CHEQUE_WRONG("06", "Cheque does not belong to customer"),
    CHEQUE_USED("07", "Cheque is already used"),
    CHEQUE_BLOCKED("08", "Cheque is blocked"),
    CHEQUE_UNKNOWN("09", "Cheque is unknown"),
    BPS_ERROR("10", "Wrong Local or Regional BPS code"),
    WRONG_BUSINESS_DATE("20", "Wrong business date"),
    NOT_AVAILABLE("NA", "Error is unknown"),
    ;


    private String code;
    private String value;

    IcbsError(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
