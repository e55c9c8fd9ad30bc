/*
 * Maps the custody outgoing window, built on the approval window base, to the page found under the
 * key "zul.foundationCustodyOutgoing".
 */
package draritor.avantrade.foundation.web.custody.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationCustodyOutgoing extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;
	
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationCustodyOutgoing");
	}
}
