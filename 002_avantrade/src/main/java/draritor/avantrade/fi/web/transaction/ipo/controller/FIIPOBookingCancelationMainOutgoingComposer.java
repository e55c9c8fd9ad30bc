/*
 * Main outgoing window on the approval base class, whose initiateCreateZul supplies the FI
 * resource zul.fiBookingOrderIPOOutgoing as its page.
 */
package draritor.avantrade.fi.web.transaction.ipo.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class FIIPOBookingCancelationMainOutgoingComposer extends AbstractMainWindowApproval {

	private static final long serialVersionUID = -3176447863172491670L;

	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiBookingOrderIPOOutgoing");
	}
}
