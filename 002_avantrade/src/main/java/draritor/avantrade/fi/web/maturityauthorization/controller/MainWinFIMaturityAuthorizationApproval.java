/*
 * Approval main window that supplies the FI settlement maturity approval page as its create ZUL;
 * everything else comes from AbstractMainWindowApproval.
 */
package draritor.avantrade.fi.web.maturityauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFIMaturityAuthorizationApproval extends AbstractMainWindowApproval {
	
	private static final long serialVersionUID = -5152280629912614962L;
	
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiSettlementMaturityApproval");
	}
	
}
