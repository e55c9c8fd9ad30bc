/*
 * Backs the outgoing detail window. After composing, it registers itself as the detail window of
 * its approval parent, and the back button returns to the parent's summary window, which
 * UTInvestmentManagerOutgoingComposer registers.
 */
package draritor.avantrade.ut.web.investmentmanager.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class UTInvestmentManagerOutgoingDetailComposer extends CommonComposer {

	/**
	 * Initializes serial version UID.
	 */
	private static final long serialVersionUID = 6648615396992352494L;
	private Window winUTInvestmentManagerOutgoingDetail;
	private AbstractMainWindowApproval parent;
	
	/**
	 * After composing, registers this window as the detail window of the parent.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Requires the parent to be an AbstractMainWindowApproval; any other parent throws
		// ClassCastException.
		parent = (AbstractMainWindowApproval) winUTInvestmentManagerOutgoingDetail.getParent();
		parent.setWinDetail(winUTInvestmentManagerOutgoingDetail);
		
	}
	
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winUTInvestmentManagerOutgoingDetail);
	}
	

}
