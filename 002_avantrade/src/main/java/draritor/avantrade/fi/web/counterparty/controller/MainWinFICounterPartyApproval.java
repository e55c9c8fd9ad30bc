/*
 * Gives the shared approval main window its counter-party approval page, resolved from an fi
 * resource key through the initiateCreateZul override.
 */
package draritor.avantrade.fi.web.counterparty.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFICounterPartyApproval extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;

	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiCounterPartyApproval");
	}

}
