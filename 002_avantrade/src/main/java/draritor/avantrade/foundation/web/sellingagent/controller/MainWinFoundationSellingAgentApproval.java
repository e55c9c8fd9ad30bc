/*
 * Approval main window for selling agents; it gives the base approval window the zul resource key
 * to load as its content.
 */
package draritor.avantrade.foundation.web.sellingagent.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationSellingAgentApproval extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationSellingAgentApproval");
	}

}
