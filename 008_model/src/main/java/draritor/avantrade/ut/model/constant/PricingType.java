/*
 * Three NAV pricing kinds as short codes with display strings. The codes run 0, -1, 1 in
 * declaration order, so a code must never be derived from ordinal() and the list must not be
 * sorted by position.
 */
package draritor.avantrade.ut.model.constant;

/**
 * NAV pricing of a product: single NAV (0, offer equals bid), dual NAV (-1, bid and offer apart)
 * and fixed NAV (1, both set to the product's fixed NAV). Screens compare the selected list label
 * with FIX_NAV.getValue().
 */
public enum PricingType {
	SINGLE_NAV((short) 0, "Single NAV"),
	DUAL_NAV((short) -1, "Dual NAV"),
	FIX_NAV((short) 1, "Fix NAV");

	private short code;
	private String value;

	PricingType(short code, String value) {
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
