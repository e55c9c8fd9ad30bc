/*
 * Main window for the settlement posting file update page; initiateCreateZul returns the UT
 * resource value stored under that page's zul key.
 */
package draritor.avantrade.ut.web.settlement.batch.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTSettlementPostingFileUpdateComposer extends AbstractMainWindow {

	private static final long serialVersionUID = 1672506407813251202L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utSettlementPostingFileUpdate");
	}

}
