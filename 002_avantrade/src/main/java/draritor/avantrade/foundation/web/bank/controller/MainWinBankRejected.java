/*
 * Gives the shared rejected-records main-window class the page resource for rejected banks.
 */
package draritor.avantrade.foundation.web.bank.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinBankRejected extends AbstractMainWindowRejected {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.bankRejected");
	}
	
}
