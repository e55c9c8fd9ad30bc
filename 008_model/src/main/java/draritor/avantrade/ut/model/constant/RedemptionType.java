/*
 * Lists redemption kinds, all or partial by amount or unit, each with a short code and a
 * message-key description.
 */
package draritor.avantrade.ut.model.constant;

public enum RedemptionType {

    Redemption_All((short)0, "lbl.ut.transaction.redemptiontype.all"),
    Partial_By_Amount((short)-1, "lbl.ut.transaction.redemptiontype.partialamount"),
    Partial_By_Unit((short)1, "lbl.ut.transaction.redemptiontype.partialunit");

    private short code;
    private String description;

    RedemptionType(short code, String description){
        this.code = code;
        this.description = description;
    }

    public short getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A scan of values: fromShort((short) 1) gives Partial_By_Unit, and a code not listed, such as
     * 2, gives null, so callers must check.
     */
    public static RedemptionType fromShort(short type)
    {
        for (RedemptionType redemptionType: RedemptionType.values())
        {
            if (redemptionType.code == type)
            {
                return redemptionType;
            }
        }
        return null;
    }
}
