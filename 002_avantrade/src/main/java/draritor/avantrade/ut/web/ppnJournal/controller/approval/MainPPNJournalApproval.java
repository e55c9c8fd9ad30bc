/*
 * Main window for the PPN journal approval lists. It names the transaction list as the first page,
 * and getArgs copies the window's "approvalType" attribute into the child pages' arguments, so one
 * class serves every kind of list.
 */
package draritor.avantrade.ut.web.ppnJournal.controller.approval;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The main window of the PPN journal approval, outgoing and rejected lists (PPNApprovalTrxListComposer and
 * PPNApprovalTrxDetailComposer, which read the list kind from the argument "approvalType": incoming, outgoing or
 * rejected). The kind is the window's attribute "approvalType", set by its main zul.
 */
public class MainPPNJournalApproval extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		// The first page loaded into the window is the PPN transaction list.
		return ResourceHelper.getUtResource("zul.ppnTrxList");
	}

	@Override
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		// The value is passed exactly as the attribute holds it; if the attribute is unset, the
		// child pages receive null.
		args.put("approvalType", getAttribute("approvalType"));
		return args;
	}
}
