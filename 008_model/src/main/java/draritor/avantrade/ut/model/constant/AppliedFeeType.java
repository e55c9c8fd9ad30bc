/*
 * Lists how a fee is applied, each with a short code and display text, and maps codes back to
 * constants.
 */
package draritor.avantrade.ut.model.constant;

public enum  AppliedFeeType {
    FEE_SETUP((short) 0, "Fee Tier"),
    /**
     * PERCENTAGE and AMOUNT share one display text, so only the code tells them apart; fromShort
     * gives null for codes other than 0, -1 and 1.
     */
    PERCENTAGE((short) -1, "Special Fee"),
    AMOUNT((short) 1, "Special Fee");

    private short code;
    private String value;

    AppliedFeeType(short code, String value){
        this.code = code;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public short getCode() {
        return code;
    }

    public static AppliedFeeType fromShort(short type){
        for (AppliedFeeType feeType: AppliedFeeType.values())
        {
            if (feeType.code == type)
            {
                return feeType;
            }
        }
        return null;
    }
}
