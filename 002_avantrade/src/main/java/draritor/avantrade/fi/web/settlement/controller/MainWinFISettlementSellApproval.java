/*
 * Main approval window for fixed-income sell settlement; its only override supplies the ZUL path
 * read from FI resource key zul.fiSettlementSellApproval.
 */
package draritor.avantrade.fi.web.settlement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFISettlementSellApproval extends AbstractMainWindowApproval {

	private static final long serialVersionUID = -4308080596788645267L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiSettlementSellApproval");
	}
}
