/*
 * Two user groups whose codes equal their constant names, each with a display value. No lookup is
 * provided.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Groups of investment operation users.
 */
public enum UserGroup {

	IO_INPUTTER("IO_INPUTTER", "IO Inputter"),
	IO_APPROVER("IO_APPROVER", "IO Approver");

	private final String code;
	private final String value;

	UserGroup(String code, String value) {
		this.code = code;
		this.value = value;
	}

	public String getCode() {
		return code;
	}

	public String getValue() {
		return value;
	}
}
