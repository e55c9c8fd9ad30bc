/*
 * Declares the callback that receives a list index and the added or edited identification record.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.foundation.model.domain.CustomerId;

public interface FoundationAddIdentificationInterface {
    public void doAfterAddPersonalIdentification(Integer index, CustomerId customerId);
}
