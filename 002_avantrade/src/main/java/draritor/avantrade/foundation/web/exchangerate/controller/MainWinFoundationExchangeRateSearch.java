/*
 * Configures the exchange-rate search main window with three values from the foundation resources:
 * the class names of its delete and edit confirm composers, and its search page. The search
 * composer passes getConfirmDeleteComposer on to the delete page.
 */
package draritor.avantrade.foundation.web.exchangerate.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationExchangeRateSearch extends AbstractMainWindowSearch{

	private static final long serialVersionUID = -6399262871879513965L;	

	protected String initiateConfirmDeleteComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationExchangeRateDeleteComposer");
	}	

	protected String initiateConfirmEditComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationExchangeRateEditConfirmComposer");
	}

	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.exchangeRateSearch");
	}
	
}
