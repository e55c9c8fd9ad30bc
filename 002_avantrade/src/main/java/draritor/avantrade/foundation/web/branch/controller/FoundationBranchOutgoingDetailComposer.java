/*
 * Backs the outgoing detail page. It registers its window with the enclosing approval window as
 * the detail window, and its back button returns to the summary window that the outgoing list
 * composer registered.
 */
package draritor.avantrade.foundation.web.branch.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FoundationBranchOutgoingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private Window winFoundationBranchOutgoingDetail;
	private AbstractMainWindowApproval parent;
	
	public FoundationBranchOutgoingDetailComposer() {
		super();
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winFoundationBranchOutgoingDetail.getParent();
		parent.setWinDetail(winFoundationBranchOutgoingDetail);
	}

	/**
	 * Returns to the list window stored by setWinSummary, leaving this detail window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winFoundationBranchOutgoingDetail);
	}
}
