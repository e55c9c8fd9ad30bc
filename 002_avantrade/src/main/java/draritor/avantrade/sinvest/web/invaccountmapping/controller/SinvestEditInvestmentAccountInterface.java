/*
 * Callback that a window implements to receive a mapping edited in the popup, along with the index
 * it was opened with.
 */
package draritor.avantrade.sinvest.web.invaccountmapping.controller;

import draritor.avantrade.sinvest.model.domain.InvestmentAccountMapping;

public interface SinvestEditInvestmentAccountInterface {
	void doAfterEditInvestmentAccount(Integer ind, InvestmentAccountMapping investmentAccountMapping);
}
