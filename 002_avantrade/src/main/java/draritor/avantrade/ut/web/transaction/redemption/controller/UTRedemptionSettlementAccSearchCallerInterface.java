/*
 * Callback contract: the implementer receives the settlement account that was selected in a
 * search.
 */
package draritor.avantrade.ut.web.transaction.redemption.controller;

import draritor.avantrade.foundation.model.domain.SettlementAccountExt;

public interface UTRedemptionSettlementAccSearchCallerInterface {

	void doAfterSelectSettlementAccount(SettlementAccountExt settlementAccountExt);

}
