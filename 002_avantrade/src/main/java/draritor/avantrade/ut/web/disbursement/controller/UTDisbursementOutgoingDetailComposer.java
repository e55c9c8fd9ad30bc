/*
 * Controller for the outgoing disbursement detail page. After composing, it registers its window
 * as the parent approval window's detail window. Back returns to the summary window that the
 * outgoing list stored earlier.
 */
package draritor.avantrade.ut.web.disbursement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class UTDisbursementOutgoingDetailComposer extends CommonComposer {
	private static final long serialVersionUID = -5780738719698399128L;
	private Window winDisbursementOutgoingDetail;
	private AbstractMainWindowApproval parent;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winDisbursementOutgoingDetail.getParent();
		parent.setWinDetail(winDisbursementOutgoingDetail);	
	}
	
	public void onClick$btnBack(Event e) {
			// The parent's summary window is the window the outgoing list composer registered in
			// doAfterCompose.
			backTo(parent.getWinSummary(), winDisbursementOutgoingDetail);
	}
}
