/*
 * Groups a list of reinvest setups under one customer's CIF, name and UUID as a serializable bean.
 * getId returns customerUUID, so the group's identity is the customer's, whatever the list holds.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class ReinvestSetupGroup implements Serializable, Traversable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept by reference as passed in, with no copy; a null list stays null, and toString prints it
	 * as "null".
	 */
	private List<ReinvestSetup> reinvestSetups;
	private String customerCIF;
	private String customerName;
	private UUID customerUUID;
	
	public List<ReinvestSetup> getReinvestSetups() {
		return reinvestSetups;
	}
	public void setReinvestSetups(List<ReinvestSetup> reinvestSetups) {
		this.reinvestSetups = reinvestSetups;
	}
	public String getCustomerCIF() {
		return customerCIF;
	}
	public void setCustomerCIF(String customerCIF) {
		this.customerCIF = customerCIF;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public UUID getCustomerUUID() {
		return customerUUID;
	}
	public void setCustomerUUID(UUID customerUUID) {
		this.customerUUID = customerUUID;
	}
	
	/**
	 * Null until setCustomerUUID runs.
	 */
	public Object getId() {
		return customerUUID;
	}
	
	@Override
	public String toString() {
		return "ReinvestSetupGroup [reinvestSetups=" + reinvestSetups + ", customerCIF=" + customerCIF
				+ ", customerName=" + customerName + ", customerUUID=" + customerUUID + "]";
	}

}
