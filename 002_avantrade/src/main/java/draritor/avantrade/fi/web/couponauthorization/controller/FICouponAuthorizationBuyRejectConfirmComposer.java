/*
 * Confirms the rejection of a single coupon transaction. Setup registers this window as the
 * parent's confirm window, and Back returns to the detail window registered by the detail
 * composer. Confirm fills the notification arguments, including a "new" entry holding the common
 * back label, then opens the FI coupon notification page.
 */
package draritor.avantrade.fi.web.couponauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

@SuppressWarnings("serial")
public class FICouponAuthorizationBuyRejectConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = 1891332408291498173L;
	private Window winFICouponAuthorizationConfirm;
	private AbstractMainWindowFIAuthorizeAndSettle parent;

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFICouponAuthorizationConfirm.getParent();
		parent.setWinConfirm(winFICouponAuthorizationConfirm);
	}

	public void onClick$btnBack(Event event) {
		backTo(parent.getWinDetail(), winFICouponAuthorizationConfirm);
	}
	
	/**
	 * Always returns true here, so Confirm always takes the success branch.
	 */
	public boolean doApprove() {
		return true;
	}

	public void onClick$btnConfirm(Event event) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("new", CommonFns.getLabel("btn.common.back"));
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.couponauthorization.notify"));
		// The success or failure notification text is chosen only from doApprove's result.
		if (doApprove()) {
			args.put("Notification", CommonFns.getLabel("lbl.fi.couponauthorization.reject.successnotify"));
		} else {
			args.put("Notification", CommonFns.getLabel("lbl.fi.couponauthorization.reject.failnotify"));
		}
		navigateTo(ResourceHelper.getFiResource("zul.fiCouponAuthorizationNotify"), args, winFICouponAuthorizationConfirm);
	}
}
