/*
 * Lists the pending redeemed-dividend settlement transactions of one product for the signed-in
 * approver, with paging done in memory. doAfterCompose reads appType, productId and the branch or
 * selling agent from the arguments passed by the per-product page. It loads every matching
 * transaction once and shows one page slice at a time. The paging listener and refreshModel
 * rebuild the slice from the stored list, and the renderer numbers rows by advancing the shared
 * offset. The back button returns to the parent's per-product window.
 */
package draritor.avantrade.ut.web.dividendExRedemp.controller.approval;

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
import draritor.avantrade.foundation.model.domain.SettlementHistory;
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
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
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

public class DividendExRedempOutgoingDividendDetailComposer extends CommonGridComposer {
	private static final long serialVersionUID = 466964855150583001L;
	private Window winUTSettlementRedemptionOutgoingDetail;
	private AbstractMainWindowSettlementAuthorization parent;
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final DateFormat dateFormat = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private static final Logger logger = Logger.getLogger(DividendExRedempOutgoingDividendDetailComposer.class);
	
	private Div divTransaction;
	private Paging paging;
	/**
	 * Start index of the current page, also used as the row counter: it is reset on each page
	 * change and incremented once per rendered row.
	 */
	private int offset;
	private int limit;
	
	/**
	 * Full result kept for the life of the page; paging only takes slices of it and does not query
	 * again.
	 */
	private List<Transaction> transactions;
	
	private Row rowBranchName;
	private Row rowSellingAgentName;
	private Column colTrxDate;
	
