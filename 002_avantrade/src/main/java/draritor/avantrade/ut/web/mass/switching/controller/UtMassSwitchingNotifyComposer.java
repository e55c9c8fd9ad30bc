/*
 * Controls the notify page shown after an approval or rejection: closing it loads the page named
 * by the zul argument into the parent main window, passes composer on when given, then detaches
 * this window.
 */
package draritor.avantrade.ut.web.mass.switching.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.controller.CommonComposer;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class UtMassSwitchingNotifyComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	
	// Components variable
	private Window winUTMassSwitchingNotify;
	private AbstractMainWindow parent;

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindow) winUTMassSwitchingNotify.getParent();
	}
	
	public void onClick$btnClose(Event e) {
    	Map<String, Object> args = new HashMap<String, Object>();
		if (arg.get("composer") != null) {
			args.put("composer",arg.get("composer"));
		}
    	// A missing zul argument throws NullPointerException here.
    	parent.loadPage(arg.get("zul").toString(),args);
		winUTMassSwitchingNotify.detach();
    }
}
