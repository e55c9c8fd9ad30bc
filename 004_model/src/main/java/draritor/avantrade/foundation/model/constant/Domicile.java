/*
 * Two domiciles with short codes 1 and 2 and text values, and a lookup from the stored code.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Domicile of a customer or product: national or overseas.
 */
public enum Domicile {

	NATIONAL((short) 1, "National"),
	OVERSEAS((short) 2, "Overseas");

	private final short code;
	private final String value;

	Domicile(short code, String value) {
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
	public static Domicile getDomicile(int code) {
		for (Domicile value : values()) {
			// Any code other than 1 or 2, such as 0, gives null.
			if (value.code == code) {
				return value;
			}
		}
		return null;
	}
}
