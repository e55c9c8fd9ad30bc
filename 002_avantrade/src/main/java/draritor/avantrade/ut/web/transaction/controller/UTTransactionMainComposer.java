/*
 * Main window for UT transactions: its creation page is the customer search screen, and the three
 * confirm-composer hooks return null.
 */
package draritor.avantrade.ut.web.transaction.controller;

import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.util.ResourceHelper;

import org.zkoss.zul.Window;

public class UTTransactionMainComposer extends AbstractMainWindowTransaction {

	private static final long serialVersionUID = 1L;
	
	Window winUTTransactionMain;
	
	@Override
	protected String initiateCreateZul() {
		// Resolves the search page path from the UT resource keys; the search composer registers
		// itself back with this window.
		return ResourceHelper.getUtResource("zul.utTransactionCustomerSearch");
	}

	@Override
	protected String initiateRedConfirmComposer() {
		return null;
	}

	@Override
	protected String initiateSubConfirmComposer() {
		return null;
	}

	@Override
	protected String initiateSwiConfirmComposer() {
		return null;
	}
	

}
