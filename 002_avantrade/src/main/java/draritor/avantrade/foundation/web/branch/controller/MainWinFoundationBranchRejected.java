/*
 * Points the rejected-branch main window at its page, resolved by key from the foundation
 * resources.
 */
package draritor.avantrade.foundation.web.branch.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationBranchRejected extends AbstractMainWindowRejected {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationBranchRejected");
	}

}
