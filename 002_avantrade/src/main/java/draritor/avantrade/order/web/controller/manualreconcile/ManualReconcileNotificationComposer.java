/*
 * Handles the close button of the notification shown after a manual reconcile is created.
 */
package draritor.avantrade.order.web.controller.manualreconcile;

import draritor.avantrade.common.controller.CommonNotifyComposer;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;

import org.zkoss.zk.ui.event.Event;

public class ManualReconcileNotificationComposer extends CommonNotifyComposer {
	
	private static final long serialVersionUID = -3703070659945078977L;

	/**
	 * Closes whichever window the application desktop marks as active.
	 */
	public void onClick$btnClose(Event e) {
		((DefaultDesktop)SessionManager.getAppDesktop()).closeActiveWindow();
	}
}
