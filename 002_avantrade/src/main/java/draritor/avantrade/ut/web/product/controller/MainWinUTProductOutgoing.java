/*
 * Outgoing main window for UT products; its single override returns the page path stored under the
 * UT resource key zul.utProductOutgoing.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTProductOutgoing extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		
		return ResourceHelper.getUtResource("zul.utProductOutgoing");
	}
}
