/*
 * Detail window opened from the outgoing exchange-rate summary. On compose it registers as the
 * approval parent's detail window, and Back returns to the parent's summary window.
 */
package draritor.avantrade.foundation.web.exchangerate.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FoundationExchangeRateOutgoingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private Window winExchangeRateOutGoingDetail;
	
	private AbstractMainWindowApproval parent;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The parent must be an AbstractMainWindowApproval, or the cast fails.
		parent = (AbstractMainWindowApproval) winExchangeRateOutGoingDetail.getParent();
		parent.setWinDetail(winExchangeRateOutGoingDetail);
	}
	
	public void onClick$btnBack(Event e){
		backTo(parent.getWinSummary(), winExchangeRateOutGoingDetail);
	}
}
