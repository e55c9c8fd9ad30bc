/*
 * Lists the outgoing redemption transactions for one branch or selling agent and one product, one
 * page at a time, with totals for the page shown. doAfterCompose reads the caller's arguments
 * (appType, branchId or sellingAgent, productId, dailyCutOff, unitDecimal, amountDecimal) and
 * loads the full list into transactions. It then sets up paging, binds the first page and fills
 * the totals. OnPagingEventListener turns a page number into an offset, and refreshModel rebuilds
 * the page slice, the totals and the model. The shared offset field also numbers the rows the
 * renderer draws.
 */
package draritor.avantrade.ut.web.transaction.redemption.controller;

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

public class UTTransactionRedemptionOutgoingDetailComposer extends CommonGridComposer{
	
	private static final long serialVersionUID = 8987331487384670669L;
	private Window winUTRedemptionOutgoingTransactionPerDetail;
	
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	
	private AbstractMainWindowAuthorizeAndSettle parent;
	/**
	 * Running totals for the rows on the current page only, rebuilt from zero on every page
	 * change.
	 */
	private BigDecimal totalNetAmount;
	private BigDecimal totalUnit;
	private BigDecimal totalFeeAmount;
	private Label lblTotalNetAmount;
	private Label lblTotalUnit;
	private Label lblTotalFeeAmount;
	
	/**
	 * Formats the transaction date, which is shown only in custodian mode.
	 */
	private SimpleDateFormat sdf = 
			new SimpleDateFormat(FormatterUtil.getDateFormat());	
	
	private static final Logger logger = LogManager.getLogger(UTTransactionRedemptionDetailComposer.class);
    private Div divTransaction;
    private Paging paging;
    /**
     * Index of the first row on the current page; the renderer pre-increments it for each row it
     * draws, so row numbers continue across pages.
     */
    private int offset;
    /**
     * Page size taken from the RECORD_PER_PAGE system parameter when the window is composed.
     */
    private int limit;
    private List<Transaction> transactions;
	private short appType;
    
    private Row rowBranch;
    private Row rowSellingAgent;
    private Column colSalesCode;
    private Column colTrxDate;
	
	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 6733086153090104719L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			// Row cells in order are: row number, transaction number, then a date/sales-code pair,
			// then CIF, investment account number and name, net amount, unit, fee, new fee rate,
			// tax, All/Partial, Unit/Amount and applied fee type. The date/sales-code pair is a
			// date and a blank in custodian mode, and a blank and a sales code (or "-") in
			// selling-agent mode. With any other appType that pair is not added.
			private void renderDataRow(Row row, Transaction transaction) throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				
				// Pre-increment makes the first row show offset + 1, for example 11 on the second
				// page when the page size is 10.
				new Label(++offset + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				if(appType==ApplicationType.SELLINGAGENT.getCode() 
						&& transaction.getSalesId()!=null) {
					String salesCode = referenceLookupEngine.getSalesById(transaction.getSalesId()).getSalesCode();
					new Label().setParent(row);
					new Label(salesCode).setParent(row);
				}else if (appType==ApplicationType.SELLINGAGENT.getCode() 
						&& transaction.getSalesId()==null) {
					new Label().setParent(row);
					new Label("-").setParent(row);
				}else if (appType==ApplicationType.CUSTODIAN.getCode()) {
					new Label(sdf.format(transaction.getTrxDate())).setParent(row);
					new Label("").setParent(row);
				}
				String cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
				new Label(cif).setParent(row);
				InvestmentAccount invAcc = referenceLookupEngine.getInvestmentAccountById(transaction.getInvAccountId());
				String invAccNo = invAcc.getInvAccountNo();
				// Unit and amount formatters are rebuilt for every row from the decimal counts in
				// the arguments; the casts need those arguments to be Short.
				String formatUnit = FormatterUtil.getDecimalFormat((Short)arg.get("unitDecimal"));
				String formatAmount = FormatterUtil.getDecimalFormat((Short)arg.get("amountDecimal"));
				NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
				NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());
				new Label(invAccNo).setParent(row);
				new Label(invAcc.getInvAccountName()).setParent(row);
				new Label(numberFormatAmount.format(transaction.getNetAmount())).setParent(row);
				
