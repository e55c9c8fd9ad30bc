/*
 * Gives the two cut-off kinds their short codes, 0 and -1, read through getCode.
 */
package draritor.avantrade.ut.model.constant;

public enum CutOffType {

    CutOffRedemption((short) 0), Disbursement((short) -1);

    private short code;

    CutOffType(short code) {
        this.code = code;
    }

    public short getCode() {
        return code;
    }

}
