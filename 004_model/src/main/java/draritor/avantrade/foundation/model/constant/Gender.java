/*
 * Two genders with short codes 1 and 2, and a lookup from the stored code.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Gender of a customer or sales person. 0 means unset.
 */
public enum Gender {

	MALE((short) 1, "Male"),
	FEMALE((short) 2, "Female");

	private final short code;
	private final String value;

	Gender(short code, String value) {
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
	public static Gender getGender(int code) {
		for (Gender value : values()) {
			// getGender(0), the unset value, returns null rather than a constant.
			if (value.code == code) {
				return value;
			}
		}
		return null;
	}
}
