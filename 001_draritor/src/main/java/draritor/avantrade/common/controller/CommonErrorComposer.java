/*
 * Controller for an error window whose close button skips the base class confirmation: it closes
 * the active desktop window, then closes the error window itself.
 */
package draritor.avantrade.common.controller;

import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.TabbedDesktop;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class CommonErrorComposer extends CommonComposer {
 
	private Window winError;
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		winError = (Window) comp;
	}
	
	@Override
	public void onClick$btnClose(Event e) {
		((TabbedDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
		winError.onClose();
		
	}

}
