/*
 * Two adjustment directions, each holding a short code and a display label. getType maps a stored
 * code back to its constant by scanning values() in order.
 */
package draritor.avantrade.ut.model.constant;

/**
 * Direction of a unit adjustment. The code is also stored as the adjustment transaction's
 * trxTypeGroup, so ADJ_UP and ADJ_DOWN carry the TransactionTypeGroup SUBSCRIPTION and REDEMPTION
 * codes. Screens label an adjustment ADJ_DOWN whenever its code is not the ADJ_UP code.
 */
public enum AdjustmentType {
	ADJ_UP((short) 1, "Adjustment Up"),
	ADJ_DOWN((short) 2, "Adjustment Down");

	private short code;
	private String label;

	AdjustmentType(short code, String label) {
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
	public static AdjustmentType getType(short code) {
		for (AdjustmentType type : AdjustmentType.values()) {
			// Codes are unique, so the first match is the only one. A code such as 0 or 3 falls
			// through to null, and callers must check for it.
			if (type.code == code) {
				return type;
			}
		}
		return null;
	}
}
