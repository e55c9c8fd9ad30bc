/*
 * Lists the current user's pending fixed-income sell settlement transactions and sell
 * reject-settlement transactions in two paged grids, each with face-value and settlement-amount
 * totals. doAfterCompose registers the window with its parent and calls show once. show fetches
 * both full lists, sets up both pagers, builds the first page of each grid and binds the row
 * renderers. A paging listener sets the grid's offset and calls its refresh method, which rebuilds
 * that page slice and its totals. The offset fields also serve as row counters that the renderers
 * advance while drawing, so they must be reset to the page start before each render.
 */
package draritor.avantrade.fi.web.settlement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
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
import org.zkoss.zul.event.ZulEvents;

/**
 * <p>
 * This class is used for Fixed Income Sell Settlement Outgoing Page
 * </p>
 */
public class FISettlementSellOutgoingComposer extends CommonComposer {

	/**The Serial UID*/
	private static final long serialVersionUID = 1891332408291498173L;

	/**This is the main window*/
	private Window winFISettlementOutgoing;
	
	/**
	 * Parent window found in doAfterCompose; this window is registered with it as the summary
	 * window.
	 */
	private AbstractMainWindowApproval parent;

	/**This is the logger*/
    private static Logger log = LogManager.getLogger(FISettlementSellOutgoingComposer.class);
    
    /**
     * Resource keys whose values are the DecimalFormat patterns for amounts and for percentages.
     */
    private final static String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    private final static String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	
	/** Format decimal */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	/**
	 * Static, so it is fetched from the application context once, when the class loads, and shared
	 * by all instances.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	/**
	 * Transaction type codes that pick which pending list show fetches for each grid.
	 */
	private static final int TRX_TYPE_SETTLEMENT = TransactionType.CREATE_FI_SELL_SETTLEMENT.getCode();
	private static final int TRX_TYPE_CANCEL = TransactionType.CREATE_FI_SELL_REJECT_SETTLEMENT.getCode();
	/**
	 * Formats each row's submit time with the configured date-time pattern.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	private Grid gridResultSettlement;
	private Grid gridResultCancel;
	private ListModelList modelListSettlement;
	private ListModelList modelListCancel;
	
	private Label lblTotalFaceValueSettlement, lblTotalProceedSettlement;
	private Label lblTotalFaceValueCancel, lblTotalProceedCancel;
	
	/**
	 * Totals cover only the rows on the current page; show and the refresh methods reset them and
	 * sum again.
	 */
	private BigDecimal totalProceedSettlement = BigDecimal.ZERO;
	private BigDecimal totalFaceValueSettlement = BigDecimal.ZERO;
	private BigDecimal totalProceedCancel = BigDecimal.ZERO;
	private BigDecimal totalFaceValueCancel = BigDecimal.ZERO;
	
	/**
	 * Scales a fractional final price to percent, e.g. 0.985 becomes 98.5 before percent
	 * formatting.
	 */
	private final static BigDecimal ONE_HUNDREDS = new BigDecimal(100);
	/**
	 * Resource key that resolves to the detail page opened when a contract link is clicked.
	 */
	private static final String ZUL_DETAIL_NAME = "zul.fiSettlementSellOutgoingDetail";
	
	private Paging pagingSettle;
	/**
	 * Holds the start index of the current settlement page, then is advanced by one for each row
	 * the settlement renderer draws.
	 */
	private int offsetSettle;
	private int limitSettle;

	/**
	 * Full pending settlement list, fetched once in show; paging only slices it and does not fetch
	 * again.
	 */
	List<AVMApplicationData> settlementList;
	
	private Paging pagingCancel;
	private int offsetCancel;
	private int limitCancel;
	
	List<AVMApplicationData> cancelList;
	
