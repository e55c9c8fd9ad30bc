/*
 * Gives the function management outgoing window, built on the approval base class, its content
 * page, looked up under zul.foundationFunctionManagementOutgoing.
 */
package draritor.avantrade.foundation.web.functionmanagement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationFunctionManagementOutgoing extends
		AbstractMainWindowApproval {

	private static final long serialVersionUID = 7174428081425078351L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationFunctionManagementOutgoing");
	}

}
