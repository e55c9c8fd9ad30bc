/*
 * Shows one pending city transaction's detail inside the approval window and registers itself as
 * that window's detail view. Back returns to the summary window that the outgoing list registered
 * earlier.
 */
package draritor.avantrade.foundation.web.city.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FoundationCityOutgoingDetailComposer extends CommonComposer {
	private static final long serialVersionUID = -7356384493542858524L;

	private Window winCityOutgoingDetail;
	private AbstractMainWindowApproval parent;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The detail window must be a direct child of an AbstractMainWindowApproval, or this cast
		// fails.
		parent = (AbstractMainWindowApproval) winCityOutgoingDetail.getParent();
		parent.setWinDetail(winCityOutgoingDetail);
	}
	
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winCityOutgoingDetail);
	}
}
