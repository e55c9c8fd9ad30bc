/*
 * Declares one callback, doAfterEditSettlementAccount, which receives an Integer index and the
 * edited SettlementAccount.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.avantrade.foundation.model.domain.SettlementAccount;

public interface FoundationAmEditSettlementAccountInterface {

	public void doAfterEditSettlementAccount(Integer intIndex, SettlementAccount settlementAccount);
	
}
