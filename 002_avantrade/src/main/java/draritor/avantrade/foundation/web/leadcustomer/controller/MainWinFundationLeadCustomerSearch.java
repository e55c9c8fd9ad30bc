/*
 * Gives the shared main-window search base the lead-customer search page, read from the
 * "foundation" resource bundle. Both confirm composers for edit and delete are null.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;

import java.util.ResourceBundle;

public class MainWinFundationLeadCustomerSearch extends AbstractMainWindowSearch {
	

	private static final long serialVersionUID = -6403828067248891363L;
	
	private static final String FOUNDATION = "foundation";

	@Override
	protected String initiateConfirmEditComposer() {
		return null;
	}

	@Override
	protected String initiateConfirmDeleteComposer() {
		return null;
	}
	
	@Override
	protected String initiateCreateZul() {
		// The bundle is fetched on every call, and a missing bundle or key throws
		// MissingResourceException.
		return ResourceBundle.getBundle(FOUNDATION).getString("zul.foundationLeadCustomerSearch");
	}



}
