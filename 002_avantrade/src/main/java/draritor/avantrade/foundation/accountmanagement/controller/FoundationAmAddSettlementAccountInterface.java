/*
 * Declares one callback, doAfterAddSettlementAccount, which receives the SettlementAccount that
 * was added.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.avantrade.foundation.model.domain.SettlementAccount;

public interface FoundationAmAddSettlementAccountInterface {

	public void doAfterAddSettlementAccount(SettlementAccount settlementAccount);
	
}
