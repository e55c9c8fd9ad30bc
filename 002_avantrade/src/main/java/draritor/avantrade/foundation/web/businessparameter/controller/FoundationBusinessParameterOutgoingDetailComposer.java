/*
 * Detail page for one outgoing business parameter transaction. On compose it registers its window
 * as the enclosing approval window's detail, and the back button hands control back to the summary
 * window that the outgoing list registered.
 */
package draritor.avantrade.foundation.web.businessparameter.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FoundationBusinessParameterOutgoingDetailComposer extends
		CommonComposer {

	private static final long serialVersionUID = 1L;

	private Window winBusinessParameterOutGoingDetail;

	private AbstractMainWindowApproval parent;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowApproval) winBusinessParameterOutGoingDetail
				.getParent();
		parent.setWinDetail(winBusinessParameterOutGoingDetail);
	}

	/**
	 * backTo switches from this detail window to the summary window stored on the parent.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winBusinessParameterOutGoingDetail);
	}

}
