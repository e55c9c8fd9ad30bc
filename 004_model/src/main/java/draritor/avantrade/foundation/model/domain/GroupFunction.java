/*
 * Serializable, Traversable entry that grants an access type to a named function. The function
 * name doubles as the entity's identity.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;

public class GroupFunction implements Serializable, Traversable {

	private static final long	serialVersionUID	= -7196244654283689176L;

	private String				functionName;
	private String				accessType;

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public String getAccessType() {
		return accessType;
	}

	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}

	/**
	 * Identity comes only from functionName. Two entries with the same name and different access
	 * types therefore share one id.
	 */
	@Override
	public Object getId() {
		return this.functionName;
	}

	@Override
	public String toString() {
		return "GroupFunction [functionName=" + functionName + ", accessType=" + accessType + "]";
	}

}
