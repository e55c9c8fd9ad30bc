/*
 * Gives the three settlement states the short codes 0, 1 and -1, read through getCode.
 */
package draritor.avantrade.ut.model.constant;

public enum PPNStatus {
    NOT_SETTLED((short) 0),
    PENDING_APPROVAL((short) 1),
    SETTLED_FOR_SCHEDULER((short) -1);

    private final short type;

    PPNStatus(short type) {
        this.type = type;
    }

    public short getCode() {
        return type;
    }
}
