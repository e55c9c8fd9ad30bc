/*
 * A read-only country view window that registers itself as its AbstractMainWindowSearch parent's
 * confirm window on compose. OK returns to the parent's search window.
 */
package draritor.avantrade.foundation.web.country.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class CountryViewComposer extends CommonComposer {

	private static final long serialVersionUID = 1356890334049004068L;
	
	private Window winCountryView;
	private AbstractMainWindowSearch parent;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must be a direct child of an AbstractMainWindowSearch for this cast to
		// succeed.
		parent = (AbstractMainWindowSearch) winCountryView.getParent();
		parent.setWinConfirm(winCountryView);
	}
	
	public void onClick$btnOk(Event e) {
		backTo(parent.getWinSearch(), winCountryView);
	}
}
