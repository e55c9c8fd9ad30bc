/*
 * Callback contract for screens that open the investment-account search and receive the chosen
 * account back.
 */
package draritor.avantrade.order.web.controller.assettransfer;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;

public interface SearchInvestmentAccountCallerInterface {
    void doAfterSelectInvAcctNo(InvestmentAccountExt inv) throws DraritorException;
}
