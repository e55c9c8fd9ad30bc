/*
 * Main search window for unit trust balance reconciliation. It names the search page and returns
 * null for both the edit and delete confirm composers. The confirm composer casts its parent to
 * this class to register its window and to find the search window again.
 */
package draritor.avantrade.ut.web.balancereconciliation.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

import org.zkoss.zul.Window;

public class UTBalanceReconciliationMainComposer extends AbstractMainWindowSearch {

	private static final long serialVersionUID = 1L;
	
	Window winUTBalanceReconciliationMain;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utBalanceReconciliationSearch");
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return null;
	}

	@Override
	protected String initiateConfirmDeleteComposer() {
		return null;
	}

}
