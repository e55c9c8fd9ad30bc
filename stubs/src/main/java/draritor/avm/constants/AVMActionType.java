// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.constants;

/**
 * Actions recorded on an AVM transaction. READY_TO_APPROVE marks an approver task that is still open.
 */
public enum AVMActionType {

	SUBMIT_TRX(1),
	APPROVE_TRX(2),
	REJECT_TRX(3),
	CANCEL_TRX(4),
	RESUBMIT_TRX(5),
	READY_TO_APPROVE(6);

	private final int code;

	private AVMActionType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
