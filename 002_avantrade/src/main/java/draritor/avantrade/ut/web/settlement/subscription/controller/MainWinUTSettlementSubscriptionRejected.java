/*
 * Points the rejected-list main window at the UT page for rejected subscription settlements, read
 * from the resource bundle.
 */
package draritor.avantrade.ut.web.settlement.subscription.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTSettlementSubscriptionRejected extends AbstractMainWindowRejected{

	private static final long serialVersionUID = -4554487916488617476L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utSettlementSubscriptionRejected");
	}

}
