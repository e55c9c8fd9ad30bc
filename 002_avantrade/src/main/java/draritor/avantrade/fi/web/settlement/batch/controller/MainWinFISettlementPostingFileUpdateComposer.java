/*
 * Names the page for the settlement posting file update window: initiateCreateZul returns the path
 * read from the FI resources under the update key.
 */
package draritor.avantrade.fi.web.settlement.batch.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFISettlementPostingFileUpdateComposer extends AbstractMainWindow{

	private static final long serialVersionUID = 3235811041376034436L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiSettlementPostingFileUpdate");
	}

}
