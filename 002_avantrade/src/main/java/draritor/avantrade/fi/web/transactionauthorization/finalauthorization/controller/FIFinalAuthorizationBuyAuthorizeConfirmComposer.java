/*
 * Drives the confirm window for authorizing a buy booking in the final-authorization flow. On
 * compose it looks up the enclosing AbstractMainWindowFIAuthorizeAndSettle and registers its
 * window there as the confirm window. Back returns to the detail window that the detail composer
 * registered earlier on the same parent, so the detail window must be composed before this one.
 * Confirm builds the notification arguments and navigates to the notify page.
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

public class FIFinalAuthorizationBuyAuthorizeConfirmComposer extends CommonComposer {


	private static final long serialVersionUID = 1891332408291498173L;
	
	private Window winFIFinalAuthorizationConfirm;
	/**
	 * The enclosing main window, set in doAfterCompose; the cast there throws ClassCastException
	 * if this window sits under any other parent type.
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
	
	public boolean doBooked(){
		return true;
	}
	
	public void onClick$btnConfirm(Event event){
		Map<String, Object> args = new HashMap<String, Object>();
		// 'new' carries the back-button label and 'zul' the page from parent.getCreateZul(); since
		// doBooked returns true, Notification gets the authorize success label.
		args.put("new", CommonFns.getLabel("btn.common.back"));
		args.put("zul",parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.finalauthorization.notify"));
		
		if(doBooked()){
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
