/*
 * Closes a balance reconciliation notification by having the enclosing main window load the page
 * named in the zul argument, then detaching the notify window.
 */
package draritor.avantrade.ut.web.balancereconciliation.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.controller.CommonComposer;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

/**
 * Controller for Balance Reconciliation Notify
 * 
 */

public class UTBalanceReconciliationNotifyComposer extends CommonComposer {

	
	private Window winBalanceReconciliationNotify;
    private AbstractMainWindow parent;
    private static final long serialVersionUID = 1L;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent  = (AbstractMainWindow) winBalanceReconciliationNotify.getParent();
	}

	@Override
	public void onClick$btnClose(Event e){
        Map<String, Object> args = new HashMap<String, Object>();
        if (arg.get("composer") != null) {
			args.put("composer", arg.get("composer"));
		}
        parent.loadPage(arg.get("zul").toString(), args);
        winBalanceReconciliationNotify.detach();
	}

}
