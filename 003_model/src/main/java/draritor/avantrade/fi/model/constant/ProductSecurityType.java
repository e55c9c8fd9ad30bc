/*
 * Two security types, each pairing the short value kept in the product's flag column with the
 * display label that getValue returns.
 */
package draritor.avantrade.fi.model.constant;

/**
 * Security type of a fixed income product, stored in the product's onshore flag: 0 is Onshore and
 * 1 is Offshore (the same reading the unit trust screens give the flag).
 */
public enum ProductSecurityType {
	ONSHORE((short) 0, "Onshore"),
	OFFSHORE((short) 1, "Offshore");

	private short code;
	private String value;

	ProductSecurityType(short code, String value) {
		this.code = code;
		this.value = value;
	}

	public short getCode() {
		return code;
	}

	public String getValue() {
		return value;
	}
}
