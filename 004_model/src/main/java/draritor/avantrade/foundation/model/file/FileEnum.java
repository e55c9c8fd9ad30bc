/*
 * Each constant's value equals its name, and FileUtil compares field data types and pad positions
 * against these values ignoring case.
 */
package draritor.avantrade.foundation.model.file;

/**
 * Values of the file templates: the data types of a field and the side a field is padded on.
 */
public enum FileEnum {

	STRING("STRING"),
	DATE("DATE"),
	NUMBER("NUMBER"),
	LEFT("LEFT"),
	RIGHT("RIGHT");

	private final String value;

	FileEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
