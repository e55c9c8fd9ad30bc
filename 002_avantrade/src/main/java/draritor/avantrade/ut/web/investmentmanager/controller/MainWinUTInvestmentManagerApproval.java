/*
 * Approval main window for investment managers; its single override returns the zul page path
 * stored under "zul.utInvestmentManagerApproval" in the UT resources, and the rest of its
 * behaviour is inherited from AbstractMainWindowApproval.
 */
package draritor.avantrade.ut.web.investmentmanager.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * Controller class for UT Investment Manager Approval Main Window
 *
 */
public class MainWinUTInvestmentManagerApproval extends AbstractMainWindowApproval {

	private static final long serialVersionUID = -6924038932276157704L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utInvestmentManagerApproval");
	}
}
