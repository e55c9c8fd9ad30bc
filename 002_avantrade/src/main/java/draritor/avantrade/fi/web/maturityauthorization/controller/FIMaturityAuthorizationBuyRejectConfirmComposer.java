/*
 * Confirmation step for rejecting a maturity authorization; after composing it registers its
 * window with the enclosing parent window, Back returns to the parent's detail window, and Confirm
 * opens the maturity notify page with labels and the parent's create page.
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

public class FIMaturityAuthorizationBuyRejectConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 1891332408291498173L;
	
	private Window winFIMaturityAuthorizationConfirm;
	private AbstractMainWindowFIAuthorizeAndSettle parent;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The cast needs the window's parent to be an AbstractMainWindowFIAuthorizeAndSettle, and
		// registering this window as the parent's confirm window lets the parent keep track of it.
		this.parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIMaturityAuthorizationConfirm.getParent();
		parent.setWinConfirm(winFIMaturityAuthorizationConfirm);
	}
	
	public void onClick$btnBack( Event event){
		backTo(parent.getWinDetail(), winFIMaturityAuthorizationConfirm);
	}
	
	public boolean doApprove(){
		return true;
	}
	
	public void onClick$btnConfirm(Event event){
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("new", CommonFns.getLabel("btn.common.back"));
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.maturityauthorization.notify"));
		// doApprove returns true without doing anything else, so the reject success label is the
		// one placed under Notification.
		if (doApprove())
			args.put("Notification", CommonFns.getLabel("lbl.fi.maturityauthorization.reject.successnotify"));
		else
			args.put("Notification", CommonFns.getLabel("lbl.fi.maturityauthorization.reject.failnotify"));
		navigateTo(ResourceHelper.getFiResource("zul.fiMaturityAuthorizationNotify"), args, winFIMaturityAuthorizationConfirm);
	}
}
