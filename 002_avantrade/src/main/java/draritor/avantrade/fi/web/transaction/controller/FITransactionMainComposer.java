/*
 * Main window of the FI transaction flow: it opens the customer search page as its first page and
 * returns null from each of the three confirm-composer hooks.
 */
package draritor.avantrade.fi.web.transaction.controller;

import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.util.ResourceHelper;

public class FITransactionMainComposer extends AbstractMainWindowTransaction {
	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiTransactionCustomerSearch");
	}

	@Override
	protected String initiateSubConfirmComposer() {
		return null;
	}

	@Override
	protected String initiateRedConfirmComposer() {
		return null;
	}

	@Override
	protected String initiateSwiConfirmComposer() {
		return null;
	}

}
