/*
 * Main window for the rejected reconciliation screen. It gives its rejected-window base class the
 * UT resource path of the rejected list page.
 */
package draritor.avantrade.ut.web.transactionreconciliation.approval.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinTransactionReconciliationRejected extends AbstractMainWindowRejected{



	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.transactionReconciliationRejectedComposer");
	}

	

	
}
