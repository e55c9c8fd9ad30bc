/*
 * Reuses the approval main window base for outgoing customers, giving it the page path stored
 * under key zul.foundationCustomerOutgoing in the foundation resources.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationCustomerOutgoing extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 2628293885609890152L;

	@Override
	protected String initiateCreateZul() {
		return
			ResourceHelper.getFoundationResource("zul.foundationCustomerOutgoing");
	}
}
