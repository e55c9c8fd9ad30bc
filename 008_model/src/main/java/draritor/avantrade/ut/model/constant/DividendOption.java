/*
 * Three dividend payout options with short codes 0 to 2 and display strings. Declaration order is
 * both the screen order and ascending code order.
 */
package draritor.avantrade.ut.model.constant;

/**
 * How a product pays dividends. REINVEST and CASH carry the codes of the Yes and No flags that
 * stood for reinvestment before OPTIONAL came. Screens list the options in declaration order.
 */
public enum DividendOption {
	CASH((short) 0, "Cash"),
	REINVEST((short) 1, "Reinvest"),
	OPTIONAL((short) 2, "Optional");

	private short code;
	private String value;

	DividendOption(short code, String value) {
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
