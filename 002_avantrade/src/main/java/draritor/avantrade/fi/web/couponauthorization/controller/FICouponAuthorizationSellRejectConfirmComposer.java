/*
 * Handles the confirmation step for rejecting a sell coupon authorization. After composition it
 * registers its window as the parent's confirm window, the same slot the authorize confirm
 * composer uses. Back returns to the detail window that the detail composer registered. Confirming
 * builds the notification map with a back-button label, the parent's create zul and a title. It
 * adds a reject success or failure message chosen by doApprove and navigates to the notification
 * zul.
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

public class FICouponAuthorizationSellRejectConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 1891332408291498173L;
	
	private Window winFICouponAuthorizationConfirm;
	
	private AbstractMainWindowFIAuthorizeAndSettle parent;
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowFIAuthorizeAndSettle)winFICouponAuthorizationConfirm.getParent();
		// Writes the same setWinConfirm slot as the authorize confirm composer, so the parent
		// holds whichever confirm window was composed last.
		parent.setWinConfirm(winFICouponAuthorizationConfirm);
	}
	
	public void onClick$btnBack(Event event) {
		backTo(parent.getWinDetail(), winFICouponAuthorizationConfirm);
	}
	
	public boolean doApprove()
	{
		return true;
	}
	
	public void onClick$btnConfirm(Event event) {
		Map<String, Object> args = new HashMap<String, Object>();
		
		args.put("new", CommonFns.getLabel("btn.common.back"));
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.couponauthorization.notify"));
		
		// doApprove's result picks between the reject success and reject failure labels; the other
		// entries are unaffected.
		if (doApprove())
		{
			args.put("Notification", CommonFns.getLabel("lbl.fi.couponauthorization.reject.successnotify"));
		}
		else
		{
			args.put("Notification", CommonFns.getLabel("lbl.fi.couponauthorization.reject.failnotify"));
		}
		navigateTo(ResourceHelper.getFiResource("zul.fiCouponAuthorizationNotify"), args, winFICouponAuthorizationConfirm);
	}
}
