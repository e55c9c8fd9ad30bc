/*
 * Employment flag whose codes are the same as DanamonEmployeeStatus: 1 for employee, 0 for not.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Employment status of a customer.
 */
public enum EmploymentStatus {

	EMPLOYEE((short) 1, "Employee"),
	NON_EMPLOYEE((short) 0, "Non Employee");

	private final short code;
	private final String value;

	EmploymentStatus(short code, String value) {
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
	public static EmploymentStatus fromInt(int code) {
		for (EmploymentStatus value : values()) {
			// fromInt(-1) returns null, because this flag does not use the -1 yes code.
			if (value.code == code) {
				return value;
			}
		}
		return null;
	}
}
