/*
 * Supplies the base settlement-authorization window with resource keys for the unit trust (UT)
 * approve and reject flow. Each override looks up one UT resource entry that names a child
 * composer class for redemption or subscription: the detail, confirm or per-product step. The last
 * override names the search page. The class holds no state, and each call is a fresh resource
 * lookup.
 */
package draritor.avantrade.ut.web.settlement.subscription.authorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * Use to Approve/reject Settlement
 */

public class MainWinUTSettlementSubscriptionAuthorizationComposer extends
		AbstractMainWindowSettlementAuthorization {

	
	private static final long serialVersionUID = -3891511105046937503L;
	
	protected String initiateRedDetailComposer(){
		return ResourceHelper.getUtResource("class.UTSettlementRedemptionAuthorizationDetailComposer");
	}
	
	protected String initiateRedPerConfirmComposer(){
		return ResourceHelper.getUtResource("class.UTSettlementRedemptionAuthorizationConfirmComposer");
	}
	
	protected String initiateRedPerProductComposer() {
		return ResourceHelper.getUtResource("class.UTSettlementRedemptionAuthorizationProductComposer");
	}
	
	protected String initiateSubDetailComposer() {
		return ResourceHelper.getUtResource("class.UTSettlementSubscriptionAuthorizationDetailComposer");
	}

	protected String initiateSubPerConfirmComposer() {
		return ResourceHelper.getUtResource("class.UTSettlementSubscriptionAuthorizationConfirmComposer");
	}
	
	protected String initiateSubPerProductComposer() {
		return ResourceHelper.getUtResource("class.UTSettlementSubscriptionAuthorizationProductComposer");
	}
	
	/**
	 * The search page is the window's main page, unlike the per-product page that
	 * MainWinUTStlSubAuthorizationComposer names.
	 */
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utSettlementAuthorizationSearch");
	}
}
