/*
 * Enum of the two valuation choices for an asset transfer, each pairing the string code the
 * screens send with the short that is stored; both constants use the same number in each form, 0
 * and 1.
 */
package draritor.avantrade.order.model.constant;

/**
 * How an asset transfer values the units moved: at the last NAV price or at the average cost.
 * getCode gives the radio value used on the screens, getValue the short stored as the transfer's
 * navPriceType.
 */
public enum AssetTransferCalculation {

	LAST_NAV_PRICE("0", (short) 0),
	AVG_COST("1", (short) 1);

	private String code;
	private short value;

	private AssetTransferCalculation(String code, short value) {
		this.code = code;
		this.value = value;
	}

	public String getCode() {
		return code;
	}

	public short getValue() {
		return value;
	}
}
