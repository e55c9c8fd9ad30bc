/*
 * Callback that receives an Integer position and a CustomerContact after a contact person is
 * added.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.foundation.model.domain.CustomerContact;

public interface FoundationCustomerAddContactPersonInterface {
	public void doAfterAddContactPerson(Integer ind, CustomerContact contact);
}
