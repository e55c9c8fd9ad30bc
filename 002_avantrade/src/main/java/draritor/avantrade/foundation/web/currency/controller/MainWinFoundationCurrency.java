/*
 * Main search window for currencies, which names its pages through the foundation resource bundle.
 * The currency list page serves as the create ZUL, the edit composer class name comes from the
 * bundle, and null is returned for the delete-confirm composer.
 */
package draritor.avantrade.foundation.web.currency.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;

import java.util.ResourceBundle;

public class MainWinFoundationCurrency extends AbstractMainWindowSearch {
	private static final long serialVersionUID = 2709691049109673162L;
	private static final String FOUNDATION = "foundation";

	@Override
	protected String initiateCreateZul() {
		return ResourceBundle.getBundle(FOUNDATION).getString("zul.currencyList");
	}

	@Override
	protected String initiateConfirmDeleteComposer() {
		return null;
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return ResourceBundle.getBundle(FOUNDATION).getString("class.FoundationCurrencyEditComposer");
	}

}
