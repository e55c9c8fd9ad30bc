/*
 * Approval-style main window for outgoing security prices; it supplies the ZUL page path from the
 * FI resource zul.fiSecurityPriceOutGoing.
 */
package draritor.avantrade.fi.web.securityprice.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinSecurityPriceOutGoing extends AbstractMainWindowApproval {
	private static final long serialVersionUID = 1L;

	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiSecurityPriceOutGoing");
	}

}
