/*
 * Two application modes, each with a short code and a text value. getApplicationType maps free
 * text back to a constant, and getCode gives the number.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * The mode the application is licensed for. The code is what the APPLICATION_TYPE system
 * parameter holds.
 */
public enum ApplicationType {

	SELLINGAGENT((short) 1, "SELLINGAGENT"),
	CUSTODIAN((short) 2, "CUSTODIAN");

	private final short code;
	private final String value;

	ApplicationType(short code, String value) {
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
	 * Gives the constant whose name or value matches the given type (case ignored), or null.
	 */
	public static ApplicationType getApplicationType(String type) {
		if (type == null) {
			return null;
		}
		// Trimming first lets " custodian " match CUSTODIAN. Here name and value hold the same
		// text, so the second test only matters if a value ever differs from its name.
		String trimmed = type.trim();
		for (ApplicationType value : values()) {
			if (value.name().equalsIgnoreCase(trimmed) || value.value.equalsIgnoreCase(trimmed)) {
				return value;
			}
		}
		return null;
	}
}
