/*
 * Supplies the resource-based settings that the abstract settlement authorization main window asks
 * for; each override looks up one key through ResourceHelper.getUtResource and returns the
 * resulting string. The three redemption hooks return the redemption detail, confirm and
 * per-product composer keys, and the three subscription hooks return the matching subscription
 * keys. The create-zul hook returns the key of the redemption authorization search page. No state
 * is kept here; when and in what order the hooks are called is decided by the parent class.
 */
package draritor.avantrade.ut.web.settlement.redemption.authorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * this class is composer for main window that show all pendings task of
 * redemption settlement
 * 
 */
public class MainWinUTSettlementRedemptionAuthorizationComposer extends
		AbstractMainWindowSettlementAuthorization {

	private static final long serialVersionUID = 1L;

	/* (non-Javadoc)
	 * @see draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization#initiateRedDetailComposer()
	 */
	@Override
	protected String initiateRedDetailComposer() {
		// Resolves the same key as the matching hook in MainWinUTStlRedAuthorizationComposer, so
		// both windows open the same redemption detail composer.
		return ResourceHelper.getUtResource("class.UTSettlementRedemptionAuthorizationDetailComposer");
	}

	/* (non-Javadoc)
	 * @see draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization#initiateRedPerConfirmComposer()
	 */
	@Override
	protected String initiateRedPerConfirmComposer() {
		return ResourceHelper.getUtResource("class.UTSettlementRedemptionAuthorizationConfirmComposer");
	}

	/* (non-Javadoc)
	 * @see draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization#initiateRedPerProductComposer()
	 */
	@Override
	protected String initiateRedPerProductComposer() {
		return ResourceHelper.getUtResource("class.UTSettlementRedemptionAuthorizationProductComposer");
	}

	/* (non-Javadoc)
	 * @see draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization#initiateSubDetailComposer()
	 */
	@Override
	protected String initiateSubDetailComposer() {
		// The subscription hooks resolve the same subscription keys as the sibling window, so both
		// windows reach the same subscription screens.
		return ResourceHelper.getUtResource("class.UTSettlementSubscriptionAuthorizationDetailComposer");
	}

	/* (non-Javadoc)
	 * @see draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization#initiateSubPerConfirmComposer()
	 */
	@Override
	protected String initiateSubPerConfirmComposer() {
		return ResourceHelper.getUtResource("class.UTSettlementSubscriptionAuthorizationConfirmComposer");
	}

	/* (non-Javadoc)
	 * @see draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization#initiateSubPerProductComposer()
	 */
	@Override
	protected String initiateSubPerProductComposer() {
		return ResourceHelper.getUtResource("class.UTSettlementSubscriptionAuthorizationProductComposer");
	}

	/* (non-Javadoc)
	 * @see draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization#initiateCreateZul()
	 */
	@Override
	protected String initiateCreateZul() {
		// This is the only key here with the zul. prefix rather than class., and it is where this
		// window differs from MainWinUTStlRedAuthorizationComposer, which returns the per-product
		// page key instead.
		return ResourceHelper.getUtResource("zul.utSettlementRedemptionAuthorizationSearch");
	}

	
}
