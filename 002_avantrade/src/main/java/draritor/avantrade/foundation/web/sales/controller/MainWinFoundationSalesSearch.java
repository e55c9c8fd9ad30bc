/*
 * Search main window for foundation sales; it names the search page and the composer classes that
 * confirm an edit and a delete, each by resource key.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationSalesSearch extends AbstractMainWindowSearch{

	private static final long serialVersionUID = 1L;
	
	@Override
	protected String initiateConfirmEditComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationSalesEditConfirmComposer");
	}

	@Override
	protected String initiateConfirmDeleteComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationSalesDeleteConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {		
		return ResourceHelper.getFoundationResource("zul.foundationSalesSearch");
	}
}
