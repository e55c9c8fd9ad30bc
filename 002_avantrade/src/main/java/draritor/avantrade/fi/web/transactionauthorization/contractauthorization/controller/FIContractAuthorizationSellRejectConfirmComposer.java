/*
 * Handles the reject confirm step of the sell contract authorization flow. It registers its window
 * with the enclosing main window as the confirm window. Back returns to the detail window that the
 * detail composer registered, and Confirm opens the notify page with the reject outcome.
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

public class FIContractAuthorizationSellRejectConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 1891332408291498173L;
	
	private Window winFIContractAuthorizationConfirm;
	private AbstractMainWindowFIAuthorizeAndSettle parent;
	
	@SuppressWarnings("unused")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Super runs first because winFIContractAuthorizationConfirm is read right after it and is
		// set nowhere else here.
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIContractAuthorizationConfirm.getParent();
		parent.setWinConfirm(winFIContractAuthorizationConfirm);
	}
	
	public void onClick$btnBack(Event event){
		backTo(parent.getWinDetail(), winFIContractAuthorizationConfirm);
	}
	
	public boolean doApprove(){
		return true;
	}
	
	public void onClick$btnConfirm(Event event){
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("new", CommonFns.getLabel("btn.common.back"));
		// The notify page receives the main window's create zul path, along with the back-button
		// text under the key new.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.contractauthorization.notify"));
		// doApprove picks the notification label; as written it returns true, so the reject
		// success label is the one used.
		if (doApprove())
			args.put("Notification", CommonFns.getLabel("lbl.fi.contractauthorization.reject.successnotify"));
		else
			args.put("Notification", CommonFns.getLabel("lbl.fi.contractauthorization.reject.failnotify"));
		
		navigateTo(ResourceHelper.getFiResource("zul.fiContractAuthorizationNotify"), args, winFIContractAuthorizationConfirm);
	}

}
