/*
 * Backs the read-only view page opened from the search grid's category link. After composition it
 * registers its window with the parent search window as the confirm window, and both the back and
 * ok buttons return to the parent's search window.
 */
package draritor.avantrade.foundation.web.systemparameter.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

/**
 * VIEW CONTROLLER for System Parameter
 *
 */
public class FoundationSystemParameterViewComposer extends CommonComposer {
	
	private static final long serialVersionUID = 2662653908433749369L;

	private Window winFoundationSystemParameterView;
	private AbstractMainWindowSearch parent;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires this window to sit under a MainWinFoundationSystemParameterSearch.
		parent = (MainWinFoundationSystemParameterSearch) winFoundationSystemParameterView
				.getParent();
		parent.setWinConfirm(winFoundationSystemParameterView);
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winFoundationSystemParameterView);
	}

	public void onClick$btnOk(Event e) {
		backTo(parent.getWinSearch(), winFoundationSystemParameterView);
	}

}
