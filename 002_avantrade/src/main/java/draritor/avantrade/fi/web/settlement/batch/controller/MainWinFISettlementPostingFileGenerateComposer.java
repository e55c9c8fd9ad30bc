/*
 * Names the page for the settlement posting file generate window: initiateCreateZul returns the
 * path read from the FI resources under the generate key.
 */
package draritor.avantrade.fi.web.settlement.batch.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFISettlementPostingFileGenerateComposer extends AbstractMainWindow{

	private static final long serialVersionUID = 4221678448455641811L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiSettlementPostingFileGenerate");
	}

}
