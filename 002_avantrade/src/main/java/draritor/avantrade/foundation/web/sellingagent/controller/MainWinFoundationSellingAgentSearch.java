/*
 * Search main window for selling agents; it supplies the search zul key and the class keys of the
 * delete and edit confirm composers. The search composer passes the delete composer on through
 * getConfirmDeleteComposer.
 */
package draritor.avantrade.foundation.web.sellingagent.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationSellingAgentSearch extends AbstractMainWindowSearch {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateConfirmDeleteComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationSellingAgentDeleteConfirmComposer");
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationSellingAgentEditConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationSellingAgentSearch");
	}

}
