/*
 * Controller for a notification window placed inside a main window. On close it either closes the
 * active desktop window, or loads the next page named in its arguments into that main window and
 * removes itself, passing on any composer argument.
 */
package draritor.avantrade.common.controller;

import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class CommonNotifyComposer extends CommonComposer {
	
	private Window winNotification;

	private AbstractMainWindow parent;
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Runs after super, which wires winNotification; the parent must be an AbstractMainWindow
		// or the cast fails.
		parent = (AbstractMainWindow) winNotification.getParent();
		
	}
	
	@Override
	public void onClick$btnClose(Event e) {
		
		Map<String, Object> args = new HashMap<String, Object>();
		if (arg.get("composer") != null) {
			args.put("composer", arg.get("composer"));
		}
		
		// Any non-null close argument closes the window; otherwise the zul argument names the page
		// to load.
		if (arg.get("close") != null) {
			((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
		}else{
			parent.loadPage(arg.get("zul").toString(), args);
			winNotification.detach();
		}
	
	}
	
	public void onClick$btnNew(Event e) {
		
		Map<String, Object> args = new HashMap<String, Object>();
		if (arg.get("composer") != null) {
			args.put("composer", arg.get("composer"));
		}
		
			parent.loadPage(arg.get("zul").toString(), args);
			winNotification.detach();
		
		
	}

}
