/*
 * Configures the function management search main window. Its content page and its
 * edit-confirmation composer class are both looked up as foundation resources, and it returns null
 * for the delete-confirmation composer.
 */
package draritor.avantrade.foundation.web.functionmanagement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationFunctionManagementSearch extends
		AbstractMainWindowSearch {

	private static final long serialVersionUID = 3561568666125899177L;

	@Override
	protected String initiateConfirmDeleteComposer() {
		return null;
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationFunctionManagementConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationFunctionManagementSearch");
	}

}
