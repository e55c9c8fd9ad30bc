/*
 * Gives the function management approval main window its content page, the ZUL path looked up as a
 * foundation resource under zul.foundationFunctionManagementApproval.
 */
package draritor.avantrade.foundation.web.functionmanagement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationFunctionManagementApproval extends
		AbstractMainWindowApproval {

	private static final long serialVersionUID = -6795619385163268756L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationFunctionManagementApproval");
	}

}
