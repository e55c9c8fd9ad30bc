// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.constants;

/**
 * Unit of AVM.threshold.
 */
public enum AVMThresholdType {

	DURATION_TYPE(1);

	private final int code;

	private AVMThresholdType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
