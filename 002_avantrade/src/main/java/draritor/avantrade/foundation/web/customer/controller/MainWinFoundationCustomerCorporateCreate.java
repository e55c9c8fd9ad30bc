/*
 * Points the create main window at the corporate customer create page and its confirm composer
 * class, both read as strings from the foundation resource bundle.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;

import java.util.ResourceBundle;

public class MainWinFoundationCustomerCorporateCreate extends AbstractMainWindowCreate {

	private static final long serialVersionUID = 1L;
	private static final String FOUNDATION = "foundation";

	@Override
	protected String initiateCreateZul() {
		// ResourceBundle throws MissingResourceException if the bundle or key is absent.
		return ResourceBundle
			.getBundle(FOUNDATION)
			.getString(
				"zul.foundationCustomerCorporateCreate");
	}
	
	@Override
	protected String initiateConfirmComposer() {
		return ResourceBundle
			.getBundle(FOUNDATION)
			.getString(
					"class.FoundationCustomerCorporateCreateConfirmComposer");

	}
}
