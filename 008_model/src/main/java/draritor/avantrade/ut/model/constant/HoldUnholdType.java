/*
 * Numbers the plain and MF hold and unhold requests 0 to 3, with getCode returning the type field.
 */
package draritor.avantrade.ut.model.constant;

public enum HoldUnholdType {
    HOLD_REQUEST(0),
    UNHOLD_REQUEST(1),
    MF_HOLD_REQUEST(2),
    MF_UNHOLD_REQUEST(3);

    private final int type;

    HoldUnholdType(int type) {
        this.type = type;
    }

    public int getCode() {
        return type;
    }

}
