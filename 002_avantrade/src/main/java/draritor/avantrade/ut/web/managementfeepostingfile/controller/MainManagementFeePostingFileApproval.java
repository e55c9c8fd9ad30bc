/*
 * Supplies the approval main window with its page, resolved from the UT resource key for the
 * management fee posting file approval list.
 */
package draritor.avantrade.ut.web.managementfeepostingfile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainManagementFeePostingFileApproval extends AbstractMainWindowApproval {

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utManagementFeePostingFileApproval");
	}

}
