/*
 * Drives a notification window. Close asks the application desktop to close its active window. New
 * navigates to the page named by the "zul" entry of the window arguments and passes those same
 * arguments on.
 */
package draritor.avantrade.fi.web.settlement.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class CommonSettlementNotifyComposer extends CommonComposer{
	private Window winNotification;
	
	private static final long serialVersionUID = 1L;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
	}
	
	public void onClick$btnClose(Event e){
		((DefaultDesktop)SessionManager.getAppDesktop()).closeActiveWindow();
	}
	
	public void onClick$btnNew(Event e){
		navigateTo(arg.get("zul").toString(), arg, winNotification);
	}

}
