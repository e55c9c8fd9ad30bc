/*
 * Three fixed cancellation states, each pairing the stored code with a display label; getCode
 * gives what is persisted and getValue what is shown.
 */
package draritor.avantrade.fi.model.constant;

/**
 * Status of a fixed income cancellation record. Codes are three letters, like the
 * TransactionFlowStatus codes (PND for pending).
 */
public enum CancellationStatus {
	PENDING("PND", "Pending"),
	APPROVED("APP", "Approved"),
	REJECTED("REJ", "Rejected");

	private String code;
	private String value;

	CancellationStatus(String code, String value) {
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
