/*
 * Backs the read-only detail page of a pending system-parameter update: on compose it registers
 * its window as the parent approval window's detail window, and its back button returns to the
 * summary window that the list page registered with the same parent.
 */
package draritor.avantrade.foundation.web.systemparameter.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FoundationSystemParameterOutGoingDetailComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;

	private Window winSystemParameterOutGoingDetail;
	private AbstractMainWindowApproval parent;

	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowApproval) this.winSystemParameterOutGoingDetail.getParent();
		parent.setWinDetail(this.winSystemParameterOutGoingDetail);
	}

	public void onClick$btnBack(final Event e) {
		backTo(parent.getWinSummary(), winSystemParameterOutGoingDetail);
	}
}