				// Redeem-all and partial-by-unit rows show the ordered units; partial-by-amount
				// rows show a zero unit. A type matching none of these adds no unit cell.
				if(transaction.getRedemptionType().shortValue()==RedemptionType.Redemption_All.getCode() || transaction.getRedemptionType().shortValue()==RedemptionType.Partial_By_Unit.getCode()){
					new Label(numberFormatUnit.format(transaction.getOrderUnit())).setParent(row);		
				}else if (transaction.getRedemptionType().shortValue()==RedemptionType.Partial_By_Amount.getCode()){
					new Label(numberFormatUnit.format(BigDecimal.ZERO)).setParent(row);		
				}
					
				new Label(numberFormatAmount.format(transaction.getFeeAmount())).setParent(row);
				// A missing new fee rate shows "-" instead of a formatted number.
				if(transaction.getNewFeeRate()==null){
					new Label("-").setParent(row);				
				}else{
					new Label(numberFormatAmount.format(transaction.getNewFeeRate())).setParent(row);
				}
				new Label(numberFormatAmount.format(transaction.getTaxAmount())).setParent(row);
				Short redemptionType = transaction.getRedemptionType();
				// The literal type value 0 reads "All" and every other value reads "Partial".
				if(redemptionType.shortValue() == 0) {
					new Label("All").setParent(row);
				}else{
					new Label("Partial").setParent(row);
				}
				