	private short appType;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSettlementAuthorization)winUTSettlementRedemptionOutgoingDetail.getParent();
		parent.setWinSubDetail(winUTSettlementRedemptionOutgoingDetail);
		UUID categoryId = new UUID(0, 0);
		
		// The value must be a Short, because the per-product page puts the boxed short field into
		// the map.
		appType = (Short) arg.get("appType"); 
		
		// For selling agents the transaction date column is hidden; the renderer still adds an
		// empty label in that slot so the other cells stay in their columns.
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			categoryId = (UUID) arg.get("branchId");
			rowBranchName.setVisible(true);
			rowSellingAgentName.setVisible(false);
			colTrxDate.setVisible(false);
		}else if(appType == ApplicationType.CUSTODIAN.getCode()){
			categoryId = ((SellingAgent)arg.get("sellingAgent"))
					.getSellingAgentId();
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(true);
			colTrxDate.setVisible(true);
		}
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_SETTLEMENT_REDEEM_DIVIDEND.getCode();
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		
		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(TrxType.REDEEMED_DIVIDEND.getCode()); //Divide dividend and subscription
		
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean(
				"UTSettlementEngine");
		// Loads every pending-settlement transaction of the chosen product for this approver,
		// limited to the redeemed-dividend type in trxTypes.
		transactions = settlementEngine.listAllSettlementbyProductForApprovalIncoming(
				(UUID) arg.get("productId"), ProcessStatus.PENDING_SETTLEMENT.getCode(), userId, trxType, trxTypes);
		gridResult.setRowRenderer(createGridRowRenderer());
		
		//paging
		limit = getRecordSize();
		offset = 0;

		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divTransaction);
		List<Transaction> displayedTrx= new ArrayList<Transaction>();
		// Takes at most limit rows from offset; with 23 transactions and limit 10, the first page
		// holds indexes 0 to 9.
		for(int i = offset; i < offset + limit && i < transactions.size() ; i++){
			displayedTrx.add(transactions.get(i));
		}
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);

	}

	
	protected SerializableRowRenderer createGridRowRenderer() {
		return  new SerializableRowRenderer() {
			private static final long serialVersionUID = -5817107573909380093L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			private void renderDataRow(Row row,
					final Transaction transaction) throws DraritorException{
				
				
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("UTReferenceLookupEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper
						.getApplicationContext().getBean("accountEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("ReferenceLookupEngine");
				SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean(
						"UTSettlementEngine");
				
				// row number continues from the current page offset
				new Label(++offset + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				Customer customer = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId());
				new Label(customer.getCifBank()).setParent(row);
				if(appType == ApplicationType.SELLINGAGENT.getCode()){
					new Label().setParent(row);
				}else{
					Label trxDate = new Label(dateFormat.format(transaction.getTrxDate())); //Column Transaction Date
					trxDate.setParent(row);
				}
				String invAccountNo = accountEngine.loadInvestmentAccount(
						transaction.getInvAccountId()).getInvAccountNo();
				new Label(invAccountNo).setParent(row);
				
				// The settlement account from a history record in Submitted status takes priority;
				// with no such record the transaction's own account number is shown.
				SettlementHistory settlementHistory = settlementEngine.getSettlementHistoryLookupByTrxIdAndResponseStatus(
						transaction.getTrxId(), SettlementStatus.Submitted.getCode());
				if (settlementHistory != null) {
					new Label(settlementHistory.getStlAccountNo()).setParent(row);
				} else {
					new Label(transaction.getAccountNo()).setParent(row);
				}
				// Personal customers start with the first name; middle and last names follow after
				// a space, and the company name is used only when there is no last name. A
				// personal customer "Ana" / "Lee" gives "Ana Lee"; a company with only a company
				// name gives that name.
				StringBuffer customerName = new StringBuffer();
				if (customer.getCustomerType().equals(CustomerType.PERSONAL.getCode()) && customer.getFirstName()!=null) {
					customerName.append(customer.getFirstName());
				}
				if (customer.getMiddleName() != null) {
					customerName.append(" ").append(customer.getMiddleName());
				}
				if (customer.getLastName() != null) {
					customerName.append(" ").append(customer.getLastName());
				} else if (customer.getCompanyName() != null) {
					customerName.append(customer.getCompanyName());
				}
				new Label(customerName.toString()).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getTaxAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
				
				// Each branch adds exactly two labels, so every row has the same number of cells.
				// A FailedInActive status shows the Submitted label in the first cell and the
				// failed status in the second. Any other non-null status fills the first cell and
				// leaves the second blank, and a null status leaves both blank.
				if (transaction.getSettlementStatus() != null
						&& transaction.getSettlementStatus() == SettlementStatus.FailedInActive.getCode()) {
					new Label(CommonFns.getLabel("enum.ut.settlement."+"STL_Submitted")).setParent(row);
					new Label(CommonFns.getLabel("enum.ut.settlement."+SettlementStatus.fromShort(
							transaction.getSettlementStatus()).getValue())).setParent(row);
				} else if (transaction.getSettlementStatus() != null) {
					new Label(CommonFns.getLabel("enum.ut.settlement."+SettlementStatus.fromShort(
							transaction.getSettlementStatus()).getValue())).setParent(row);
					new Label("").setParent(row);
				} else {
					new Label("").setParent(row);
					new Label("").setParent(row);
				}
			}
		};
	}
	
	public void onClick$btnBack(Event e) {
		// Goes back to the per-product window that the per-product composer registered with the
		// parent.
		backTo(parent.getWinRedPerProduct(), winUTSettlementRedemptionOutgoingDetail);
	}
	
	/**
	 * Converts the selected page into a start index, for example page index 2 with limit 10 gives
	 * offset 20. It then rebuilds the grid model from that point.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -251680544948597590L;

		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offset = pageNo * limit;
			refreshModel(offset);
		}
	}
	
	/**
	 * Rebuilds the page slice from the stored list and resets this.offset first, because rendering
	 * the new rows advances it again for numbering. With 23 transactions, limit 10 and offset 20,
	 * the slice holds indexes 20 to 22.
	 */
	void refreshModel(int offset) {
		modelList.clear();
		this.offset = offset;
		List<Transaction> displayedTrx= new ArrayList<Transaction>();
		for(int i = offset; i < offset + limit && i < transactions.size() ; i++){
			displayedTrx.add(transactions.get(i));
		}
		paging.setTotalSize(transactions.size());
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}
	
	
	
	/**
	 * Falls back to 10 rows per page when the parameter lookup throws DraritorException. A
	 * non-numeric parameter value still throws NumberFormatException, since only DraritorException is
	 * caught.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		// Default page size used when the system parameter lookup throws DraritorException.
		int size = 10;
		try {
			SysParam sysParam = referenceLookupEngine
					.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}
}
