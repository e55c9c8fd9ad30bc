/*
 * Configures the generic search window for bond issuers. It reads three entries from the "fi"
 * resource bundle: the search page and the composer classes for the delete and edit confirm steps.
 */
package draritor.avantrade.fi.web.bondissuer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;

import java.util.ResourceBundle;

public class MainWinFIBondIssuerSearch extends AbstractMainWindowSearch{

	private static final long serialVersionUID = -8104621606085103946L;
	private static final String FI = "fi";

	@Override
	protected String initiateConfirmDeleteComposer() {
		// ResourceBundle.getString throws MissingResourceException if the key is absent, so each
		// key must exist in the fi bundle.
		return ResourceBundle.getBundle(FI).getString("class.FIBondIssuerDeleteComposer");
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return ResourceBundle.getBundle(FI).getString("class.FIBondIssuerEditConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceBundle.getBundle(FI).getString("zul.fiBondIssuerSearch");	
	}

}
