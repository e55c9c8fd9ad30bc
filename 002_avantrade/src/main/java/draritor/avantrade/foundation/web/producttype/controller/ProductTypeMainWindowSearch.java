/*
 * Configures the search main window for product types with names read from foundation resources.
 * These are the search page path and the composer class names used for the edit confirmation and
 * delete confirmation pages opened from that search window.
 */
package draritor.avantrade.foundation.web.producttype.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class ProductTypeMainWindowSearch extends AbstractMainWindowSearch {

	private static final long serialVersionUID = -164814600693168483L;

	@Override
	protected String initiateConfirmDeleteComposer() {
		return ResourceHelper
				.getFoundationResource("class.productTypeDeleteComposer");
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return ResourceHelper
				.getFoundationResource("class.productTypeEditConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.productTypeSearch");
	}

}
