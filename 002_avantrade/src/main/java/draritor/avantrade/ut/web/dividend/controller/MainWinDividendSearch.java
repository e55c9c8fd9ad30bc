/*
 * Dividend search main window: supplies the dividend edit-search page and the class of the edit
 * confirmation composer. It returns null for the delete confirmation composer, so none is named
 * for deletes.
 */
package draritor.avantrade.ut.web.dividend.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinDividendSearch extends AbstractMainWindowSearch {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utDividendEditSearch");
	}

	@Override
	protected String initiateConfirmDeleteComposer() {
		return null;
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return ResourceHelper.getUtResource("class.UTDividendEditConfirmComposer");
	}
}
