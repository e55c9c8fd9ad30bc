/*
 * Callback for code that must act once a cash account is added.
 */
package draritor.avantrade.foundation.web.sellingagent.controller;

import draritor.avantrade.foundation.model.domain.CashAccount;

public interface FoundationSaAddCashAccountInterface {
	public void doAfterAddCashAccount(CashAccount cashAccount); 
}
