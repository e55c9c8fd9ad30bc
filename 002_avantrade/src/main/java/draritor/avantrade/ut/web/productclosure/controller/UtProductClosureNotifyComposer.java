/*
 * Closes the product-closure notification. On close it asks the parent main window to load the
 * page named by the "zul" argument, forwarding a "composer" argument when one was given, and then
 * detaches itself.
 */
package draritor.avantrade.ut.web.productclosure.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.controller.CommonComposer;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class UtProductClosureNotifyComposer extends CommonComposer{
	private Window winProductClosureNotify;
	private AbstractMainWindow parent;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindow) winProductClosureNotify.getParent();
	}

	/**
	 * This event handles the close button.
	 */
	@Override
	public void onClick$btnClose(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		if(arg.get("composer") != null) {
			args.put("composer", arg.get("composer")); // untuk di forward ke approval/rejected	
		}
		// The "zul" argument must be present, or toString fails; the confirm page sets it to the
		// parent's create page.
		parent.loadPage(arg.get("zul").toString(), args);
		winProductClosureNotify.detach();
	}
	
	private static final long serialVersionUID = 1L;
}
