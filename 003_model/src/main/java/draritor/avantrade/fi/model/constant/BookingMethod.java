/*
 * Maps the two booking methods to short codes 0 and -1; each value is a label key string, not
 * display text, and fromInt reverses the mapping.
 */
package draritor.avantrade.fi.model.constant;

public enum BookingMethod {
    INVENTORY ((short) 0, "lbl.fi.product.inventory.bookingmethod.inventory"),
    DEALERSHIP ((short) -1, "lbl.fi.product.inventory.bookingmethod.dealership");

    private short code;
    private String value;

    private BookingMethod(short code, String value) {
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
     * Returns null for any code other than 0 or -1.
     */
    public static BookingMethod fromInt(int code) {
        for (BookingMethod bookingMethod: BookingMethod.values()) {
            if (bookingMethod.code == code) {
                return bookingMethod;
            }
        }
        return null;   
    }
}
