/*
 * Pairs each upload type with a short code and a label key, and resolves a type from its numeric
 * code through a static lookup.
 */
package draritor.avantrade.ut.model.constant;

public enum TransactionUploadType {
	CUSTOMER((short) 1, "lbl.ut.uploadtype.customer"),
	SUBSCRIPTION((short) 10, "lbl.ut.uploadtype.subscription"),
	REDEMPTION((short) 11, "lbl.ut.uploadtype.redemption"),
    SWITCHING((short) 12, "lbl.ut.uploadtype.switching"),
    NAV((short) 13, "lbl.ut.uploadtype.nav");

    private short code;
    private String description;

    private TransactionUploadType(short code, String description) {
        this.code = code;
        this.description = description;
    }

    public short getCode() {
        return this.code;
    }
    public String getDescription() {
        return this.description;
    }
    
    /**
     * Scans values() in declaration order and compares the int argument with each widened short
     * code, so fromInt(12) yields SWITCHING.
     */
    public static TransactionUploadType fromInt(int code) {
        for (TransactionUploadType uploadType: TransactionUploadType.values()) {
            if (uploadType.code == code) {
                return uploadType;
            }
        }

        // Any code that is not listed, such as 2 or 14, returns null, so callers must check the
        // result before using it.
        return null;
    }
}
