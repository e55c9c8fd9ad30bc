/*
 * Two promo channels, each with a code and a description. There is no lookup, so callers compare
 * getCode().
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Transaction channel a promo code applies to: online or offline.
 */
public enum TransactionChannelPromoCode {

	ON("ON", "Online"),
	OFF("OFF", "Offline");

	private final String code;
	private final String description;

	TransactionChannelPromoCode(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
