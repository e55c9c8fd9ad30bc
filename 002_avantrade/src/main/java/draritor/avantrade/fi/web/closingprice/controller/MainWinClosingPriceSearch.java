/*
 * Main search window for closing prices: it names the search page as its create page and gives no
 * delete or edit confirm composer.
 */
package draritor.avantrade.fi.web.closingprice.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinClosingPriceSearch extends AbstractMainWindowSearch {

	private static final long serialVersionUID = 7863705756494304714L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiClosingPriceSearch");
	}

	@Override
	protected String initiateConfirmDeleteComposer() {
		return null;
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return null;
	}

}
