/*
 * Main approval-style window for fixed-income buy outgoing settlement; its only override returns
 * the ZUL path from FI resource key zul.fiSettlementBuyOutgoing.
 */
package draritor.avantrade.fi.web.settlement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFISettlementBuyOutgoing extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 6917411307170531219L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiSettlementBuyOutgoing");
	}
}
