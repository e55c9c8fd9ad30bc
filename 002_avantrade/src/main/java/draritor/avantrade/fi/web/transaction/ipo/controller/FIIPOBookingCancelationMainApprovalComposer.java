/*
 * Main approval window on AbstractMainWindowApproval, whose initiateCreateZul names the FI
 * resource zul.fiBookingOrderIPOApproval as its page.
 */
package draritor.avantrade.fi.web.transaction.ipo.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class FIIPOBookingCancelationMainApprovalComposer extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 3370239863641584394L;

	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiBookingOrderIPOApproval");
	}
}
