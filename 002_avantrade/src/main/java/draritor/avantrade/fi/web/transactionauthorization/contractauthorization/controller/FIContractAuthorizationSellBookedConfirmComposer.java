/*
 * Drives the confirmation step for booking a sell contract in an FI authorize-and-settle main
 * window. It registers its window with the parent as the confirm window, and Back returns to the
 * parent's detail window. Confirm navigates to the notify page with the parent's create ZUL, a
 * back-button label, a title and a booked notification.
 */
package draritor.avantrade.fi.web.transactionauthorization.contractauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FIContractAuthorizationSellBookedConfirmComposer extends CommonComposer{
	private static final long serialVersionUID = 1891332408291498173L;
	private Window winFIContractAuthorizationConfirm;
	private AbstractMainWindowFIAuthorizeAndSettle parent;
	
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The cast requires the window's parent to be an AbstractMainWindowFIAuthorizeAndSettle;
		// any other parent throws ClassCastException and composing stops.
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIContractAuthorizationConfirm.getParent();
		parent.setWinConfirm(winFIContractAuthorizationConfirm);
	}
	
	//back button is pushed
	public void onClick$btnBack(Event event) {
		backTo(parent.getWinDetail(), winFIContractAuthorizationConfirm);
	}
	
	public boolean doApprove(){
		return true;
	}
	
	/*
	 * event onclick
	 * when user clicks confirm button yes
	 * set the message and the parameter to show details
	 * then navigate to notify creating window
	 */
	public void onClick$btnConfirm(Event event) {
		Map<String, Object> args = new HashMap<>();
		args.put("new", CommonFns.getLabel("btn.common.back"));
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.contractauthorization.notify"));	
		// doApprove returns true, so the booked success label is sent; the fail label appears only
		// if doApprove returns false.
		if(doApprove()){
			args.put("Notification", CommonFns.getLabel("lbl.fi.contractauthorization.booked.successnotify"));
		}
		else {
			args.put("Notification", CommonFns.getLabel("lbl.fi.contractauthorization.booked.failnotify"));
		}
		
		navigateTo(ResourceHelper.getFiResource("zul.fiContractAuthorizationNotify"), args, winFIContractAuthorizationConfirm);
	}
	
	//closing is ignored on this window
	public void onClick$btnClose(Event event){
	}
}
