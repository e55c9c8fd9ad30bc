/*
 * Fills in the three hooks the inherited search main window needs, each read from FI resources:
 * the ZUL page to build, and the composer class names for delete confirmation and for edit
 * confirmation.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFIProductSearch extends AbstractMainWindowSearch {

	private static final long serialVersionUID = 5472603171940945195L;

	protected String initiateConfirmDeleteComposer() {
		return ResourceHelper.getFiResource("class.FIProductTabDeleteComposer");
	}

	protected String initiateConfirmEditComposer() {
		return ResourceHelper.getFiResource("class.FIProductTabEditConfirmComposer");
	}

	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiProductSearchProduct");
	}

}
