/*
 * Assigns each settlement type a short code from 0 to 4, returned by getCode; this enum offers no
 * lookup from a code back to a constant.
 */
package draritor.avantrade.ut.model.constant;

public enum SettlementType {
    SUBSCRIPTION((short)0),
    REDEMPTION((short)1),
    BLOCKING_AMOUNT((short)2),
    AUTOMATIC_BLOCKING((short)3),
    RSP((short)4);

    private short code;

    private SettlementType(short code){
        this.code = code;
    }

    public short getCode(){
        return code;
    }
}
