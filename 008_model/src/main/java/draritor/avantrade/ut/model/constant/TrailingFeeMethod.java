/*
 * One trailing fee method, BY_NAV, with short code 0 and a display string, so there is nothing to
 * choose between.
 */
package draritor.avantrade.ut.model.constant;

/**
 * Method of a trailing fee. Only one is offered.
 */
public enum TrailingFeeMethod {
	BY_NAV((short) 0, "By NAV");

	private short code;
	private String value;

	TrailingFeeMethod(short code, String value) {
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
