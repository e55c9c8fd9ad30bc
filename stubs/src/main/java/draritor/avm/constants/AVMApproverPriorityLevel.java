// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.constants;

/**
 * Priority of an approver within a level; the name is shown as the label.
 */
public enum AVMApproverPriorityLevel {

	EQUAL(0);

	private final int code;

	private AVMApproverPriorityLevel(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static AVMApproverPriorityLevel getPriorityLevel(int code) {
		for (AVMApproverPriorityLevel level : values()) {
			if (level.code == code) {
				return level;
			}
		}
		throw new IllegalArgumentException("unknown approver priority level " + code);
	}
}
