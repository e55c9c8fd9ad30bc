/*
 * Two kinds of customer contact with short codes 1 and 2 and display values. There is no lookup
 * method.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Contact of a customer or of its authorized person.
 */
public enum CustomerContactType {

	CUSTOMER_CONTACT((short) 1, "Customer Contact"),
	CUSTOMER_AUTHORIZED_CONTACT((short) 2, "Customer Authorized Contact");

	private final short code;
	private final String value;

	CustomerContactType(short code, String value) {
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
