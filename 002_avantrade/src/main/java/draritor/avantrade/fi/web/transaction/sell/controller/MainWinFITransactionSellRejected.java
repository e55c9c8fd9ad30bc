/*
 * Gives the inherited rejected-list main window its screen: initiateCreateZul returns the ZUL path
 * looked up under the FI resource key zul.fiSellRejected.
 */
package draritor.avantrade.fi.web.transaction.sell.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFITransactionSellRejected extends AbstractMainWindowRejected {
	private static final long serialVersionUID = 8701061746882363002L;
	
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiSellRejected");
	}
}
