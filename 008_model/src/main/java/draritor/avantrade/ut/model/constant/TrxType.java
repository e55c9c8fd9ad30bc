/*
 * Lists transaction types, each with a short code and a display text, and maps a numeric code back
 * to its type. Codes are grouped in tens: 10 to 13, 20 to 25, 30 to 31, 40 to 42, 50 to 51 and 60
 * to 61.
 */
package draritor.avantrade.ut.model.constant;

public enum TrxType {
	SUBSCRIPTION((short) 10, "Subscription"),
	RSP((short) 11, "DRIP"),
	ACCRUED((short) 12, "Accrued"),
	DIVIDEND((short) 13, "Dividend"),
	REDEMPTION((short) 20, "Redemption"),
	REDEEMED_DIVIDEND((short) 21, "Redeemed Dividend"),
	DISBURSEMENT((short) 22, "Disbursement"),
	MATURITY((short) 23, "Maturity"),
	COOLING_OF_PERIOD((short) 24, "Cooling of Period"),
	LIQUIDATION((short) 25, "Liquidation"),
	/**
	 * Both switching directions carry the text "Switching", so only the code (30 or 31) tells them
	 * apart.
	 */
	SWITCHING_OUT((short) 30, "Switching"),
	SWITCHING_IN((short) 31, "Switching"),
	SETTLEMENT((short) 40, "Settlement"),
	BLOCKING_AMOUNT((short) 41, "Blocking Amount"),
	AUTOMATIC_BLOCKING((short) 42, "Automatic Blocking"),
	ADJUSTMENT_UP((short) 50, "Adjustment Up"),
	ADJUSTMENT_DOWN((short) 51, "Adjustment Down"),
	ASSET_TRANSFER_UT_IN((short) 60, "Asset Transfer In"),
    ASSET_TRANSFER_UT_OUT((short) 61, "Asset Transfer Out");
    
	private short code;
	private String description;
	
	private TrxType(short code, String description) {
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
	 * Returns the first constant whose code equals the argument, or null when none matches; for
	 * example, fromInt(14) is null.
	 */
	public static TrxType fromInt(int code) {
		for (TrxType trxType: TrxType.values()) {
			if (trxType.code == code) return trxType;
		}
		
		return null;
	}
	
}
