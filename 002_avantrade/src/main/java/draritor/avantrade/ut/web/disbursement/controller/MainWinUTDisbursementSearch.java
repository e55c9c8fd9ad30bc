/*
 * Configures the base search window for UT disbursements: the zul path and the edit confirm
 * composer class come from the "ut" resource bundle, and no delete confirm composer is given.
 */
package draritor.avantrade.ut.web.disbursement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;

import java.util.ResourceBundle;

public class MainWinUTDisbursementSearch extends AbstractMainWindowSearch {

	private static final String UT = "ut";

	private static final long serialVersionUID = 5501391899112609527L;

	@Override
	protected String initiateCreateZul() {
		// Read straight from the bundle, so a missing key throws MissingResourceException.
		return ResourceBundle.getBundle(UT).getString("zul.utDisbursementSearch");
	}

	@Override
	protected String initiateConfirmDeleteComposer() {
		return null;
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTDisbursementEditConfirmComposer");
	}

}
