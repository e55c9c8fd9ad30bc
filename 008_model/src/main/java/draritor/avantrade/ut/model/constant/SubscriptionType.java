/*
 * Two subscription modes, each a short code with a label key. getType scans values() to turn a
 * stored code back into a constant.
 */
package draritor.avantrade.ut.model.constant;

/**
 * Whether a subscription is ordered by amount or by unit. Like RedemptionType, the amount code is
 * -1 and the unit code is 1. Screens show AMOUNT as the first choice, so it is declared first.
 */
public enum SubscriptionType {
	AMOUNT((short) -1, "lbl.ut.transaction.subscriptiontype.amount"),
	UNIT((short) 1, "lbl.ut.transaction.subscriptiontype.unit");

	private short code;
	private String label;

	SubscriptionType(short code, String label) {
		this.code = code;
		this.label = label;
	}

	public short getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Returns null for an unknown code.
	 */
	public static SubscriptionType getType(short code) {
		for (SubscriptionType type : SubscriptionType.values()) {
			// Example: -1 gives AMOUNT and 1 gives UNIT, while 0 matches neither, so the method
			// returns null.
			if (type.code == code) {
				return type;
			}
		}
		return null;
	}
}
