/*
 * Two fee calculation bases, codes 0 and 1, each with the string the screens display. No reverse
 * lookup by code exists.
 */
package draritor.avantrade.ut.model.constant;

/**
 * NAV a fee structure calculates its fee on.
 */
public enum CalculationType {
	FIRST_NAV((short) 0, "First NAV"),
	TRANSACTION_NAV((short) 1, "Transaction NAV");

	private short code;
	private String value;

	CalculationType(short code, String value) {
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
