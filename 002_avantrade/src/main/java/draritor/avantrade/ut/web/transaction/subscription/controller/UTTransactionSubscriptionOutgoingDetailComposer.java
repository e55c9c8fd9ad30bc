/*
 * Shows the individual outgoing subscription transactions of one selection in a paged grid, one
 * row per transaction with account, fee, tax and settlement figures. The full list arrives in the
 * "listTrx" argument. doAfterCompose reads the application type to switch between the branch and
 * selling-agent rows and columns, then loads the first page. Paging happens in memory: the paging
 * listener computes a new offset, and refreshModel replaces the grid model with that slice of the
 * list. The renderer increments offset for each row to number it, so offset must be reset to the
 * page start before a new model is set.
 */
package draritor.avantrade.ut.web.transaction.subscription.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.constant.AppliedCalculationType;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.SubscriptionType;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.transactionauthorization.subscription.controller.UTTransactionSubscriptionDetailComposer;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Auxheader;
import org.zkoss.zul.Column;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.ZulEvents;

public class UTTransactionSubscriptionOutgoingDetailComposer extends CommonGridComposer {

	private static final long serialVersionUID = 8359332462576025556L;
	private Window winUTSubscriptionOutgoingTransactionPerDetail;
	/**
	 * Formats transaction dates with the application-wide date pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private AbstractMainWindowAuthorizeAndSettle parent;
	private Row rowBranch;
	private Row rowSellingAgent;
	private Column colSalesCode;
	private Column colSubsType;
	private Column colTransValue;
	private Auxheader hdrTransInfo;
	private Auxheader hdrFirst;
	private static final Logger logger = LogManager.getLogger(UTTransactionSubscriptionDetailComposer.class);
	private Div divTransaction;
	private Paging paging;
	/**
	 * Index of the first transaction on the current page. It also serves as the running row
	 * number, because the renderer pre-increments it for each row it draws.
	 */
	private int offset;
	/**
	 * Page size, taken from the record-per-page system parameter.
	 */
	private int limit;
	/**
	 * Full list passed in by the opening page; every displayed page is a slice of it.
	 */
	private List<Transaction> transactions;
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Initial pattern comes from the resource. doAfterCompose replaces it with the amount-decimal
	 * pattern, and since the field is per instance, the replacement applies to this window only.
	 */
	private NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private short appType;
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 6215588726487966471L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			} 


			// Each row needs lookups of customer, investment account, settlement account and
			// product (plus sales in selling-agent mode), so one page makes several engine calls
			// per row. Cells must stay in the same order as the grid's columns.
			private void renderDataRow(Row row, final Transaction transaction) throws DraritorException { //method untuk render data 
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
				
				// With offset 20, the first row shows 21, the next 22, and so on.
				new Label(++offset +"").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				new Label(sdf.format(transaction.getTrxDate())).setParent(row);
				// Sales-code cell: in selling-agent mode it shows the sales code, or "-" when the
				// transaction has no sales id. In custodian mode it is an empty label, since that
				// column is hidden there.
				if(appType==ApplicationType.SELLINGAGENT.getCode()){
					if(transaction.getSalesId()!=null){
						String salesCode = 	referenceLookupEngine.getSalesById(transaction.getSalesId()).getSalesCode();
						new Label(salesCode).setParent(row);
					}else if(transaction.getSalesId()==null){
						new Label("-").setParent(row);
					}			
				}else if(appType==ApplicationType.CUSTODIAN.getCode()){
					new Label().setParent(row);
				}
				String cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
				new Label(cif).setParent(row);
				String invAccNo = referenceLookupEngine.getInvestmentAccountById(transaction.getInvAccountId()).getInvAccountNo();
				new Label(invAccNo).setParent(row);

				SettlementAccount settlementAccount = 
						referenceLookupEngine.getSettlementAccountLookupByTrxId(transaction.getTrxId());
				new Label(settlementAccount.getStlAccountNo()).setParent(row);
				InvestmentAccount invAcc = accountEngine.loadInvestmentAccount(transaction.getInvAccountId());
				new Label(invAcc.getInvAccountName()).setParent(row);
				// Subscription type and value cells hold placeholders in selling-agent mode, where
				// those columns are hidden. In custodian mode an amount subscription shows
				// trxAmount with amountDecimal places, and any other type shows order units with
				// unitDecimal places; both counts come from the opening arguments.
				if(appType==ApplicationType.SELLINGAGENT.getCode()){
					new Label("-").setParent(row);
					new Label("-").setParent(row);
				}else{
					new Label(CommonFns.getLabel(SubscriptionType.getType(transaction.getSubscriptionType()).getLabel())).setParent(row);
					if(transaction.getSubscriptionType()==SubscriptionType.AMOUNT.getCode()){
						NumberFormat nf = new DecimalFormat(FormatterUtil.getDecimalFormat((Short) arg.get("amountDecimal")));
						new Label(nf.format(transaction.getTrxAmount())).setParent(row);
					}else{
						NumberFormat nf = new DecimalFormat(FormatterUtil.getDecimalFormat((Short) arg.get("unitDecimal")));
						new Label(nf.format(transaction.getOrderUnit())).setParent(row);
					}
				}
				new Label(AppliedCalculationType.fromShort(transaction.getCalculationType()).getValue()).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
				// The fee is rounded to the product's amount decimal places.
				int scale = utReferenceLookupEngine.getProductById(transaction.getProductId()).getAmountDecimal();
				BigDecimal actualFee = null;
				// For net calculation the fee is rate times net amount, e.g. 0.01 × 1000 = 10.
				// Otherwise the fee is taken out of a gross settlement amount as settlement × rate
				// / (1 + rate), e.g. 1010 × 0.01 / 1.01 = 10.00 at scale 2, rounded half up.
				if(transaction.getCalculationType()==AppliedCalculationType.NET.getCode()){
					actualFee = transaction.getOrigFeeRate().multiply(transaction.getNetAmount());
				}else{
					actualFee = transaction.getSettlementAmount().
							multiply(transaction.getOrigFeeRate()).
							divide(transaction.getOrigFeeRate().add(BigDecimal.ONE),scale, RoundingMode.HALF_UP);
				}
				new Label(numberFormatDecimal.format(actualFee)).setParent(row);
				
				new Label(AppliedFeeType.fromShort(transaction.getAppliedFeeType()).getValue()).setParent(row);
				
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
				// The new fee rate is shown as a percentage through toString rather than the
				// number format, so 0.015 shows as "1.500". A missing rate shows "-".
				if(transaction.getNewFeeRate()==null){
					new Label("-").setParent(row);
				}else{
					new Label(transaction.getNewFeeRate().multiply(new BigDecimal(100)).toString()).setParent(row);
				}
				new Label(numberFormatDecimal.format(transaction.getTaxAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);				
			} 
		};
	}

	 @SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The window's parent stores this window as its detail view.
		parent = (MainWinUTTransactionOutgoing) winUTSubscriptionOutgoingTransactionPerDetail.getParent(); 
		parent.setWinDetail(winUTSubscriptionOutgoingTransactionPerDetail);
		
		transactions = (List<Transaction>) arg.get("listTrx");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			
		SysParam sysParamAppType = referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		
		// Selling-agent mode shows the branch row and the sales-code column, sets the first
		// auxheader to span 8 columns, and hides the subscription type and value columns and their
		// header. Custodian mode does the reverse and sets a span of 7.
		if(Short.valueOf(sysParamAppType.getParamValue())==ApplicationType.SELLINGAGENT.getCode()){
			appType = ApplicationType.SELLINGAGENT.getCode();
			rowBranch.setVisible(true);
			rowSellingAgent.setVisible(false);
			colSalesCode.setVisible(true);
			hdrFirst.setColspan(8);
			colSubsType.setVisible(false);
			colTransValue.setVisible(false);
			hdrTransInfo.setVisible(false);
		}else if(Short.valueOf(sysParamAppType.getParamValue())==ApplicationType.CUSTODIAN.getCode()){
			appType = ApplicationType.CUSTODIAN.getCode();
			rowBranch.setVisible(false);
			rowSellingAgent.setVisible(true);
			colSalesCode.setVisible(false);
			hdrFirst.setColspan(7);
			colSubsType.setVisible(true);
			colTransValue.setVisible(true);
			hdrTransInfo.setVisible(true);
		}
		
		gridResult.setRowRenderer(createGridRowRenderer());
		// limit and offset are set before the first slice is taken. The paging bar gets the full
		// list size, so its page count matches the in-memory list.
		limit = getRecordSize();
		offset = 0;
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener(ZulEvents.ON_PAGING,new OnPagingEventListener());
		paging.setParent(divTransaction);
		
		List<Transaction> displayedTrx = new ArrayList<>();
		// The first page covers indices 0 to limit-1, or fewer when the list is shorter; an empty
		// list gives an empty grid.
		for (int i = offset; i < (offset + limit) && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}

		modelList = new ListModelList(displayedTrx); 
		gridResult.setModel(modelList);
		
		// Must be present in the arguments as a Short, since a missing value throws
		// NullPointerException on unboxing. The resulting pattern formats the net, fee, tax and
		// settlement cells.
		short amountDecimal = (Short)arg.get("amountDecimal");
		
		String format = FormatterUtil.getDecimalFormat(amountDecimal);
		numberFormatDecimal = new DecimalFormat(format);
	}
	 
	 /**
	  * Returns to the per-product window held by the parent.
	  */
	 public void onClick$btnBack(Event e) {
		 backTo(parent.getWinPerProduct(), winUTSubscriptionOutgoingTransactionPerDetail);
	}
	 
	 /**
	  * Converts the selected page to an offset and rebuilds the model from that slice; for
	  * example, page index 2 with limit 10 gives offset 20.
	  */
	 public final class OnPagingEventListener implements SerializableEventListener {

			private static final long serialVersionUID = -4672317123527102646L;

			@Override
			public void onEvent(Event event) throws Exception { 
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				offset = pageNo * limit;
				refreshModel(offset);
			}
		}

		/**
		 * Resets offset to the page start before the new model is rendered, so row numbers start
		 * at offset + 1. The total size is set again to keep the paging bar in line with the list.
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
		 * Only DraritorException falls back to 10. A non-numeric parameter value throws
		 * NumberFormatException out of this method.
		 */
		private int getRecordSize() {
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			// Called once from doAfterCompose, and its result becomes limit.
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
