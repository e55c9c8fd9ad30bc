/*
 * Approval main window whose create zul is the group approval page, taken from the foundation
 * resources through ResourceHelper.
 */
package draritor.avantrade.foundation.web.group.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationGroupApproval extends AbstractMainWindowApproval{
	
	private static final long serialVersionUID = -8869229718589614160L;
	
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.groupApproval");
	}
}
