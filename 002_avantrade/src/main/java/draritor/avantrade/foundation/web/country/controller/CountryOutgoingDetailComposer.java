/*
 * Detail page for one pending country update, opened from the outgoing list. On compose it
 * registers itself as the parent approval window's detail window. Back returns to the summary
 * window held by that parent, and Close closes the active desktop window.
 */
package draritor.avantrade.foundation.web.country.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class CountryOutgoingDetailComposer extends CommonComposer{
	private static final long serialVersionUID = 1L;
	
	private Window winCountryOutGoingDetail; 	//id
	private AbstractMainWindowApproval parent;

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Like the outgoing list, this window must sit inside an AbstractMainWindowApproval, or
		// the cast fails.
		parent = (AbstractMainWindowApproval) winCountryOutGoingDetail.getParent();
		parent.setWinDetail(winCountryOutGoingDetail);
	}
	
	public void onClick$btnBack(Event e){
		backTo(parent.getWinSummary(), winCountryOutGoingDetail);
	}

	@Override
	public void onClick$btnClose(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}
}
