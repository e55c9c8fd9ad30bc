/*
 * Two contact ranks with short codes 1 and 2 and display values. No lookup from a code is
 * provided.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Primary or secondary contact of a party.
 */
public enum ContactType {

	PRIMARY_CONTACT((short) 1, "Primary Contact"),
	SECONDARY_CONTACT((short) 2, "Secondary Contact");

	private final short code;
	private final String value;

	ContactType(short code, String value) {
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
