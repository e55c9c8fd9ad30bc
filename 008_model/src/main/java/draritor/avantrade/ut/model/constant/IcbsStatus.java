/*
 * A single file status whose string code "00" keeps its leading zero, so it must be compared as
 * text, not as a number.
 */
package draritor.avantrade.ut.model.constant;

/**
 * File status of an ICBS transaction line. Codes are two-digit strings like the IcbsError codes;
 * "00" means the line was read without a reject.
 */
public enum IcbsStatus {
	FILE_ACCEPTED("00");

	private String code;

	IcbsStatus(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
