/*
 * Gives the shared rejected main window base class the ZUL page to create, looked up under
 * "zul.amAccountManagementRejected" in the foundation resources.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationAccountManagementRejected extends AbstractMainWindowRejected{

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.amAccountManagementRejected");
	}

}
