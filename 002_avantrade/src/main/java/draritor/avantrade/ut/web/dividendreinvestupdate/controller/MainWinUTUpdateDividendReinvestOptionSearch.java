/*
 * Search main window for the dividend reinvest option update; it gives AbstractMainWindowSearch
 * the search ZUL and the composer references for the delete and edit confirmations.
 */
package draritor.avantrade.ut.web.dividendreinvestupdate.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTUpdateDividendReinvestOptionSearch extends AbstractMainWindowSearch {
	private static final long serialVersionUID = 8350838078034790151L;

	@Override
	protected String initiateConfirmDeleteComposer(){
		return ResourceHelper.getUtResource("class.UTUpdateDividendReinvestOptionConfirmComposer");
	}
	
	@Override
	protected String initiateConfirmEditComposer() {
		// The edit confirmation gets the key of the create composer, while the delete confirmation
		// gets the confirm composer key.
		return ResourceHelper.getUtResource("class.UTUpdateDividendReinvestOptionCreateComposer");
	}
	
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.UTUpdateDividendReinvestedOptionSearch");
	}
}
