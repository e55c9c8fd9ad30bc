/*
 * Builds the outgoing manual-reconcile list screen once ZK has composed the window. It registers
 * that window as the parent's search window, picks FI or UT column headers from the transaction
 * type passed in the creation arguments, and installs a row renderer that links each row to the
 * outgoing detail page. It then loads the current user's pending transactions for that type from
 * the AVM engine. The whole list goes to a paging listener, which serves pages from that in-memory
 * list.
 */
package draritor.avantrade.order.web.controller.manualreconcile;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Window;

/**
 * Façade class for FI and UT Manual Reconcile - Outgoing.
 */
public class ManualReconcileOutgoingComposer extends CommonComposer {

	private static final long serialVersionUID = -5353305620202766750L;

	/**
	 * UT and FI headers differ only in the third column: fund manager for UT, issuer for FI.
	 */
	private static final String[] UT_HEADERS = { "lbl.order.manualreconcile.productname",
		"lbl.order.manualreconcile.custody", "lbl.order.manualreconcile.fundmanager",
		"lbl.order.manualreconcile.transactiondate", "lbl.order.manualreconcile.transactiontype",
		"lbl.order.manualreconcile.maker", "lbl.common.date" };

	private static final String[] FI_HEADERS = { "lbl.order.manualreconcile.productname",
		"lbl.order.manualreconcile.custody", "lbl.order.manualreconcile.issuer",
		"lbl.order.manualreconcile.transactiondate", "lbl.order.manualreconcile.transactiontype",
		"lbl.order.manualreconcile.maker", "lbl.common.date" };

	/**
	 * Seven column indexes for the row renderer, one for each entry of either header array.
	 */
	private static final short[] COLUMNS = { 1, 2, 3, 4, 5, 6, 7 };

	private AbstractMainWindowSearch parent;

	private Window winManualReconcileOutgoing;
	private Grid gridSearchResult;
	private Paging paging;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowSearch) winManualReconcileOutgoing.getParent();
		parent.setWinSearch(winManualReconcileOutgoing);

		// The caller must supply TRANSACTION_TYPE, because equals is called on it directly below.
		TransactionType transactionType = (TransactionType) arg.get("TRANSACTION_TYPE");

		String[] headers;
		if (transactionType.equals(TransactionType.CREATE_ORDER_MANAGEMENT_MANUAL_RECONCILE_FI)) {
			headers = FI_HEADERS;
		} else if (transactionType.equals(TransactionType.CREATE_ORDER_MANAGEMENT_MANUAL_RECONCILE_UT)) {
			headers = UT_HEADERS;
		} else {
			// Any other transaction type leaves the grid without headers, renderer or paging
			// listener.
			return;
		}

		ManualReconcileUiUtils.renderGridHeader(gridSearchResult, headers);

		// The null is passed where the rejected screen passes its checkbox map, so this list has
		// no selection column in its headers.
		gridSearchResult.setRowRenderer(new AVMApplicationDataRowRenderer(
			ResourceHelper.getOrderResource("zul.manualReconcileOutgoingDetail"), COLUMNS, null));

		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		List<AVMApplicationData> avmApplicationData = avmEngine.getPendingTransactions(SecurityContextHelper
			.getAuthenticatedPrincipal().getUserId(), transactionType.getCode());

		paging.setPageSize(ManualReconcileUiUtils.getPageSize());
		paging.addEventListener("onPaging", new StaticDataPagingEventListener<AVMApplicationData>(gridSearchResult,
			paging, avmApplicationData));
	}
}
