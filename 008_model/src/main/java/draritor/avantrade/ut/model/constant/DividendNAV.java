/*
 * Two NAV choices, bid as code 0 and offer as code 1, each with a plain display label.
 */
package draritor.avantrade.ut.model.constant;

/**
 * NAV (bid or offer) a dividend or disbursement is calculated on.
 */
public enum DividendNAV {
	Bid((short) 0, "Bid"),
	Offer((short) 1, "Offer");

	private short code;
	private String label;

	DividendNAV(short code, String label) {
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
