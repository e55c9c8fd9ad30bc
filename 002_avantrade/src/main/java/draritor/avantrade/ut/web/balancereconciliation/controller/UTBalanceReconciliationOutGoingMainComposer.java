/*
 * Main approval window for outgoing balance reconciliation, supplying the list page resource
 * through initiateCreateZul; the list, detail and preview composers register their windows with
 * it.
 */
package draritor.avantrade.ut.web.balancereconciliation.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class UTBalanceReconciliationOutGoingMainComposer extends AbstractMainWindowApproval {

	
	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utBalanceReconciliationOutGoing");
	}
}
