/*
 * Hold-mail flag where YES is 1 and NO is 0. This is unlike CoolingOffRight, whose YES is -1, so
 * the two codes cannot be swapped.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Whether mail to a customer is held. The radios list YES then NO.
 */
public enum HoldMail {

	YES((short) 1, "Yes"),
	NO((short) 0, "No");

	private final short code;
	private final String value;

	HoldMail(short code, String value) {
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
	public static HoldMail getHoldMail(int code) {
		for (HoldMail value : values()) {
			// getHoldMail(-1) returns null.
			if (value.code == code) {
				return value;
			}
		}
		return null;
	}
}
