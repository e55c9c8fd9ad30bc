// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.constants;

/**
 * Status of an AVM transaction (positive codes) and the results of the approval integrity check
 * (negative codes; IN_PROGRESS means the approver may act).
 */
public enum TransactionStatusType {

	IN_PROGRESS(1),
	COMPLETED(2),
	REJECTED(3),
	CANCELLED(4),
	TRANSACTION_IS_NOT_AVAILABLE(-1),
	TRANSACTION_IS_NOT_IN_PROGRESS(-2),
	INCOMPATIBLE_LEVEL_SEQUENCE(-3),
	APPROVER_HAS_ALREADY_TAKEN_ACTION(-4);

	private final int code;

	private TransactionStatusType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
