/*
 * Configures the settlement-authorization main window for rejected outgoing subscriptions. The
 * subscription product and detail hooks and the page hook read names from the UT resource bundle.
 * The subscription confirm hook and all three redemption hooks return null.
 */
package draritor.avantrade.ut.web.settlement.subscription.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTSettlementSubscriptionRejectOutgoingComposer extends
		AbstractMainWindowSettlementAuthorization {

	private static final long serialVersionUID = -4974062502638290159L;

	@Override
	protected String initiateSubPerProductComposer() {
		return ResourceHelper
				.getUtResource("class.UTSettlementSubscriptionRejectOutgoingProductComposer");
	}

	@Override
	protected String initiateSubDetailComposer() {
		return ResourceHelper
				.getUtResource("class.UTSettlementSubscriptionRejectOutgoingDetailComposer");
	}

	/**
	 * Returns null, so this screen names no subscription confirm composer.
	 */
	@Override
	protected String initiateSubPerConfirmComposer() {
		return null;
	}

	@Override
	protected String initiateRedPerProductComposer() {
		return null;
	}

	@Override
	protected String initiateRedDetailComposer() {
		return null;
	}

	@Override
	protected String initiateRedPerConfirmComposer() {
		return null;
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper
				.getUtResource("zul.utSettlementSubscriptionRejectOutgoing");
	}

}
