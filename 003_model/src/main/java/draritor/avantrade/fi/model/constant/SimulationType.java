/*
 * Maps the two simulation directions to short codes 0 and -1, each with a label key string as its
 * value; fromInt reverses the mapping.
 */
package draritor.avantrade.fi.model.constant;

public enum SimulationType {
    PRICETOYTM ((short) 0, "lbl.fi.transaction.simulationtype.pricetoytm"),
    YTMTOPRICE ((short) -1, "lbl.fi.transaction.simulationtype.ytmtoprice");

    private short code;
    private String value;

    SimulationType(short code, String value) {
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
     * Returns null for codes other than 0 and -1, so callers must check.
     */
    public static SimulationType fromInt(int code) {
        for (SimulationType simulationType: SimulationType.values()) {
            if (simulationType.code == code) {
                return simulationType;
            }
        }
        return null;
    }
}
