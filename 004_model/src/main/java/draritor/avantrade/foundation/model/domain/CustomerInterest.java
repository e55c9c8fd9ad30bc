/*
 * One interest entry of a customer, holding either a UUID interestType or free-text otherValue;
 * getId chooses which of the two identifies the entry for Traversable.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.UUID;

public class CustomerInterest implements Serializable, Traversable {
	private static final long serialVersionUID = 1L;
	
	private UUID intCustId;
	private UUID interestType;
	private String otherValue;

	public UUID getIntCustId() {
		return intCustId;
	}

	public void setIntCustId(UUID intCustId) {
		this.intCustId = intCustId;
	}

	public UUID getInterestType() {
		return interestType;
	}

	public void setInterestType(UUID interestType) {
		this.interestType = interestType;
	}

	public String getOtherValue() {
		return otherValue;
	}

	public void setOtherValue(String otherValue) {
		this.otherValue = otherValue == null ? null : otherValue.trim();
	}

	@Override
	public Object getId() {
		// interestType wins whenever it is set. With interestType null and otherValue "golf" the
		// id is "golf", and with both null it is null.
		if(interestType ==null) {
			return otherValue;
		} else {
			return interestType;
		}
	}

	@Override
	public String toString() {
		return "CustomerInterest [intCustId=" + intCustId + ", interestType=" + interestType + ", otherValue="
				+ otherValue + "]";
	}
}
