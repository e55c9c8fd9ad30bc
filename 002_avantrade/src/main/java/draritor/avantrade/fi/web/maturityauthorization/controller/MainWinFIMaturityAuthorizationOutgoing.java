/*
 * Approval main window that supplies the FI settlement maturity outgoing page as its create ZUL;
 * everything else comes from AbstractMainWindowApproval.
 */
package draritor.avantrade.fi.web.maturityauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFIMaturityAuthorizationOutgoing extends AbstractMainWindowApproval {
	
	private static final long serialVersionUID = 493714451116986485L;
	
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiSettlementMaturityOutgoing");
	}
	
}
