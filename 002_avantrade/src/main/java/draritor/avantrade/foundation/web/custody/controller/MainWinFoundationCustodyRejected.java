/*
 * Maps the custody rejected window to its page by returning the foundation resource found under
 * the key "zul.foundationCustodyRejected".
 */
package draritor.avantrade.foundation.web.custody.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationCustodyRejected extends AbstractMainWindowRejected {

	private static final long serialVersionUID = 1L;
	
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationCustodyRejected");
	}
}
