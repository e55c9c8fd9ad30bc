/*
 * Reuses the approval main window base for outgoing counter-party records, supplying only the
 * outgoing page through initiateCreateZul.
 */
package draritor.avantrade.fi.web.counterparty.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFICounterPartyOutgoing extends AbstractMainWindowApproval {

	private static final long serialVersionUID = -4042578595320340713L;

	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiCounterPartyOutgoing");
	}

}
