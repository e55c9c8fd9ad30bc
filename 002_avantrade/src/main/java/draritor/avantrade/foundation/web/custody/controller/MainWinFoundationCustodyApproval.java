/*
 * Maps the custody approval main window to its page by returning the foundation resource found
 * under the key "zul.foundationCustodyApproval".
 */
package draritor.avantrade.foundation.web.custody.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationCustodyApproval extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;
	
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationCustodyApproval");
	}
}
