/*
 * Configures the subscription authorization main window by returning, for each step, a page path
 * or composer class name read from the "ut" resource bundle.
 */
package draritor.avantrade.ut.web.transactionauthorization.subscription.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;

import java.util.ResourceBundle;

public class MainWinUTTransactionSubscription extends AbstractMainWindowAuthorizeAndSettle{
	private static final long serialVersionUID = 1952316312219190786L;
	
	private static final String UT = "ut";
	
	/**
	 * Returns the per-branch subscription page, so that list is the first view this window builds.
	 */
	@Override
	protected String initiateCreateZul() {
		return ResourceBundle.getBundle(UT).getString("zul.utSubscriptionTransactionPerBranch");
	}
	
	@Override
	protected String initiatePerBranchComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTTransactionSubscriptionBranchComposer");
	}
	
	@Override
	protected String initiatedetailComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTTransactionSubscriptionDetailComposer");
	}
	
	@Override
	protected String initiateperProductComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTTransactionSubscriptionProductComposer");
	}
	
	@Override
	protected String initiatePerConfirmComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTTransactionSubscriptionConfirmComposer");
	}

}
