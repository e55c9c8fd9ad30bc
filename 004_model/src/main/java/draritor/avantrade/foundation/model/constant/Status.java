/*
 * Record state with codes 1 for Active and 0 for Inactive, plus a lookup from the stored code.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Active or inactive state of a master record. Active and Inactive are also the labels.
 */
public enum Status {

	Active((short) 1, "Active"),
	Inactive((short) 0, "Inactive");

	private final short code;
	private final String label;

	Status(short code, String label) {
		this.code = code;
		this.label = label;
	}

	public short getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Gives the constant with the given code, or null when none has it.
	 */
	public static Status getStatus(int code) {
		for (Status value : values()) {
			// getStatus(-1) returns null, so a BooleanStatus Yes code cannot stand in for Active.
			if (value.code == code) {
				return value;
			}
		}
		return null;
	}
}
