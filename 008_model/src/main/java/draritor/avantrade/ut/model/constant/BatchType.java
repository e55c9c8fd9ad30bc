/*
 * Numbers the kinds of batch run with consecutive short codes 0 to 6, exposed through getCode; no
 * reverse lookup is defined here.
 */
package draritor.avantrade.ut.model.constant;

public enum BatchType {
    ORDER_MANAGEMENT((short) 0),
    ORDER_MANAGEMENT_CANCELLATION((short) 1),
    SETTLEMENT((short) 2),
    BATCH_ORDER((short) 3),
    BATCH_ORDER_CANCELLATION((short) 4),
    SETTLEMENT_BATCH((short) 5),
    TRANSACTION_CANCELLATION((short) 6);

    private short code;

    BatchType(short code) {
        this.code = code;
    }

    public short getCode() {
        return code;
    }
}
