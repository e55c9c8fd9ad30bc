/*
 * Shows the outcome of a booking list action. On Close it asks the enclosing main window to load
 * the page named by the zul argument, forwarding any composer argument, and then detaches itself.
 * The window must sit inside an AbstractMainWindow.
 */
package draritor.avantrade.fi.web.bookinglist.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.controller.CommonComposer;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

/**
 * Controller for Booking List Notify Window
 * 
 *
 */
public class FiBookingListNotifyComposer extends CommonComposer{
	
	private Window winBookingListNotify;
	private AbstractMainWindow parent;
	private static final long serialVersionUID = 1L;
	
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindow) winBookingListNotify.getParent();
	}
	
	public void onClick$btnClose(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		if (arg.get("composer") != null) {
			args.put("composer", arg.get("composer"));
		}
		
		// The zul argument is required; if it is missing, the call throws before the window is
		// detached.
		parent.loadPage(arg.get("zul").toString(), args);
		winBookingListNotify.detach();
	}
}
