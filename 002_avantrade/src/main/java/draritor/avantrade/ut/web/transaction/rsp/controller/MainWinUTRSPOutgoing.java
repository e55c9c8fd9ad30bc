/*
 * Main window for outgoing RSP transactions that supplies its inherited authorize-and-settle flow
 * with the create page's zul path from the UT resources and returns null for every other composer
 * hook.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTRSPOutgoing extends AbstractMainWindowAuthorizeAndSettle {
	private static final long serialVersionUID = -6325059088004373494L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utRSPOutgoing");
	}

	@Override
	protected String initiatePerBranchComposer() {
		return null;
	}

	@Override
	protected String initiatedetailComposer() {
		return null;
	}

	@Override
	protected String initiateperProductComposer() {
		return null;
	}

	@Override
	protected String initiatePerConfirmComposer() {
		return null;
	}

	
}
