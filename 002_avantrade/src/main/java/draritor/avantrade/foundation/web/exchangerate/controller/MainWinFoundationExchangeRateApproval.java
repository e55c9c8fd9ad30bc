/*
 * Supplies the exchange-rate approval page, read from the foundation resources under
 * zul.exchangeRateApproval, to the approval main window base class.
 */
package draritor.avantrade.foundation.web.exchangerate.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationExchangeRateApproval extends AbstractMainWindowApproval{

 
	private static final long serialVersionUID = 1L;
	
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.exchangeRateApproval");
	}
}
