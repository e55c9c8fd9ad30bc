/*
 * Maps booking-list actions to short codes 1, -1 and 2 with display values; fromInt converts a
 * stored code back, giving null when nothing matches.
 */
package draritor.avantrade.fi.model.constant;

public enum BookingListAction {
    CONTRACT ((short)1, "Contract"),
    REJECT (((short) -1), "Reject"),
    MOVE ((short) 2, "Move");

    private short code;
    private String value;

    private BookingListAction(short code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public short getCode() {
        return code;
    }

    /**
     * Codes are not ordinals: fromInt(-1) returns REJECT, while fromInt(0) returns null.
     */
    public static BookingListAction fromInt(int code) {
        for (BookingListAction action : BookingListAction.values()) {
            if (action.code == code) {
                return action;
            }
        }
        return null;
    }
    
}
