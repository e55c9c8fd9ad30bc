/*
 * Seven module groups, each with an int group id from 1 to 7 and a category text. No lookup is
 * offered, so mapping an id or text back to a constant is left to callers.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Groups of modules as the workspace summarises them. The code is the module group id of the
 * approval tables; the value is the product category text (UT, FI ...).
 */
public enum ModuleGroup {

	MAINTENANCE(1, "MT"),
	UT_TRANSACTION(2, "UT"),
	FI_TRANSACTION(3, "FI"),
	ORDER_MANAGEMENT(4, "OM"),
	FP_MANAGEMENT(5, "FPM"),
	BANCA_TRANSACTION(6, "BANCA"),
	CCM(7, "CCM");

	private final int code;
	private final String value;

	ModuleGroup(int code, String value) {
		this.code = code;
		this.value = value;
	}

	public int getCode() {
		return code;
	}

	public String getValue() {
		return value;
	}
}
