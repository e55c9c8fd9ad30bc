/*
 * Approval main window for outgoing groups, whose create zul is the group outgoing page from the
 * foundation resources.
 */
package draritor.avantrade.foundation.web.group.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationGroupOutgoing extends AbstractMainWindowApproval{

	private static final long serialVersionUID = 8089642118766780557L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.groupOutgoing");
	}
}
