/*
 * Maps coupon and zero-coupon instruments to short codes -1 and 0 with display values;
 * getInstrumentType turns a stored code back into a constant.
 */
package draritor.avantrade.fi.model.constant;

public enum InstrumentType {
    COUPON ((short) -1, "Coupon"),
    ZERO_COUPON ((short) 0, "Zero Coupon");

    private short code;
    private String value;
    
    InstrumentType(short code, String value) {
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
     * Takes a short; any code other than -1 or 0 yields null.
     */
    public static InstrumentType getInstrumentType(short code) {
        for (InstrumentType instrumentType: InstrumentType.values()) {
            if (instrumentType.getCode() == code) {
                return instrumentType;
            }
        }
        return null;
    }

}
