/*
 * Records the outcome a transaction flow has reached, as a three-letter code with a past-tense
 * label. These codes match the stage tag in ProcessStatus codes; for example, SUB matches PRE_SUB
 * and PND_SUB.
 */
package draritor.avantrade.foundation.model.constant;

public enum TransactionFlowStatus {

    SUBSCRIBED("SUB", "Subscribed"),
    REDEEMED("RED", "Redeemed"),
    SWITCHED("SWI", "Switched"),
    ENTITLED("ENT", "Entitled"),
    ORDERED("ORD", "Ordered"),
    BUY("BUY", "Bought"),
    SELL("SEL", "Sold"),
    BOOKED("BKG", "Booked"),
    /**
     * PND is the one code here that names a waiting state rather than a finished outcome.
     */
    PENDING("PND", "Pending"),
    SETTLED("STL", "Settled"),
    ALLOCATED("ALL", "Allocated"),
    CANCELLED("CAN", "Cancelled"),
    GENERATED("GEN", "Generated"),
    POSTED("POS", "Posted"),
    UPDATED("UPD", "Updated");
    private String code;

    private String value;

    TransactionFlowStatus(String code, String value) {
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
