/*
 * Supplies the outgoing approval main window with its starting zul, the FI coupon-authorization
 * outgoing page, and inherits the rest from AbstractMainWindowApproval.
 */
package draritor.avantrade.fi.web.couponauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFICouponAuthorizationOutgoing extends AbstractMainWindowApproval {

	private static final long serialVersionUID = -2579071974138695957L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiCouponAuthorizationOutgoing");
	}
}
