/*
 * Shows the pending-settlement redemption, disbursement and maturity transactions of one product
 * as a paged grid, with one row per transaction. doAfterCompose registers this window on the
 * parent authorization window, takes the category id and the visible rows from the appType
 * argument, loads the whole list once through the settlement engine and shows the first page.
 * Paging happens in memory: the paging listener works out a start index, and refreshModel slices
 * the held list into a new model. The shared offset field is set to each page's start before the
 * model is assigned, because the row renderer counts row numbers up from it.
 */
package draritor.avantrade.ut.web.settlement.redemption.controller;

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
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.Settlement;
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

public class UTSettlementRedemptionOutgoingDetailComposer extends CommonGridComposer {

	private static final long serialVersionUID = 466964855150583001L;
	private Window winUTSettlementRedemptionOutgoingDetail;
	/**
	 * Parent window, cast to the authorization window type; it holds the sibling windows used for
	 * back navigation.
	 */
	private AbstractMainWindowSettlementAuthorization parent;

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Both patterns are read from resource keys when each instance is created, and are not shared.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final DateFormat dateFormat = new SimpleDateFormat(
			FormatterUtil.getDateFormat());

	private static final Logger logger = LogManager.getLogger(UTSettlementRedemptionOutgoingDetailComposer.class);
	private Div divTransaction;
	private Paging paging;
	/**
	 * Start index of the current page, and also the running row counter, since the renderer
	 * increments it once per rendered row.
	 */
	private int offset;
	/**
	 * Page size from getRecordSize, which is also the step between page starts.
	 */
	private int limit;
	/**
	 * Full result list, loaded once in doAfterCompose; each page is a slice of it.
	 */
	private List<Transaction> transactions;
	private Row rowBranchName;
	private Row rowSellingAgentName;
	private Column colTrxDate;
	/**
	 * Decides the category id, which rows and columns show, and whether the date cell is filled.
	 */
	private short appType;

	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		// The cast throws ClassCastException if this window is not placed inside an
		// AbstractMainWindowSettlementAuthorization.
		parent = (AbstractMainWindowSettlementAuthorization)winUTSettlementRedemptionOutgoingDetail.getParent();
		parent.setWinSubDetail(winUTSettlementRedemptionOutgoingDetail);

		UUID categoryId = new UUID(0,0);
		// Unboxing throws NullPointerException when the appType argument is missing.
		appType = (Short)arg.get("appType");

