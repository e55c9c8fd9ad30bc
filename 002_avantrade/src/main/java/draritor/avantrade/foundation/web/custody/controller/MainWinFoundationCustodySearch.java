/*
 * Supplies a custody search window with foundation resources looked up by key: the composer class
 * names used to confirm a delete and an edit, and the search page.
 */
package draritor.avantrade.foundation.web.custody.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationCustodySearch extends AbstractMainWindowSearch {

	private static final long serialVersionUID = 1L;

	protected String initiateConfirmDeleteComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationCustodyDeleteConfirmComposer");
	}
	
	protected String initiateConfirmEditComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationCustodyEditConfirmComposer");
	}
	
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationCustodySearch");
	}
}
