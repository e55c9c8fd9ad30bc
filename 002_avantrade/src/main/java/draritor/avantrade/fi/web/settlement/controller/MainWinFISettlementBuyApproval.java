/*
 * Main approval window for fixed-income buy settlement; its only override supplies the ZUL path
 * read from FI resource key zul.fiSettlementBuyApproval.
 */
package draritor.avantrade.fi.web.settlement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFISettlementBuyApproval extends AbstractMainWindowApproval {

	private static final long serialVersionUID = -235570813619238451L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiSettlementBuyApproval");
	}
}
