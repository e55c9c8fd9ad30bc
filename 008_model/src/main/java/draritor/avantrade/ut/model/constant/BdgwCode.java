/*
 * Gives each journal gateway code a text code and description; the first two use numeric codes
 * with a description, the rest use their own constant name as code and carry no description.
 */
package draritor.avantrade.ut.model.constant;

public enum BdgwCode {
    /**
     * Codes are compared as text, so a caller matching "1" will not find SD2MC, whose code is
     * "01".
     */
    SD2MC("01", "Single Debit and Multiple Credit"),
    SC2MD("02", "Multiple Credit and Single Debit"),
    GL_BRANCH("GL_BRANCH", ""),
    GL_ESCROW("GL_ESCROW", ""),
    GL_FEE("GL_FEE", ""),
    GL_TRX("GL_TRX", ""),
    GL_TAX_FEE("GL_TAX_FEE", ""),
    CC_ESCROW("CC_ESCROW", ""),
    CC_FEE("CC_FEE", ""),
    CC_TRX("CC_TRX", ""),
    GL_STAMP_DUTY_FEE("GL_STAMP_DUTY_FEE", ""),
    CC_STAMP_DUTY_FEE("CC_STAMP_DUTY_FEE", ""),
    ;

    private String code;
    private String value;

    BdgwCode(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
