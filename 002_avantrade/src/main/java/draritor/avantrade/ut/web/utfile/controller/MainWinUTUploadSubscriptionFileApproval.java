/*
 * Gives the shared approval main window the subscription file upload approval page, resolved from
 * UT resources, as its create zul.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTUploadSubscriptionFileApproval extends AbstractMainWindowApproval {

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utUploadSubscriptionFileApproval");
	}
}
