/*
 * Shows the signed-in user's pending IPO cancellation transactions in a paged grid, with face
 * value and settlement amount totals for the page on screen. doAfterCompose registers this window
 * as the parent approval window's summary, installs the row renderer and calls refreshGrid, which
 * fetches the pending records once into resultList. A paging event turns the page index into an
 * offset and calls refreshModel, which cuts that slice from resultList, recomputes the totals and
 * resets the grid model. The renderer deserializes each record, looks up its customer and product,
 * and numbers rows by advancing the shared offset field.
 */
package draritor.avantrade.fi.web.transaction.ipo.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.IPOOrder;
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FIIPOBookingCancelationOutgoingComposer extends CommonComposer {

	private static final long serialVersionUID = 278090335812144288L;

	private static Logger log = LogManager.getLogger(FIIPOBookingCancelationOutgoingComposer.class);
	
	/**
	 * format renders the date-time submit column; sdf renders the date-only transaction date
	 * column.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	private Window winFIIpoBookingCancelOutgoing;
	private AbstractMainWindowApproval parent;
	
	/**
	 * Both patterns are read from the FI resource bundle once, when the class loads, and all
	 * instances share them.
	 */
	private static final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.nom")); 
	private static final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.percent")); 
	
	/**
	 * This is a resource key, not a page path; createDataLink resolves it through
	 * ResourceHelper.getFiResource.
	 */
	protected static final String ZUL_DETAIL_NAME = "zul.fiBookingOrderIPOOutgoingDetail";
	
	private Label lblTotalFaceValue; 
	private Label lblTotalProceed; 	
	
	/**
	 * These totals cover only the rows on the current page, not every pending record, and are
	 * shown in the two total labels.
	 */
	private BigDecimal totalFaceValue = BigDecimal.ZERO;
	private BigDecimal totalTotalProceed = BigDecimal.ZERO;
	
	private Grid grdResult;
	private ListModelList resultModelList;
	private Paging paging;
	
	/**
	 * offset is the index of the page's first record, and the renderer then advances it once per
	 * row it draws; limit is the page size from getRecordSize.
	 */
	private int offset;
	private int limit;
	
	/**
	 * Holds every pending record fetched in refreshGrid, so paging slices this list and does not
	 * fetch again.
	 */
	List<AVMApplicationData> resultList;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent must be an AbstractMainWindowApproval; any other parent makes this cast throw
		// ClassCastException.
		parent = (AbstractMainWindowApproval) winFIIpoBookingCancelOutgoing.getParent();
		parent.setWinSummary(winFIIpoBookingCancelOutgoing);
		
		log.debug("doAfterCompose");
		
		// The renderer is set before refreshGrid assigns a model, so the first rows are drawn
		// through renderRow.
		grdResult.setRowRenderer(getRowRenderer());
		refreshGrid();
	}

	private void refreshGrid() {
		try{
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			// Only records whose inputter is the authenticated user and whose type is the IPO
			// cancellation code are returned.
			resultList = avmEngine.getPendingTransactions(inputterId, 
					TransactionType.CREATE_FI_IPO_CANCELLATION.getCode());
			
			limit = getRecordSize();
			offset = 0;
			paging.setTotalSize(resultList.size());
			paging.setPageSize(limit);
			paging.setActivePage(0);
			paging.setDetailed(true);
			paging.addEventListener("onPaging", new OnPagingEventListener());
			
			//Render just list of orders with offset equal to zero
			List<AVMApplicationData> displayedTrx = new ArrayList<AVMApplicationData>();
			// The loop stops at the page size or the list end, whichever comes first: with 25
			// records and limit 10 it takes indices 0 to 9.
			for(int i=offset;(i<offset+limit)&&(i<resultList.size()); i++){
				displayedTrx.add(resultList.get(i));
				// The totals need the order's own amounts, so each record's serialized payload is
				// deserialized here.
				IPOOrder transaction = (IPOOrder)Serialization.deserializedObject(resultList.get(i).getSerializedData());
				this.totalFaceValue = this.totalFaceValue.add(transaction.getFaceValue());
				this.totalTotalProceed = this.totalTotalProceed.add(transaction.getSettlementAmount());
			}
			lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));
			lblTotalProceed.setValue(numberFormatDecimal.format(totalTotalProceed));
			resultModelList = new ListModelList(displayedTrx);
			grdResult.setModel(resultModelList);
		} catch (DraritorException ex){
			log.error(ex.getMessage(), ex);
		}
	}
	
	/**
	 * The link shows the transaction number; clicking it opens the detail page from this window
	 * with the transaction id passed under the key "transactionId".
	 */
	private A createDataLink(final IPOOrder transaction) {
		A link = new A();
		link.setLabel(transaction.getTrxNo());
		link.addEventListener("onClick", new SerializableEventListener() {
			
			private static final long serialVersionUID = -6397752648380508558L;

			@Override
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals("onClick")) {
			        Map<String, Object> args = new HashMap<String, Object>();
			        args.put("transactionId", transaction.getTrxId());
			        navigateTo(ResourceHelper.getFiResource(ZUL_DETAIL_NAME), 
			        		args, winFIIpoBookingCancelOutgoing);
				}				
			}
		});
		
		return link;
	}
	
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 7127134537219953259L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}
			
			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				// A record whose payload is not an IPOOrder gets no cells at all, leaving an empty
				// row.
				if (serializedData instanceof IPOOrder){
					row.setValue(data);
					IPOOrder ipoOrder = (IPOOrder)serializedData;
					
					//No column
					new Label((++offset)+"").setParent(row);
					
					//TrxNo column
					createDataLink(ipoOrder).setParent(row);
					
					//Customer column
					Customer customer = getCustomerById(ipoOrder.getCustomerId());
					// getCustomerById returns null when its lookup fails, and this line
					// dereferences the result without a check.
					new Label(customer.getCustomerName()).setParent(row);
					
					//TrxDate Column
					Label trxDateLabel = new Label();
					trxDateLabel.setValue(sdf.format(ipoOrder.getTrxDate()));
					trxDateLabel.setParent(row);
					
					//Product column
					Product product = getProductById(ipoOrder.getProductId());
					Label productLabel = new Label();
					// A failed product lookup gives null, which shows here as an empty cell.
					productLabel.setValue(product != null ? product.getProductCode() : "");
					productLabel.setParent(row);
					
					//FaceValue Column
					Label facevalueLabel = new Label();
					facevalueLabel.setValue(numberFormatDecimal.format(ipoOrder.getFaceValue()));
					facevalueLabel.setParent(row);
					
					//Price Column
					Label priceLabel = new Label();
					// The final price is multiplied by BondsConstant.ONE_HUNDREDS before the
					// percentage pattern formats it.
					priceLabel.setValue(numberFormatPercentage.
							format(ipoOrder.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS)));
					priceLabel.setParent(row);
					
					//TotalProceed Column
					Label proceedLabel = new Label();
					proceedLabel.setValue(numberFormatDecimal.format(ipoOrder.getSettlementAmount()));
					proceedLabel.setParent(row);
					
					// The submit time comes from the approval record, not from the deserialized
					// order.
					new Label(format.format(data.getSubmitTime())).setParent(row);
				}
			}
		};
	}
	
	private Customer getCustomerById(UUID customerId) {
		// The lookup engine is fetched from the application context by bean name on every call,
		// once for each rendered row.
		FIReferenceLookupEngine fiReferenceLookupEngine = 
				(FIReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		// This stays null and is returned as null when the lookup throws DraritorException.
		Customer customer = null;
		try {
			customer = fiReferenceLookupEngine.getCustomerById(customerId);
		} catch (DraritorException e) {
			log.error(e);
		}
		log.debug("customer : "+customer);
		return customer;
	}
	
	private Product getProductById(UUID productId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = 
				(FIReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		// This stays null and is returned as null when the lookup throws DraritorException.
		Product product = null;
		try {
			product = fiReferenceLookupEngine.getProductById(productId);
		} catch (DraritorException e) {
			log.error(e);
		}
		return product;
	}
	
	/**
	 * Reads the RECORD_PER_PAGE system parameter as the page size; a non-numeric value makes
	 * Integer.valueOf throw NumberFormatException, which this catch does not handle.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = 
				(ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			// The default of 10 rows per page is used when the system parameter lookup throws
			// DraritorException.
			int size = 10;
			try {
				SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
				size = Integer.valueOf(sysParam.getParamValue());
			} catch (DraritorException e) {
				log.error(e.getMessage(), e);
			}
		return size;
		
	}
	
	/**
	 * refreshGrid registers an instance of this listener on the paging component.
	 */
	public final class OnPagingEventListener implements
	SerializableEventListener {

		private static final long serialVersionUID = -6078836124552354306L;

		@Override
		public void onEvent(Event event) throws Exception {
		PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			// The page index is zero-based, so page 2 with limit 10 gives offset 20.
			offset = pageNo * limit;
			refreshModel(offset);
		}
	}
	
	/**
	 * Rebuilds the visible page from the cached resultList; the totals are reset to zero first so
	 * they sum only this page's records.
	 */
	void refreshModel(int offset){
		resultModelList.clear();
		totalFaceValue = BigDecimal.ZERO;
		totalTotalProceed = BigDecimal.ZERO;
		
		// Setting the field here gives the renderer its starting point for row numbers, because it
		// increments offset as each row is drawn.
		this.offset = offset;
		List<AVMApplicationData> displayedTrx = new ArrayList<AVMApplicationData>();
		for(int i=offset;(i<offset+limit)&&(i<resultList.size()); i++){
			displayedTrx.add(resultList.get(i));
			Transaction transaction = (Transaction)Serialization.deserializedObject(resultList.get(i).getSerializedData());
			totalFaceValue = totalFaceValue.add(transaction.getFaceValue());
			totalTotalProceed = totalTotalProceed.add(transaction.getSettlementAmount());
		}
		lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));
		lblTotalProceed.setValue(numberFormatDecimal.format(totalTotalProceed));
		// The total size is set again from the cached list, which does not change between pages.
		paging.setTotalSize(resultList.size());
		resultModelList = new ListModelList(displayedTrx);
		grdResult.setModel(resultModelList);
	}

}
