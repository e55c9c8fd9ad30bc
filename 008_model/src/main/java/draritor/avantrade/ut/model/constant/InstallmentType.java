/*
 * Lists installment periods, each with a short code and display text, and maps codes back to
 * constants.
 */
package draritor.avantrade.ut.model.constant;

public enum InstallmentType {

    ANNUALY((short)12, "Annualy"),
    SEMI_ANNUALY((short)6, "Semi Annualy"),
    QUARTERLY((short)3, "Quarterly"),
    MONTHLY((short)1, "Monthly");

    private short code;
    private String value;

    InstallmentType(short code, String value){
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
     * Compares the int with each short code in declaration order: fromInt(3) gives QUARTERLY, and
     * a code not listed, such as 2, gives null.
     */
    public static InstallmentType fromInt(int type)
    {
        for (InstallmentType installmentType: InstallmentType.values())
        {
            if (installmentType.code == type)
            {
                return installmentType;
            }
        }
        return null;
    }
}
