package draritor.avantrade.fi.model.constant;

// The enum name refers to the translation
// but for cancellation the name for price type is being used
// don't forget to update the translation too
public enum PriceType {
    /**
     * Override is -1 and default is 0, and no lookup from a code exists.
     */
    OVERRIDE ((short)-1),
    DEFAULT ((short) 0);

    private short code;

    private PriceType(short code) {
        this.code = code;
    }
    
    private PriceType(short code, String desc) {
        this.code = code;
    }

    public short getCode() {
        return code;
    }
    
}
