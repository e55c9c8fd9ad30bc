/*
 * Main window for the settlement posting file generate page; initiateCreateZul returns the UT
 * resource value stored under that page's zul key.
 */
package draritor.avantrade.ut.web.settlement.batch.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTSettlementPostingFileGenerateComposer extends AbstractMainWindow {
	
	private static final long serialVersionUID = 4221678448455641811L;
	
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utSettlementPostingFileGenerate");
	}
	
}
