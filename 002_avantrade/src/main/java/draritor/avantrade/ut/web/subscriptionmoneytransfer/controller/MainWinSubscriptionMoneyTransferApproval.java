/*
 * Serves as the approval main window for subscription money transfers. It overrides only the
 * create page hook, pointing it at the approval page resource, and leaves the rest to
 * AbstractMainWindowApproval.
 */
package draritor.avantrade.ut.web.subscriptionmoneytransfer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * Controller Class For Subscription Money Transfer Approval Main Window.
 *
 */
public class MainWinSubscriptionMoneyTransferApproval extends AbstractMainWindowApproval {

	private static final long serialVersionUID = -8347695124501918908L;
	
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.subscriptionMoneyTransferApproval");
	}

}
