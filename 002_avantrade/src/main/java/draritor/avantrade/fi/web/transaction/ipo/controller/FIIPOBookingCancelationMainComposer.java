/*
 * Main window for the cancellation flow, whose initiateCreateZul supplies the cancellation list
 * page resource. The list and confirm composers cast their window's parent to its base type.
 */
package draritor.avantrade.fi.web.transaction.ipo.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.util.ResourceHelper;

public class FIIPOBookingCancelationMainComposer extends AbstractMainWindowFIAuthorizeAndSettle{

	private static final long serialVersionUID = -1876196421115739361L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiBookingOrderCancelList");
	}
}
