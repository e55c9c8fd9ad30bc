/*
 * Outgoing-view main window built on AbstractMainWindowApproval; its only override gives the base
 * class the ZUL reference resolved from the outgoing key.
 */
package draritor.avantrade.ut.web.dividendreinvestupdate.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTUpdateDividendReinvestOptionOutgoing extends
		AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;

	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.UTUpdateDividendReinvestedOptionOutgoing");
	}
}
