/*
 * Two cooling-off price choices, each pairing a short code with a label key rather than display
 * text. The key therefore has to be resolved into words before a screen can show it.
 */
package draritor.avantrade.ut.model.constant;

/**
 * Price a cooling-off redemption is settled at: the initial subscription price (code 0) or the
 * market price. Labels are label keys, which most screens resolve with CommonFns.getLabel.
 */
public enum CoolingOfPriceType {
	InitialPrice((short) 0, "lbl.ut.product.coolingoffprice.initialprice"),
	MarketPrice((short) 1, "lbl.ut.product.coolingoffprice.marketprice");

	private short code;
	private String label;

	CoolingOfPriceType(short code, String label) {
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
