/*
 * Gives the shared rejected main window its counter-party rejected page, resolved from an fi
 * resource key.
 */
package draritor.avantrade.fi.web.counterparty.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFICounterPartyRejected extends AbstractMainWindowRejected {

	private static final long serialVersionUID = 1L;

	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiCounterPartyRejected");
	}

}
