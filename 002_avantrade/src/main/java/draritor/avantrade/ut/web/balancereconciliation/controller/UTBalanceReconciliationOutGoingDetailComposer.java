/*
 * Controls the detail page that opens from the outgoing balance reconciliation list.
 * doAfterCompose registers its window as the detail window of the main approval window. Back
 * returns to the summary window registered by the list page. The preview link opens the preview
 * page with the AVMData argument, and Cancel delegates to the inherited close handler.
 */
package draritor.avantrade.ut.web.balancereconciliation.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.A;
import org.zkoss.zul.Window;

public class UTBalanceReconciliationOutGoingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = -5780738719698399128L;

	private Window winBalanceReconciliationOutGoingDetail;	
	private AbstractMainWindowApproval parent;
	private A linkPreview;
	
	private static final String ZUL_APPROVE_OUTGOING_DETAIL_PREVIEW_PAGE_NAME = "zul.utBalanceReconciliationOutGoingDetailPreview";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The cast requires the main approval window as the direct parent. The preview page's Back
		// button returns to the detail window registered here.
		parent = (AbstractMainWindowApproval) winBalanceReconciliationOutGoingDetail.getParent();
		parent.setWinDetail(winBalanceReconciliationOutGoingDetail);
	}
	
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winBalanceReconciliationOutGoingDetail);
	}

	/**
	 * Forwards only the AVMData entry to the preview page.
	 */
	public void onClick$linkPreview() {
		Map<String, Object> args = new HashMap<>();
		args.put("AVMData", arg.get("AVMData"));
		navigateTo(ResourceHelper.getUtResource(ZUL_APPROVE_OUTGOING_DETAIL_PREVIEW_PAGE_NAME), args, winBalanceReconciliationOutGoingDetail);
	}

	/**
	 * Cancel does exactly what Close does, with the same event.
	 */
	public void onClick$btnCancel(Event e) {
		onClick$btnClose(e);
	}
}