				// Values 0 and 1 read "Unit" and -1 reads "Amount"; any other value adds no cell
				// here.
				if(redemptionType.shortValue()==0 || redemptionType.shortValue()==1){
					new Label("Unit").setParent(row);
				}else if(redemptionType.shortValue()==-1){
					new Label("Amount").setParent(row);
				}
				new Label(AppliedFeeType.fromShort(transaction.getAppliedFeeType().shortValue()).getValue()).setParent(row);
			}
			
		};
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		// The parent is cast to the outgoing redemption main window and told that this window is
		// its detail window, which onClick$btnBack depends on.
		parent = (MainWinUTTransactionRedemptionOutgoing) winUTRedemptionOutgoingTransactionPerDetail.getParent();
		parent.setWinDetail(winUTRedemptionOutgoingTransactionPerDetail);

		UUID categoryId = new UUID(0,0);		
		// The first appType comes from the arguments and picks the filter id: the branch id in
		// selling-agent mode, the selling agent's id in custodian mode. This branch also sets
		// which header row and which column are shown.
		appType = (Short) arg.get("appType");
		if(appType==ApplicationType.SELLINGAGENT.getCode()){
			categoryId = (UUID) arg.get("branchId");
			rowBranch.setVisible(true);
			rowSellingAgent.setVisible(false);
			colSalesCode.setVisible(true);
			colTrxDate.setVisible(false);
		}else if (appType==ApplicationType.CUSTODIAN.getCode()){
			categoryId = ((SellingAgent)arg.get("sellingAgent")).getSellingAgentId();
			rowBranch.setVisible(false);
			rowSellingAgent.setVisible(true);
			colSalesCode.setVisible(false);
			colTrxDate.setVisible(true);
		}
		
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_REDEEM_UT_TRANSACTION.getCode();
		
		// Loads every matching transaction at once; paging below only slices this in-memory list.
		transactions = transactionEngine.listTransactionByProductOutgoing(userId, trxType, categoryId, (UUID)arg.get("productId"), (Date)arg.get("dailyCutOff"));
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// appType is then reset from the system parameter and the row and sales-code visibility
		// are set again. The transaction-date column keeps the visibility chosen from the argument
		// value.
		appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		if(appType==ApplicationType.SELLINGAGENT.getCode()){
			rowBranch.setVisible(true);
			rowSellingAgent.setVisible(false);
			colSalesCode.setVisible(true);
		}else if (appType==ApplicationType.CUSTODIAN.getCode()){
			rowBranch.setVisible(false);
			rowSellingAgent.setVisible(true);
			colSalesCode.setVisible(false);
		}
		
		gridResult.setRowRenderer(createGridRowRenderer());
		int i;

		// Paging starts at page 0 with the total size equal to the full list length.
		limit = getRecordSize();
		offset = 0;
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divTransaction);
		
		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		// First page slice: indices from 0 up to the smaller of limit and the list size, so an
		// empty list gives an empty grid and zero totals.
		for (i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}

		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
		
		String formatUnit = FormatterUtil.getDecimalFormat((Short)arg.get("unitDecimal"));
		String formatAmount = FormatterUtil.getDecimalFormat((Short)arg.get("amountDecimal"));
		NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
		NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());
		
		// Every row adds its net amount, unit and fee; redeem-all and partial-by-unit rows then
		// take their net amount back out, and partial-by-amount rows take their unit back out.
		// Example: an all-redemption row (net 100, unit 5, fee 2) and a partial-by-amount row (net
		// 50, unit 3, fee 1) give net 50, unit 5 and fee 3.
		totalNetAmount = BigDecimal.ZERO;
		totalUnit = BigDecimal.ZERO;
		totalFeeAmount = BigDecimal.ZERO;
		for (Transaction transaction : displayedTrx) {
			totalNetAmount = totalNetAmount.add(transaction.getNetAmount());
			totalUnit = totalUnit.add(transaction.getOrderUnit());
			totalFeeAmount = totalFeeAmount.add(transaction.getFeeAmount());
			if(transaction.getRedemptionType().shortValue()==RedemptionType.Redemption_All.getCode() || transaction.getRedemptionType().shortValue()==RedemptionType.Partial_By_Unit.getCode()){
				totalNetAmount = totalNetAmount.subtract(transaction.getNetAmount());
			}else if (transaction.getRedemptionType().shortValue()==RedemptionType.Partial_By_Amount.getCode()){
				totalUnit = totalUnit.subtract(transaction.getOrderUnit());
			}
				
		}
		
		lblTotalNetAmount.setValue(numberFormatAmount.format(totalNetAmount));
		lblTotalUnit.setValue(numberFormatUnit.format(totalUnit));
		lblTotalFeeAmount.setValue(numberFormatAmount.format(totalFeeAmount));
	}
	
	public void onClick$btnBack(Event e) {
		// Returns to the per-product window that the parent main window holds.
		backTo(parent.getWinPerProduct(), winUTRedemptionOutgoingTransactionPerDetail);
	}
	
	/**
	 * Inner class, so it writes this composer's offset field; for example page index 2 with limit
	 * 10 gives offset 20.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = 3585692030595188228L;

		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offset = pageNo * limit;
			refreshModel(offset);
		}
	}
	
	@SuppressWarnings("unchecked")
	void refreshModel(int offset) {
		modelList.clear();
		// The field is set before the new model is bound, so the renderer numbers the new page's
		// rows from offset + 1.
		this.offset = offset;
		int i;
		
		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		for (i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}
		
		String formatUnit = FormatterUtil.getDecimalFormat((Short)arg.get("unitDecimal"));
		String formatAmount = FormatterUtil.getDecimalFormat((Short)arg.get("amountDecimal"));
		NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
		NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());
		
		totalNetAmount = BigDecimal.ZERO;
		totalUnit = BigDecimal.ZERO;
		totalFeeAmount = BigDecimal.ZERO;
		for (Transaction transaction : displayedTrx) {
			totalNetAmount = totalNetAmount.add(transaction.getNetAmount());
			totalUnit = totalUnit.add(transaction.getOrderUnit());
			totalFeeAmount = totalFeeAmount.add(transaction.getFeeAmount());
			if(transaction.getRedemptionType().shortValue()==RedemptionType.Redemption_All.getCode() || transaction.getRedemptionType().shortValue()==RedemptionType.Partial_By_Unit.getCode()){
				totalNetAmount = totalNetAmount.subtract(transaction.getNetAmount());
			}else if (transaction.getRedemptionType().shortValue()==RedemptionType.Partial_By_Amount.getCode()){
				totalUnit = totalUnit.subtract(transaction.getOrderUnit());
			}
				
		}
		
		lblTotalNetAmount.setValue(numberFormatAmount.format(totalNetAmount));
		lblTotalUnit.setValue(numberFormatUnit.format(totalUnit));
		lblTotalFeeAmount.setValue(numberFormatAmount.format(totalFeeAmount));
		
		// A fresh ListModelList replaces the cleared one, so the grid re-renders only the new
		// slice.
		paging.setTotalSize(transactions.size());
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}
	
	/**
	 * Falls back to 10 rows only when the lookup throws DraritorException. A non-numeric parameter
	 * value propagates as NumberFormatException.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		int size = 10;
		try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}

}
