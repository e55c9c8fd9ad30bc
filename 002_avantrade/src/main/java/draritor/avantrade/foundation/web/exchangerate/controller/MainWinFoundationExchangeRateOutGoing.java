/*
 * Reuses the approval main window base for outgoing exchange-rate items; it differs only in the
 * page key, zul.exchangeRateOutGoing.
 */
package draritor.avantrade.foundation.web.exchangerate.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationExchangeRateOutGoing extends AbstractMainWindowApproval{
    
	private static final long serialVersionUID = 1L;
	
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.exchangeRateOutGoing");
	}
}
