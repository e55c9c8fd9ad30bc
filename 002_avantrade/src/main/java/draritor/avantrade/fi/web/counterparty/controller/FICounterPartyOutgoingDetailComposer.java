package draritor.avantrade.fi.web.counterparty.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

/**
 * Composer for the detail page of an outgoing counter party transaction.
 */
public class FICounterPartyOutgoingDetailComposer extends CommonComposer {

	/**
	 * Serial version
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Parent window
	 */
	private Window winFICounterPartyOutgoingDetail;
	
	/**
	 * Main parent composer
	 */
	private AbstractMainWindowApproval parent;
		
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Registers this page as the parent's detail window.
		parent = (AbstractMainWindowApproval) winFICounterPartyOutgoingDetail.getParent();
		parent.setWinDetail(winFICounterPartyOutgoingDetail);		
	}
	
	/**
	 * Action executed when back button is clicked.
	 * Display summary page.
	 * 
	 * @param e Event object
	 */
	public void onClick$btnBack(Event e){	
    	// Returns to the summary window that the outgoing composer registered with the same
    	// parent.
    	backTo(parent.getWinSummary(), winFICounterPartyOutgoingDetail);
	}
}
