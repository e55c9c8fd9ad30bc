/*
 * Maps the two booking-list statuses to short codes -1 and 0 with display values, and fromInt
 * converts a stored code back to a constant.
 */
package draritor.avantrade.fi.model.constant;

public enum BookingListStatus {
    APPROVED (((short) -1), "Approved"),
    /**
     * This REJECT is code 0, unlike BookingListAction.REJECT, which is code -1.
     */
    REJECT ((short)0, "Reject");

    private short code;
    private String value;

    private BookingListStatus(short code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public short getCode() {
        return this.code;
    }

    public static BookingListStatus fromInt(int code) {
        for (BookingListStatus status : BookingListStatus.values()) {
            if (status.code == code) {
                return status;
            }
        }
        return null;
    }
}
