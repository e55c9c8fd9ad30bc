/*
 * Callback an investment account search window calls with the account the user chose.
 */
package draritor.avantrade.ut.web.common.controller;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;

public interface SearchInvestmentAccountCallerInterface {
	void doAfterSelectInvAcctNo(InvestmentAccountExt investmentAccount) throws DraritorException;
}
