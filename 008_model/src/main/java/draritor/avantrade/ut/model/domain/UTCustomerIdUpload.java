/*
 * Extends FileUpload with an array of row lists for customer ids; the setter stores and the getter
 * returns that same array reference.
 */
package draritor.avantrade.ut.model.domain;

import draritor.avantrade.foundation.model.domain.FileUpload;

import java.util.List;

public class UTCustomerIdUpload extends FileUpload {

    private static final long serialVersionUID = 1L;
    
    private List<Object>[] customerIds;
    
	public List<Object>[] getCustomerIds() {
		return customerIds;
	}

	public void setCustomerIds(List<Object>[] customerIds) {
		this.customerIds = customerIds;
	}
	
	
}
