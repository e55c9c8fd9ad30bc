/*
 * Three transfer states. SUB marks a submitted transfer, while APP and REJ are the same codes
 * BatchStatus uses, so a shared column can hold either.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Approval state of a subscription money transfer.
 */
public enum TrxSubscriptionMoneyTransferStatus {

	SUBMITTED("SUB", "Submitted"),
	APPROVED("APP", "Approved"),
	REJECTED("REJ", "Rejected");

	private final String code;
	private final String value;

	TrxSubscriptionMoneyTransferStatus(String code, String value) {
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
