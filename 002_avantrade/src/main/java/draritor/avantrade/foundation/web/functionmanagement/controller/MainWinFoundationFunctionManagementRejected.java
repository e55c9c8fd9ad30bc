/*
 * Gives the function management rejected main window its content page, the ZUL path looked up as a
 * foundation resource under zul.foundationFunctionManagementRejected.
 */
package draritor.avantrade.foundation.web.functionmanagement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationFunctionManagementRejected extends
		AbstractMainWindowRejected {

	private static final long serialVersionUID = -8299947257939966534L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationFunctionManagementRejected");
	}

}
