/*
 * Lists the coupon settlement and rejected-settlement transactions waiting for the logged-in
 * user's authorization, in two paged grids, each with face-value and proceeds totals for the rows
 * on the current page. doAfterCompose registers the window with its approval parent and calls
 * show. show fetches both pending lists from AVMEngine, turns each entry's serialized data back
 * into a Transaction, and binds the first page of each list. The row renderers and the paging
 * listeners share the offset fields, and the refreshModel methods rebuild a page slice from the
 * lists kept by show. Clicking a contract number opens the detail page and passes the Transaction
 * along.
 */
package draritor.avantrade.fi.web.couponauthorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FICouponAuthorizationOutgoing extends CommonComposer {

	private static final long serialVersionUID = -19639750580138021L;
	private static Logger log = LogManager.getLogger(FICouponAuthorizationOutgoing.class);
	/**
	 * Enclosing approval window; the window's parent must be an AbstractMainWindowApproval or the
	 * cast in doAfterCompose fails.
	 */
	private AbstractMainWindowApproval parent;
	private Window winFICouponAuthorizationOutgoing;
	private ListModelList modelListSettlement;
	private ListModelList modelListCancel;
	private Grid grdResult;
	private Grid grdResultCancel;
	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateTimeFormat();
	/**
	 * Uses the date-time pattern, so the submit-time column shows time as well as date.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);
	/**
	 * Resource key, not a path; createDataLink resolves it with ResourceHelper.getFiResource to
	 * find the detail page.
	 */
	private static String zulName = "zul.fiCouponAuthorizationOutgoingDetail";
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.nom"));
	private Label lblTotalFaceValueSettlement;
	private Label lblTotalProceedSettlement;
	private Label lblTotalFaceValueCancel;
	private Label lblTotalProceedCancel;
	/**
	 * Running sums for the settlement page; each page refresh resets them, so after show they hold
	 * only the visible page's totals.
	 */
	private BigDecimal totalFaceValueSettlement = BigDecimal.ZERO;
	private BigDecimal totalProceedSettlement = BigDecimal.ZERO;
	private BigDecimal totalFaceValueCancel = BigDecimal.ZERO;
	private BigDecimal totalProceedCancel = BigDecimal.ZERO;
	
	private Paging pagingSettle;
	/**
	 * Index of the first settlement item on the current page; the row renderer also pre-increments
	 * it to number rows.
	 */
	private int offsetSettle;
	private int limitSettle;
	/**
	 * Full pending settlement list kept for paging; every page is a slice of it.
	 */
	List<AVMApplicationData> settlementList;
	
	private Paging pagingCancel;
	private int offsetCancel;
	/**
	 * Page size for the cancel grid, taken from getRecordSize in show.
	 */
	private int limitCancel;
	List<AVMApplicationData> cancelList;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// setWinSummary lets the detail screen's back button return here through
		// parent.getWinSummary.
		parent = (AbstractMainWindowApproval) winFICouponAuthorizationOutgoing.getParent();
		parent.setWinSummary(winFICouponAuthorizationOutgoing);
		log.debug("doAfterCompose");
		show();
	}
	
	/**
	 * Loads both pending lists, binds the grids and paging controls, and shows the first page of
	 * each with its totals. A DraritorException from the engines is only logged, leaving the screen
	 * as far as it got.
	 */
	private void show() {
		try {
			// Pending lists are fetched for this user id.
			UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			List<AVMApplicationData> resultListSettlement = avmEngine.getPendingTransactions(userId, TransactionType.CREATE_FI_COUPON_SETTLEMENT.getCode() );
			List<AVMApplicationData> resultListCancel = avmEngine.getPendingTransactions(userId, TransactionType.CREATE_FI_COUPON_REJECT_SETTLEMENT.getCode() );
			modelListSettlement = new ListModelList();
			modelListCancel = new ListModelList();
			// This first pass sums over the whole list, but the sums are reset further down, so
			// its label values are overwritten.
			if( resultListSettlement != null && resultListSettlement.size() > 0 ) {
				modelListSettlement.addAll(resultListSettlement);
				for( AVMApplicationData data : resultListSettlement ) {
					// Entries whose data does not deserialize to a Transaction stay in the model
					// but add nothing to the totals, and the renderers leave their rows empty.
					Object obj = Serialization.deserializedObject(data.getSerializedData());
					if( obj instanceof Transaction ) {
						Transaction transaction = (Transaction) obj;
						totalFaceValueSettlement = totalFaceValueSettlement.add(transaction.getFaceValue());
						totalProceedSettlement = totalProceedSettlement.add(transaction.getSettlementAmount());
					}
				}
			}
			if( resultListCancel != null ) {
				modelListCancel.addAll(resultListCancel);
				for( AVMApplicationData data : resultListCancel ) {
					Object obj = Serialization.deserializedObject(data.getSerializedData());
					if( obj instanceof Transaction ) {
						Transaction transaction = (Transaction) obj;
						totalFaceValueCancel = totalFaceValueCancel.add(transaction.getFaceValue());
						totalProceedCancel = totalProceedCancel.add(transaction.getSettlementAmount());
					}
				}
			}
			lblTotalFaceValueSettlement.setValue(numberFormatDecimal.format(totalFaceValueSettlement));
			lblTotalProceedSettlement.setValue(numberFormatDecimal.format(totalProceedSettlement));
			lblTotalFaceValueCancel.setValue(numberFormatDecimal.format(totalFaceValueCancel));
			lblTotalProceedCancel.setValue(numberFormatDecimal.format(totalProceedCancel));
			grdResult.setModel(modelListSettlement);
			grdResult.setRowRenderer(createGridRowRenderer());
			grdResultCancel.setModel(modelListCancel);
			grdResultCancel.setRowRenderer(createGridCancelRowRenderer());
			
			// These lists back paging, and the paging listeners slice them later.
			settlementList = avmEngine.getPendingTransactions(userId, TransactionType.CREATE_FI_COUPON_SETTLEMENT.getCode());			
			cancelList = avmEngine.getPendingTransactions(userId, TransactionType.CREATE_FI_COUPON_REJECT_SETTLEMENT.getCode());			
			// Both grids get the same page size.
			int limit = getRecordSize();
			limitSettle = limit;
			offsetSettle = 0;
			// The total size sets the page count; for example, 23 items with a page size of 10
			// give 3 pages.
			pagingSettle.setTotalSize(settlementList.size());
			pagingSettle.setPageSize(limitSettle);
			pagingSettle.setActivePage(0);
			pagingSettle.setDetailed(true);
			pagingSettle.addEventListener("onPaging", new OnPagingEventListenerSettle());
					
			limitCancel = limit;
			offsetCancel = 0;
			pagingCancel.setTotalSize(cancelList.size());
			pagingCancel.setPageSize(limitCancel);
			pagingCancel.setActivePage(0);
			pagingCancel.setDetailed(true);
			pagingCancel.addEventListener("onPaging", new OnPagingEventListenerCancel());
			
			// Reset so the labels below show only the displayed page's totals.
			totalFaceValueSettlement = BigDecimal.ZERO;
			totalProceedSettlement = BigDecimal.ZERO;
			totalFaceValueCancel = BigDecimal.ZERO;
			totalProceedCancel = BigDecimal.ZERO;
			
			List<AVMApplicationData> displayedSettleTrx = new ArrayList<AVMApplicationData>();
			if(settlementList != null && settlementList.size() > 0) {
				// Takes items from offset to offset+limit-1, capped at the list size; for example,
				// with offset 20, limit 10 and size 23, it takes indexes 20 to 22.
				for (int i = offsetSettle; i < (offsetSettle + limitSettle) && i < settlementList.size(); i++) {
					displayedSettleTrx.add(settlementList.get(i));
					Object obj = Serialization.deserializedObject(settlementList.get(i).getSerializedData());
					if( obj instanceof Transaction ) {
						Transaction transaction = (Transaction) obj;
						totalFaceValueSettlement = totalFaceValueSettlement.add(transaction.getFaceValue());
						totalProceedSettlement = totalProceedSettlement.add(transaction.getSettlementAmount());
					}
					
				}
			}
			
			List<AVMApplicationData> displayedCancelTrx = new ArrayList<AVMApplicationData>();
			if(cancelList != null && cancelList.size() > 0) {
				for (int i = offsetCancel; i < (offsetCancel + limitCancel) && i < cancelList.size(); i++) {
					displayedCancelTrx.add(cancelList.get(i));
					Object obj = Serialization.deserializedObject(cancelList.get(i).getSerializedData());
					if( obj instanceof Transaction ) {
						Transaction transaction = (Transaction) obj;
						totalFaceValueCancel = totalFaceValueCancel.add(transaction.getFaceValue());
						totalProceedCancel = totalProceedCancel.add(transaction.getSettlementAmount());
					}
					
				}
			}
			
			lblTotalProceedSettlement.setValue(numberFormatDecimal.format(totalProceedSettlement));
			lblTotalFaceValueSettlement.setValue(numberFormatDecimal.format(totalFaceValueSettlement));
			lblTotalProceedCancel.setValue(numberFormatDecimal.format(totalProceedCancel));
			lblTotalFaceValueCancel.setValue(numberFormatDecimal.format(totalFaceValueCancel));
			
			// Replaces the full-list models with the page slices and sets the renderers again.
			modelListSettlement = new ListModelList(displayedSettleTrx);
			grdResult.setModel(modelListSettlement);
			grdResult.setRowRenderer(createGridRowRenderer());
			
			modelListCancel = new ListModelList(displayedCancelTrx);
			grdResultCancel.setModel(modelListCancel);
			grdResultCancel.setRowRenderer(createGridCancelRowRenderer());
		} catch(DraritorException ex) {
			log.error(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Builds settlement rows: row number, contract link, customer CIF and name, product name, face
	 * value, settlement amount and submit time.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 6256315393140796946L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData)data);
			}
			
			@SuppressWarnings("deprecation")
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if( serializedData instanceof Transaction ) {
					// The row number is the pre-incremented offset, so a page that starts at
					// offset 10 numbers its rows 11, 12 and so on; this leaves offsetSettle
					// advanced by the count of rendered rows until a paging event sets it again.
					new Label(++offsetSettle + "").setParent(row);
					Transaction transaction = (Transaction) serializedData;
					createDataLink(transaction).setParent(row);
					// The customer and product are looked up through the engine once per rendered
					// row.
					Customer customer = getCustomerById(transaction.getCustomerId());
					Product product = getProductById(transaction.getProductId());
					new Label(customer.getCifBank()).setParent(row);
					new Label(customer.getCustomerName()).setParent(row);
					new Label(product.getProductName()).setParent(row);
					new Label(numberFormatDecimal.format(transaction.getFaceValue())).setParent(row);
					new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
					// The submit time comes from the AVM record, not from the Transaction.
					new Label(sdf.format(data.getSubmitTime())).setParent(row);
				}
			}
		};
	}
	
	/**
	 * Same columns as the settlement renderer, for the cancel grid, numbering rows from
	 * offsetCancel.
	 */
	protected SerializableRowRenderer createGridCancelRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5294097791132953867L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData)data);
			}
			
			@SuppressWarnings("deprecation")
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if( serializedData instanceof Transaction ) {
					new Label(++offsetCancel + "").setParent(row);
					Transaction transaction = (Transaction) serializedData;
					createDataLink(transaction).setParent(row);
					Customer customer = getCustomerById(transaction.getCustomerId());
					Product product = getProductById(transaction.getProductId());
					new Label(customer.getCifBank()).setParent(row);
					new Label(customer.getCustomerName()).setParent(row);
					new Label(product.getProductName()).setParent(row);
					new Label(numberFormatDecimal.format(transaction.getFaceValue())).setParent(row);
					new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
					new Label(sdf.format(data.getSubmitTime())).setParent(row);
				}
			}
		};
	}
	
	/**
	 * The link's label is the contract number; a click opens the detail page and puts the
	 * Transaction under the "transaction" key that
	 * FICouponAuthorizationOutgoingDetail.initTransaction reads.
	 */
	private A createDataLink(final Transaction transaction){
		A link = new A();
		link.setLabel(transaction.getContractNo());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			
			private static final long serialVersionUID = 8432174048340397722L;

			@SuppressWarnings("deprecation")
			@Override
			public void onEvent(Event event) throws Exception {
				if(event.getName().equals(Events.ON_CLICK)){
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("transaction",transaction);
					navigateTo(ResourceHelper.getFiResource(zulName), args, winFICouponAuthorizationOutgoing);
				
				}
				
			}
		});
		return link;		
	}
	
	/**
	 * The engine bean is looked up by name on every call.
	 */
	private Customer getCustomerById(UUID customerId) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		return fiReferenceLookupEngine.getCustomerById(customerId);
	}
	private Product getProductById(UUID productId) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		return fiReferenceLookupEngine.getProductById(productId);
	}
	
	/**
	 * The page size comes from the RECORD_PER_PAGE system parameter.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Page size used whenever the RECORD_PER_PAGE lookup throws DraritorException.
		int size = 10;
		try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// A non-numeric parameter value throws NumberFormatException, which the
			// DraritorException catch below does not handle.
			size = Integer.valueOf(sysParam.getParamValue()).intValue();
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		return size;
	}
	
	/**
	 * Turns the selected page into an offset, for example page 2 with a limit of 10 gives offset
	 * 20, then rebuilds the settlement slice.
	 */
	public final class OnPagingEventListenerSettle implements SerializableEventListener {
		
		private static final long serialVersionUID = 8641611018755879062L;
		
		public OnPagingEventListenerSettle(){}
		
		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offsetSettle = pageNo * limitSettle;	
			refreshModelSettle(offsetSettle);
		}
	}
	
	/**
	 * Rebuilds the settlement page slice and its totals from settlementList; the renderer set in
	 * show stays on the grid and draws the new model.
	 */
	void refreshModelSettle(int offset) {
		modelListSettlement.clear();
		totalFaceValueSettlement = BigDecimal.ZERO;
		totalProceedSettlement = BigDecimal.ZERO;
		// Also resets the row numbering the renderer pre-increments.
		offsetSettle = offset;
		List<AVMApplicationData> displayedSettleTrx = new ArrayList<AVMApplicationData>();
		if(settlementList != null && settlementList.size() > 0) {
			for (int i = offsetSettle; i < (offsetSettle + limitSettle) && i < settlementList.size(); i++) {
				displayedSettleTrx.add(settlementList.get(i));
				Object obj = Serialization.deserializedObject(settlementList.get(i).getSerializedData());
				if( obj instanceof Transaction ) {
					Transaction transaction = (Transaction) obj;
					totalFaceValueSettlement = totalFaceValueSettlement.add(transaction.getFaceValue());
					totalProceedSettlement = totalProceedSettlement.add(transaction.getSettlementAmount());
				}
			}
		}
		lblTotalFaceValueSettlement.setValue(numberFormatDecimal.format(totalFaceValueSettlement));
		lblTotalProceedSettlement.setValue(numberFormatDecimal.format(totalProceedSettlement));
		// The grid gets a new model rather than the one cleared above.
		modelListSettlement = new ListModelList(displayedSettleTrx);
		grdResult.setModel(modelListSettlement);
	}
	
	
	/**
	 * Cancel-grid counterpart of OnPagingEventListenerSettle; it sets offsetCancel from page index
	 * times limitCancel.
	 */
	public final class OnPagingEventListenerCancel implements SerializableEventListener {
		
		private static final long serialVersionUID = -6380005478131953278L;
		
		public OnPagingEventListenerCancel(){}
		
		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offsetCancel = pageNo * limitCancel;	
			refreshModelCancel(offsetCancel);
		}
	}
	
	/**
	 * Works like refreshModelSettle, using cancelList, the cancel totals and the cancel labels.
	 */
	void refreshModelCancel(int offset) {
		modelListCancel.clear();
		totalFaceValueCancel = BigDecimal.ZERO;
		totalProceedCancel = BigDecimal.ZERO;
		offsetCancel = offset;
		List<AVMApplicationData> displayedCancelTrx = new ArrayList<AVMApplicationData>();
		if(cancelList != null && cancelList.size() > 0) {
			for (int i = offsetCancel; i < (offsetCancel + limitCancel) && i < cancelList.size(); i++) {
				displayedCancelTrx.add(cancelList.get(i));
				Object obj = Serialization.deserializedObject(cancelList.get(i).getSerializedData());
				if( obj instanceof Transaction ) {
					Transaction transaction = (Transaction) obj;
					totalFaceValueCancel = totalFaceValueCancel.add(transaction.getFaceValue());
					totalProceedCancel = totalProceedCancel.add(transaction.getSettlementAmount());
				}
			}
		}
		lblTotalFaceValueCancel.setValue(numberFormatDecimal.format(totalFaceValueCancel));
		lblTotalProceedCancel.setValue(numberFormatDecimal.format(totalProceedCancel));
		modelListCancel = new ListModelList(displayedCancelTrx);
		grdResultCancel.setModel(modelListCancel);
	}

}
