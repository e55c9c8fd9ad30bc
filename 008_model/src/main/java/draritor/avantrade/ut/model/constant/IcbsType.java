/*
 * Tags the record kinds of a file by their two-digit code: header, detail and trailer.
 */
package draritor.avantrade.ut.model.constant;

public enum IcbsType {

    HEADER("00", "Header"),
    DETAIL("01", "Detail"),
    TRAILER("99", "Trailer"),
    ;

    private String code;
    private String value;

    IcbsType(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    /**
     * An instance method, so it needs some constant to call it on: "00" gives HEADER, "99" gives
     * TRAILER, and every other string, null included, gives DETAIL.
     */
    public IcbsType getType(String type) {
        if (HEADER.getCode().equals(type)) {
            return HEADER;
        } else if (TRAILER.getCode().equals(type)) {
            return TRAILER;
        }
        return DETAIL;
    }
}
