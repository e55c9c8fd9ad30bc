/*
 * Supplies the approval main window with its starting zul, the FI coupon-authorization approval
 * page; everything else comes from AbstractMainWindowApproval.
 */
package draritor.avantrade.fi.web.couponauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFICouponAuthorizationApproval extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 7805511444466820787L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiCouponAuthorizationApproval");
	}

}
