/*
 * Backs the outgoing detail window. On compose it registers the window as the parent approval
 * window's detail window. Back returns to whichever window the parent holds as its summary, which
 * the outgoing summary composer sets.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FIInterestBenchmarkReferenceOutgoingDetailComposer extends
		CommonComposer {
	private static final long serialVersionUID = 1L;
	private Window winInterestBenchmarkReferenceOutgoingDetail;
	private AbstractMainWindowApproval parent;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The detail window must be placed inside an AbstractMainWindowApproval, or this cast
		// throws ClassCastException.
		parent = (AbstractMainWindowApproval) winInterestBenchmarkReferenceOutgoingDetail.getParent();
		parent.setWinDetail(winInterestBenchmarkReferenceOutgoingDetail);
	}
	
	/**
	 * Go back to Summary Window
	 * @param e
	 */
	@SuppressWarnings("deprecation")
	public void onClick$btnBack(Event e){
		backTo(parent.getWinSummary(), winInterestBenchmarkReferenceOutgoingDetail);
	}
}
