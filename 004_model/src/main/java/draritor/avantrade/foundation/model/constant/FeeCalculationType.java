/*
 * Says whether a fee is a percentage or a fixed amount, with a short code and a dotted label key
 * as its value.
 */
package draritor.avantrade.foundation.model.constant;

public enum FeeCalculationType {
	PERCENTAGE((short) 0, "lbl.foundation.feeandtax.percentage"),
	AMOUNT((short) -1, "lbl.foundation.feeandtax.amount");
	
	private short code;
	private String value;
	
	private FeeCalculationType(short code, String value) {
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
	 * Scans the constants for a matching code, 0 or -1; any other code returns null.
	 */
	public static FeeCalculationType fromInt(short code) {
        for(FeeCalculationType feeCalculationType : FeeCalculationType.values()) {
            if(feeCalculationType.getCode() == code)
                return feeCalculationType;
        }
        return null;
    }
}
