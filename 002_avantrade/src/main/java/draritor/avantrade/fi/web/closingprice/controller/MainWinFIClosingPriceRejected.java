/*
 * Rejected main window for FI closing prices; it only names the rejected page from the FI
 * resources.
 */
package draritor.avantrade.fi.web.closingprice.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFIClosingPriceRejected extends AbstractMainWindowRejected {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiClosingPriceRejected");
	}

}
