/*
 * Supplies the rejected main window with its page, resolved from the UT resource key for rejected
 * management fee posting files.
 */
package draritor.avantrade.ut.web.managementfeepostingfile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainManagementFeePostingFileRejected extends AbstractMainWindowRejected {

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utManagementFeePostingFileRejected");
	}

}
