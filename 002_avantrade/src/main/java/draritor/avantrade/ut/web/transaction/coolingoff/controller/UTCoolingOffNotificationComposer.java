/*
 * Shows the outcome after a cooling-off order is submitted. doAfterCompose captures the parent
 * main window; closing loads the page named by the "zul" argument, forwarding any "composer"
 * argument, then detaches this window.
 */
package draritor.avantrade.ut.web.transaction.coolingoff.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.controller.CommonReportComposer;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class UTCoolingOffNotificationComposer extends CommonReportComposer{
	private static final long serialVersionUID = 4173583902304423761L;

	// Parent
	private AbstractMainWindow parent;
	
	// Window
	private Window winCoolingOffNotification;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindow) winCoolingOffNotification.getParent();
		
	}

	public void onClick$btnClose(Event e){
		Map<String, Object> args = new HashMap<String, Object>();
		if(arg.get("composer") != null){
			args.put("composer", arg.get("composer"));
			
		}
		parent.loadPage(arg.get("zul").toString(), args);
		winCoolingOffNotification.detach();
	}
}
