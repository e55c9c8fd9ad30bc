/*
 * Search main window for investment managers; it returns the delete and edit confirm composer
 * class names and the search zul path, each read from the "ut" resource bundle.
 */
package draritor.avantrade.ut.web.investmentmanager.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;

import java.util.ResourceBundle;

/**
 * Controller class for UT Investment Manager Main Window
 *
 */
public class MainWinUTInvestmentManagerSearch extends AbstractMainWindowSearch {
	private static final long serialVersionUID = 1L;

	/**
	 * Base name passed to ResourceBundle.getBundle, which loads the bundle for the default locale;
	 * getString throws MissingResourceException when a key is absent.
	 */
	private static final String UT = "ut";

	@Override
	protected String initiateConfirmDeleteComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTInvestmentManagerDeleteConfirmComposer");
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTInvestmentManagerEditConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceBundle.getBundle(UT).getString("zul.utInvestmentManagerSearch");
	}
}
