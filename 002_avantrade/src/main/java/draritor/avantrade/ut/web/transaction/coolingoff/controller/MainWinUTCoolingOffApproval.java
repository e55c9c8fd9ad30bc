/*
 * Names the pages and composer classes that the inherited authorize-and-settle main window loads
 * for cooling-off approval. The create page comes through ResourceHelper.getUtResource, and the
 * per-branch, per-detail, per-product and confirm composer class names come from the "ut" resource
 * bundle. Each method looks up its key again on every call, so a key missing from the "ut" bundle
 * throws MissingResourceException only when that step is requested.
 */
package draritor.avantrade.ut.web.transaction.coolingoff.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.ResourceBundle;

@SuppressWarnings("deprecation")
public class MainWinUTCoolingOffApproval extends AbstractMainWindowAuthorizeAndSettle {

	private static final long serialVersionUID = -7857875055435981125L;
	private static final String UT = "ut";

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utCoolingOffApproval");
	}

	@Override
	protected String initiatePerBranchComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTCoolingOffApprovalComposer");
	}

	@Override
	protected String initiatedetailComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTCoolingOffApprovalPerDetailComposer");
	}
	
	@Override
	protected String initiateperProductComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTCoolingOffApprovalPerProductComposer");
	}

	@Override
	protected String initiatePerConfirmComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTCoolingOffApprovalConfirmComposer");
	}

}
