/*
 * Backs the counter-party detail page opened from the search grid. On compose it registers its
 * window as the parent's confirm window, and OK returns to the search window registered by the
 * search composer.
 */
package draritor.avantrade.fi.web.counterparty.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FICounterPartyViewComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	private Window winFICounterPartySearchView;

	private AbstractMainWindowSearch parent;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSearch) winFICounterPartySearchView
				.getParent();
		parent.setWinConfirm(winFICounterPartySearchView);
	}

	public void onClick$btnOK(Event e) {
		backTo(parent.getWinSearch(), winFICounterPartySearchView);
	}

}
