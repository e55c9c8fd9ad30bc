/*
 * Configures the search main window through three hooks: the search page, the delete-confirm
 * composer class name and the edit-confirm composer class name. FICounterPartySearchComposer reads
 * the delete composer back through getConfirmDeleteComposer when it opens record pages.
 */
package draritor.avantrade.fi.web.counterparty.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFICounterPartySearch extends AbstractMainWindowSearch {

	private static final long serialVersionUID = 1L;

	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiCounterPartySearch");
	}

	protected String initiateConfirmDeleteComposer() {
		return ResourceHelper.getFiResource("class.FICounterPartyDeleteComposer");
	}

	protected String initiateConfirmEditComposer() {
		return ResourceHelper.getFiResource("class.FICounterPartyEditConfirmComposer");
	}

}
