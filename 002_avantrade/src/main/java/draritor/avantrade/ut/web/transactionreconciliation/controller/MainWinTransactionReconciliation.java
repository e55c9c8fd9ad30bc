/*
 * Main create window for transaction reconciliation. It supplies its parent class with the
 * resource keys of the confirm composer and of the upload page used as the create step.
 */
package draritor.avantrade.ut.web.transactionreconciliation.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinTransactionReconciliation extends AbstractMainWindowCreate{

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getUtResource("class.TransactionReconciliationConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.winTransactionReconciliationUpload");
	}

}
