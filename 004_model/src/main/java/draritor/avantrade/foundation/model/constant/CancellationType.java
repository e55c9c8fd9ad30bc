/*
 * Numbers seven cancellation and unclear-state kinds with short codes 0 to 6, in declaration
 * order.
 */
package draritor.avantrade.foundation.model.constant;

public enum CancellationType {
	REJECTED_TRANSACTION((short) 0),
	BOOKING_CANCELLATION((short) 1),
	SETTLEMENT_CANCELLATION((short) 2),
	BATCH_ORDER_CANCELLATION((short) 3),
	UNCLEAR_BOOKING((short) 4),
	UNCLEAR_SETTLEMENT((short) 5),
	UNCLEAR_BATCH_ORDER((short) 6);
	
    private short code;

    private CancellationType(short code) {
        this.code = code;
    }

    public short getCode() {
        return code;
    }
}
