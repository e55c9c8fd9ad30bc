/*
 * Controls the bank detail view. It records the enclosing main window on composition, and the OK
 * button returns to the search window that the search composer registered there.
 */
package draritor.avantrade.foundation.web.bank.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class BankViewComposer extends CommonComposer {
	
	private static final long serialVersionUID = 1L;
	private Window winBankView;
	private AbstractMainWindowSearch parent;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowSearch)winBankView.getParent();
	}

	public void onClick$btnOk(Event e){
		backTo(parent.getWinSearch(), winBankView);
	}
	
}
