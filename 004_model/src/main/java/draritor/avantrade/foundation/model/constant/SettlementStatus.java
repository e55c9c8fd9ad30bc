/*
 * Tracks the lifecycle states of a settlement, each with a short code and an STL_-prefixed label.
 * Stored codes are turned back into constants through fromShort.
 */
package draritor.avantrade.foundation.model.constant;

public enum SettlementStatus {
    Submitted((short) 0, "STL_Submitted"), // 'Submitted'
    /**
     * Settled uses -1, not the next number in the sequence, so the codes do not follow declaration
     * order.
     */
    Settled((short) -1, "STL_Settled"), // 'Settled'
    HoldAmount((short) 1, "STL_HoldAmount"), //'HoldAmount',
    Cancelled((short) 2, "STL_Cancelled"), // 'Cancelled'
    Failed((short) 3, "STL_Failed"), // 'Failed'
    Generated((short) 4, "STL_Generated"),
    Posted((short) 5, "STL_Posted"),
    Blocked((short) 6, "STL_Blocked"),
    AutoBlocked((short) 7, "STL_AutoBlocked"),
    BlockingFailed((short) 8, "STL_BlockingFailed"),
    /**
     * Codes 9 to 12 track a second settlement phase through generated, posted, settled and failed.
     */
    StlPh2Gen((short) 9, "STL_Phase2Generated"),
    StlPh2Pos((short) 10, "STL_Phase2Posted"),
    StlPh2Stl((short) 11, "STL_Phase2Settled"),
    StlPh2Fail((short) 12, "STL_Phase2Failed"),
    Released((short) 13, "STL_BlockingReleased"),
    ReleaseFailed((short) 14, "STL_ReleaseFailed"),

    FailedInActive((short) 15, "STL_FailedAccNoInActive");

    private short code;
    private String value;

    public String getValue() {
        return value;
    }

    SettlementStatus(short code, String value) {
        this.code = code;
        this.value = value;
    }

    public short getCode() {
        return code;
    }

    /**
     * Returns the first constant whose code matches; any code outside -1 to 15 returns null.
     */
    public static SettlementStatus fromShort(short code) {
        for (SettlementStatus settlementStatus : SettlementStatus.values()) {
            if (settlementStatus.code ==  code) {
                return settlementStatus;
            }
        }
        return null;
    }
}
