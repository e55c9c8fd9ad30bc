/*
 * Configures the inherited authorize-and-settle main window for outgoing cooling-off. The page key
 * comes from ResourceHelper.getUtResource, and the per-branch, per-detail and per-product composer
 * class names come from the "ut" resource bundle, looked up again on each call.
 */
package draritor.avantrade.ut.web.transaction.coolingoff.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.ResourceBundle;

@SuppressWarnings("deprecation")
public class MainWinUTCoolingOffOutgoing extends AbstractMainWindowAuthorizeAndSettle {

	private static final long serialVersionUID = -7857875055435981125L;
	private static final String UT = "ut";

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utCoolingOffOutgoing");
	}

	@Override
	protected String initiatePerBranchComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTCoolingOffOutgoingComposer");
	}

	@Override
	protected String initiatedetailComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTCoolingOffOutgoingPerDetailComposer");
	}
	
	@Override
	protected String initiateperProductComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTCoolingOffOutgoingPerProductComposer");
	}

	/**
	 * This window configures no confirm-step composer, so the method returns null instead of
	 * reading a bundle key.
	 */
	@Override
	protected String initiatePerConfirmComposer() {
		return null;
	}

}
