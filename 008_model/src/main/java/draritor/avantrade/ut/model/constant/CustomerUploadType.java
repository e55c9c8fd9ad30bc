/*
 * Lists customer upload kinds, each with a short code and a message-key description, and maps
 * codes back to constants.
 */
package draritor.avantrade.ut.model.constant;

public enum CustomerUploadType {

    CUSTOMER_PERSONAL((short) 10, "lbl.ut.uploadtype.customerpersonal"),
    CUSTOMER_CORPORATE((short) 11, "lbl.ut.uploadtype.customercorporate"),
    CUSTOMER_ID((short) 12, "lbl.ut.uploadtype.customerid"),
    SETTLEMENT_ACCOUNT((short) 13, "lbl.ut.uploadtype.saaccount"),
    INVESTMENT_ACCOUNT((short) 14, "lbl.ut.uploadtype.invaccount");

    private short code;
    private String description;

    CustomerUploadType(short code, String description) {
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
     * The int argument is compared with the widened short code: fromInt(13) gives
     * SETTLEMENT_ACCOUNT, and any code outside 10 to 14 gives null.
     */
    public static CustomerUploadType fromInt(int type) {
        for (CustomerUploadType customerUploadType : CustomerUploadType.values()) {
            if (customerUploadType.code == type) {
                return customerUploadType;
            }
        }
        return null;
    }
}
