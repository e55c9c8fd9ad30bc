/*
 * Configures the base settlement-authorization window with the same redemption and subscription
 * composer keys as the plain authorization window. Its main page, however, is the settlement
 * per-product page instead of the search page. It also builds the argument map for that page. The
 * map pairs the subscription per-product composer key with a localized page title, so the page
 * knows which composer to attach and what heading to show.
 */
package draritor.avantrade.ut.web.settlement.subscription.authorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;

public class MainWinUTStlSubAuthorizationComposer extends AbstractMainWindowSettlementAuthorization {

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
	
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utSettlementPerProduct");
	}

	/**
	 * Each call builds a new map. "composer" holds the resolved resource value of
	 * initiateSubPerProductComposer, not a class object, and "title" holds the label text for the
	 * subscription title key.
	 */
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("composer", this.initiateSubPerProductComposer());
		args.put("title", CommonFns.getLabel("lbl.ut.settlement.subscription.titlepage"));
		return args;
	}
}
