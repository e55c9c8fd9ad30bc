/*
 * Backs a city view window: after composition it registers its own window with the enclosing
 * search main window, and the OK button returns to the search window that the parent holds.
 */
package draritor.avantrade.foundation.web.city.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FoundationCityViewComposer extends CommonComposer {
	

	private static final long serialVersionUID = 7694040345156826238L;
	
	
	private Window winCityView;

	private AbstractMainWindowSearch parent;
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSearch) winCityView.getParent();
		parent.setWinConfirm(winCityView);
		
	}
	
	/* ========================================== */
	// Component Handler
	/* ========================================== */
	
	public void onClick$btnOk(Event e){
		// Relies on the search composer having stored its window in the parent through
		// setWinSearch.
		backTo(parent.getWinSearch(), winCityView);
	}
	

}
