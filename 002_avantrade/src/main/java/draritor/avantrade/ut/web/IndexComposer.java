/*
 * Handles the buttons on the main index window. Each handler builds one investment-manager page
 * (create, search, approval, rejected or outgoing) under the window's parent, then detaches the
 * window so the new page takes its place.
 */
package draritor.avantrade.ut.web;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.Window;

/**
 * 
 * IndexComposer
 * ini cuma buat mainpage (index page)
 */

public class IndexComposer extends GenericForwardComposer {

	private static final long serialVersionUID = 1L;
	private Window win;
	
	public void onClick$btnIMCreate(Event e) {
		// The new page is created before the detach because detaching sets win's parent to null,
		// and that parent is where the page gets attached.
		Executions.createComponents("/WEB-INF/zul/ut/InvestmentManager/utInvestmentManagerMainCreate.zul", win.getParent(), null);
		win.detach();
	}
	
	public void onClick$btnIMSearch(Event e) {
		Executions.createComponents("/WEB-INF/zul/ut/InvestmentManager/utInvestmentManagerMainSearch.zul", win.getParent(), null);
		win.detach();
	}
	
	public void onClick$btnIMApprove(Event e) {
		Executions.createComponents("/WEB-INF/zul/ut/InvestmentManager/utInvestmentManagerMainApproval.zul", win.getParent(), null);
		win.detach();
	}
	
	public void onClick$btnIMReject(Event e) {
		Executions.createComponents("/WEB-INF/zul/ut/InvestmentManager/utInvestmentManagerMainRejected.zul", win.getParent(), null);
		win.detach();
	}
	
	public void onClick$btnIMOut(Event e) {
		
		Executions.createComponents("/WEB-INF/zul/ut/InvestmentManager/utInvestmentManagerMainOutgoing.zul", win.getParent(), null);
		win.detach();
	}

}
