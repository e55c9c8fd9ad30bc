/*
 * Supplies the page and composer class names that the superclass uses to build the outgoing
 * per-branch switching authorize-and-settle window. Each hook returns a resource value, or null
 * when no class is named.
 */
package draritor.avantrade.ut.web.transaction.switching.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.ResourceBundle;

public class MainWinUTTransactionSwitchingOutgoing extends AbstractMainWindowAuthorizeAndSettle {

	private static final long serialVersionUID = -5596493963881241227L;
	private static final String UT = "ut";
	
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utTransactionSwitchingPerBranchOutgoing");
	}

	/**
	 * Reads the class name from the "ut" bundle for the default locale; a missing bundle or key
	 * throws MissingResourceException.
	 */
	protected String initiatePerBranchComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTTransactionSwitchingBranchOutgoingComposer");
	}
	
	protected String initiatedetailComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTTransactionSwitchingDetailOutgoingComposer");
	}

	protected String initiateperProductComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTTransactionSwitchingProductOutgoingComposer");
	}

	/**
	 * Returning null names no confirm composer for this window.
	 */
	protected String initiatePerConfirmComposer() {
		return null;
	}
	
}
