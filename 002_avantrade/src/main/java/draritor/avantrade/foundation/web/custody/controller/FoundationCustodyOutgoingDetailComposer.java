/*
 * Shows the detail of one outgoing custodian transaction: it registers its window as the parent's
 * detail window, and its back button returns to the parent's summary window, which the outgoing
 * list composer registers.
 */
package draritor.avantrade.foundation.web.custody.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FoundationCustodyOutgoingDetailComposer extends CommonComposer{
	
	private static final long serialVersionUID = 1L;
	
	private Window winFoundationCustodyOutgoingDetail;
	private AbstractMainWindowApproval parent;

	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winFoundationCustodyOutgoingDetail.getParent();
		parent.setWinDetail(winFoundationCustodyOutgoingDetail);
		
	}
	
	public void onClick$btnBack(Event e){
		backTo(parent.getWinSummary(), winFoundationCustodyOutgoingDetail);
	}
}
