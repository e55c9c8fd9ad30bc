/*
 * Lists three cancellation kinds with short codes 0 to 2, read through getCode; declaration order
 * matches code order.
 */
package draritor.avantrade.fi.model.constant;

public enum CancellationType {
    REJECTED_TRANSACTION (((short) 0)),
    BOOKING_CANCELLATION ((short)1),
    SETTLEMENT_CANCELLATION((short) 2);

    private short code;

    private CancellationType(short code) {
        this.code = code;
    }

    public short getCode() {
        return code;
    }
    
}
