/*
 * Two sell modes, each pairing a stored short code with a display label; fromInt maps a stored
 * code back to its constant.
 */
package draritor.avantrade.fi.model.constant;

/**
 * How a product may be sold: ALL means a contract is sold whole (the face value cannot be edited),
 * PARTIAL lets part of the face value be sold.
 */
public enum SellType {
	ALL((short) 0, "All"),
	PARTIAL((short) 1, "Partial");

	private short code;
	private String value;

	SellType(short code, String value) {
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
	 * Returns null for any code not listed.
	 */
	public static SellType fromInt(int code) {
		for (SellType sellType : SellType.values()) {
			if (sellType.code == code) {
				return sellType;
			}
		}
		return null;
	}
}
