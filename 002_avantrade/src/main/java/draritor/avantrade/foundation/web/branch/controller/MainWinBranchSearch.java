/*
 * Configures the branch search main window with its search page path and the class names of the
 * composers that confirm an edit and a delete. All three are resolved by key from the foundation
 * resources through ResourceHelper.
 */
package draritor.avantrade.foundation.web.branch.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinBranchSearch extends AbstractMainWindowSearch {

	private static final long serialVersionUID = 2444745895857889482L;
	
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.branchSearch");
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationBranchEditConfirmComposer");
	}
	
	@Override
	protected String initiateConfirmDeleteComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationBranchDeleteConfirmComposer");
	}
}
