/*
 * Shows one pending bank transaction in detail. It registers its window as the approval
 * container's detail window. Back passes the container's summary window, which
 * BankOutgoingComposer registered, to backTo.
 */
package draritor.avantrade.foundation.web.bank.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class BankOutgoingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private Window winBankOutgoingDetail;
	private AbstractMainWindowApproval parent;
	
	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowApproval) winBankOutgoingDetail.getParent();
		
		parent.setWinDetail(winBankOutgoingDetail);
		
	}
	
	public void onClick$btnBack(final Event e){
		backTo(parent.getWinSummary(), winBankOutgoingDetail);
	}
	
}
