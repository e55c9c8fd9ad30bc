/*
 * Main window for rejected RSP transactions; its only override supplies the rejected page's zul
 * path, read from the UT resources.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTRSPRejected extends AbstractMainWindowRejected {
	private static final long serialVersionUID = -6141440725230695157L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utRSPRejected");
	}

	
}
