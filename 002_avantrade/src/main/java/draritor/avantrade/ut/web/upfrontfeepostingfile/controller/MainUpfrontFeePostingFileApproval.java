/*
 * Approval main window for upfront fee posting files, naming the page that its parent class loads
 * as its create page.
 */
package draritor.avantrade.ut.web.upfrontfeepostingfile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainUpfrontFeePostingFileApproval extends AbstractMainWindowApproval{

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utUpfrontFeePostingFileApproval");
	}

}
