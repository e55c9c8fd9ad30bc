/*
 * Describes a lookup list header: its string id, data type, description and a short type code, set
 * and read through plain accessors with no validation. Its id is a String, unlike the UUID ids of
 * most other beans here.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;

public class LookupHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dataType;
	private String description;
	private String lookupHdrId;
	private Short lookupType;

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLookupHdrId() {
		return lookupHdrId;
	}

	public void setLookupHdrId(String lookupHdrId) {
		this.lookupHdrId = lookupHdrId;
	}

	public Short getLookupType() {
		return lookupType;
	}

	public void setLookupType(Short lookupType) {
		this.lookupType = lookupType;
	}
}
