/*
 * The same kinds as FileType plus ALLCUSTOMER, each value equal to its name, so either enum can be
 * read from the same text except for ALLCUSTOMER.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Kinds of unit trust export files, one file per product and kind.
 */
public enum FileTypeUnitTrust {

	SUBSCRIPTION("SUBSCRIPTION"),
	REDEMPTION("REDEMPTION"),
	SWITCHING("SWITCHING"),
	SWITCHINGSUB("SWITCHINGSUB"),
	SWITCHINGRED("SWITCHINGRED"),
	CUSTOMER("CUSTOMER"),
	ALLCUSTOMER("ALLCUSTOMER");

	private final String value;

	FileTypeUnitTrust(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
