/*
 * Holds a customer's name, UUID identifier, CIF string and two Short codes as a plain serializable
 * bean with a getter and setter for each field; nothing is validated and every field starts as
 * null.
 */
package draritor.infinity.model;

import java.io.Serializable;
import java.util.UUID;

/**
 * Basic information about a customer
 * 
 */
public class CustomerInfo implements Serializable {
	private static final long serialVersionUID = -4722238354279195506L;

	private String CustomerName;
	private UUID CustomerId;
	private String CIF;
	/**
	 * Boxed Short rather than short, so an unset flag or type stays null instead of reading as 0.
	 */
	private Short prospectusFlag;
	private Short customerType;

	public String getCustomerName() {
		return CustomerName;
	}

	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}

	public String getCIF() {
		return CIF;
	}

	public void setCIF(String cIF) {
		CIF = cIF;
	}

	public UUID getCustomerId() {
		return CustomerId;
	}

	public void setCustomerId(UUID customerId) {
		CustomerId = customerId;
	}

	public Short getProspectusFlag() {
		return prospectusFlag;
	}

	public void setProspectusFlag(Short prospectusFlag) {
		this.prospectusFlag = prospectusFlag;
	}

	public Short getCustomerType() {
		return customerType;
	}

	public void setCustomerType(Short customerType) {
		this.customerType = customerType;
	}

}
