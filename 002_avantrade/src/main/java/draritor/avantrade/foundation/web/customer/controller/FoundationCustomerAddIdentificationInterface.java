/*
 * Callback that receives a CustomerId and its row index, where implementers treat -1 as a new
 * entry.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.foundation.model.domain.CustomerId;

public interface FoundationCustomerAddIdentificationInterface {
	public void doAfterAddPersonalIdentification(Integer ind, CustomerId object);
}
