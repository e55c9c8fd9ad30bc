/*
 * Gives the shared approval main window the redemption-account approval page, resolved from UT
 * resources, as its create zul.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainCreateRedemptionAccountApproval extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.redemptionAccountApproval");
	}

}
