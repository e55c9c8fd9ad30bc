/*
 * Points the shared rejected-transactions main window at the switching rejected page, using the
 * zul path read through ResourceHelper.
 */
package draritor.avantrade.ut.web.transactionauthorization.switching.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTTransactionSwitchingRejected extends AbstractMainWindowRejected {

	private static final long serialVersionUID = -650467656812623552L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.UTSwitchingTransactionRejected");
	}
}
