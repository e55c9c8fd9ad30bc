/*
 * Main window for bank search. It names the search page and the composer classes for confirming
 * edits and deletions; BankSearchComposer passes the delete composer to its confirm page.
 */
package draritor.avantrade.foundation.web.bank.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinBankSearch extends AbstractMainWindowSearch {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.bankSearch");
	}
	
	@Override
	protected String initiateConfirmEditComposer() {
		return ResourceHelper.getFoundationResource("class.BankEditConfirmComposer");
	}
	
	@Override
	protected String initiateConfirmDeleteComposer() {
		return ResourceHelper.getFoundationResource("class.BankDeleteConfirmComposer");
	}
}
