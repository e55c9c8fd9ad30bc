/*
 * Lists the current user's rejected manual-reconcile transactions for the type passed in the
 * creation arguments and lets the user cancel a chosen set of them. A map from AVM transaction id
 * to checkbox is shared by the row renderer, the select-all header checkbox and the delete
 * confirmation. Because of this, a selection can include rows on pages not currently shown.
 * Deleting asks for confirmation first. On yes, each checked transaction is cancelled through the
 * manual-reconcile engine, and the cancelled ones are dropped from the list before the grid is
 * redrawn.
 */
package draritor.avantrade.order.web.controller.manualreconcile;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.order.model.engine.ManualReconcileEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Window;

/**
 * Façade class for FI and UT Manual Reconcile - Rejected.
 */
public class ManualReconcileRejectedComposer extends CommonComposer {

	private static final long serialVersionUID = -5353305620202766750L;

	private static final Logger logger = LogManager.getLogger(ManualReconcileRejectedComposer.class);

	private static final Object[] HEADERS = { "lbl.order.manualreconcile.productname",
		"lbl.order.manualreconcile.transactiondate", "lbl.order.manualreconcile.transactiontype",
		ManualReconcileUiConstants.LABEL_REJECTION_NOTE, ManualReconcileUiConstants.LABEL_REJECTED_BY,
		"lbl.common.date" };

	/**
	 * Seven column indexes for the row renderer, matching the select-all column plus the six
	 * header labels.
	 */
	private static final short[] COLUMNS = { 0, 1, 4, 5, 9, 8, 7 };

	private AbstractMainWindowSearch parent;

	private Window winManualReconcileRejected;
	private Grid gridSearchResult;
	private Paging paging;

	private StaticDataPagingEventListener<AVMApplicationData> pagingEventListener;
	private List<AVMApplicationData> avmApplicationData;
	private Map<UUID, Checkbox> checkboxes;
	private Checkbox checkAll;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowSearch) winManualReconcileRejected.getParent();
		parent.setWinSearch(winManualReconcileRejected);

		TransactionType transactionType = (TransactionType) arg.get("TRANSACTION_TYPE");

		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		avmApplicationData = avmEngine.getRejectedTransactions(SecurityContextHelper.getAuthenticatedPrincipal()
			.getUserId(), transactionType.getCode());

		checkAll = new Checkbox();
		// Select-all acts on the whole rejected list, not only the visible page. Rows that have no
		// checkbox yet get one created and stored in the map, so their state still counts at
		// delete time.
		checkAll.addEventListener("onCheck", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				boolean checked = checkAll.isChecked();

				// The iterated collection is the field; the loop variable shadows it only inside
				// the body.
				for (AVMApplicationData avmApplicationData : avmApplicationData) {
					Checkbox checkbox = checkboxes.get(avmApplicationData.getAvmTrxId());

					if (checkbox == null) {
						checkbox = new Checkbox();
						checkboxes.put(avmApplicationData.getAvmTrxId(), checkbox);
					}

					checkbox.setChecked(checked);
				}
			}
		});

		Object[] selectionHeader = new Object[] { checkAll };

		ManualReconcileUiUtils.renderGridHeader(gridSearchResult, ArrayUtils.addAll(selectionHeader,
			HEADERS));

		// The map is assigned after the select-all listener is registered but before any check
		// event can reach it, so the listener finds it set.
		checkboxes = new HashMap<UUID, Checkbox>();
		gridSearchResult.setRowRenderer(new AVMApplicationDataRowRenderer(
			ResourceHelper.getOrderResource("zul.manualReconcileRejectedDetail"), COLUMNS, checkboxes));

		paging.setPageSize(ManualReconcileUiUtils.getPageSize());
		pagingEventListener = new StaticDataPagingEventListener<AVMApplicationData>(gridSearchResult, paging,
			avmApplicationData);
		paging.addEventListener("onPaging", pagingEventListener);
	}

	public void onClick$btnDelete(Event e) {
		// Opens the confirm dialog with an empty argument map; the cancellation itself happens in
		// confirmDialogDoYes.
		showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), new HashMap<String, Object>());
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		ManualReconcileEngine manualReconcileEngine = ContextHelper.getApplicationContext().getBean(
			"ManualReconcileEngine", ManualReconcileEngine.class);
		List<AVMApplicationData> deletedData = new ArrayList<AVMApplicationData>();
		try {
			for (AVMApplicationData avmApplicationData : avmApplicationData) {
				Checkbox checkbox = checkboxes.get(avmApplicationData.getAvmTrxId());

				if (checkbox != null && checkbox.isChecked()) {
					// Only checked rows are cancelled, each with an empty second argument. A row
					// is treated as deleted only when the engine returns a non-error code, so a
					// failed row stays listed and stays checked.
					ReturnCode returnCode = manualReconcileEngine.cancel(avmApplicationData, "");
					if (!returnCode.isError())
						deletedData.add(avmApplicationData);
				}
			}

			// This notification follows the loop even when some cancellations returned an error
			// code; only an exception leads to the error message instead.
			showInformationDialog(CommonFns
				.getLabel("lbl.order.manualreconcile.manualreconciledeleted.notification.message"));
		} catch (Exception e) {
			logger.error(e, e);
			showInformationDialog(MessageHelper.getMessage(ReturnCode.ERROR_MANAGER));
		} finally {
			// Removal waits until iteration is over, since removing from avmApplicationData inside
			// the for-each above would throw ConcurrentModificationException. Running in finally
			// also drops rows that were already cancelled before an exception.
			for (AVMApplicationData deletedDatum : deletedData) {
				checkboxes.remove(deletedDatum.getAvmTrxId());
				avmApplicationData.remove(deletedDatum);
			}

			// The paging listener was built with this same list and is asked to redraw after the
			// removals.
			pagingEventListener.refreshGrid();
		}
	}
}
