/*
 * Extends FileUpload with an array of customer row lists plus a CustomerType value, both stored
 * and returned exactly as given.
 */
package draritor.avantrade.ut.model.domain;

import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.domain.FileUpload;

import java.util.List;

public class UTCustomerUpload extends FileUpload {

    private static final long serialVersionUID = 1L;
    
    private List<Object>[] customers;
    private CustomerType customerType;
    
    public CustomerType getCustomerType() {
		return customerType;
	}

	public void setCustomerType(CustomerType customerType) {
		this.customerType = customerType;
	}

	
	public List<Object>[] getCustomers() {
		return customers;
	}

	public void setCustomers(List<Object>[] customers) {
		this.customers = customers;
	}

	/**
	 * Prints only customerType; the customers array is left out, so logging this never dumps the
	 * row data.
	 */
	@Override
	public String toString() {
		return "UTCustomerUpload [customerType=" + customerType + "]";
	}
}
