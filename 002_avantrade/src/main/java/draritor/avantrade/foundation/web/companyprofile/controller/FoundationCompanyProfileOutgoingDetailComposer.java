/*
 * Shows one outgoing company-profile transaction. On compose, it registers itself as the detail
 * window of its parent approval window, and Back hands the parent's summary window, together with
 * this window, to backTo.
 */
package draritor.avantrade.foundation.web.companyprofile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FoundationCompanyProfileOutgoingDetailComposer extends
		CommonComposer {

	private static final long serialVersionUID = 1L;

	private Window winFoundationCompanyProfileOutgoingDetail;
	private AbstractMainWindowApproval parent;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winFoundationCompanyProfileOutgoingDetail
				.getParent();
		parent.setWinDetail(winFoundationCompanyProfileOutgoingDetail);
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winFoundationCompanyProfileOutgoingDetail);
	}
}
