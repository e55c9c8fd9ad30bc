/*
 * YES is listed first but holds code -1 and NO holds 0, so the declaration order differs from
 * BooleanStatus, which lists No first.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Whether a customer has the cooling-off right. The radios list YES then NO. The codes are those of
 * BooleanStatus, with which the unit trust order screens compare the customer's flag.
 */
public enum CoolingOffRight {

	YES((short) -1, "Yes"),
	NO((short) 0, "No");

	private final short code;
	private final String value;

	CoolingOffRight(short code, String value) {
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
	public static CoolingOffRight getCoolingOffRight(int code) {
		for (CoolingOffRight value : values()) {
			// getCoolingOffRight(1) returns null, since a positive 1 is not a YES code here.
			if (value.code == code) {
				return value;
			}
		}
		return null;
	}
}
