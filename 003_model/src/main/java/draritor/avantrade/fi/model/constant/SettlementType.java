/*
 * Lists four settlement kinds with short codes 0 to 3, exposed through getCode for storage.
 */
package draritor.avantrade.fi.model.constant;

public enum SettlementType {
    BUY ((short) 0),
    SELL ((short) 1 ),
    BLOCKING_AMOUNT ((short) 2),
    AUTOMATIC_BLOCKING ((short) 3);

    private short code;

    SettlementType(short code) {
        this.code = code;
    }

    public short getCode() {
        return code;
    }
    
    
}
