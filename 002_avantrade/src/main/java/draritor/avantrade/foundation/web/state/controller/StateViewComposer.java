/*
 * Shows a single State in read-only form. The OK button hands the parent search window and this
 * view window to backTo.
 */
package draritor.avantrade.foundation.web.state.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class StateViewComposer extends CommonComposer{

	private static final long serialVersionUID = 3771780723635944764L;

	private Window winStateView;
	private AbstractMainWindowSearch parent;

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowSearch, or the cast throws.
		parent = (AbstractMainWindowSearch) winStateView
				.getParent();
	}
	
	public void onClick$btnOK(Event e){
		backTo(parent.getWinSearch(), winStateView);
	}
}
