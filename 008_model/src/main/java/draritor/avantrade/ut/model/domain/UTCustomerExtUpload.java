/*
 * Holds customer rows as maps from column name to value, plus a count taken from the list.
 */
package draritor.avantrade.ut.model.domain;

import draritor.avantrade.foundation.model.domain.FileUpload;

import java.util.List;
import java.util.Map;

/**
 * An uploaded file of extended customer data, one map of column values per customer.
 */
public class UTCustomerExtUpload extends FileUpload {

	private static final long serialVersionUID = 1L;

	private List<Map<String, Object>> customers;
	/**
	 * Zero until setCustomers runs, and it has no setter; after setting a list of 3 and then
	 * adding one map, getSize still returns 3.
	 */
	private int size;

	public List<Map<String, Object>> getCustomers() {
		return customers;
	}

	public void setCustomers(List<Map<String, Object>> customers) {
		this.customers = customers;
		// Size is taken once here, as in the other upload classes; a null list throws.
		this.size = customers.size();
	}

	public int getSize() {
		return size;
	}
}
