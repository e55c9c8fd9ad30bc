/*
 * Two citizenship values, each with a short code and a text value, and a lookup from the stored
 * code.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Citizenship of a customer or sales person: WNI (Indonesian citizen) or WNA (foreigner).
 * 0 means unset.
 */
public enum Citizenship {

	WNI((short) 1, "WNI"),
	WNA((short) 2, "WNA");

	private final short code;
	private final String value;

	Citizenship(short code, String value) {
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
	public static Citizenship getCitizenship(int code) {
		for (Citizenship value : values()) {
			// getCitizenship(0), the unset value, matches no constant and returns null, so callers
			// must handle null.
			if (value.code == code) {
				return value;
			}
		}
		return null;
	}
}
