/*
 * Lists four batch kinds, each carrying a short code from 0 to 3 that getCode returns for storage.
 */
package draritor.avantrade.fi.model.constant;

public enum BatchType {
    ORDER_MANAGEMENT_CANCELLATION ((short) 0),
    SETTLEMENT ((short) 1),
    SETTLEMENT_BATCH ((short) 2),
    BOOKING_LIST ((short) 3);

    private short code;

    private BatchType(short code) {
        this.code = code;
    }

    public short getCode() {
        return this.code;
    }

}
