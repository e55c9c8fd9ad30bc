/*
 * Rejected main window for investment managers; its only override returns the zul page path stored
 * under "zul.utInvestmentManagerRejected" in the UT resources.
 */
package draritor.avantrade.ut.web.investmentmanager.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * Controller class for UT Investment Manager Rejected Main Window
 *
 */
public class MainWinUTInvestmentManagerRejected extends AbstractMainWindowRejected {

	private static final long serialVersionUID = -3289694012924115363L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utInvestmentManagerRejected");
	}
}
