/*
 * Backs a read-only benchmark reference view: on compose it registers its window with the
 * enclosing main window, and its OK button returns to the search window that the main window
 * holds.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FIInterestBenchmarkReferenceViewComposer extends CommonComposer {

	private static final long serialVersionUID = 6746727315415288377L;

	private Window winFIInterestBenchmarkReferenceView;
	private AbstractMainWindowSearch parent;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSearch) winFIInterestBenchmarkReferenceView.getParent();
		parent.setWinConfirm(winFIInterestBenchmarkReferenceView);
	}
	
	public void onClick$btnOk(Event e) {
		// backTo receives the window the search composer registered through setWinSearch.
		backTo(parent.getWinSearch(), winFIInterestBenchmarkReferenceView);
	}

}
