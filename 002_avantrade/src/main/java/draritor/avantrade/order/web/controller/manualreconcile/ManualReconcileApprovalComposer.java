/*
 * Builds the list of manual reconcile requests waiting for the current user's approval. It
 * registers its window as the parent's search window and picks FI or UT headers from the
 * TRANSACTION_TYPE argument. It installs a row renderer that links each product name to the
 * approval detail page, then hands the user's pending AVM items of that type to a paging listener.
 * Any other transaction type returns early, leaving the grid without headers, renderer or data.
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

public class ManualReconcileApprovalComposer extends CommonComposer {

	/**
	 * UT and FI headers differ only in the third entry, fund manager versus issuer; both label the
	 * ISSUER column.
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
	 * Seven codes matching the seven headers by position; SELECTION is left out, so the rows carry
	 * no checkboxes.
	 */
	private static final short[] COLUMNS = { 
		AVMApplicationDataRowRenderer.PRODUCT_NAME,
		AVMApplicationDataRowRenderer.CUSTODY,
		AVMApplicationDataRowRenderer.ISSUER,
		AVMApplicationDataRowRenderer.TRANSACTION_DATE, 
		AVMApplicationDataRowRenderer.TRANSACTION_TYPE,
		AVMApplicationDataRowRenderer.CREATED_BY,
		AVMApplicationDataRowRenderer.CREATED_DATE
	};
	
	private static final long serialVersionUID = -5353305620202766750L;

	private AbstractMainWindowSearch parent;
	private Window winManualReconcileApproval;

	private Grid gridSearchResult;
	private Paging paging;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowSearch, or the cast throws.
		parent = (AbstractMainWindowSearch) winManualReconcileApproval.getParent();
		parent.setWinSearch(winManualReconcileApproval);
		
		String[] headers;
		// The argument must be present; a null value throws at the equals calls below.
		TransactionType transactionType = (TransactionType) arg.get("TRANSACTION_TYPE");
		if(transactionType.equals(TransactionType.CREATE_ORDER_MANAGEMENT_MANUAL_RECONCILE_FI)){
			headers = FI_HEADERS;
		}else if(transactionType.equals(TransactionType.CREATE_ORDER_MANAGEMENT_MANUAL_RECONCILE_UT)){
			headers = UT_HEADERS;
		}else{
			return;
		}

		ManualReconcileUiUtils.renderGridHeader(gridSearchResult, headers);

		// A null checkbox map is passed because COLUMNS has no SELECTION entry.
		gridSearchResult.setRowRenderer(new AVMApplicationDataRowRenderer(ResourceHelper.getOrderResource("zul.manualReconcileApprovalDetail"), COLUMNS, null));

		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		// Fetches items pending for the logged-in user's id, filtered by the type's code.
		List<AVMApplicationData> avmApplicationData = avmEngine.getPendingApprovalByApproverIdAndTrxType(SecurityContextHelper.getAuthenticatedPrincipal().getUserId(), transactionType.getCode());

		paging.setPageSize(ManualReconcileUiUtils.getPageSize());
		// The fetched list is held by the listener, which serves pages of it to the grid on paging
		// events.
		paging.addEventListener("onPaging", new StaticDataPagingEventListener<AVMApplicationData>(gridSearchResult, paging, avmApplicationData));
	}
}