		// The selling-agent view filters by branch and hides the transaction date column, while
		// the custodian view filters by selling agent and shows it; any other code leaves
		// categoryId and the visibility settings untouched.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			categoryId = (UUID)arg.get("branchId");
			rowBranchName.setVisible(true);
			rowSellingAgentName.setVisible(false);
			colTrxDate.setVisible(false);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			categoryId = ((SellingAgent)arg.get("sellingAgent")).getSellingAgentId();
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(true);
			colTrxDate.setVisible(true);
		}

		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_REDEEM_UT_SETTLEMENT.getCode();
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

		// Redemption, disbursement and maturity transactions are listed together.
		List<Short> trxTypes = new ArrayList<Short>();

		trxTypes.add(TrxType.REDEMPTION.getCode());
		trxTypes.add(TrxType.DISBURSEMENT.getCode());
		trxTypes.add(TrxType.MATURITY.getCode());

		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("UTSettlementEngine");
		transactions =  settlementEngine.listSettlementbyProductForApprovalOutgoing(categoryId,(UUID)arg.get("productId"),(Date)arg.get("transactionDate"),
				ProcessStatus.PENDING_SETTLEMENT.getCode(), userId,trxType,trxTypes);

		gridResult.setRowRenderer(createGridRowRenderer());
		// Read before the paging setup, which uses it as the page size.
		limit = getRecordSize();

		offset = 0;
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divTransaction);

		List<Transaction> displayedTrx = new ArrayList<Transaction>();

		// Takes indices from offset up to the smaller of offset + limit and the list size, e.g. 25
		// transactions with limit 10 give 0 to 9 here.
		for (int i=offset; i < (offset + limit) && i< transactions.size() ;i++) {
			displayedTrx.add(transactions.get(i));
		}
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);

	}
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5817107573909380093L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			// Fills cells in column order: number, trx no, CIF, date, investment account,
			// settlement account, customer name, four amounts, two status cells, note. Each row
			// resolves the beans again and makes four engine lookups.
			private void renderDataRow(Row row, Transaction transaction) throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				AccountEngine accountEngine = (AccountEngine)ContextHelper.getApplicationContext().getBean("accountEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("UTSettlementEngine");

				// row number continues from the current page offset
				new Label( ++offset + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);

				Customer customer = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId());
				new Label(customer.getCifBank()).setParent(row);

				// Selling-agent rows still get an empty cell under the hidden date column, so the
				// later cells stay under their own columns.
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {
					new Label().setParent(row);
				} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
					new Label(dateFormat.format(transaction.getTrxDate())).setParent(row);
				}

				logger.info("Investment Account Id : " + transaction.getInvAccountId());
				InvestmentAccount invAccount = accountEngine.loadInvestmentAccount(transaction.getInvAccountId());
				logger.info("Investment Account : " + invAccount);
				new Label(invAccount.getInvAccountNo()).setParent(row);

				// A submitted settlement history takes precedence for the settlement account
				// number; without one, the transaction's own account number is shown.
				SettlementHistory settlementHistory = settlementEngine.getSettlementHistoryLookupByTrxIdAndResponseStatus(transaction.getTrxId(),SettlementStatus.Submitted.getCode());
				if(settlementHistory != null){
					new Label(settlementHistory.getStlAccountNo()).setParent(row);
				}
				else{
					new Label(transaction.getAccountNo()).setParent(row);
				}

				StringBuffer customerName = new StringBuffer();

				// The first name counts only for personal customers, middle and last names each
				// get a leading space, and the company name is used only when there is no last
				// name. E.g. first A and last B give A B, and a company with no names gives just
				// its company name.
				if (customer.getCustomerType().equals(CustomerType.PERSONAL.getCode()) && customer.getFirstName() != null){
					customerName.append(customer.getFirstName());
				}

				if (customer.getMiddleName() != null){
					customerName.append(" ").append(customer.getMiddleName());
				}

				if (customer.getLastName() != null){
					customerName.append(" ").append(customer.getLastName());
				} else if (customer.getCompanyName() != null) {
					customerName.append(customer.getCompanyName());
				}

				new Label(customerName.toString()).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getTaxAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);

				Settlement stl = referenceLookupEngine.loadSettlement(transaction.getTrxId());
				// Status cells: FailedInActive shows the submitted label and then the label of its
				// own status; any other status shows its label and then a blank; no status leaves
				// both blank. Labels are looked up under enum.ut.settlement. plus the status
				// value.
				if(stl.getSettlementStatus()!= null && stl.getSettlementStatus() == SettlementStatus.FailedInActive.getCode()) {
					new Label(CommonFns.getLabel("enum.ut.settlement.STL_Submitted")).setParent(row);
					new Label(CommonFns.getLabel("enum.ut.settlement."+SettlementStatus.fromShort(stl.getSettlementStatus().shortValue()).getValue())).setParent(row);
				} else if(stl.getSettlementStatus()!= null ) {
					new Label(CommonFns.getLabel("enum.ut.settlement."+SettlementStatus.fromShort(stl.getSettlementStatus().shortValue()).getValue())).setParent(row);
					new Label("").setParent(row);
				} else {
					new Label("").setParent(row);
					new Label("").setParent(row);			
				}
				new Label(transaction.getNote()).setParent(row);

			}

		};
	}


	/**
	 * Goes back to the per-product window that UTSettlementRedemptionOutgoingProductComposer
	 * registered on the parent.
	 */
	public void onClick$btnBack(Event e){
		backTo(parent.getWinSubPerProduct(), winUTSettlementRedemptionOutgoingDetail);
	}


	/**
	 * Turns the selected page number into a start index, e.g. page 2 with limit 10 gives offset
	 * 20, which shows items 20 to 29.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {


		private static final long serialVersionUID = -251680544948597590L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent)event;

			int pageNo = pe.getActivePage();
			offset = pageNo*limit ;
			refreshModel(offset);

		}
	}

	/**
	 * Rebuilds the grid model for the page that starts at offset; this.offset must be set first
	 * because rendering the new model numbers rows up from it.
	 */
	void refreshModel(int offset) {
		modelList.clear();
		
		this.offset = offset;
		List<Transaction> displayedTrx = new ArrayList<Transaction>();

		for (int i=offset; i < (offset + limit) && i< transactions.size() ;i++) {
			displayedTrx.add(transactions.get(i));
		}

		paging.setTotalSize(transactions.size());

		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}

	/**
	 * Returns 10 when the lookup throws DraritorException. A non-numeric parameter value makes
	 * Integer.valueOf throw NumberFormatException out of this method.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)
				ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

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
