/*
 * Main approval window for SID uploads; it only names, through a resource key, the zul page its
 * approval base class loads.
 */
package draritor.avantrade.foundation.web.singleidentity.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUploadSidApproval extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 9060886547656744047L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.sidUploadApproval");
	}
}
