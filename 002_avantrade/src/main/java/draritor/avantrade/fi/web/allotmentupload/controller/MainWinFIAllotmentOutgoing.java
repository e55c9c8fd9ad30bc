/*
 * Gives the approval-style main window its outgoing allotment page path, read from the FI
 * resources under zul.fiAllotmentOutgoing.
 */
package draritor.avantrade.fi.web.allotmentupload.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFIAllotmentOutgoing extends AbstractMainWindowApproval {


	private static final long serialVersionUID = 5893447097701341820L;

	@Override
	protected String initiateCreateZul() {

		return ResourceHelper.getFiResource("zul.fiAllotmentOutgoing");

	}

}
