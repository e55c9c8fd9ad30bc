/*
 * Callback receiving an edited cash account together with its selected index.
 */
package draritor.avantrade.foundation.web.sellingagent.controller;

import draritor.avantrade.foundation.model.domain.CashAccount;

public interface FoundationSaEditCashAccountInterface {
	public void doAfterEditCashAccount(Integer selectedIndex, CashAccount cashAccount); 
}
