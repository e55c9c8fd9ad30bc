/*
 * Four batch states, each with a three-letter stored code and a display value. No lookup by code
 * is offered, so callers compare getCode() themselves.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Approval state of a settlement batch.
 */
public enum BatchStatus {

	PENDING("PND", "Pending"),
	APPROVED("APP", "Approved"),
	REJECTED("REJ", "Rejected"),
	CANCELLED("CAN", "Cancelled");

	private final String code;
	private final String value;

	BatchStatus(String code, String value) {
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
