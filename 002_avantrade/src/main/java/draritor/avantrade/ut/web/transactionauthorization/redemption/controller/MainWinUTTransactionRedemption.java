/*
 * Configures the redemption authorization main window by reading, from the "ut" resource bundle,
 * the ZUL path of its first page and the class names of its per-branch, detail, per-product and
 * confirm composers. Each override reads one key, and a missing key makes ResourceBundle throw
 * MissingResourceException.
 */
package draritor.avantrade.ut.web.transactionauthorization.redemption.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;

import java.util.ResourceBundle;

public class MainWinUTTransactionRedemption extends
		AbstractMainWindowAuthorizeAndSettle {

	private static final long serialVersionUID = 1952316312219190786L;
	private static final String UT = "ut";

	@Override
	protected String initiateCreateZul() {
		// The starting page is the per-branch redemption view.
		return ResourceBundle.getBundle(UT).getString(
				"zul.utRedemptionTransactionPerBranch");
	}

	@Override
	protected String initiatePerBranchComposer() {
		return ResourceBundle.getBundle(UT).getString(
				"class.UTTransactionRedemptionBranchComposer");
	}

	@Override
	protected String initiatedetailComposer() {
		return ResourceBundle.getBundle(UT).getString(
				"class.UTTransactionRedemptionDetailComposer");
	}

	@Override
	protected String initiateperProductComposer() {
		return ResourceBundle.getBundle(UT).getString(
				"class.UTTransactionRedemptionProductComposer");
	}

	@Override
	protected String initiatePerConfirmComposer() {
		return ResourceBundle.getBundle(UT).getString(
				"class.UTTransactionRedemptionConfirmComposer");
	}

}
