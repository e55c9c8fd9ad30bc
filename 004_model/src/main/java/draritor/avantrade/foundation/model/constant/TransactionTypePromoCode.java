/*
 * Pairs each promo-code transaction type with a short numeric code and a display label; the static
 * lookup scans all constants to turn a stored code back into its type.
 */
package draritor.avantrade.foundation.model.constant;

public enum TransactionTypePromoCode {
	SUB((short)0, "Subscription"),
	RED((short)1, "Redemption"),
	SWC((short)2, "Switching"),
	DRP((short)3, "DRIP");

	private short code;
	private String description;
	
	private TransactionTypePromoCode(short code, String description) {
		this.code = code;
		this.description = description;
	}

	public short getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
	
	public static TransactionTypePromoCode getTransactionTypePromoCode(short code) {
		for (TransactionTypePromoCode transactionTypePromoCode : TransactionTypePromoCode.values()) {
			if(transactionTypePromoCode.code == code)
				return transactionTypePromoCode;
		}
		
		// Codes outside 0 to 3 match no constant and yield null, so callers must check.
		return null;
	}
}
