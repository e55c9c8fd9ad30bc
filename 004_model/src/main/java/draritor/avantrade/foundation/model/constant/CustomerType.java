/*
 * Two customer types with short codes 1 and 2, and a lookup from the stored number.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Personal or corporate customer. The search preselects the first constant.
 */
public enum CustomerType {

	PERSONAL((short) 1, "Personal"),
	CORPORATE((short) 2, "Corporate");

	private final short code;
	private final String value;

	CustomerType(short code, String value) {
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
	public static CustomerType getCustomerType(int code) {
		for (CustomerType value : values()) {
			// The int argument is compared with the widened short, so getCustomerType(2) gives
			// CORPORATE and 3 gives null.
			if (value.code == code) {
				return value;
			}
		}
		return null;
	}
}
