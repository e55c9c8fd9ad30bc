/*
 * Drives the confirm window for rejecting a buy booking in the final-authorization flow. It
 * registers its window on the enclosing AbstractMainWindowFIAuthorizeAndSettle as the confirm
 * window. Back returns to the detail window registered by the detail composer, and Confirm sends
 * the notification arguments to the notify page.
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

public class FIFinalAuthorizationBuyRejectConfirmComposer extends CommonComposer {


	private static final long serialVersionUID = 1891332408291498173L;
	
	private Window winFIFinalAuthorizationConfirm;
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
		// Uses the same keys as the authorize confirm. doApprove returns true, so Notification
		// always takes the reject success label and the fail branch is never reached.
		args.put("new", CommonFns.getLabel("btn.common.back"));
		args.put("zul",parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.finalauthorization.notify"));
		
		if(doApprove()){
			args.put("Notification", CommonFns.getLabel("lbl.fi.finalauthorization.reject.successnotify"));
		}else{
			args.put("Notification", CommonFns.getLabel("lbl.fi.finalauthorization.reject.failnotify"));
		}
		navigateTo(ResourceHelper.getFiResource("zul.fiFinalAuthorizationNotify"),args,winFIFinalAuthorizationConfirm);
	}
}
