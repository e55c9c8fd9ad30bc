/*
 * Callbacks a sales search calls with the chosen sales or referral person.
 */
package draritor.avantrade.ut.web.common.controller;

import draritor.avantrade.foundation.model.domain.Sales;

public interface UTCommonSelectSalesInterface
{
	public void doAfterSelectSales(Sales sales);

	public void doAfterSelectReferral(Sales sales);
}
