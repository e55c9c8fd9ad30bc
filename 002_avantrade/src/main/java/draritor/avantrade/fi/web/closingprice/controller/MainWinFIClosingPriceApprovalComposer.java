/*
 * Approval main window for FI closing prices; it only names the approval page from the FI
 * resources.
 */
package draritor.avantrade.fi.web.closingprice.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFIClosingPriceApprovalComposer extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiClosingPriceApproval");
	}

}
