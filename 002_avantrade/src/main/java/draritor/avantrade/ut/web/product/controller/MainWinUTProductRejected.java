/*
 * Rejected main window for UT products; its single override returns the page path stored under the
 * UT resource key zul.utProductRejected.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTProductRejected extends AbstractMainWindowRejected {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		
		return ResourceHelper.getUtResource("zul.utProductRejected");
	}
}
