/*
 * Outgoing main window for investment managers; it reuses AbstractMainWindowApproval and only
 * changes the zul page, read from the UT resources under "zul.utInvestmentManagerOutgoing".
 */
package draritor.avantrade.ut.web.investmentmanager.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * Controller class for UT Investment Manager Outgoing Main Window
 *
 */
public class MainWinUTInvestmentManagerOutgoing extends AbstractMainWindowApproval {
	private static final long serialVersionUID = -6325059088004373494L;

	@Override
	protected String initiateCreateZul() { return ResourceHelper.getUtResource("zul.utInvestmentManagerOutgoing"); }
}
