/*
 * Declares one callback, doAfterAddSecondaryOwner, which receives an Integer id and the
 * InvestmentHolder that was added.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.avantrade.foundation.model.domain.InvestmentHolder;

public interface FoundationAmAddSecondaryOwnerInterface {

	public void doAfterAddSecondaryOwner(Integer inttInvestmentaccId, InvestmentHolder investmentHolder );
	
}
