/*
 * Maps each settlement behaviour to a fixed short code from 1 to 3, read back through getCode.
 */
package draritor.avantrade.ut.model.constant;

public enum SettlementBehaviour {
    ONLINE_BATCH((short) 1),
    ONLINE_REAL_TIME((short) 2),
    MANUAL((short) 3);

    private short code;

    private SettlementBehaviour(short code) {
        this.code = code;
    }

    public short getCode() {
        return code;
    }
}
