/*
 * Callback that receives an Integer index and a CustomerDocument after a document is added.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.foundation.model.domain.CustomerDocument;

public interface FoundationCustomerAddDocumentInterface {
	public void doAfterAddDocument(Integer index, CustomerDocument cd);
}
