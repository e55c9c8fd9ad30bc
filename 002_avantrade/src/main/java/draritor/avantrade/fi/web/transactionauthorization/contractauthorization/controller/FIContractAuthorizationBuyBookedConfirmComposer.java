/*
 * Drives the confirmation step for booking a buy contract inside an FI authorize-and-settle main
 * window. After composing, it registers its window with that parent as the confirm window. Back
 * returns control to the detail window that the parent holds. Confirm builds an argument map and
 * navigates to the notify page, which receives the parent's create ZUL under the key zul.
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

public class FIContractAuthorizationBuyBookedConfirmComposer extends CommonComposer{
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
	
	public boolean doBooked(){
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
		args.put("title", CommonFns.getLabel("lbl.fi.deviationauthorization.notify"));	
		// doBooked returns true here, so the booked success label is the one sent.
		if(doBooked()){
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
