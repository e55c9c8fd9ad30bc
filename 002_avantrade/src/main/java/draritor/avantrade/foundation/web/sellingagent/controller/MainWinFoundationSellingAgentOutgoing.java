/*
 * Outgoing main window for selling agents, built on the approval window base; it supplies only the
 * outgoing zul resource key.
 */
package draritor.avantrade.foundation.web.sellingagent.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationSellingAgentOutgoing extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 2628293885609890152L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationSellingAgentOutgoing");
	}

}
