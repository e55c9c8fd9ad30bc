/*
 * Serializable wrapper around a single String, lookupValue, which is read and written with no
 * checks and may be null.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;

public class AuditReferenceLookup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lookupValue;

	public String getLookupValue() {
		return lookupValue;
	}

	public void setLookupValue(String lookupValue) {
		this.lookupValue = lookupValue;
	}
}
