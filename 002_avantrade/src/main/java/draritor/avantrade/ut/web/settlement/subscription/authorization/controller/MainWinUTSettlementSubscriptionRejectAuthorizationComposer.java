/*
 * Configures the base settlement-authorization window for rejecting subscription settlements only.
 * The three subscription hooks and the search page resolve to UT resource entries for the
 * reject-authorization composers. The three redemption hooks return null.
 */
package draritor.avantrade.ut.web.settlement.subscription.authorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTSettlementSubscriptionRejectAuthorizationComposer extends
AbstractMainWindowSettlementAuthorization {

	
	private static final long serialVersionUID = -373708636482185933L;
	
	/**
	 * Null is returned for every redemption step, so this window configures no redemption
	 * composer.
	 */
	protected String initiateRedDetailComposer(){
		return null;
	}
	
	protected String initiateRedPerConfirmComposer(){
		return null;
	}
	
	protected String initiateRedPerProductComposer() {
		return null;
	}
	
	protected String initiateSubDetailComposer() {
		return ResourceHelper.getUtResource("class.UTSettlementSubscriptionRejectAuthorizationDetailComposer");
	}

	protected String initiateSubPerConfirmComposer() {
		return ResourceHelper.getUtResource("class.UTSettlementSubscriptionRejectAuthorizationConfirmComposer");
	}
	
	protected String initiateSubPerProductComposer() {
		return ResourceHelper.getUtResource("class.UTSettlementSubscriptionRejectAuthorizationProductComposer");
	}
	
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utSettlementRejectAuthorizationSearch");
	}
}
