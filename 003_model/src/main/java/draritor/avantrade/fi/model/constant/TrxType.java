/*
 * Maps ten transaction types to non-contiguous short codes with descriptions, and fromInt turns a
 * stored code back into a constant.
 */
package draritor.avantrade.fi.model.constant;

public enum TrxType {
    
    BUY ((short) 10, "Buy"),
    SELL ((short) 20, "Sell"),
    IPO ((short) 30, "IPO"),
    /**
     * Declaration order differs from code order: COUPON has ordinal 3 but code 21, so ordinal()
     * cannot stand in for the code.
     */
    COUPON ((short) 21, "Coupon"),
    MATURITY ((short) 22, "Maturity"),
    SETTLEMENT ((short) 40, "Settlement"),
    BLOCKING_AMOUNT ((short) 41, "Blocking Amount"),
    AUTOMATIC_BLOCKING ((short) 42, "Automatic Blocking"),
    /**
     * Both asset-transfer constants share the same description, so only the code or the constant
     * name tells the direction.
     */
    ASSET_TRANSFER_FI_IN ((short) 50, "Asset Transfer"),
    ASSET_TRANSFER_FI_OUT ((short) 51, "Asset Transfer");

    private short code;
    private String description;

    TrxType(short code, String description) {
        this.code = code;
        this.description = description;
    }
    
    public short getCode() {
        return this.code;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public static TrxType fromInt(int code) {
        for (TrxType trxType : TrxType.values()) {
            if (trxType.code == code) {
                return trxType;
            }
        }
        return null;
    }

}
