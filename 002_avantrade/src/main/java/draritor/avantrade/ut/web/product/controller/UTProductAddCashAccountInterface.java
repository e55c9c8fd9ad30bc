/*
 * Callback through which the add popup returns the filled CashAccount to its opener.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.ut.model.domain.CashAccount;

public interface UTProductAddCashAccountInterface
{
	public void doAfterAddCashAccount(CashAccount cashAccount);
}
