/*
 * Shows, one page at a time, the pending-cancellation subscription transactions for a single
 * product, fetched for the current user's id, with number formats taken from that product.
 * doAfterCompose reads productId from the page arguments, fetches the full list once, configures
 * the Paging component with the size from getRecordSize, and fills the grid with the first page.
 * Paging events recompute offset, and refreshModel rebuilds the model from the cached list. The
 * offset field is shared with the row renderer, which numbers rows from it. The back button
 * returns to the summary window stored on the approval parent.
 */
package draritor.avantrade.ut.web.ordermanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.OrderManagementTransaction;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.OrderManagementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.transactionauthorization.subscription.controller.UTTransactionSubscriptionDetailComposer;
import draritor.avm.AVMEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class UTOrderManagementOutgoingDetailComposer extends CommonComposer {
	private static final long serialVersionUID = 7863403897982526701L;
	private Window winUTOrderManagementOutgoingDetail;
	private AbstractMainWindowApproval parent;
	private ListModelList modelList;
	private Grid gridResult;
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	private String formatAmount;
	private String formatUnit;
	private static final Logger logger = LogManager.getLogger(UTTransactionSubscriptionDetailComposer.class);
	
	private Div divTransaction;
	private Paging paging;
	
	/**
	 * Index of the first record on the current page; the renderer also advances it by one for each
	 * row it renders.
	 */
	private int offset;
	/**
	 * Page size, read once from the RECORD_PER_PAGE system parameter.
	 */
	private int limit;
	
	/**
	 * Full result list kept in memory; every page is a slice of it.
	 */
	private List<Transaction> transactions;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		OrderManagementEngine orderManagementEngine = (OrderManagementEngine) ContextHelper.getApplicationContext()
		.getBean("OrderManagementEngine");

		parent = (AbstractMainWindowApproval) winUTOrderManagementOutgoingDetail.getParent();
		// Registers this window as the detail window on the approval parent.
		parent.setWinDetail(winUTOrderManagementOutgoingDetail);
	
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_SUBSCRIPTION.getCode();
		transactions = new ArrayList<Transaction>();
		// productId arrives in the args the outgoing summary page builds when its product link is
		// clicked.
		transactions = orderManagementEngine.listCancellationbyProductForApprovalOutgoing((UUID) arg.get("productId"), ProcessStatus.PENDING_CANCELLATION.getCode(), userId, trxType);
		
		gridResult.setRowRenderer(createGridRowRenderer());

		limit = getRecordSize();
		offset = 0;

		// The total is the full list count so the pager can work out the page count; for example,
		// 25 records with a limit of 10 give 3 pages.
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());

		paging.setParent(divTransaction);
		
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("UTReferenceLookupEngine");
		Product product = utReferenceLookupEngine.getProductById((UUID) arg.get("productId"));
			
			// These patterns must be set before rows render, because renderDataRow builds its
			// DecimalFormat instances from them.
			formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
			formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
		List<Transaction> displayedTrx = new ArrayList<Transaction>();

		// The first-page slice covers indexes offset to offset+limit-1 and stops early at the end
		// of the list, so an empty list leaves the grid empty.
		for (int i = offset; i < (offset + limit) && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
		
	
	}
	
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winUTOrderManagementOutgoingDetail);
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1939884587882604941L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (OrderManagementTransaction) data);
			}

			private void renderDataRow(Row row, OrderManagementTransaction orderManagementTransaction) throws DraritorException {
				// The row number comes from pre-incrementing offset, so on a page that starts at
				// offset 20 the rows read 21, 22 and so on.
				new Label(++offset + "").setParent(row);
				new Label(orderManagementTransaction.getTrxNo()).setParent(row);


				final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				final Calendar cal = Calendar.getInstance();
				Date trxDate = orderManagementTransaction.getTrxDate();
				cal.setTime(trxDate);

				new Label(sdf.format(cal.getTime())).setParent(row);
				new Label(orderManagementTransaction.getCifBank()).setParent(row);
				new Label(orderManagementTransaction.getAccNo()).setParent(row);
				new Label(orderManagementTransaction.getCustName()).setParent(row);
				new Label(orderManagementTransaction.getBranchName()).setParent(row);


				// Order units use the product's unit pattern; net and fee amounts share its amount
				// pattern.
				NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
				NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());
				
				new Label(numberFormatUnit.format(orderManagementTransaction.getOrderUnit())).setParent(row);
				new Label(numberFormatAmount.format(orderManagementTransaction.getNetAmount())).setParent(row);
				new Label(numberFormatAmount.format(orderManagementTransaction.getFeeAmount())).setParent(row);
			}
		};

	}
	

	/**
	 * Turns the zero-based page the user picked into a start offset and reloads that slice.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = 8876306356859112533L;

		@Override
		public void onEvent(Event event) throws Exception {
			final PagingEvent pe = (PagingEvent) event;

			int pageNo = pe.getActivePage();

			// For example, page 2 with a limit of 10 gives offset 20.
			offset = pageNo * limit;
			refreshModel(offset);

		}
	}
	
	/**
	 * Rebuilds the grid for the page that starts at offset. It clears the old model, resets the
	 * shared offset field so row numbering restarts there, slices up to limit records and binds a
	 * fresh ListModelList. With 25 records, a limit of 10 and offset 20, it shows records 20 to
	 * 24.
	 */
	void refreshModel(int offset) {

		modelList.clear();
		this.offset = offset;
		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		for (int i = offset; i < (offset + limit) && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}

		paging.setTotalSize(transactions.size());
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}

	/**
	 * Only a DraritorException from the lookup falls back to 10. A non-numeric parameter value still
	 * throws NumberFormatException from Integer.valueOf.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		int size = 10;
		SysParam sysParam;
		try {
			sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		return size;
	}
	
	

}
