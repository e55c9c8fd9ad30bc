/*
 * Three cancellation states as three-letter codes. Unlike BatchStatus there is no CANCELLED
 * constant, but the other codes match it.
 */
package draritor.avantrade.ut.model.constant;

/**
 * Approval state of a UT cancellation record. Codes are three letters and equal the BatchStatus
 * codes of the same name.
 */
public enum CancellationStatus {
	PENDING("PND"),
	APPROVED("APP"),
	REJECTED("REJ");

	private String code;

	CancellationStatus(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
