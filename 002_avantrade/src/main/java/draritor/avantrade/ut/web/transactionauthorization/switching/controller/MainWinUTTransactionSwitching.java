/*
 * Configures the shared authorize-and-settle main window for switching transactions. It reads from
 * the ut resource bundle the zul page to open first and the composer class names for the
 * per-branch, per-product, detail and confirm steps.
 */
package draritor.avantrade.ut.web.transactionauthorization.switching.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;

import java.util.ResourceBundle;

public class MainWinUTTransactionSwitching extends AbstractMainWindowAuthorizeAndSettle {

	private static final long serialVersionUID = 1952316312219190786L;

	private static final String UT = "ut";
	
	@Override
	protected String initiateCreateZul() {
		// The flow starts at the per-branch switching page.
		return ResourceBundle.getBundle(UT).getString("zul.utSwitchingTransactionPerBranch");
	}

	@Override
	protected String initiatePerBranchComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTTransactionSwitchingBranchComposer");
	}

	@Override
	protected String initiatedetailComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTTransactionSwitchingDetailComposer");
	}

	@Override
	protected String initiateperProductComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTTransactionSwitchingProductComposer");
	}

	@Override
	protected String initiatePerConfirmComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTTransactionSwitchingConfirmComposer");
	}

}
