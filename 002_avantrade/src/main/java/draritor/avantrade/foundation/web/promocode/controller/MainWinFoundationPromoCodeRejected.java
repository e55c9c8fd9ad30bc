/*
 * Gives the rejected promo code screen its ZUL page, looked up by key from the foundation
 * resources; the window behaviour comes from the rejected base class.
 */
package draritor.avantrade.foundation.web.promocode.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationPromoCodeRejected extends
		AbstractMainWindowRejected {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationPromoCodeRejected");
	}
	
}
