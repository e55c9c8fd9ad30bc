/*
 * Read-only currency view page. doAfterCompose registers this window as the confirm window of the
 * enclosing search main window, and the OK button goes back to that parent's search window.
 */
package draritor.avantrade.foundation.web.currency.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FoundationCurrencyViewComposer extends CommonComposer {

	private static final long serialVersionUID = 4981167621530528874L;

	private Window winCurrencyView;
	private AbstractMainWindowSearch parent;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSearch) winCurrencyView.getParent();
		parent.setWinConfirm(winCurrencyView);
	}

	public void onClick$btnOk(Event e) {
		backTo(parent.getWinSearch(), winCurrencyView);
	}
}
