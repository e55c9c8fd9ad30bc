/*
 * Lists task kinds, each with a short code and description, and maps codes back to constants.
 */
package draritor.avantrade.ut.model.constant;

public enum NcbsTaskType {

    PPN((short) 1, "PPN"),
    MANAGEMENT_FEE((short) 2, "Management Fee"),
    CASA_GL((short) 3, "CASA_GL");

    private short code;
    private String description;

    NcbsTaskType(short code, String description) {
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
     * A scan of values: fromInt(2) gives MANAGEMENT_FEE, and any code other than 1 to 3 gives
     * null.
     */
    public static NcbsTaskType fromInt(int type) {
        for (NcbsTaskType ppnTrxType : NcbsTaskType.values()) {
            if (ppnTrxType.code == type) {
                return ppnTrxType;
            }
        }
        return null;
    }
}
