/*
 * Backs the read-only detail page for one outgoing function change. It registers itself as the
 * detail window of its AbstractMainWindowApproval parent so that Back can return to the list.
 */
package draritor.avantrade.foundation.web.functionmanagement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FoundationFunctionManagementOutgoingDetailComposer extends CommonComposer {
	private static final long serialVersionUID = -6018336671742293073L;
	
	private Window winFoundationFunctionManagementOutGoingDetail;

	private AbstractMainWindowApproval parent;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winFoundationFunctionManagementOutGoingDetail.getParent();
		parent.setWinDetail(winFoundationFunctionManagementOutGoingDetail);
	}

	public void onClick$btnBack(Event e) {
		// Returns to the summary window that the outgoing list registered with the same parent.
		backTo(parent.getWinSummary(), winFoundationFunctionManagementOutGoingDetail);
	}

}
