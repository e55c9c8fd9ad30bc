/*
 * Drives the confirm window for authorizing a sell booking, following the same flow as the buy
 * authorize confirm. On compose it registers its window as the confirm window on the enclosing
 * AbstractMainWindowFIAuthorizeAndSettle. Back returns to the detail window that this parent
 * holds. Confirm navigates to the notify page with the back label, the parent's create page and a
 * notification.
 */
package draritor.avantrade.fi.web.transactionauthorization.finalauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FIFinalAuthorizationSellAuthorizeConfirmComposer extends CommonComposer {


	private static final long serialVersionUID = 1891332408291498173L;
	
	private Window winFIFinalAuthorizationConfirm;
	/**
	 * Set in doAfterCompose and read by both button handlers to find the detail window and the
	 * create page.
	 */
	private AbstractMainWindowFIAuthorizeAndSettle parent;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent =(AbstractMainWindowFIAuthorizeAndSettle)winFIFinalAuthorizationConfirm.getParent();
		parent.setWinConfirm(winFIFinalAuthorizationConfirm);
	}

	public void onClick$btnBack(Event event){
		backTo(parent.getWinDetail(), winFIFinalAuthorizationConfirm);
	}
	
	public boolean doApprove(){
		return true;
	}
	
	public void onClick$btnConfirm(Event event){
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("new", CommonFns.getLabel("btn.common.back"));
		args.put("zul",parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.finalauthorization.notify"));
		
		// doApprove returns true, so Notification takes the authorize success label; the label
		// keys are the same ones the buy side uses.
		if(doApprove()){
			args.put("Notification", CommonFns.getLabel("lbl.fi.finalauthorization.authorize.successnotify"));
		}else{
			args.put("Notification", CommonFns.getLabel("lbl.fi.finalauthorization.authorize.failnotify"));
		}
		navigateTo(ResourceHelper.getFiResource("zul.fiFinalAuthorizationNotify"),args,winFIFinalAuthorizationConfirm);
	}
	
	// Closing is disabled on this window.
	@Override
	public void onClick$btnClose(Event event) {
	}
}
