/*
 * Lists the outcomes of comparing balances between the two sides named in the constants, each with
 * a short code and a message-key label; getType maps a stored code back.
 */
package draritor.avantrade.ut.model.constant;

public enum ReconciliationResult {

    MATCH((short)0, "lbl.ut.balancereconciliation.result.match"),
    NOT_FOUND_IN_SINVEST((short)1, "lbl.ut.balancereconciliation.result.notfound.in.sinvest"),
    NOT_FOUND_IN_AVANTRADE((short)2, "lbl.ut.balancereconciliation.result.notfound.in.avantrade"),
    SINVEST_LOWER_THEN_AVANTRADE((short)3, "lbl.ut.balancereconciliation.result.sinvest.lowerthan.avantrade"),
    SINVEST_GREATER_THEN_AVANTRADE((short)4, "lbl.ut.balancereconciliation.result.sinvest.graterthan.avantrade");

    private short code;
    private String label;

    ReconciliationResult(short code, String label){
        this.code = code;
        this.label = label;
    }

    public short getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Tests codes 0 to 3 in turn; 4 and any unexpected code, such as -1 or 9, fall through to
     * SINVEST_GREATER_THEN_AVANTRADE instead of null.
     */
    public static ReconciliationResult getType(short code) {
        if (MATCH.getCode() == code) {
            return MATCH;
        } else if ( NOT_FOUND_IN_SINVEST.getCode() == code) {
            return NOT_FOUND_IN_SINVEST;
        } else if ( NOT_FOUND_IN_AVANTRADE.getCode() == code) {
            return NOT_FOUND_IN_AVANTRADE;
        } else if (SINVEST_LOWER_THEN_AVANTRADE.getCode() == code) {
            return SINVEST_LOWER_THEN_AVANTRADE;
        } else {
            return SINVEST_GREATER_THEN_AVANTRADE;
        }
    }

}
