/*
 * Main window for outgoing SID uploads; it only names, through a resource key, the zul page its
 * approval base class loads.
 */
package draritor.avantrade.foundation.web.singleidentity.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUploadSidOutgoing extends AbstractMainWindowApproval {

	private static final long serialVersionUID = -335824244400672199L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.sidUploadOutgoing");
	}
}
