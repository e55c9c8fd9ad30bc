/*
 * Configures the exchange-rate create main window with two values read from the foundation
 * resources: the class name of the create confirm composer and the create page.
 */
package draritor.avantrade.foundation.web.exchangerate.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationExchangeRateCreate extends AbstractMainWindowCreate{

	private static final long serialVersionUID = 7863705756494304714L;			
	
	protected String initiateConfirmComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationExchangeRateCreateConfirmComposer");
	}

	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.exchangeRateCreate");
	}	
}
