/*
 * Flag for whether a tax account must be validated, stored as the short code 0 or 1.
 */
package draritor.avantrade.foundation.model.constant;

public enum TaxAccountValidation {
    NOT_REQUIRED((short) 0, "Not Required"),
    REQUIRED((short) 1, "Required");

    private short code;
    private String value;


    TaxAccountValidation(short code, String value) {
        this.code = code;
        this.value = value;
    }

    public short getCode() {
        return code;
    }
    /**
     * Only code 1 gives REQUIRED; 0 and any other code, such as -1 or 2, fall back to
     * NOT_REQUIRED, so the result is never null.
     */
    public static TaxAccountValidation getValidation(short code) {
        if (TaxAccountValidation.REQUIRED.getCode() == code) {
            return TaxAccountValidation.REQUIRED;
        }else{
            return TaxAccountValidation.NOT_REQUIRED;
        }
    }
}
