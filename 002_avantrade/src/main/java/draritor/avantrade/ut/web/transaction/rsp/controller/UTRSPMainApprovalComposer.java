/*
 * Configures the approval main window by naming its page and the composer classes for each
 * approval view. Each name is read by key from the "ut" resource bundle. A missing bundle or key
 * makes ResourceBundle throw MissingResourceException when the parent asks for that name.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;

import java.util.ResourceBundle;

public class UTRSPMainApprovalComposer extends AbstractMainWindowAuthorizeAndSettle {
	
	private static final long serialVersionUID = -1686800221002129917L;
	private static final String UT = "ut";

	protected String initiateCreateZul() {
		// The bundle is looked up on each call, and ResourceBundle caches it.
		return ResourceBundle.getBundle(UT).getString("zul.utRSPApproval");
	}

	protected String initiatePerBranchComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTRSPApprovalComposer");
	}

	protected String initiatedetailComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTRSPApprovalPerDetailComposer");
	}

	protected String initiateperProductComposer() {
		return  ResourceBundle.getBundle(UT).getString("class.UTRSPApprovalPerProductComposer"); 
	}

	protected String initiatePerConfirmComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTRSPApprovalConfirmComposer");
	}

}
