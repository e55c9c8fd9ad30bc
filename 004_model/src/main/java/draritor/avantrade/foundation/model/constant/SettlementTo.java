/*
 * Two settlement receivers with short codes 1 and 2 and display values, and a lookup from the
 * stored code.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Party the settlement goes to.
 */
public enum SettlementTo {

	CUSTOMER((short) 1, "Customer"),
	SELLING_AGENT((short) 2, "Selling Agent");

	private final short code;
	private final String value;

	SettlementTo(short code, String value) {
		this.code = code;
		this.value = value;
	}

	public short getCode() {
		return code;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Gives the constant with the given code, or null when none has it.
	 */
	public static SettlementTo getSettlementTo(int code) {
		for (SettlementTo value : values()) {
			// A code outside 1 and 2 returns null, so callers must check before calling
			// getValue().
			if (value.code == code) {
				return value;
			}
		}
		return null;
	}
}
