/*
 * Main window for outgoing system parameter records; like the approval window, it only supplies
 * its page, here from the zul.foundationSystemParameterOutGoing key.
 */
package draritor.avantrade.foundation.web.systemparameter.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * 
 * OUTGOING MAIN WINDOW for System Parameter
 *
 */
public class MainWinFoundationSystemParameterOutGoing extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;

	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationSystemParameterOutGoing");
	}
	
}
