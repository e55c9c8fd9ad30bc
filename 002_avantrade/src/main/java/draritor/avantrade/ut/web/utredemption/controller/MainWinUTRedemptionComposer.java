/*
 * Main window for unit trust redemption; it gives its parent class the confirm composer class name
 * and the create page path, both read from the "ut" resource bundle.
 */
package draritor.avantrade.ut.web.utredemption.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;

import java.util.ResourceBundle;

public class MainWinUTRedemptionComposer extends AbstractMainWindowCreate{

	private static final long serialVersionUID = 2L;
	private static final String UT = "ut";

	@Override
	protected String initiateConfirmComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTRedemptionConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceBundle.getBundle(UT).getString("zul.UTRedemptionCreate");
	}
}
