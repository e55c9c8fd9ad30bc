/*
 * Gives the customer search main window its page path from the foundation resource bundle, and
 * returns null for both the delete and the edit confirm composer names.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;

import java.util.ResourceBundle;

public class MainWinFundationCustomerSearch extends AbstractMainWindowSearch {

	private static final long serialVersionUID = 1L;
	private static final String FOUNDATION = "foundation";
	
	@Override
	protected String initiateCreateZul() {
		return ResourceBundle
				.getBundle(FOUNDATION)
				.getString(
						"zul.foundationCustomerSearch");
	}

	@Override
	protected String initiateConfirmDeleteComposer() {
		return null;
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return null;
	}

}
