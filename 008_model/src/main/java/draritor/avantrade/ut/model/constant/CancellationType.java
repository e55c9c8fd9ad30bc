/*
 * Numbers the kinds of cancellation with consecutive short codes 0 to 7, read through getCode;
 * mapping a stored code back to a constant needs a scan of values.
 */
package draritor.avantrade.ut.model.constant;

public enum CancellationType {
    REJECTED_TRANSACTION((short) 0),
    BOOKING_CANCELLATION((short) 1),
    SETTLEMENT_CANCELLATION((short) 2),
    BATCH_ORDER_CANCELLATION((short) 3),
    UNCLEAR_BOOKING((short) 4),
    UNCLEAR_SETTLEMENT((short) 5),
    UNCLEAR_BATCH_ORDER((short) 6),
    TRANSACTION_CANCELLATION((short) 7);

    private short code;

    CancellationType(short code) {
        this.code = code;
    }

    public short getCode() {
        return code;
    }
}
