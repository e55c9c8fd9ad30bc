/*
 * Defines the workflow steps a transaction moves through, each with a seven-character code and a
 * readable label. Most stages come as a pair, a Ready state and a Pending state for the same
 * stage. The three-letter stage tags line up with many TransactionFlowStatus codes, such as SUB,
 * STL and GEN. No lookup from a code back to a constant exists here, so callers compare getCode
 * values themselves.
 */
package draritor.avantrade.foundation.model.constant;

public enum
ProcessStatus {

    /**
     * Codes follow a PRE_ or PND_ prefix plus a three-letter stage tag; for example, PRE_SUB is
     * the Ready state and PND_SUB the Pending state of subscription.
     */
    PRE_SUBSCRIPTION("PRE_SUB", "Ready for Subscription"),
    PENDING_SUBSCRIPTION("PND_SUB", "Pending for Subscription"),
    PRE_REDEMPTION("PRE_RED", "Ready for Redemption"),
    PENDING_REDEMPTION("PND_RED", "Pending for Redemption"),
    PRE_SWITCHING("PRE_SWI", "Ready for Switching"),
    PENDING_SWITCHING("PND_SWI", "Pending for Switching"),
    PRE_ORDER_MANAGEMENT("PRE_ENT", "Ready for Order Management"),
    PENDING_ORDER_MANAGEMENT("PND_ENT", "Pending for Order Management"),
    PRE_SETTLEMENT("PRE_STL", "Ready for Settlement"),
    PENDING_SETTLEMENT("PND_STL", "Pending for Settlement"),

    PRE_BATCH_ORDER("PRE_ORD", "Ready for Batch Order"),
    PENDING_BATCH_ORDER("PND_ORD", "Pending for Batch Order"),

    PRE_ALLOCATION("PRE_ALL", "Ready for Allocation"),
    PENDING_ALLOCATION("PND_ALL", "Pending for Allocation"),
    PRE_BUY("PRE_BUY", "Ready for Buy"),
    PENDING_BUY("PND_BUY", "Pending for Buy"),
    PRE_SELL("PRE_SEL", "Ready for Sell"),
    PENDING_SELL("PND_SEL", "Pending for Sell"),
    PRE_ALLOTMENT("PRE_ALT", "Ready for Allotment"),
    PENDING_ALLOTMENT("PND_ALT", "Pending for Allotment"),
    PRE_BOOKING("PRE_BKG", "Ready for Booking"),
    PENDING_BOOKING("PND_BKG", "Pending for Booking"),

    /**
     * Cancellation has only a Pending state. PNDBACK and ENDFLOW drop the underscore but still
     * have seven characters.
     */
    PENDING_CANCELLATION("PND_CAN", "Pending for Cancellation"),
    PENDING_BACK("PNDBACK", "Pending for Back Status"),
    END_FLOW("ENDFLOW", "End of Flow"),

    PRE_FILE_GENERATION("PRE_GEN", "Ready for File Generation"),
    PENDING_FILE_GENERATION("PND_GEN", "Pending for File Generation"),
    PRE_FILE_POSTING("PRE_POS", "Ready for File Posting"),
    PENDING_FILE_POSTING("PND_POS", "Pending for File Posting"),
    PRE_UPDATE_STATUS("PRE_UPD", "Ready for Update Status"),
    PENDING_UPDATE_STATUS("PND_UPD", "Pending for Update Status"),

    /**
     * Blocking-amount stages use BLK and PBK in place of PRE and PND, with the stage tag after the
     * underscore, for example BLK_GEN and PBK_GEN.
     */
    PRE_BLOCKING_GENERATION("BLK_GEN", "Ready for Blocking Amount generation"),
    PENDING_BLOCKING_GENERATION("PBK_GEN", "Pending for Blocking Amount Generation"),
    PRE_BLOCKING_POSTING("BLK_POS", "Ready for blocking amount posting"),
    PENDING_BLOCKING_POSTING("PBK_POS", "Pending for blocking amount posting"),
    PRE_UPDATE_BLOCKING("BLK_UPD", "Ready for update blocking amount"),
    PENDING_UPDATE_BLOCKING("PBK_UPD", "Pending for update blocking amount"),

    /**
     * Automatic blocking uses the prefixes ATO and PAT in the same way.
     */
    PRE_AUTOMATIC_GENERATION("ATO_GEN", "Ready for Automatic Blocking generation"),
    PENDING_AUTOMATIC_GENERATION("PAT_GEN", "Pending for Automatic Blocking Generation"),
    PRE_AUTOMATIC_UPDATE("ATO_UPD", "Ready for Automatic Blocking update"),
    PENDING_AUTOMATIC_UPDATE("PAT_UPD", "Pending for Automatic Blocking update"),
    /**
     * Asset transfer and adjustment have only a Pending state, with no Ready partner.
     */
    PENDING_ASSET_TRANSFER("PND_AST", "Pending for Asset Transfer"),
    PENDING_ADJUSTMENT("PND_ADJ", "Pending for Adjustment");

    private String code;
    private String value;


    ProcessStatus(String code, String value) {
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
