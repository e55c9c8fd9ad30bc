/*
 * Lists the approval-level states of a transaction, each with a three-letter code and a label.
 * This enum has no lookup from a code back to a constant, so callers compare getCode values.
 */
package draritor.avantrade.foundation.model.constant;

public enum TransactionStatus {
    SUBMITTED("SUB", "Submitted"),
    APPROVED("APP", "Approved"),
    ORDERED("ORD", "Ordered"),
    ALLOCATED("ALL", "Allocated"),
    REJECTED("REJ", "Rejected"),
    CANCELLED("CAN", "Cancelled"),
    ALLOTTED("ALT", "Allotted");

    private String code;
    private String value;

    TransactionStatus(String code, String value) {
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
