/*
 * Controls the read-only investment manager view window, whose OK button returns to the search
 * window registered on the enclosing AbstractMainWindowSearch.
 */
package draritor.avantrade.ut.web.investmentmanager.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class UTInvestmentManagerViewComposer extends CommonComposer {
	private static final long serialVersionUID = -6548676226390458760L;
	private Window winUTInvestmentManagerView;
	private AbstractMainWindowSearch parent;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires the view window to sit directly inside an AbstractMainWindowSearch.
		parent = (AbstractMainWindowSearch) winUTInvestmentManagerView.getParent();
	}

	public void onClick$btnOk(Event e) {
		// Hands control back to the search window that the search composer registered on the same
		// parent.
		backTo(parent.getWinSearch(), winUTInvestmentManagerView);
	}
}
