/*
 * Main approval window for security prices; it supplies the ZUL page path read from the FI
 * resource zul.fiSecurityPriceApproval.
 */
package draritor.avantrade.fi.web.securityprice.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinSecurityPriceApproval extends AbstractMainWindowApproval {
	private static final long serialVersionUID = 1L;
	
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiSecurityPriceApproval");
	}
}
