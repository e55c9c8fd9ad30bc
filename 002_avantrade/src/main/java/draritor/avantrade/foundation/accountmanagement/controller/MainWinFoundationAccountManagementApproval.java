/*
 * Gives the shared approval main window base class the ZUL page to create, looked up under
 * "zul.amAccountManagementApproval" in the foundation resources.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationAccountManagementApproval extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.amAccountManagementApproval");
	}
	
}
