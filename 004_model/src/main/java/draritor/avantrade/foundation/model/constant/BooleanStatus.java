/*
 * Pairs each flag with its short database code and a label, and maps a stored code back with
 * fromInt.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Yes/no flags as stored in the database: Yes is -1 (the screens test the flags they read
 * against -1), No is 0. toString() gives the
 * constant name, which screens also show as the label. No comes first: the screens list the flags
 * in this order and read them by position (the FI product's primary market and call/put options
 * treat the first radio as No, and preset Active to the second one).
 */
public enum BooleanStatus {

	No((short) 0, "No"),
	Yes((short) -1, "Yes");

	private final short code;
	private final String description;

	BooleanStatus(short code, String description) {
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
	 * Gives the constant with the given code, or null when none has it.
	 */
	public static BooleanStatus fromInt(int code) {
		for (BooleanStatus value : values()) {
			// The short code widens to int for the test: fromInt(-1) gives Yes, fromInt(0) gives
			// No, and fromInt(1) gives null, because 1 is not a Yes here.
			if (value.code == code) {
				return value;
			}
		}
		return null;
	}
}