	/*
	 * (non-Javadoc)
	 * @see draritor.avantrade.common.controller.CommonComposer#doAfterCompose(org.zkoss.zk.ui.Component)
	 **/
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires the window's parent to be an AbstractMainWindowApproval, or a
		// ClassCastException is thrown.
		parent = (AbstractMainWindowApproval) winFISettlementOutgoing.getParent();
		parent.setWinSummary(winFISettlementOutgoing);
		// Runs after super.doAfterCompose because show uses the window, grid, pager and label
		// fields, which this class never assigns itself.
		show();
	}
	
	
	/**
	 * Create link for detail
	 * @param transaction
	 * @return
	 */
	private A createDataLink(final Transaction transaction) {
		// The link text is the contract number; a click opens the detail page from this window and
		// passes the transaction id under the key "transactionId".
		A link = new A();
		link.setLabel(transaction.getContractNo());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = -1320026564616739629L;

			@Override
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals(Events.ON_CLICK)) {
					Map<String,Object> args = new HashMap<String, Object>();
					args.put("transactionId", transaction.getTrxId());
					navigateTo(ResourceHelper.getFiResource(ZUL_DETAIL_NAME), args, winFISettlementOutgoing);
				}
			}
		});
		return link;
	}
	
	protected SerializableRowRenderer createGridRowRendererSettlement() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 8256072500254609651L;

			public void render(Row row, Object data)
					throws Exception {
				renderDataRow(row, (AVMApplicationData) data);	
			}
			
			private void renderDataRow(Row row, AVMApplicationData avmData) throws DraritorException {
				// Casts without an instanceof check, so an entry whose data is not a Transaction
				// fails here even though the totals loops only skip it.
				Transaction transaction =  (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
				
				// Pre-increment makes row numbers 1-based and continuous across pages: with
				// offsetSettle at 20, the first row shows "21".
				new Label(++offsetSettle +"").setParent(row);
				
				// Every row makes two lookups, and each one fetches the lookup engine from the
				// context again.
				Customer customer = getCustomerById(transaction.getCustomerId());
				Product product = getProductById(transaction.getProductId());
				
				log.debug("transaction : " + transaction.getTrxId());
				
				/*Link*/
				createDataLink(transaction).setParent(row);
				
				new Label(customer.getCifBank()).setParent(row);
				new Label(product.getProductName()).setParent(row);
				// Columns are row number, contract link, CIF, product name, price as a percent,
				// face value, settlement amount and submit time.
				new Label(numberFormatPercentage.format(transaction.getFinalPrice().multiply(ONE_HUNDREDS))).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFaceValue())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
				new Label(format.format(avmData.getSubmitTime())).setParent(row);
			}
		};
	}
	

	protected SerializableRowRenderer createGridRowRendererCancel() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1476056588335799966L;

			public void render(Row row, Object data)
					throws Exception {
				renderDataRow(row, (AVMApplicationData) data);	
			}
			
			private void renderDataRow(Row row, AVMApplicationData avmData) throws DraritorException {
				Object srlObj = Serialization.deserializedObject(avmData.getSerializedData());
				Transaction transaction = (Transaction) srlObj;
				
				// Same numbering scheme as the settlement grid, driven by offsetCancel.
				new Label(++offsetCancel +"").setParent(row);
				
				Customer customer = getCustomerById(transaction.getCustomerId());
				Product product = getProductById(transaction.getProductId());
				
				log.debug("transaction : " + transaction.getTrxId());
				
				/*Link*/
				createDataLink(transaction).setParent(row);
				
				new Label(customer.getCifBank()).setParent(row);
				// Personal customers show their first name and all other types show the company
				// name, so this grid has one more column than the settlement grid.
				if(CustomerType.PERSONAL.getCode() == customer.getCustomerType().shortValue()) {
					new Label(customer.getFirstName()).setParent(row);
				} else {
					new Label(customer.getCompanyName()).setParent(row);
				}
				
				new Label(product.getProductName()).setParent(row);
				new Label(numberFormatPercentage.format(transaction.getFinalPrice().multiply(ONE_HUNDREDS))).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFaceValue())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
				new Label(format.format(avmData.getSubmitTime())).setParent(row);
			}
		};
	}
	
	/**
	 * This method is used to display the pending settlement and cancel transactions on screen
	 */
	private void show() throws DraritorException{
		// Both lists are limited to transactions pending for the logged-in user's id, one list per
		// transaction type.
		settlementList = avmEngine.getPendingTransactions(SecurityContextHelper.getAuthenticatedPrincipal().getUserId(), TRX_TYPE_SETTLEMENT);
		cancelList = avmEngine.getPendingTransactions(SecurityContextHelper.getAuthenticatedPrincipal().getUserId(), TRX_TYPE_CANCEL);
		
        /**Pagination*/
        int limit = getRecordSize();
		this.limitSettle = limit;
		this.offsetSettle = 0;
		
        // The pager counts the full list and starts on page 0; each grid fetches its rows from the
        // in-memory list by offset.
        pagingSettle.setTotalSize(settlementList.size());  
        pagingSettle.setPageSize(limitSettle);  
        pagingSettle.setActivePage(0);
        pagingSettle.setDetailed(true);  
        // A new paging listener is added on every call; in this class show is called only from
        // doAfterCompose.
        pagingSettle.addEventListener(ZulEvents.ON_PAGING,  
        		new OnPagingEventListenerSettle());
        
        this.limitCancel = limit;
		this.offsetCancel = 0;
		
        pagingCancel.setTotalSize(cancelList.size());  
        pagingCancel.setPageSize(limitCancel);  
        pagingCancel.setActivePage(0);
        pagingCancel.setDetailed(true);  
        pagingCancel.addEventListener(ZulEvents.ON_PAGING,  
        		new OnPagingEventListenerCancel());
        
        
        // Reset so the sums below start from zero and reflect only the first page.
        totalFaceValueSettlement = BigDecimal.ZERO;
		totalProceedSettlement = BigDecimal.ZERO;
		totalFaceValueCancel = BigDecimal.ZERO;
		totalProceedCancel = BigDecimal.ZERO;
        
		Transaction transaction;
		
		List<AVMApplicationData> displayedSettleTrx = new ArrayList<AVMApplicationData>();
		
		if(settlementList != null && settlementList.size() > 0) {
			Object srlObj = null;
			// Takes rows from offset up to offset + limit, capped at the list size: with limit 10
			// and 25 items, page 0 covers indexes 0 to 9.
			for (int i = offsetSettle;(i < offsetSettle + limitSettle) && (i < settlementList.size()); i++) {
				displayedSettleTrx.add(settlementList.get(i));
				
				srlObj = Serialization.deserializedObject(settlementList.get(i).getSerializedData());
				// An entry whose data is not a Transaction is still added to the page but left out
				// of the totals.
				if(srlObj instanceof Transaction) {
					transaction = (Transaction) srlObj;
					totalFaceValueSettlement = totalFaceValueSettlement.add(transaction.getFaceValue());
					totalProceedSettlement = totalProceedSettlement.add(transaction.getSettlementAmount());
				}
			}
		}
		
		List<AVMApplicationData> displayedCancelTrx = new ArrayList<AVMApplicationData>();
		if(cancelList != null && cancelList.size() > 0) {
			Object srlObj = null;
			for (int i = offsetCancel;(i < offsetCancel + limitCancel) && (i < cancelList.size()); i++) {
				displayedCancelTrx.add(cancelList.get(i));
				
				srlObj = Serialization.deserializedObject(cancelList.get(i).getSerializedData());
				
				if(srlObj instanceof Transaction) {
					transaction = (Transaction) srlObj;
					totalFaceValueCancel = totalFaceValueCancel.add(transaction.getFaceValue());
					totalProceedCancel = totalProceedCancel.add(transaction.getSettlementAmount());
				}
			}
		}
		
		// The labels show the totals of the first page only, not of the whole list.
		lblTotalProceedSettlement.setValue(numberFormatDecimal.format(totalProceedSettlement));
		lblTotalFaceValueSettlement.setValue(numberFormatDecimal.format(totalFaceValueSettlement));
		
		lblTotalProceedCancel.setValue(numberFormatDecimal.format(totalProceedCancel));
		lblTotalFaceValueCancel.setValue(numberFormatDecimal.format(totalFaceValueCancel));
		
		// Each model wraps only the page slice; each renderer is set here once and kept when a
		// refresh replaces the model.
		modelListSettlement = new ListModelList(displayedSettleTrx);
		gridResultSettlement.setModel(modelListSettlement);
		gridResultSettlement.setRowRenderer(createGridRowRendererSettlement());
		
		
		modelListCancel = new ListModelList(displayedCancelTrx);
		gridResultCancel.setModel(modelListCancel);
		gridResultCancel.setRowRenderer(createGridRowRendererCancel());
	}
	
	/**
	 * This event handler for "Ok" button
	 * @param e	On Click Event
	 */
	public void onClick$btnOk(Event e){
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}
	
	/**
	 * This method is used to get Customer object based on customer Id
	 * @param customerId customer Id
	 * @return	Customer object
	 * @throws DraritorException Draritor Exception
	 */
	private Customer getCustomerById(UUID customerId) throws DraritorException{
		// The engine is looked up by bean name on each call, with no caching.
		FIReferenceLookupEngine fiReferenceLookupEngine = ((FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine"));
		return fiReferenceLookupEngine.getCustomerById(customerId);
		
	}
	
	/**
	 * This method is used to get Product object based on product Id
	 * @param productId product Id
	 * @return	Product object
	 * @throws DraritorException Draritor Exception
	 */
	private Product getProductById(UUID productId) throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine = ((FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine"));
		return fiReferenceLookupEngine.getProductById(productId);
		
	}
	
	/**
	 * This method is used to get record size per page from system parameter
	 * 
	 * @return number of record size
	 */
	private int getRecordSize(){
		ReferenceLookupEngine referenceLookupEngine = ((ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine"));
		// Default page size, kept when the parameter lookup throws DraritorException.
		int size = 10;
		try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// Only a DraritorException falls back to the default of 10. A value that is not an
			// integer lets NumberFormatException escape from this method.
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			// Logged and swallowed, so the caller still gets the default size of 10.
			log.error(e.getMessage(), e);
		}
		return size;
	}
	
	/**
	 * Inner class to handle on paging event of the settlement grid
	 */
	public final class OnPagingEventListenerSettle implements SerializableEventListener {
		
		private static final long serialVersionUID = 8840025057722192153L;

		@Override
		public void onEvent(Event event) throws Exception {  
			PagingEvent pe = (PagingEvent) event;  
			// Active pages are zero-based, so page 2 with limit 10 gives offset 20.
			int pageNo = pe.getActivePage();
			offsetSettle = pageNo * limitSettle;  
			refreshModelSettle(offsetSettle);  
		}
	}  
	
	/**
	 * Rebuilds the settlement page starting at offset, sums its totals, and swaps in a new model
	 * so the grid re-renders with the renderer set in show.
	 */
	void refreshModelSettle(int offset) {  
		// Empties the old model before it is replaced by the new one below.
		modelListSettlement.clear();

		totalFaceValueSettlement = BigDecimal.ZERO;
		totalProceedSettlement = BigDecimal.ZERO;
		
		// Sets the start value that the renderer then advances for each row it draws.
		this.offsetSettle = offset; 
		
		List<AVMApplicationData> displayedSettleTrx = new ArrayList<AVMApplicationData>();
		
		if(settlementList != null && settlementList.size() > 0) {
			Object srlObj = null;
			// With offset 20, limit 10 and 25 items, this takes indexes 20 to 24, five rows
			// numbered 21 to 25.
			for (int i = offsetSettle;(i < offsetSettle + limitSettle) && (i < settlementList.size()); i++) {
				displayedSettleTrx.add(settlementList.get(i));
				
				srlObj = Serialization.deserializedObject(settlementList.get(i).getSerializedData());
				if(srlObj instanceof Transaction) {
					Transaction transaction = (Transaction) srlObj;
					totalFaceValueSettlement = totalFaceValueSettlement.add(transaction.getFaceValue());
					totalProceedSettlement = totalProceedSettlement.add(transaction.getSettlementAmount());
				}
			}
		}
		
		// The totals shown are for this page only, matching show.
		lblTotalFaceValueSettlement.setValue(numberFormatDecimal.format(totalFaceValueSettlement));
		lblTotalProceedSettlement.setValue(numberFormatDecimal.format(totalProceedSettlement));
		
		modelListSettlement = new ListModelList(displayedSettleTrx);
		// Setting the model makes the grid render the new slice, which moves offsetSettle past the
		// page's last row.
		gridResultSettlement.setModel(modelListSettlement);
	}  
	
	/**
	 * Inner class to handle on paging event of the cancel grid
	 */
	public final class OnPagingEventListenerCancel implements SerializableEventListener {
		
		private static final long serialVersionUID = -2018547298750783176L;

		@Override
		public void onEvent(Event event) throws Exception {  
			PagingEvent pe = (PagingEvent) event;  
			int pageNo = pe.getActivePage();
			// Same zero-based page-to-offset mapping as the settlement pager, applied to the
			// cancel list.
			offsetCancel = pageNo * limitCancel;  
			refreshModelCancel(offsetCancel);  
		}
	}  

	/**
	 * Same steps as refreshModelSettle, applied to the cancel list, its totals and its grid.
	 */
	void refreshModelCancel(int offset) {  
		modelListCancel.clear();

		totalFaceValueCancel = BigDecimal.ZERO;
		totalProceedCancel = BigDecimal.ZERO;

		this.offsetCancel = offset; 
		
		List<AVMApplicationData> displayedCancelTrx = new ArrayList<AVMApplicationData>();
		// An empty or null list leaves the page empty and both totals at zero.
		if(cancelList != null && cancelList.size() > 0) {
			Object srlObj = null;
			for (int i = offsetCancel;(i < offsetCancel + limitCancel) && (i < cancelList.size()); i++) {
				displayedCancelTrx.add(cancelList.get(i));
				
				srlObj = Serialization.deserializedObject(cancelList.get(i).getSerializedData());
				if(srlObj instanceof Transaction) {
					Transaction transaction = (Transaction) srlObj;
					totalFaceValueCancel = totalFaceValueCancel.add(transaction.getFaceValue());
					totalProceedCancel = totalProceedCancel.add(transaction.getSettlementAmount());
				}
			}
		}
		
		lblTotalFaceValueCancel.setValue(numberFormatDecimal.format(totalFaceValueCancel));
		lblTotalProceedCancel.setValue(numberFormatDecimal.format(totalProceedCancel));
		
		modelListCancel = new ListModelList(displayedCancelTrx);
		// Setting the model re-renders the grid, and the renderer advances offsetCancel by one per
		// row.
		gridResultCancel.setModel(modelListCancel);
	}  

}
