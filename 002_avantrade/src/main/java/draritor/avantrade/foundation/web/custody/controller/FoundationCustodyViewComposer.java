/*
 * Shows a single custodian read-only, inside a search-screen parent window. The OK button returns
 * to that parent's search window, which was captured at compose time.
 */
package draritor.avantrade.foundation.web.custody.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FoundationCustodyViewComposer extends CommonComposer {

	private static final long serialVersionUID = -2158811248618694464L;
	private Window winFoundationCustodyView;
	private AbstractMainWindowSearch parent;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSearch) winFoundationCustodyView.getParent();

	}

	public void onClick$btnOk(Event e) {
		// The parent must have registered its search window through setWinSearch before this
		// button is used.
		backTo(parent.getWinSearch(), winFoundationCustodyView);
	}
}
