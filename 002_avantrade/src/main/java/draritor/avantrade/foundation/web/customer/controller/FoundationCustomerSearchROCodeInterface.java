/*
 * A callback that receives a Sales object once a search for an RO code is done.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.foundation.model.domain.Sales;

public interface FoundationCustomerSearchROCodeInterface
{
	public void doAfterSearchROCode(Sales sales);
}
