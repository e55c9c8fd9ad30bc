/*
 * Shows a read-only bond issuer view inside its parent search window. After composing, it
 * registers its window as that parent's confirm window, and the OK button returns to the parent's
 * search window.
 */
package draritor.avantrade.fi.web.bondissuer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FIBondIssuerViewComposer extends CommonComposer {

	private static final long serialVersionUID = -4049337980815292077L;
	private Window winFIBondIssuerView;
	private AbstractMainWindowSearch parent;

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must sit directly under an AbstractMainWindowSearch, or this cast throws
		// ClassCastException. The parent is kept so onClick$btnOk can find the search window
		// later.
		parent = (AbstractMainWindowSearch) winFIBondIssuerView.getParent();
		parent.setWinConfirm(winFIBondIssuerView);
	}
	
	public void onClick$btnOk(Event e) {
		backTo(parent.getWinSearch(), winFIBondIssuerView);
	}
}
