/*
 * Main approval window for outgoing subscription money transfers; it gives the base class the zul
 * path, read from the UT resources, that it creates first.
 */
package draritor.avantrade.ut.web.subscriptionmoneytransfer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class SubscriptionMoneyTransferOutgoingMainComposer extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;
	
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.subscriptionMoneyTransferOutgoing");
	}

}
