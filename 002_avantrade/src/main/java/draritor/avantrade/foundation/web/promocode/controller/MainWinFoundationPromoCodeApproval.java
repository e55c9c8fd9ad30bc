/*
 * Gives the promo code approval screen its ZUL page, looked up by key from the foundation
 * resources; the rest of the window behaviour comes from the approval base class.
 */
package draritor.avantrade.foundation.web.promocode.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationPromoCodeApproval extends
		AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationPromoCodeApproval");
	}
	
}
