// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.domain;

import java.io.Serializable;

/**
 * An operator entry of a rule lookup header; lookupDetailValue holds the quoted tokens, e.g. '==''USD'.
 */
public class AVMRuleLookupDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lookupDetailCode;
	private String lookupHeaderId;
	private String lookupDetailValue;
	private String description;

	public void setLookupDetailCode(String lookupDetailCode) {
		this.lookupDetailCode = lookupDetailCode;
	}

	public void setLookupHeaderId(String lookupHeaderId) {
		this.lookupHeaderId = lookupHeaderId;
	}

	public void setLookupDetailValue(String lookupDetailValue) {
		this.lookupDetailValue = lookupDetailValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
