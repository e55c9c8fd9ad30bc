/*
 * Shows the pending outgoing subscription settlement transactions for one branch or selling agent,
 * one product and one date, with paging done in memory. doAfterCompose reads appType and the
 * branch id or selling agent from the navigation arguments and toggles the branch row, the
 * selling-agent row and the date column to match. It then fetches the full list once from the
 * settlement engine. Page size comes from the records-per-page parameter; the paging listener
 * recomputes offset, and refreshModel copies that slice into a new model. The renderer uses offset
 * as a running row counter and looks up the customer, both account numbers and the settlement
 * status for each row.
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
import org.zkoss.zul.event.ZulEvents;

public class UTSettlementSubscriptionOutgoingDetailComposer extends
		CommonGridComposer {
	/** serialVersionUID */
	private static final long serialVersionUID = 6182855648709147549L;

	/**
	 * Its parent must be an AbstractMainWindowSettlementAuthorization; the back button returns to
	 * that parent's per-product window.
	 */
	private Window winUTSettlementSubscriptionOutgoingDetail;
	private AbstractMainWindowSettlementAuthorization parent;
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper
					.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final DateFormat dateFormat = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private static final Logger logger = LogManager.getLogger(UTSettlementSubscriptionDetailComposer.class);
	
	private Div divTransaction;
	private Paging paging;
	/**
	 * Serves two purposes: the start index of the current page, and the running row number during
	 * rendering, where it grows by one for each rendered row.
	 */
	private int offset;
	private int limit;
	
	/**
	 * The full result is held here; each page model is a copy of one slice of it.
	 */
	private List<Transaction> transactions;

	private Row rowBranchName;
	private Row rowSellingAgentName;
	
	private Column colTrxDate;
	
	private short appType;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSettlementAuthorization) winUTSettlementSubscriptionOutgoingDetail
				.getParent();
		parent.setWinSubDetail(winUTSettlementSubscriptionOutgoingDetail);
		
		
		UUID categoryId = new UUID(0,0);
		// The appType argument must be present and a Short: a missing value throws
		// NullPointerException on unboxing, and another type throws ClassCastException.
		appType = ((Short) (arg.get("appType"))).shortValue();
		
			
		if (appType == ApplicationType.SELLINGAGENT.getCode()){
			// In selling-agent mode the category is the branch id passed by the summary row, and
			// the date column is hidden.
			categoryId = (UUID) (arg.get("branchId"));
			rowBranchName.setVisible(true);
			rowSellingAgentName.setVisible(false);
			colTrxDate.setVisible(false);
		}
		else if(appType == ApplicationType.CUSTODIAN.getCode()){
			// In custodian mode the category is taken from the SellingAgent object passed by the
			// summary row, and the date column is shown.
			categoryId = ((SellingAgent)(arg.get("sellingAgent"))).getSellingAgentId();
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(true);
			colTrxDate.setVisible(true);
		}
		
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();
		int trxType = TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT.getCode();
		
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(Short.valueOf(TrxType.SUBSCRIPTION.getCode()));
		trxTypes.add(Short.valueOf(TrxType.RSP.getCode()));
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper
		.getApplicationContext().getBean("UTSettlementEngine");
		// productId and transactionDate must also be among the navigation arguments; the same
		// pending status, user, type and trade types as the summary screen narrow the list.
		transactions = settlementEngine.listSettlementbyProductForApprovalOutgoing((categoryId), 
				(UUID) (arg.get("productId")), (Date)arg.get("transactionDate"),
				ProcessStatus.PENDING_SETTLEMENT.getCode(), userId, trxType, trxTypes);
		
		limit = this.getRecordSize();
		offset = 0;
		// The total is the full list size, so paging shows every page even though the model holds
		// only one.
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener(ZulEvents.ON_PAGING,
				new OnPagingEventListener());
		paging.setParent(divTransaction);
		
		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		// Copies the first page, e.g. limit 10 with 25 transactions takes indexes 0 to 9; the size
		// check stops early when fewer remain.
		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));

		}		

		modelList = new ListModelList(displayedTrx);

		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());

	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5917227583444606141L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			private void renderDataRow(Row row, final Transaction transaction)
					throws DraritorException {
				
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");			
				AccountEngine accountEngine =  (AccountEngine) ContextHelper.getApplicationContext()
						.getBean("accountEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper
						.getApplicationContext().getBean("ReferenceLookupEngine");
				
				
				// Pre-increment turns offset into a one-based row number, e.g. after paging to
				// page index 1 with limit 10, rows are numbered 11 to 20.
				new Label(++offset+"").setParent(row);
				
				new Label(transaction.getTrxNo()).setParent(row);

				Customer customer = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId());
				new Label(customer.getCifBank()).setParent(row);
				
				if (appType == ApplicationType.SELLINGAGENT.getCode()){
					// An empty cell keeps the columns aligned while the date column is hidden.
					new Label().setParent(row);
				}
				else if(appType == ApplicationType.CUSTODIAN.getCode()){
					new Label(dateFormat.format(transaction.getTrxDate())).setParent(row);
				}
				
				// Each row triggers separate lookups for the investment account, the settlement
				// account and the settlement, and none of the results is checked for null.
				String invAccountNo = accountEngine.loadInvestmentAccount(transaction.getInvAccountId()).getInvAccountNo();
				new Label(invAccountNo).setParent(row);
				
				String stlAccNo = utReferenceLookupEngine.getSettlementAccountLookupbyTrxId(transaction.getTrxId()).getStlAccountNo();
				new Label(stlAccNo).setParent(row);
				
				// First name is used only for personal customers; middle and last names are each
				// appended after a space, and company name is appended only when last name is
				// null, e.g. first "A" and last "B" give "A B".
				StringBuffer customerName = new StringBuffer();
				if(customer.getCustomerType().equals(CustomerType.PERSONAL.getCode()) && customer.getFirstName()!=null)
					customerName.append(customer.getFirstName());
				if(customer.getMiddleName()!=null)
					customerName.append(" ").append(customer.getMiddleName());
				if(customer.getLastName()!=null)
					customerName.append(" ").append(customer.getLastName());
				else if(customer.getCompanyName()!=null)
					customerName.append(customer.getCompanyName());
				
				new Label(customerName.toString()).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getTaxAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);

				Settlement stl = referenceLookupEngine.loadSettlement(transaction.getTrxId());
				// The status code is mapped to its enum value and shown through the ZK label key
				// "enum.ut.settlement." plus that value.
				new Label(CommonFns.getLabel("enum.ut.settlement."
						+ SettlementStatus.fromShort(
								stl.getSettlementStatus().shortValue())
								.getValue())).setParent(row);

			}
		};
	}
	
	/**
	 * Returns to the per-product window kept by the parent, leaving this detail window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSubPerProduct(), winUTSettlementSubscriptionOutgoingDetail);
	}
	
	public final class OnPagingEventListener implements
			SerializableEventListener {
		private static final long serialVersionUID = 7571797255564424789L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage() ;
			// The page index times the page size gives the slice start, e.g. page index 2 with
			// limit 10 gives offset 20.
			offset = pageNo * limit;
			refreshModel(offset);

		}
	}
	
	/**
	 * Replaces the model with rows offset to offset+limit-1 and resets offset, so row numbering on
	 * the new page starts at offset+1.
	 */
	void refreshModel(int offset) {
		modelList.clear();
		this.offset = offset;

		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));

		}
		paging.setTotalSize(transactions.size());
		modelList = new ListModelList(displayedTrx);
		// A new model is set on the grid rather than refilling the cleared one, so the grid
		// re-renders the new page.
		gridResult.setModel(modelList);
	}
	
	/**
	 * Falls back to 10 when the parameter lookup throws DraritorException. A non-numeric value throws
	 * NumberFormatException out of this method instead.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext()
				.getBean("ReferenceLookupEngine");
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
