/*
 * Shows, one page at a time, the outgoing switching transactions for one branch or selling agent
 * and one from/to product pair, with header labels for both products and totals for the page on
 * screen. doAfterCompose reads the mode, category, product ids, cut-off and decimal counts from
 * the arg map, loads the full list into transactions, and shows its first slice.
 * OnPagingEventListener and refreshModel cut a new slice and recompute the totals on each page
 * change. The shared offset field marks where the slice starts and also numbers the rows, since
 * the renderer increments it once for each row it draws. Back returns to the per-product window
 * that the parent holds.
 */
package draritor.avantrade.ut.web.transaction.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.transactionauthorization.redemption.controller.UTTransactionRedemptionDetailComposer;
import draritor.avm.AVMEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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
import org.zkoss.zul.event.ZulEvents;

public class UTTransactionSwitchingDetailOutgoingComposer extends CommonGridComposer {
	private static final long serialVersionUID = -4657379899932890430L;
	
	private Window winUTSwitchingTransactionPerDetailOutgoing;
	private AbstractMainWindowAuthorizeAndSettle parent;
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * These totals cover only the rows on the current page, not the whole transactions list, and
	 * are recomputed on every page change.
	 */
	private BigDecimal totalNetAmount;
	private BigDecimal totalUnit;
    private BigDecimal totalFeeAmount;
	private Label lblTotalNetAmount;
	private Label lblTotalUnit;
	private Label lblTotalFeeAmount;
	private Label lblFromProductName;
	private Label lblFromInvManager;
	private Label lblToProductName;
	private Label lblToInvManager;
	private Label lblCurrency;
	private static final Logger logger = LogManager.getLogger(UTTransactionRedemptionDetailComposer.class);
	private Div divTransaction;
	private Paging paging;
	/**
	 * Index in transactions where the current page starts. It is set before each model change and
	 * then advanced by the renderer, so after a page is drawn it equals the next page's start.
	 */
	private int offset;
	/**
	 * Page size, from getRecordSize.
	 */
	private int limit;
	/**
	 * The full result list; only one page-sized slice of it is ever placed in modelList.
	 */
	private List<Transaction> transactions;
	private Row rowBranch;
	private Row rowSellingAgent;
	private Column colSalesCode;
	private Column colTrxDate;
	private short appType;
	/**
	 * Pattern from FormatterUtil.getDateFormat, used only for the transaction-date cell in
	 * custodian mode.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

	/** 
     * This is initialization method.
     * It will be invoked automatically just after all components are created.
     */
	 @Override
	 public void doAfterCompose(Component comp) throws Exception {
		 super.doAfterCompose(comp);
		 UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		 TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		 parent = (MainWinUTTransactionSwitchingOutgoing) winUTSwitchingTransactionPerDetailOutgoing.getParent();
		 parent.setWinDetail(winUTSwitchingTransactionPerDetailOutgoing);
		 
		 UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();     	
		 int trxType = TransactionType.CREATE_SWITCHING_UT_TRANSACTION.getCode();
		 UUID categoryId = new UUID(0, 0);
		 // appType is unboxed from the arg map, so a missing "appType" key throws
		 // NullPointerException here.
		 appType = (Short) arg.get("appType");
		 // Selling-agent mode filters by branch id and shows the sales-code column. Custodian mode
		 // filters by the selling agent's id and shows the transaction-date column. The renderer
		 // adds a cell for both columns in every row, so hiding one column keeps the later cells
		 // lined up.
		 if (appType == ApplicationType.SELLINGAGENT.getCode()){
			 categoryId = (UUID) arg.get("branchId");
			 rowBranch.setVisible(true);
			 rowSellingAgent.setVisible(false);
			 colSalesCode.setVisible(true);
			 colTrxDate.setVisible(false);
		 }
		 else if (appType == ApplicationType.CUSTODIAN.getCode()){
			 categoryId = ((SellingAgent) arg.get("sellingAgent")).getSellingAgentId();
			 rowBranch.setVisible(false);
			 rowSellingAgent.setVisible(true);
			 colSalesCode.setVisible(false);
			 colTrxDate.setVisible(true);
		 }
		 // Filtered by user, switching transaction type, category, both product ids and the daily
		 // cut-off passed in through arg.
		 transactions = transactionEngine.listSwitchingTransactionByProductOutgoing(userId, trxType, categoryId, (UUID) arg.get("fromProductId"), (UUID) arg.get("toProductId"), (Date) arg.get("dailyCutOff"));
		 Product fromProduct = utReferenceLookupEngine.getProductById((UUID) arg.get("fromProductId"));
		 Product toProduct = utReferenceLookupEngine.getProductById((UUID) arg.get("toProductId"));
		 lblFromProductName.setValue(fromProduct.getProductName());
		 UUID fromInvManagerId = fromProduct.getInvManagerId();
		 String fromInvManager = utReferenceLookupEngine.getInvestmentManagerById(fromInvManagerId).getFullName();
		 lblFromInvManager.setValue(fromInvManager);
		 lblToProductName.setValue(toProduct.getProductName());
		 UUID toInvManagerId = toProduct.getInvManagerId();
		 String toInvManager = utReferenceLookupEngine.getInvestmentManagerById(toInvManagerId).getFullName();
		 lblToInvManager.setValue(toInvManager);
		 // The currency label comes from the source product alone.
		 lblCurrency.setValue(fromProduct.getCurrency());
		 // The renderer is set before the model is attached, so the rows drawn once setModel runs
		 // use it.
		 gridResult.setRowRenderer(createGridRowRenderer());
		 // Worked case: a limit of 10 with 25 transactions gives page 0 indexes 0–9, page 1
		 // indexes 10–19 and page 2 indexes 20–24.
		 limit = getRecordSize();
		 this.offset = 0;
		 paging.setTotalSize(transactions.size());
		 paging.setPageSize(limit);
		 paging.setActivePage(0);
		 paging.setDetailed(true);	 
		 OnPagingEventListener onPagingEventListener = new OnPagingEventListener();
		 // Page changes from this control run OnPagingEventListener, which re-slices the list
		 // through refreshModel.
		 paging.addEventListener(ZulEvents.ON_PAGING, onPagingEventListener);
		 paging.setParent(divTransaction);
		 List<Transaction> displayedTrx = new ArrayList<Transaction>();
		 // The second bound stops the slice at the end of the list on the last page. An empty list
		 // gives an empty model and zero totals.
		 for (int i = this.offset; i < this.offset + limit && i < transactions.size(); i++){
        	 displayedTrx.add(transactions.get(i));
         }
		 modelList = new ListModelList(displayedTrx);
		 gridResult.setModel(modelList);		 
		 // The unit and amount patterns are built from the decimal counts in arg; net, fee and tax
		 // use the amount pattern.
		 String formatUnit = FormatterUtil.getDecimalFormat((Short) arg.get("unitDecimal"));
		 String formatAmount = FormatterUtil.getDecimalFormat((Short) arg.get("amountDecimal"));
		 NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
		 NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());
		 totalNetAmount = BigDecimal.ZERO;
       	 totalUnit = BigDecimal.ZERO;
       	 totalFeeAmount = BigDecimal.ZERO;
       	 // A type 0 or 1 row is left out of the net total, and a type -1 row is left out of the unit
       	 // total. For example, nets 100 (type -1), 50 (type 1), 30 (type -1) give a net total of
       	 // 130.
       	 for (Transaction transaction : displayedTrx){
            	totalNetAmount = totalNetAmount.add(transaction.getNetAmount());
            	totalUnit = totalUnit.add(transaction.getOrderUnit());
            	totalFeeAmount = totalFeeAmount.add(transaction.getFeeAmount());
            	// A transaction of any other redemption type counts toward both the net and the
            	// unit total.
            	if (transaction.getRedemptionType() == RedemptionType.Redemption_All.getCode() || transaction.getRedemptionType() == RedemptionType.Partial_By_Unit.getCode()){
            		totalNetAmount = totalNetAmount.subtract(transaction.getNetAmount());
            	}
            	else if (transaction.getRedemptionType() == RedemptionType.Partial_By_Amount.getCode()){
            		totalUnit = totalUnit.subtract(transaction.getOrderUnit());
            	}
        }
		// Net and fee totals use the amount pattern, and the unit total uses the unit pattern.
		lblTotalNetAmount.setValue(numberFormatAmount.format(totalNetAmount));
		lblTotalUnit.setValue(numberFormatUnit.format(totalUnit));
		lblTotalFeeAmount.setValue(numberFormatAmount.format(totalFeeAmount));
	 }
	 
	 @Override
	    protected SerializableRowRenderer createGridRowRenderer() {
	        return new SerializableRowRenderer() {
				private static final long serialVersionUID = 6135722820632050489L;

				@Override
	            public void render(Row row, Object data) throws Exception {
					renderDataRow(row, (Transaction) data);
	            }
	            private void renderDataRow(Row row, Transaction transaction) throws DraritorException {
	            	// Both beans and both number formats are fetched again for every row drawn.
	            	UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
	            	ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	            	// Pre-increment numbers rows from the page start. For a page starting at
	            	// offset 20, the first row reads 21, and after ten rows offset is 30.
	            	new Label(String.valueOf(++offset)).setParent(row);
	            	new Label(transaction.getTrxNo()).setParent(row);
	            	// Selling-agent rows put an empty cell under the hidden date column, then the
	            	// sales code, or "-" when the transaction has no sales id. Custodian rows put
	            	// the formatted date, then an empty cell under the hidden sales-code column.
	            	if (appType == ApplicationType.SELLINGAGENT.getCode() && transaction.getSalesId() != null){
	            		String salesCode = referenceLookupEngine.getSalesById(transaction.getSalesId()).getSalesCode();
	            		new Label().setParent(row);
	            		new Label(salesCode).setParent(row);
	            	}
	            	else if (appType == ApplicationType.SELLINGAGENT.getCode() && transaction.getSalesId() == null){
	            		new Label().setParent(row);
	            		new Label("-").setParent(row);
	            	}
	            	else if (appType == ApplicationType.CUSTODIAN.getCode()){
	            		new Label(sdf.format(transaction.getTrxDate())).setParent(row);
	            		new Label().setParent(row);
	            	}
	            	// The CIF comes from the customer record; the account number and name both
	            	// come from one InvestmentAccount lookup.
	            	String cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
	            	new Label(cif).setParent(row);
	            	InvestmentAccount invAcc = referenceLookupEngine.getInvestmentAccountById(transaction.getInvAccountId());
	            	String invAccNo = invAcc.getInvAccountNo();
	            	new Label(invAccNo).setParent(row);
	            	new Label(invAcc.getInvAccountName()).setParent(row);
	            	String formatUnit = FormatterUtil.getDecimalFormat((Short) arg.get("unitDecimal"));
	            	String formatAmount = FormatterUtil.getDecimalFormat((Short) arg.get("amountDecimal"));
	            	NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
	            	NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());
	            	// Net amount is shown in every row, although the page total counts it only for
	            	// some redemption types.
	            	new Label(numberFormatAmount.format(transaction.getNetAmount())).setParent(row);
	            	// The unit cell shows the order unit for Redemption_All and Partial_By_Unit
	            	// and zero for Partial_By_Amount. These are the same types that the unit total
	            	// includes and excludes.
	            	if (transaction.getRedemptionType() == RedemptionType.Redemption_All.getCode() || transaction.getRedemptionType() == RedemptionType.Partial_By_Unit.getCode()){
	            		new Label(numberFormatUnit.format(transaction.getOrderUnit())).setParent(row);
	            	}
	            	else if (transaction.getRedemptionType() == RedemptionType.Partial_By_Amount.getCode()){
	            		new Label(numberFormatUnit.format(BigDecimal.ZERO)).setParent(row);
	            	}
	            	new Label(numberFormatAmount.format(transaction.getFeeAmount())).setParent(row);
	            	// A null new fee rate shows as "-"; any other value is formatted with the
	            	// amount pattern.
	            	if (transaction.getNewFeeRate() == null){
	            		new Label("-").setParent(row);
	            	}
	            	else{
	            		new Label(numberFormatAmount.format(transaction.getNewFeeRate())).setParent(row);
	            	}
	            	new Label(numberFormatAmount.format(transaction.getTaxAmount())).setParent(row);
	    			Short redemptionType = transaction.getRedemptionType();
	    			// Only Redemption_All shows "All"; every other code shows "Partial".
	    			if (redemptionType == RedemptionType.Redemption_All.getCode()) {
	    				new Label("All").setParent(row);
	    			} else
	    				new Label("Partial").setParent(row);

	    			// Redemption_All and Partial_By_Unit are labelled "Unit", and
	    			// Partial_By_Amount is labelled "Amount".
	    			if (redemptionType == RedemptionType.Redemption_All.getCode() || redemptionType == RedemptionType.Partial_By_Unit.getCode())
	    				new Label("Unit").setParent(row);
	    			else if (redemptionType == RedemptionType.Partial_By_Amount.getCode()) {
	    				new Label("Amount").setParent(row);
	    			}
	    			// The applied fee type code is mapped through AppliedFeeType.fromShort and
	    			// shown by its value.
	    			new Label(AppliedFeeType.fromShort(transaction.getAppliedFeeType()).getValue()).setParent(row);
	            }
	        };  
	    }
	    
	    /**
	     * Handler for btnBack clicks, named in ZK's onClick$id style. It goes back from this
	     * detail window to the per-product window held by the parent.
	     */
	    public void onClick$btnBack(Event e) {
	    	backTo(parent.getWinPerProduct(), winUTSwitchingTransactionPerDetailOutgoing);
	    }
	    
	    public final class OnPagingEventListener implements SerializableEventListener {
			private static final long serialVersionUID = 4317258191204830540L;

			@Override
	        public void onEvent(Event event) throws Exception {
	            PagingEvent pe = (PagingEvent) event;
	            int pageNo = pe.getActivePage();
	            // The page start comes from the active page times the page size; for example, page
	            // 2 with a limit of 10 gives offset 20.
	            offset = pageNo * limit;
	            refreshModel(offset);
	        }    
	    }
	    
	    /**
	     * Rebuilds the current page from the given start index: it cuts the slice, recomputes and
	     * shows the page totals, and attaches a new model.
	     */
	    void refreshModel(int offset) {
	    	 modelList.clear();
	         // The offset is stored before the new model is set at the end, because the renderer
	         // numbers the rows by incrementing it.
	         this.offset = offset;
	         List<Transaction> displayedTrx = new ArrayList<Transaction>();
	         for (int i = this.offset; i < this.offset + limit && i < transactions.size(); i++){
	        	 displayedTrx.add(transactions.get(i));
	         }
	         String formatUnit = FormatterUtil.getDecimalFormat((Short) arg.get("unitDecimal"));
			 String formatAmount = FormatterUtil.getDecimalFormat((Short) arg.get("amountDecimal"));
			 NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
			 NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());
			 totalNetAmount = BigDecimal.ZERO;
		     totalUnit = BigDecimal.ZERO;
		     totalFeeAmount = BigDecimal.ZERO;
		     for (Transaction transaction : displayedTrx){
		        totalNetAmount = totalNetAmount.add(transaction.getNetAmount());
		        totalUnit = totalUnit.add(transaction.getOrderUnit());
		        totalFeeAmount = totalFeeAmount.add(transaction.getFeeAmount());
	        	if (transaction.getRedemptionType() == RedemptionType.Redemption_All.getCode() || transaction.getRedemptionType() == RedemptionType.Partial_By_Unit.getCode()){
	            	totalNetAmount = totalNetAmount.subtract(transaction.getNetAmount());
	            }
	            else if (transaction.getRedemptionType() == RedemptionType.Partial_By_Amount.getCode()){
	            	totalUnit = totalUnit.subtract(transaction.getOrderUnit());
	            }
		    }
			lblTotalNetAmount.setValue(numberFormatAmount.format(totalNetAmount));
			lblTotalUnit.setValue(numberFormatUnit.format(totalUnit));
			lblTotalFeeAmount.setValue(numberFormatAmount.format(totalFeeAmount));
	    	// The total size is always the full list length, so the paging control keeps the same
	    	// page count.
	    	paging.setTotalSize(transactions.size());
	    	modelList = new ListModelList(displayedTrx);
	    	gridResult.setModel(modelList);   
	    }
	    
	    /**
		 * @return Record size
		 */
		private int getRecordSize(){
			
			// Rows per page come from the RECORD_PER_PAGE system parameter.
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam sysParam;
			// Ten rows per page is used when the lookup throws DraritorException. A non-numeric
			// parameter makes Integer.valueOf throw NumberFormatException, which this catch does
			// not handle.
			int size = 10;
			try {
				sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
				size = Integer.valueOf(sysParam.getParamValue());
			} catch (DraritorException e) {
				logger.error(e.getMessage(),e);
			}
			return size;
		}
}
