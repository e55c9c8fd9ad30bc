// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.constants;

/**
 * Results and error codes of the AVM engine, carried by DraritorException.getCode().
 * The codes sit in their own range so that they do not meet the application's ReturnCode values.
 */
public enum AVMReturnCode {

	/** results of an approver's response */
	TRANSACTION_IS_IN_PROGRESS(70001),
	TRANSACTION_IS_COMPLETED(70002),
	TRANSACTION_IS_REJECTED(70003),
	/** errors */
	TRANSACTION_IS_NOT_AVAILABLE(70011),
	INVALID_TRANSACTION_STATUS(70012),
	APPROVER_IS_NOT_AUTHORIZED(70013),
	INVALID_ACTION_TYPE(70014),
	MISSING_APPROVERS(70021),
	INSUFFICIENT_APPROVERS(70022),
	ERROR_DATABASE_ACCESS(70091);

	private final int code;

	private AVMReturnCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
