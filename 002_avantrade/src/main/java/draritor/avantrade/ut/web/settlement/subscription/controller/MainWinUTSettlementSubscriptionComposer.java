/*
 * Supplies the authorize-and-settle main window with the UT subscription settlement screens: each
 * hook returns a class name or page path looked up by key in the UT resource bundle. getArgs
 * passes the per-product composer name to a child page under the key "composer".
 */
package draritor.avantrade.ut.web.settlement.subscription.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

public class MainWinUTSettlementSubscriptionComposer extends
		AbstractMainWindowAuthorizeAndSettle {

	private static final long serialVersionUID = 3329666558291375078L;

	/**
	 * Builds a new map on every call, so a caller can add entries without changing what later
	 * calls return; the value comes from initiateperProductComposer and is not cached.
	 */
	public Map<String, Object> getArgs() {

		Map<String, Object> args = new HashMap<>();
		args.put("composer", initiateperProductComposer());

		return args;
	}
	
	
	
	@Override
	protected String initiatePerBranchComposer() {
		return ResourceHelper.getUtResource("class.UTSettlementSubscriptionBranchComposer");
	}



	@Override
	protected String initiatedetailComposer() {
		return ResourceHelper.getUtResource("class.UTSettlementSubscriptionDetailComposer");
	}



	@Override
	protected String initiateperProductComposer() {
		return ResourceHelper.getUtResource("class.UTSettlementSubscriptionProductComposer");
	}


	/**
	 * Same page key that the branch composer navigates to when a row link is clicked.
	 */
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utSettlementPerProduct");
	}

	@Override
	protected String initiatePerConfirmComposer() {
		return ResourceHelper.getUtResource("class.UTSettlementSubscriptionConfirmComposer");
	}

	
}
