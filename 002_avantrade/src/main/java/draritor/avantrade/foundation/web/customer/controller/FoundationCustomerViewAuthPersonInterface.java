/*
 * A callback that receives a customer id and contact once an authorised person has been viewed.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.foundation.model.domain.CustomerContact;

public interface FoundationCustomerViewAuthPersonInterface
{
	void doAfterViewAuthPerson(Integer customerId, CustomerContact customerContact);
}
