/*
 * Maps the short codes stored in the notification tables to Yes and No. fromInt finds a constant
 * by scanning both codes in turn.
 */
package draritor.avantrade.notification.constant;

/**
 * Yes/No flag of the notification tables (isAnnouncement, allowWorkspace, allowEmail): -1 is Yes,
 * 0 is No, the codes of the foundation BooleanStatus that the setup screen writes.
 */
public enum BooleanStatus {

	Yes((short) -1, "Yes"),
	No((short) 0, "No");

	private short code;

	private String description;

	BooleanStatus(short code, String description) {
		this.code = code;
		this.description = description;
	}

	public short getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Returns the status with the given code, or null for an unknown code.
	 */
	public static BooleanStatus fromInt(int code) {
		// The short code is widened to int for the compare, so any other value, such as 1, falls
		// through to null.
		for (BooleanStatus status : values()) {
			if (status.code == code) {
				return status;
			}
		}
		return null;
	}
}
