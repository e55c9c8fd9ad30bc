/*
 * Rejected-items main window for security prices; it supplies the ZUL page path from the FI
 * resource zul.fiSecurityPriceRejected.
 */
package draritor.avantrade.fi.web.securityprice.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinSecurityPriceRejected extends AbstractMainWindowRejected {
	private static final long serialVersionUID = 1L;

	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiSecurityPriceRejected");
	}

}
