/*
 * Detail page for an outgoing dividend submission that registers itself with its approval parent
 * and goes back to the summary list on Back.
 */
package draritor.avantrade.ut.web.dividend.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class UTDividendOutgoingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 914339352439481395L;
	
	private Window winDividendOutgoingDetail;
	private AbstractMainWindowApproval parent;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowApproval) winDividendOutgoingDetail.getParent();
		// The parent must be an AbstractMainWindowApproval; registering this window as the detail
		// window lets the parent track it.
		parent.setWinDetail(winDividendOutgoingDetail);
	}
	
	/**
	 * Returns to the summary window that the list page registered in the same parent.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winDividendOutgoingDetail);
	}
}
