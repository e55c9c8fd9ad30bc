/*
 * Main window for rejected FI buy transactions; its only override gives the
 * AbstractMainWindowRejected base the resource name of the rejected-list page.
 */
package draritor.avantrade.fi.web.transaction.buy.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFITransactionBuyRejected  extends AbstractMainWindowRejected {
	private static final long serialVersionUID = 6192004611626598926L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiBuyRejected");
	}


}
