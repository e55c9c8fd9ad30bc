/*
 * Dividend approval main window: gives the shared approval-window base the UT resource entry for
 * the dividend approval page.
 */
package draritor.avantrade.ut.web.dividend.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinDividendApproval extends AbstractMainWindowApproval  {

	private static final long serialVersionUID = -8152498902011206877L;
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utDividendApproval");
	}
}
