/*
 * Callback that receives an Integer position and a CustomerContact after an authorised person is
 * added.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.foundation.model.domain.CustomerContact;

public interface FoundationCustomerAddAuthPersonInterface {
	public void doAfterAddAuthPerson(Integer ind, CustomerContact contact);
}
