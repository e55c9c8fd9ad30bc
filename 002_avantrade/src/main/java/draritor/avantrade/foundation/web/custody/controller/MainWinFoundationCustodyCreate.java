/*
 * Supplies a custody create window with two foundation resources, looked up by key: the name of
 * its create-confirm composer class and the create page.
 */
package draritor.avantrade.foundation.web.custody.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationCustodyCreate extends AbstractMainWindowCreate {

	private static final long serialVersionUID = 1L;
	
	protected String initiateConfirmComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationCustodyCreateConfirmComposer");
	}
	
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationCustodyCreate");
	}
}
