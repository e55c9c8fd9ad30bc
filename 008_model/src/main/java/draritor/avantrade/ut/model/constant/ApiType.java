/*
 * Pairs each hold or unhold request with an integer code, returned by getCode from the type field,
 * and a one-letter flag from getFlag.
 */
package draritor.avantrade.ut.model.constant;

public enum ApiType {
    HOLD(0, "H"),
    UNHOLD(1, "U");

    private final int type;
    private final String flag;

    ApiType(int type, String flag) {
        this.type = type;
        this.flag = flag;
    }

    public int getCode() {
        return type;
    }

    public String getFlag() {
        return flag;
    }

}
