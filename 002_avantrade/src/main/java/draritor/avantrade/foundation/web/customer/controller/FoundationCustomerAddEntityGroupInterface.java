/*
 * Callback that receives the list of objects picked for an entity group.
 */
package draritor.avantrade.foundation.web.customer.controller;

import java.util.List;

public interface FoundationCustomerAddEntityGroupInterface {
	public void doAfterAddPersonalEntityGroup(List<Object> objects);
}
