/*
 * Handles the approve confirm step of buy deviation authorization, following the same pattern as
 * the contract confirm composers. It registers as the main window's confirm window, goes back to
 * that window's detail window, and on Confirm opens the deviation notify page with an outcome
 * label.
 */
package draritor.avantrade.fi.web.transactionauthorization.deviationauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FIDeviationAuthorizationBuyApproveConfirmComposer extends CommonComposer {
	
	private static final long serialVersionUID = 1891332408291498173L;
	
	private Window winFIDeviationAuthorizationConfirm;
	private AbstractMainWindowFIAuthorizeAndSettle parent;
	
	@SuppressWarnings("unused")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// This runs before the window field is read on the next line, and the cast there requires
		// the parent to be an AbstractMainWindowFIAuthorizeAndSettle.
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIDeviationAuthorizationConfirm.getParent();
		parent.setWinConfirm(winFIDeviationAuthorizationConfirm);
	}
	
	public void onClick$btnBack(Event event){
		backTo(parent.getWinDetail(), winFIDeviationAuthorizationConfirm);
	}
	
	public boolean doApprove(){
		
		return true;
	}
	
	public void onClick$btnConfirm(Event event){
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("new", CommonFns.getLabel("btn.common.back"));
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.deviationauthorization.notify"));
		// Because doApprove returns true as written, the approve success label is the one put
		// under Notification.
		if (doApprove())
			args.put("Notification", CommonFns.getLabel("lbl.fi.deviationauthorization.approve.successnotify"));
		else
			args.put("Notification", CommonFns.getLabel("lbl.fi.deviationauthorization.approve.failnotify"));
		
		navigateTo(ResourceHelper.getFiResource("zul.fiDeviationAuthorizationNotify"), args, winFIDeviationAuthorizationConfirm);
	}
}
