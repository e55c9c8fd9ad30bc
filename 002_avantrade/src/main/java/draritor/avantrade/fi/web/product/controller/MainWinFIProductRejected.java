/*
 * Supplies the inherited rejected main window with its page, the ZUL path read from FI resource
 * key zul.fiProductRejected.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFIProductRejected extends AbstractMainWindowRejected {

	private static final long serialVersionUID = 1L;

	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiProductRejected");
	}

}
