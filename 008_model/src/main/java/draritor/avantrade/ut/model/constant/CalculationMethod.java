/*
 * Two sharing fee methods, short codes 0 and 1, each with its display string. There is no lookup
 * from a code back to its constant.
 */
package draritor.avantrade.ut.model.constant;

/**
 * Sharing fee calculation method of a fee structure.
 */
public enum CalculationMethod {
	ACCUMULAATIVE((short) 0, "Accumulative"),
	PROGRESSIVE((short) 1, "Progressive");

	private short code;
	private String value;

	CalculationMethod(short code, String value) {
		this.code = code;
		this.value = value;
	}

	public short getCode() {
		return code;
	}

	public String getValue() {
		return value;
	}
}
