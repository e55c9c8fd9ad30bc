/*
 * Handles the confirmation step for authorizing a sell coupon authorization. After composition it
 * finds its parent main window and registers its own window there as the confirm window. The back
 * button returns to the detail window that the detail composer registered on the same parent.
 * Confirming builds a map for the notification page and navigates there from this window; the map
 * holds a back-button label, the parent's create zul, a title, and a success or failure message
 * chosen by doAuthorize.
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

public class FICouponAuthorizationSellAuthorizeConfirmComposer extends CommonComposer {
	
	private static final long serialVersionUID = 1891332408291498173L;
	
	private Window winFICouponAuthorizationConfirm;

	private AbstractMainWindowFIAuthorizeAndSettle parent;
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// super.doAfterCompose wires winFICouponAuthorizationConfirm, so this lookup must follow
		// it. The cast requires the zul to place this window directly inside an
		// AbstractMainWindowFIAuthorizeAndSettle; any other parent throws ClassCastException.
		parent = (AbstractMainWindowFIAuthorizeAndSettle)winFICouponAuthorizationConfirm.getParent();
		parent.setWinConfirm(winFICouponAuthorizationConfirm);
	}
	
	public void onClick$btnBack(Event event) {
		// Relies on FICouponAuthorizationSellDetailComposer having already stored its window
		// through setWinDetail on this same parent.
		backTo(parent.getWinDetail(), winFICouponAuthorizationConfirm);
	}
	
	public boolean doAuthorize()
	{
		return true;
	}
	
	public void onClick$btnConfirm(Event event) {
		Map<String, Object> args = new HashMap<String, Object>();
		
		args.put("new", CommonFns.getLabel("btn.common.back"));
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.couponauthorization.notify"));
		
		// Only the Notification entry depends on the outcome; the new, zul and title entries are
		// the same either way.
		if (doAuthorize())
		{
			args.put("Notification", CommonFns.getLabel("lbl.fi.couponauthorization.authorize.successnotify"));
		}
		else
		{
			args.put("Notification", CommonFns.getLabel("lbl.fi.couponauthorization.authorize.failnotify"));
		}
		navigateTo(ResourceHelper.getFiResource("zul.fiCouponAuthorizationNotify"), args, winFICouponAuthorizationConfirm);
	}
}
