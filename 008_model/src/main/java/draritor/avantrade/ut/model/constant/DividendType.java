/*
 * Two dividend forms as short codes with labels. Amount uses -1, so the code of a constant must
 * never be derived from ordinal().
 */
package draritor.avantrade.ut.model.constant;

/**
 * Whether a dividend is given as an amount per unit or as a rate. The codes follow DisbursementType
 * (Amount -1, Rate 0).
 */
public enum DividendType {
	Amount((short) -1, "Amount"),
	Rate((short) 0, "Rate");

	private short code;
	private String label;

	DividendType(short code, String label) {
		this.code = code;
		this.label = label;
	}

	public short getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}
}
