/*
 * A fixed set of three task states, each carrying the same text as its value and its description.
 */
package draritor.avantrade.foundation.model.integration.constant;

/**
 * States of a task sent to the core banking service. Value and description are the stored text.
 */
public enum NcbsTaskStatus {

	NEW("NEW", "NEW"),
	SUCCESS("SUCCESS", "SUCCESS"),
	FAILED("FAILED", "FAILED");

	/**
	 * The stored value matches the constant's name in each case.
	 */
	private final String value;
	private final String description;

	NcbsTaskStatus(String value, String description) {
		this.value = value;
		this.description = description;
	}

	public String getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}
}
