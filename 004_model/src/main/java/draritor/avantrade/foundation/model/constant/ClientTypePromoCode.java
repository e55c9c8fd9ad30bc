/*
 * Two promo client types, each with a three-letter code and a description. There is no lookup, so
 * callers match on getCode().
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Client type a promo code applies to: new or existing clients.
 */
public enum ClientTypePromoCode {

	NEW("NEW", "New"),
	EXS("EXS", "Existing");

	private final String code;
	private final String description;

	ClientTypePromoCode(String code, String description) {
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
