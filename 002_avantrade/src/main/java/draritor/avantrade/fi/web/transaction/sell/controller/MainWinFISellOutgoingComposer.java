/*
 * Gives the inherited approval main window its sell-outgoing screen: the ZUL path is looked up
 * under the FI resource key zul.fiSellOutgoing.
 */
package draritor.avantrade.fi.web.transaction.sell.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFISellOutgoingComposer extends AbstractMainWindowApproval {
	private static final long serialVersionUID = 1L;
		
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiSellOutgoing");
	}
}
