/*
 * Four settlement states with short codes 0 to 3, ascending in declaration order, each with a
 * display label. No lookup from a code back to its constant exists.
 */
package draritor.avantrade.ut.model.constant;

/**
 * Settlement state of an uploaded stamp duty fee. Code 0 is the uploaded state.
 */
public enum StampDutyFeeSettlementStatus {
	UPLOADED((short) 0, "Uploaded"),
	Submitted((short) 1, "Submitted"),
	Approved((short) 2, "Approved"),
	Rejected((short) 3, "Rejected");

	private short code;
	private String label;

	StampDutyFeeSettlementStatus(short code, String label) {
		this.code = code;
		this.label = label;
	}

	public short getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}
}
