/*
 * Serves as the main transaction window for subscription money transfers. It inherits the window
 * behaviour of AbstractMainWindowTransaction, points the create page at the search page resource,
 * and returns null from the subscription, redemption and switching confirm composer hooks.
 */
package draritor.avantrade.ut.web.subscriptionmoneytransfer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.util.ResourceHelper;

import org.zkoss.zul.Window;

public class MainWinSubscriptionMoneyTransfer extends AbstractMainWindowTransaction {
	private static final long serialVersionUID = 1L;
	Window winAdjustmentMain;

	public MainWinSubscriptionMoneyTransfer() {
		super();
	}

	@Override
	protected String initiateSubConfirmComposer() {		
		return null;
	}

	@Override
	protected String initiateRedConfirmComposer() {
		return null;
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.subscriptionMoneyTransferSearch");
	}

	@Override
	protected String initiateSwiConfirmComposer() {
		return null;
	}
}
