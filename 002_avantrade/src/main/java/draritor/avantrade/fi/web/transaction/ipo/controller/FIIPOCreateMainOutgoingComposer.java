/*
 * Approval main window for outgoing IPO creation; its only override gives the base class the page
 * path stored under the FI resource key zul.fiIpoCreateOutgoing.
 */
package draritor.avantrade.fi.web.transaction.ipo.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class FIIPOCreateMainOutgoingComposer extends AbstractMainWindowApproval {
	private static final long serialVersionUID = -2530391403565351274L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiIpoCreateOutgoing");
	}
}
