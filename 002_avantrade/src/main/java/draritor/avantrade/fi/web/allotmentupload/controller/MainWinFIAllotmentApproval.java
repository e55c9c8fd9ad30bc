/*
 * Gives the approval main window its page path, read from the FI resources under the key
 * zul.fiAllotmentApproval.
 */
package draritor.avantrade.fi.web.allotmentupload.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFIAllotmentApproval extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 888456550073524250L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiAllotmentApproval");
	}

}
