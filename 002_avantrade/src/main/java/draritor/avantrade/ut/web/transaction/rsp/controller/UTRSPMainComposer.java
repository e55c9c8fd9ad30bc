/*
 * Main window for the RSP transaction flow. Its create page is the customer-search page named by
 * the UT resource key. The three confirm-composer hooks all return null, so none of them supplies
 * a composer.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.util.ResourceHelper;

import org.zkoss.zul.Window;

public class UTRSPMainComposer extends AbstractMainWindowTransaction {

	private static final long serialVersionUID = 1L;

	Window winUTTransactionMain;
	
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utRSPCustomerSearch");
	}

	protected String initiateRedConfirmComposer() {
		return null;
	}

	protected String initiateSubConfirmComposer() {
		return null;
	}

	protected String initiateSwiConfirmComposer() {
		return null;
	}

}
