/*
 * Supplies the promo code create window with its confirmation composer class name and its ZUL
 * page, both read by key from the "foundation" resource bundle.
 */
package draritor.avantrade.foundation.web.promocode.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;

import java.util.ResourceBundle;

public class MainWinFoundationPromoCodeCreate extends AbstractMainWindowCreate {

	private static final long serialVersionUID = 7991577597347848639L;
	
	/**
	 * Base name of the resource bundle; ResourceBundle.getBundle throws MissingResourceException
	 * if the bundle or a key cannot be found.
	 */
	private static final String FOUNDATION = "foundation";
	
	@Override
	protected String initiateConfirmComposer() {
		return ResourceBundle.getBundle(FOUNDATION).getString("class.FoundationPromoCodeConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceBundle.getBundle(FOUNDATION).getString("zul.foundationPromoCodeCreate");
	}

}
