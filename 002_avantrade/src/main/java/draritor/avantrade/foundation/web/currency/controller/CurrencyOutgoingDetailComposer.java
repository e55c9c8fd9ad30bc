/*
 * Detail window for one outgoing currency submission. On compose it registers itself as the detail
 * window of its AbstractMainWindowApproval parent. Back returns to the parent's summary window,
 * which is the outgoing list.
 */
package draritor.avantrade.foundation.web.currency.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class CurrencyOutgoingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	
	// Main Window
	private Window winCurrencyOutGoingDetail;
	
	private AbstractMainWindowApproval parent;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winCurrencyOutGoingDetail.getParent();
		// Registering as the detail window lets the parent track it while the summary window stays
		// registered.
		parent.setWinDetail(winCurrencyOutGoingDetail);
	}
	
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winCurrencyOutGoingDetail);
	}
}
