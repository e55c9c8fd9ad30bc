/*
 * Uses the shared approval main-window class for the outgoing bank list and points it at that page
 * resource.
 */
package draritor.avantrade.foundation.web.bank.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinBankOutgoing extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.bankOutgoing");
	}
	
}
