/*
 * Backs a confirmation window nested in an AbstractMainWindowSearch container and captures that
 * container on compose. Both its Delete and Back buttons end by leaving this window for the search
 * window that the container registered.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FoundationUserSearchDeleteComposer extends CommonComposer{
	private static final long serialVersionUID = 1L;
	
	private Window winUserSearchDelete;
	private AbstractMainWindowSearch parent;
	
	@Override
    public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// This must be set here because both button handlers read the search window from it.
		parent = (AbstractMainWindowSearch) winUserSearchDelete.getParent();
	}
	
	public void onClick$btnDelete(Event e){
		delete();
		
		backTo(parent.getWinSearch(), winUserSearchDelete);
	}
	
	public void onClick$btnBack(Event e){
		backTo(parent.getWinSearch(), winUserSearchDelete);
	}
	
	private void delete(){ 
	}
}
