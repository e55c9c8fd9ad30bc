/*
 * Lists fee and trade transaction kinds with a short code and description, mapping codes back and
 * trade kinds onward to TrxType.
 */
package draritor.avantrade.ut.model.constant;

public enum PPNTrxType {

    MANAGEMENT_FEE((short) 1, "Management Fee"),
    SWITCHING_FEE((short) 2, "Switching Fee"),
    UPFRONT_FEE((short) 3, "Upfront Fee"),
    SUBSCRIPTION((short)10, "Subscription"),
    RSP((short)11, "DRIP"),
    REDEMPTION((short)20, "Redemption"),
    SWITCHING_IN((short)31, "Switching")
    ;

    private short code;
    private String description;

    PPNTrxType(short code, String description) {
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
     * fromInt(20) gives REDEMPTION; codes not listed, such as 30, give null.
     */
    public static PPNTrxType fromInt(int type) {
        for (PPNTrxType ppnTrxType : PPNTrxType.values()) {
            if (ppnTrxType.code == type) {
                return ppnTrxType;
            }
        }
        return null;
    }

    /**
     * Only the four trade kinds have a TrxType counterpart of the same name; the three fee types
     * give null, and so does a null argument, since equals(null) is false.
     */
    public static TrxType toTrxType(PPNTrxType ppnTrxType) {
        if (SUBSCRIPTION.equals(ppnTrxType)) {
            return TrxType.SUBSCRIPTION;
        }

        if (RSP.equals(ppnTrxType)) {
            return TrxType.RSP;
        }

        if (REDEMPTION.equals(ppnTrxType)) {
            return TrxType.REDEMPTION;
        }

        if (SWITCHING_IN.equals(ppnTrxType)) {
            return TrxType.SWITCHING_IN;
        }

        return null;

    }

}
