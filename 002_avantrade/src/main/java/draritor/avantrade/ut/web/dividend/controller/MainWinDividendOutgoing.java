/*
 * Dividend outgoing main window: uses the shared approval-window base but points it at the UT
 * resource for the dividend outgoing page.
 */
package draritor.avantrade.ut.web.dividend.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinDividendOutgoing  extends AbstractMainWindowApproval {
	private static final long serialVersionUID = 7774760735998535422L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utDividendOutgoing");
	}

}
