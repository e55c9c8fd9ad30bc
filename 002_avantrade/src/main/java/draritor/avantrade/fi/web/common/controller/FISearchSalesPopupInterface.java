/*
 * Callback an opener implements to receive the salesperson picked in the sales search popup.
 */
package draritor.avantrade.fi.web.common.controller;

import draritor.avantrade.foundation.model.domain.Sales;

public interface FISearchSalesPopupInterface {
	public void doAfterSelectSales(Sales sales);
}
