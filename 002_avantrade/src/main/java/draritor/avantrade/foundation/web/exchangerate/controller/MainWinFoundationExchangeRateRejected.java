/*
 * Supplies the exchange-rate rejected page, read from the foundation resources, to the
 * rejected-items main window base class.
 */
package draritor.avantrade.foundation.web.exchangerate.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationExchangeRateRejected extends AbstractMainWindowRejected{

 
	private static final long serialVersionUID = 1L;
	
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.exchangeRateRejected");
	}
}
