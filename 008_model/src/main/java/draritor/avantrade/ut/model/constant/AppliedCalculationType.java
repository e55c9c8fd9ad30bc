/*
 * Lists net and gross calculation, each with a short code and a display text, and maps stored
 * codes back to constants.
 */
package draritor.avantrade.ut.model.constant;

public enum AppliedCalculationType {
    NET((short)0, "Nett"),
    GROSS((short)-1, "Gross");

    private short code;
    private String value;

    AppliedCalculationType(short code, String value){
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
     * A linear scan over values: fromShort((short) -1) gives GROSS, while a code with no constant,
     * such as 1, gives null.
     */
    public static AppliedCalculationType fromShort(short type)
    {
        for (AppliedCalculationType calculationType : AppliedCalculationType.values())
        {
            if (calculationType.code == type)
            {
                return calculationType;
            }
        }
        return null;
    }
}
