/*
 * Employee flag with codes 1 for employee and 0 for non-employee. This is the opposite sign
 * convention from BooleanStatus, which uses -1 for yes.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Whether a customer is an employee of the bank.
 */
public enum DanamonEmployeeStatus {

	DANAMON_EMPLOYEE((short) 1, "Employee"),
	NON_DANAMON_EMPLOYEE((short) 0, "Non Employee");

	private final short code;
	private final String value;

	DanamonEmployeeStatus(short code, String value) {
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
	public static DanamonEmployeeStatus getDanamonEmployeeStatus(int code) {
		for (DanamonEmployeeStatus value : values()) {
			// getDanamonEmployeeStatus(-1) returns null, so a BooleanStatus Yes code cannot be
			// passed in here.
			if (value.code == code) {
				return value;
			}
		}
		return null;
	}
}
