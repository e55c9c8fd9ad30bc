/*
 * Entry frame for the RSP update flow: it opens the customer search page first, and each of its
 * three confirm-composer hooks returns null.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.util.ResourceHelper;

public class UTRSPUpdateMainComposer extends AbstractMainWindowTransaction {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utRSPUpdateCustomerSearch");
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
