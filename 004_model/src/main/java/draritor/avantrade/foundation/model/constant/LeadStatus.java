/*
 * Two lead states with text codes equal to their names and display labels. There is no lookup
 * method.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * States of a lead customer.
 */
public enum LeadStatus {

	NEW("NEW", "New"),
	CONVERTED("CONVERTED", "Converted");

	private final String code;
	private final String label;

	LeadStatus(String code, String label) {
		this.code = code;
		this.label = label;
	}

	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}
}
