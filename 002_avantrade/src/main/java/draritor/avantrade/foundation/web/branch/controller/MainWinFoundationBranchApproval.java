/*
 * Points the branch approval main window at its page, resolved by key from the foundation
 * resources.
 */
package draritor.avantrade.foundation.web.branch.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationBranchApproval extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationBranchApproval");
	}
	
}
