/*
 * Two ZK helpers: one queues a script call to the browser, the other opens a window as a modal and
 * raises it.
 */
package draritor.infinity.web.util;

import org.zkoss.zk.au.out.AuScript;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Borderlayout;
import org.zkoss.zul.Window;

/**
 * Layout helpers for the shell and for popups.
 */
public final class LayoutUtils {

	private LayoutUtils() {
	}

	/**
	 * Asks the client to lay the border layout out again after timeout ms, through the page script
	 * function _deferRenderBorderLayout(uuid, ms).
	 */
	public static void sendDeferLayoutEvent(Borderlayout layout, int timeout) {
		StringBuilder content = new StringBuilder();
		// Builds, for instance, _deferRenderBorderLayout('uuid', 200);. The uuid identifies the
		// layout on the client, and the page must define the function.
		content.append("_deferRenderBorderLayout('").append(layout.getUuid()).append("', ").append(timeout)
				.append(");");
		Clients.response("deferRenderBorderLayout", new AuScript(null, content.toString()));
	}

	/**
	 * Shows the window as a modal and brings it in front of every other window, so a popup opened
	 * from a modal window is not hidden behind it.
	 */
	public static void onModalToTop(Window window) throws InterruptedException {
		window.doModal();
		// Raised after doModal, so the window is already modal when it is brought to the front.
		window.setTopmost();
	}
}
