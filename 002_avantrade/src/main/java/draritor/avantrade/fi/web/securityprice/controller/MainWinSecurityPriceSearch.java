/*
 * Search main window for security prices. It supplies the ZUL path from zul.fiSecurityPriceSearch
 * and returns null for both the delete-confirm and edit-confirm composers.
 */
package draritor.avantrade.fi.web.securityprice.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinSecurityPriceSearch extends AbstractMainWindowSearch {
	private static final long serialVersionUID = 7863705756494304714L;
	
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiSecurityPriceSearch");
	}
	
	protected String initiateConfirmDeleteComposer() {
		return null;
	}

	protected String initiateConfirmEditComposer() {
		return null;
	}
}
