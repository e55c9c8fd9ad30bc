/*
 * Configures the settlement authorization main window for redemption, with the per-product page as
 * the page it creates. Its six composer hooks resolve the same UT resource keys as
 * MainWinUTSettlementRedemptionAuthorizationComposer, so initiateCreateZul and getArgs are the
 * only places where it differs. getArgs overrides the parent to return a map with two entries: the
 * redemption per-product composer key under composer, and the localized redemption page title
 * under title. How the parent consumes that map is decided in the parent class, and nothing here
 * holds state between calls.
 */
package draritor.avantrade.ut.web.settlement.redemption.authorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;

/**
 * This class is composer for Main Window Authorization Settlement Redemption
 * Task
 * 
 */
public class MainWinUTStlRedAuthorizationComposer extends AbstractMainWindowSettlementAuthorization {


	private static final long serialVersionUID = 1L;

	/* (non-Javadoc)
	 * @see draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization#initiateCreateZul()
	 */
	@Override
	protected String initiateCreateZul() {
		// Unlike the sibling window, which opens the search page, this window's created page is
		// the per-product view.
		return ResourceHelper.getUtResource("zul.utSettlementPerProduct");
	}

	/* (non-Javadoc)
	 * @see draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization#initiateRedDetailComposer()
	 */
	@Override
	protected String initiateRedDetailComposer() {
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
	 * @see draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization#getArgs()
	 */
	@Override
	public Map<String, Object> getArgs() {
		// A new map is built on each call, so a caller that adds entries does not change what
		// later calls return.
		Map<String, Object> args = new HashMap<String, Object>();
		// Goes through the hook instead of repeating the resource key, so changing
		// initiateRedPerProductComposer also changes the composer passed here.
		args.put("composer",initiateRedPerProductComposer());
		// The title text comes from the ZK label properties, so changing the title means editing
		// the label entry rather than this code.
		args.put("title",CommonFns.getLabel("lbl.ut.settlement.redemption.titlepage"));
		return args;
	}

}
