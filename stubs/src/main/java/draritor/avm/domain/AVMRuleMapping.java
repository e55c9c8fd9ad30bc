// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.domain;

import java.io.Serializable;

/**
 * A rule attribute token: its label, the lookup header of its operators, and whether a value follows (withValue 1).
 */
public class AVMRuleMapping implements Serializable {

	private static final long serialVersionUID = 1L;

	private String attributeLabel;
	private String lookupHeaderId;
	private short withValue;

	public String getAttributeLabel() {
		return attributeLabel;
	}

	public String getLookupHeaderId() {
		return lookupHeaderId;
	}

	public short getWithValue() {
		return withValue;
	}
}
