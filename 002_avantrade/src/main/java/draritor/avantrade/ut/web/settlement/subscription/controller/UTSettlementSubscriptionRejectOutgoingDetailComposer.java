/*
 * Shows one page at a time of the individual subscription transactions pending cancellation for a
 * single branch or selling agent, product and date. doAfterCompose takes appType, the branch id or
 * selling agent, productId and transactionDate from the navigation args, fetches the whole
 * matching list once and keeps it in transactions. Paging happens in memory: compose builds the
 * first page slice, and each paging event recomputes offset and rebuilds the slice through
 * refreshModel. The row renderer increments that same offset to number its rows, so paging and
 * rendering share it. The back button returns to the per-product window stored on the parent.
 */
package draritor.avantrade.ut.web.settlement.subscription.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.SettlementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.AVMEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Column;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class UTSettlementSubscriptionRejectOutgoingDetailComposer extends CommonGridComposer {

	private static final long serialVersionUID = 5088475191374871198L;
	private Window winUTSettlementSubscriptionRejectOutgoingDetail;
	private AbstractMainWindowSettlementAuthorization parent;
  	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
  	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
    private final DateFormat dateFormat = new SimpleDateFormat(FormatterUtil.getDateFormat());
   
	private static final Logger logger = LogManager.getLogger(UTSettlementSubscriptionRejectOutgoingDetailComposer.class);
	
	private Div divTransaction;
	private Paging paging;
	/**
	 * Holds the start index of the current page and also serves as the running row number. The
	 * renderer pre-increments it once per row, so after rendering ten rows from offset 0 it holds
	 * 10, until the next paging event resets it.
	 */
	private int offset;
	/**
	 * Page size, taken from getRecordSize on compose.
	 */
	private int limit;
	
	/**
	 * The full result list, kept for the lifetime of the page; each page is a fresh sublist copied
	 * out of it.
	 */
	private List<Transaction> transactions;
	private Row rowBranchName;
	private Row rowSellingAgentName;
	private Column colTrxDate;
	
	private short appType;
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowSettlementAuthorization)winUTSettlementSubscriptionRejectOutgoingDetail.getParent();
		parent.setWinSubDetail(winUTSettlementSubscriptionRejectOutgoingDetail);
		
		// Stays at this default when appType matches neither application type, and is passed to
		// the query as it is.
		UUID categoryId = new UUID(0,0);
		// The argument must be a boxed Short; it is unboxed by the cast, and a missing value or a
		// value of another type throws.
		appType = (short) arg.get("appType");
		// In selling-agent mode the group key is the branch and the date column is hidden, while
		// the renderer still fills that column with an empty label.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			categoryId = (UUID) arg.get("branchId");
			rowBranchName.setVisible(true);
			rowSellingAgentName.setVisible(false);
			colTrxDate.setVisible(false);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			// In custodian mode the group key is the selling agent's id, taken from the
			// SellingAgent object passed by the caller.
			categoryId = ((SellingAgent) arg.get("sellingAgent")).getSellingAgentId();
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(true);
			colTrxDate.setVisible(true);
		}
		   
    	UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT.getCode();
		List<Short> trxTypes = new ArrayList<Short>();
    	trxTypes.add((TrxType.SUBSCRIPTION.getCode()));
    	SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("UTSettlementEngine");
    	// The query is not paged and returns every match; productId and transactionDate are read
    	// straight from the args.
    	transactions = settlementEngine.listSettlementCancelbyProductForApprovalOutgoing(categoryId, (UUID)arg.get("productId"), (Date)arg.get("transactionDate"), ProcessStatus.PENDING_CANCELLATION.getCode(), userId, trxType, trxTypes);
		
    	gridResult.setRowRenderer(createGridRowRenderer());
		
		limit = getRecordSize();
		offset = 0;
		// The pager is sized from the full list, so 23 transactions with a limit of 10 give 3
		// pages.
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		// Registered once, when the page is composed; every page change goes through this
		// listener.
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divTransaction);
		
		List<Transaction> displayedTrx = new ArrayList<Transaction>(); 
		// The loop stops at the page end or at the list end, whichever comes first: 23 rows with
		// limit 10 give rows 0 to 9 here, and 5 rows give rows 0 to 4.
		for ( int i=offset; (i<offset+limit && i<transactions.size()); i++ ){
    		Transaction detail = transactions.get(i);
    		displayedTrx.add(detail);                                         	
    	}
		
		modelList = new ListModelList(displayedTrx);            
		gridResult.setModel( modelList );
		
	}
    
	
	protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -5917227583444606141L;

            public void render(Row row, Object data) throws Exception {

                renderDataRow(row, (Transaction) data);
            }

            // Builds one row of cells: number, transaction number, CIF, date (or an empty cell),
            // investment account, settlement account, name, four amounts and settlement status.
            private void renderDataRow(Row row, Transaction transaction) throws DraritorException{
            	
            	UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
            	AccountEngine accountEngine = (AccountEngine)ContextHelper.getApplicationContext().getBean("accountEngine");
            	ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
            	
            	// row number continues from the current page offset
            	new Label(++offset+"").setParent(row);
            	new Label(transaction.getTrxNo()).setParent(row);
            	// The customer is fetched once and reused for the CIF cell and the name cell.
            	Customer customer = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId());
            	new Label(customer.getCifBank()).setParent(row);
            	
            	// Both modes add a cell here so the column count stays the same; only custodian
            	// mode fills it with the transaction date.
            	if (appType == ApplicationType.SELLINGAGENT.getCode()) {
            		new Label().setParent(row);
            	} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
            		new Label(dateFormat.format(transaction.getTrxDate())).setParent(row);
            	}
            	
            	// Each row triggers its own lookups for the investment account, the settlement
            	// account and the settlement record.
            	String invAccountNo = accountEngine.loadInvestmentAccount(transaction.getInvAccountId()).getInvAccountNo();
            	new Label(invAccountNo).setParent(row);
            	
            	String stlAccNo = utReferenceLookupEngine.getSettlementAccountLookupbyTrxId(transaction.getTrxId()).getStlAccountNo();
            	new Label(stlAccNo).setParent(row);
            	
            	StringBuffer customerName = new StringBuffer();
        		// A first name is used only for personal customers. A last name is appended after
        		// a space, and a company name is appended only when there is no last name. For
        		// example, personal "Ana" and "Lim" give "Ana Lim", and a customer with only
        		// company name "X" gives "X".
        		if( customer.getCustomerType().equals(CustomerType.PERSONAL.getCode())) {
    				if(customer.getFirstName() != null)
    					customerName.append(customer.getFirstName());
    			}

    			if(customer.getMiddleName() != null)
    				customerName.append(" ").append(customer.getMiddleName());

    			if(customer.getLastName() != null)
    				customerName.append(" ").append(customer.getLastName());
    			else if(customer.getCompanyName() != null)
    				customerName.append(customer.getCompanyName());
    			
                new Label(customerName.toString()).setParent(row);
                // The net, fee, tax and settlement amounts all use the nominal decimal pattern
                // from the UT resource key.
                new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
                new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
                new Label(numberFormatDecimal.format(transaction.getTaxAmount())).setParent(row);
                new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
                
                Settlement stl = referenceLookupEngine.loadSettlement(transaction.getTrxId()); 
                // The settlement status is mapped to its enum value, and ZK resolves the label
                // under the key "enum.ut.settlement." followed by that value.
                new Label(CommonFns.getLabel("enum.ut.settlement."+SettlementStatus.fromShort(stl.getSettlementStatus())
    					.getValue())).setParent(row);
            }
            
        };
    };
  

    public void onClick$btnBack(Event e) {
		// Returns to the per-product window that the parent holds, leaving this detail window.
		backTo(parent.getWinSubPerProduct(), winUTSettlementSubscriptionRejectOutgoingDetail);
	}
    
    public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = 7571797255564424789L;

		public void onEvent(Event event) throws Exception {

        	PagingEvent pe = (PagingEvent) event;
        	int pageNo = pe.getActivePage();
        	// Page numbers start at 0, so page 2 with a limit of 10 gives offset 20: rows 20 to 29
        	// are shown and numbered 21 to 30 by the renderer.
        	offset = pageNo * limit;
        	refreshModel(offset);
        }

	}
    
    /**
     * The parameter shadows the field, so this.offset is reset on purpose so that row numbering
     * restarts at the start of the page before the new model is rendered.
     */
    void refreshModel(int offset) {

    	modelList.clear();
    	this.offset = offset;
    	
    	List<Transaction> displayedTrx = new ArrayList<Transaction>(); 
		
		for ( int i=offset; (i<offset+limit && i<transactions.size()); i++ ){
    		Transaction detail = transactions.get(i);
    		displayedTrx.add(detail);                                         	
    	}
		
		// The total is set again from the same full list, which does not change after compose.
		paging.setTotalSize(transactions.size());
		
		modelList = new ListModelList(displayedTrx);
        gridResult.setModel( modelList );
    }
    
    /**
     * Page size comes from the RECORD_PER_PAGE system parameter and falls back to 10 only when the
     * lookup throws DraritorException. A non-numeric value throws NumberFormatException, which is not
     * caught here.
     */
    private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		int size = 10;
		try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size =  Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		
		return size;
	}
}
