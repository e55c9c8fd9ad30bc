/*
 * Outgoing main window for FI closing prices; it only names the outgoing page from the FI
 * resources.
 */
package draritor.avantrade.fi.web.closingprice.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFIClosingPriceOutgoing extends AbstractMainWindowApproval{

	private static final long serialVersionUID = -4042578595320340713L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiClosingPriceOutgoing");
	}

}
