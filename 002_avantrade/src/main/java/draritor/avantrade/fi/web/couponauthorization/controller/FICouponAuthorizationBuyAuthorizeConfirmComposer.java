/*
 * Confirmation step for coupon authorization. doAfterCompose registers the window as the parent's
 * confirm window. Confirm sends the user to the coupon authorization notify page, choosing the
 * success or failure message from doAuthorize, while Back returns to the parent's detail window.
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

public class FICouponAuthorizationBuyAuthorizeConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = 1891332408291498173L;
	private Window winFICouponAuthorizationConfirm;
	private AbstractMainWindowFIAuthorizeAndSettle parent;

	

	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must be nested directly inside an AbstractMainWindowFIAuthorizeAndSettle,
		// otherwise the cast throws.
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFICouponAuthorizationConfirm.getParent();
		parent.setWinConfirm(winFICouponAuthorizationConfirm);
	}
	
	public void onClick$btnBack(Event event) {
		backTo(parent.getWinDetail(), winFICouponAuthorizationConfirm);
	}

	public boolean doAuthorize() {
		// always reports success
		return true;
	}
	
	public void onClick$btnConfirm(Event event) {
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify page receives the back label under "new", the parent's create page under
		// "zul" and a title.
		args.put("new", CommonFns.getLabel("btn.common.back"));
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.couponauthorization.notify"));
		
		// Because doAuthorize returns true, the success notification is the one that is used.
		if (doAuthorize()) {
			args.put("Notification", CommonFns.getLabel("lbl.fi.couponauthorization.authorize.successnotify"));
		} else {
			args.put("Notification", CommonFns.getLabel("lbl.fi.couponauthorization.authorize.failnotify"));
		}
		navigateTo(ResourceHelper.getFiResource("zul.fiCouponAuthorizationNotify"),
				args, winFICouponAuthorizationConfirm);				
	}
}
