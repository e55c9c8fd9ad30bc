/*
 * Callback the cash account edit popup calls on OK with the row index and edited account.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.ut.model.domain.CashAccount;

public interface UTProductEditCashAccountInterface 
{
	void doAfterEditCashAccount(Integer ind, CashAccount cashAccount);
}
