/*
 * Approval main window for booking lists; its only override names the resource key of the approval
 * page it creates.
 */
package draritor.avantrade.fi.web.bookinglist.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class FiBookingListMainApprovalComposer extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiBookingListApproval");
	}
}
