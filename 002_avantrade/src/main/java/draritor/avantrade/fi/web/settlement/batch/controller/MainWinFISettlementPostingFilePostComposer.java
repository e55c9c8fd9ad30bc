/*
 * Names the page for the settlement posting file post window: initiateCreateZul returns the path
 * read from the FI resources under the post key.
 */
package draritor.avantrade.fi.web.settlement.batch.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFISettlementPostingFilePostComposer extends AbstractMainWindow{

	private static final long serialVersionUID = 8975181005005931446L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiSettlementPostingFilePost");
	}

}
