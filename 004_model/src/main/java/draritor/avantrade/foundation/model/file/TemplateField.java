/*
 * Describes one field of a file layout: its name, whether it is required, data type, length,
 * format, padding string, pad side and default value. Setting the data type also chooses the
 * padding. The STRING and DATE values of FileEnum get a space on the right, and any other type
 * gets a zero on the left.
 */
package draritor.avantrade.foundation.model.file;

import java.io.Serializable;

/**
 *    This class hold the data field for file structure.  
 */

public class TemplateField implements Serializable {

	private static final long serialVersionUID = 6529290703531549141L;
	
	private String name;
	/**
	 * Fields count as mandatory until setMandatory(false) is called.
	 */
	private boolean mandatory = true;
	private String dataType;
	private int length;
	private String format;
	private String padding;
	private String padPosition;
	private String defaultValue;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}
	
	public boolean isMandatory() {
		return this.mandatory;
	}
	
	public String getDataType() {
		return dataType;
	}
	
	public void setDataType(String dataType) {
		// dataType must not be null, since equals is called on it. This call overwrites padding
		// and padPosition, so setPadding or setPadPosition must come after it to keep custom
		// values.
		this.dataType = dataType;
		if ( dataType.equals(FileEnum.STRING.getValue()) || dataType.equals(FileEnum.DATE.getValue()) ) {
			padding = " ";
			padPosition = FileEnum.RIGHT.getValue();
		} else {
			padding = "0";
			padPosition = FileEnum.LEFT.getValue();
		}
	}
	
	public int getLength() {
		return length;
	}
	
	public void setLength(int length) {
		this.length = length;
	}
	
	public String getFormat() {
		return format;
	}
	
	public void setFormat(String format) {
		this.format = format;
	}

	public void setPadding(String padding) {
		this.padding = padding;
	}

	public String getPadding() {
		return padding;
	}

	public void setPadPosition(String padPosition) {
		this.padPosition = padPosition;
	}

	public String getPadPosition() {
		return padPosition;
	}
	
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}
	
}
