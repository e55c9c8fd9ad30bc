/*
 * Main window for the settlement posting file post page; initiateCreateZul returns the UT resource
 * value stored under that page's zul key.
 */
package draritor.avantrade.ut.web.settlement.batch.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTSettlementPostingFilePostComposer extends AbstractMainWindow {
	
	private static final long serialVersionUID = -7211583592944324556L;
	
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utSettlementPostingFilePost");
	}
	
}
