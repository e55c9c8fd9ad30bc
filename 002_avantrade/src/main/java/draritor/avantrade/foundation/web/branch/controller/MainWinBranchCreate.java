/*
 * Gives the branch create main window its create page path and confirm composer class name. Both
 * are read by key from the "foundation" resource bundle, which throws MissingResourceException
 * when a key is absent.
 */
package draritor.avantrade.foundation.web.branch.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;

import java.util.ResourceBundle;

public class MainWinBranchCreate extends AbstractMainWindowCreate {

	private static final long serialVersionUID = 8285543027219770921L;

	private static final String FOUNDATION = "foundation";
	
	@Override
	protected String initiateConfirmComposer() {
		return ResourceBundle.getBundle(FOUNDATION).getString
				("class.FoundationBranchCreateConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceBundle.getBundle(FOUNDATION).getString
				("zul.branchCreate");
	}
	
}
