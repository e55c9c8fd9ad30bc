/*
 * Detail window for one outgoing bond issuer transaction. It registers itself as the approval
 * parent's detail window and, on Back, returns to the summary window the parent holds.
 */
package draritor.avantrade.fi.web.bondissuer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FIBondIssuerOutgoingDetailComposer extends CommonComposer {
	
	private static final long serialVersionUID = 1L;
	
	private Window winFIBondIssuerOutgoingDetail;
	
	private AbstractMainWindowApproval parent;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);			
		parent = (AbstractMainWindowApproval) winFIBondIssuerOutgoingDetail.getParent();
		parent.setWinDetail(winFIBondIssuerOutgoingDetail);
	}
	
	public void onClick$btnBack(Event e){
		// The summary window is the one the outgoing list composer registered with this same
		// parent.
		backTo(parent.getWinSummary(), winFIBondIssuerOutgoingDetail);
	}

}
