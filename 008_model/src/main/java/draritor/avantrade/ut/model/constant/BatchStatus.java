/*
 * Four batch approval states, each wrapping a three-letter code string. There is no lookup from a
 * code back to its constant.
 */
package draritor.avantrade.ut.model.constant;

/**
 * Approval state of a UT batch. Codes are three letters, like the TransactionFlowStatus codes,
 * and equal the CancellationStatus codes of the same name, so a cancellation may take its REJECTED
 * status from here.
 */
public enum BatchStatus {
	PENDING("PND"),
	APPROVED("APP"),
	REJECTED("REJ"),
	CANCELLED("CAN");

	private String code;

	BatchStatus(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
