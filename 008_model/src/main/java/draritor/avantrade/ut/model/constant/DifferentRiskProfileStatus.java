/*
 * Two risk comparison states holding only the short codes 0 and 1. They have no label, so screens
 * convert the code themselves.
 */
package draritor.avantrade.ut.model.constant;

/**
 * Whether a subscription's product risk differs from the customer's risk profile. Screens hold
 * the code as a string.
 */
public enum DifferentRiskProfileStatus {
	SAME((short) 0),
	DIFFERENT((short) 1);

	private short code;

	DifferentRiskProfileStatus(short code) {
		this.code = code;
	}

	public short getCode() {
		return code;
	}
}
