/*
 * Main window for the reconciliation approval screen. It gives its approval base class the UT
 * resource path of the approval list page.
 */
package draritor.avantrade.ut.web.transactionreconciliation.approval.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinTransactionReconciliationApproval extends AbstractMainWindowApproval {


	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.transactionReconciliationApprovalComposer");
	}
	
	

}
