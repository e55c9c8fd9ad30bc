/*
 * Lists three settlement behaviours with short codes 1 to 3, exposed only through getCode for
 * storage.
 */
package draritor.avantrade.fi.model.constant;

public enum SettlementBehaviour {
	ONLINE_BATCH ((short) 1),
    ONLINE_REAL_TIME ((short) 2),
    MANUAL ((short) 3);
    
    private short code;

    private SettlementBehaviour(short code) {
        this.code = code;
    }
    
    public short getCode() {
        return this.code;
    }
    
}
