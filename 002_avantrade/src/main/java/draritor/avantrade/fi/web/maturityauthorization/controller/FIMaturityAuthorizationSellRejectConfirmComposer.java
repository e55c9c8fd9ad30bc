/*
 * Confirms rejection of a sell maturity authorization. On compose it registers its window as the
 * main window's confirm window. Back returns to the detail window registered by the detail
 * composer. Confirm opens the notification page with a title, a back-button label, the main
 * window's create ZUL and a success or failure message.
 */
package draritor.avantrade.fi.web.maturityauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FIMaturityAuthorizationSellRejectConfirmComposer extends CommonComposer {
	
	private static final long serialVersionUID = 1891332408291498173L;
	
	private Window winFIMaturityAuthorizationConfirm;
	
	private AbstractMainWindowFIAuthorizeAndSettle parent;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIMaturityAuthorizationConfirm
				.getParent();
		parent.setWinConfirm(winFIMaturityAuthorizationConfirm);
		
	}
	
	public void onClick$btnBack(Event event) {
		backTo(parent.getWinDetail(), winFIMaturityAuthorizationConfirm);
	}
	
	public boolean doApprove() {
		return true;
	}
	
	public void onClick$btnConfirm(Event event) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("new", CommonFns.getLabel("btn.common.back"));
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.maturityauthorization.notify"));
		
		// doApprove chooses the message; as written it returns true, so the success notification
		// is the one used.
		if (doApprove()) {
			args.put("Notification",
					CommonFns.getLabel("lbl.fi.maturityauthorization.reject.successnotify"));
		} else {
			args.put("Notification",
					CommonFns.getLabel("lbl.fi.maturityauthorization.reject.failnotify"));
		}
		
		navigateTo(ResourceHelper.getFiResource("zul.fiMaturityAuthorizationNotify"), args,
				winFIMaturityAuthorizationConfirm);
	}
	
}
