/*
 * Six export kinds whose value equals the constant name. valueOf(name) and getValue therefore give
 * the same text, and no other lookup is needed.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Kinds of exported transaction files. The value is the type name the export is asked for.
 */
public enum FileType {

	SUBSCRIPTION("SUBSCRIPTION"),
	REDEMPTION("REDEMPTION"),
	SWITCHING("SWITCHING"),
	SWITCHINGSUB("SWITCHINGSUB"),
	SWITCHINGRED("SWITCHINGRED"),
	CUSTOMER("CUSTOMER");

	private final String value;

	FileType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
