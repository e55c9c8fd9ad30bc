/*
 * Supplies an approval-style main window with its page, resolved from the UT resource key for
 * outgoing management fee posting files.
 */
package draritor.avantrade.ut.web.managementfeepostingfile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainManagementFeePostingFileOutgoing extends AbstractMainWindowApproval {

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utManagementFeePostingFileOutgoing");
	}

}
