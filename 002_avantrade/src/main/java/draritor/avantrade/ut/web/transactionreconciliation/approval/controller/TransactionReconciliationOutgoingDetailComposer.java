/*
 * Controls the outgoing reconciliation detail window. On compose it registers its own window as
 * the detail window of the enclosing approval main window, and the back button returns to that
 * parent's summary window.
 */
package draritor.avantrade.ut.web.transactionreconciliation.approval.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class TransactionReconciliationOutgoingDetailComposer extends CommonComposer{

	//outgoing
	private Window transReconOutgoingDetail;

	/**
	 * Set during compose, and the back handler depends on it.
	 */
	private AbstractMainWindowApproval parent;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowApproval) transReconOutgoingDetail.getParent();
		parent.setWinDetail(transReconOutgoingDetail);
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), transReconOutgoingDetail);
	}
}
