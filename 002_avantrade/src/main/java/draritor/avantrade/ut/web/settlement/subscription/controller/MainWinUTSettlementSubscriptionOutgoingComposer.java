/*
 * Configures the settlement-authorization main window for outgoing subscription settlements. Only
 * the subscription per-product and detail hooks and the page hook resolve to UT resource keys.
 * Every redemption hook and the subscription confirm hook return null.
 */
package draritor.avantrade.ut.web.settlement.subscription.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTSettlementSubscriptionOutgoingComposer extends AbstractMainWindowSettlementAuthorization {

	private static final long serialVersionUID = -9075548323322677879L;

	/**
	 * Returns null, as the other redemption hooks in this class do.
	 */
	@Override
	protected String initiateRedPerProductComposer() {
		return null;
	}

	@Override
	protected String initiateSubPerProductComposer() {
		return ResourceHelper.getUtResource("class.UTSettlementSubscriptionOutgoingProductComposer");
	}

	@Override
	protected String initiateRedDetailComposer() {
		return null;
	}

	@Override
	protected String initiateSubDetailComposer() {
		return ResourceHelper.getUtResource("class.UTSettlementSubscriptionOutgoingDetailComposer");
	}

	@Override
	protected String initiateRedPerConfirmComposer() {
		return null;
	}

	/**
	 * Returns null; only the product and detail hooks name a subscription composer.
	 */
	@Override
	protected String initiateSubPerConfirmComposer() {
		return null;
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utSettlementSubscriptionOutgoing");
	}

}
