/*
 * Lists eight fee kinds, each with a short code from -1 to 6 and a display label.
 */
package draritor.avantrade.foundation.model.constant;

public enum FeeType {
	SUBS((short) 0, "Subs"),
	/**
	 * REDM takes -1, so codes do not follow declaration order; ordinal() and getCode differ.
	 */
	REDM((short) -1, "Redemption"),
	SWITCH((short) 1, "Switching"),
	MGMT((short) 2, "Management"), 
	SUBSRSP((short) 3, "SubsRsp"),
	SUBS_SPECIAL((short) 4, "SubSpecial"),
	REDM_SPECIAL((short) 5, "RedemptionSpecial"),
	SWITCH_SPECIAL((short) 6, "SwitchingSpecial");
	
	private short code;
	private String value;
	
	private FeeType(short code, String value) {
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
	 * Returns the constant whose code matches, e.g. 3 gives SUBSRSP, or null when none does.
	 */
	public static FeeType fromInt(short code) {
        for(FeeType feeType : FeeType.values()) {
            if(feeType.getCode() == code)
                return feeType;
        }
        return null;
    }
}
