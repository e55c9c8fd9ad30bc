/*
 * Shows a branch's details read-only. The OK button returns to the search window that the
 * enclosing main search window recorded, leaving this view.
 */
package draritor.avantrade.foundation.web.branch.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FoundationBranchViewComposer extends CommonComposer {

	private static final long serialVersionUID = 1256756916350222465L;

	private Window winBranchView;

	private AbstractMainWindowSearch parent;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The enclosing window must be an AbstractMainWindowSearch, or this unchecked cast throws.
		parent = (AbstractMainWindowSearch) winBranchView.getParent();
	}
	
	public void onClick$btnOk(Event e) {
		backTo(parent.getWinSearch(), winBranchView);
	}
	
}
