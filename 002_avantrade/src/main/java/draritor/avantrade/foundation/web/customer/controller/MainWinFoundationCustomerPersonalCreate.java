/*
 * Points the create main window at the personal customer create page and its confirm composer
 * class, both read as strings from the foundation resource bundle.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;

import java.util.ResourceBundle;

public class MainWinFoundationCustomerPersonalCreate extends AbstractMainWindowCreate {

	private static final long serialVersionUID = 1L;
	/**
	 * Base name of the bundle that holds both the page path and the confirm composer class name.
	 */
	private static final String FOUNDATION = "foundation";
	
	@Override
	protected String initiateConfirmComposer() {
		return ResourceBundle
				.getBundle(FOUNDATION)
				.getString(
						"class.FoundationCustomerPersonalCreateConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceBundle
				.getBundle(FOUNDATION)
				.getString(
						"zul.foundationCustomerPersonalCreate");
	}
	
}
