/*
 * Shows the pending redemption, disbursement and maturity settlements for one product and date in
 * a paged grid. The user ticks rows, types notes, and passes the ticked transactions to a
 * confirmation page to authorize or reject them. doAfterCompose reads the window arguments, loads
 * the whole list once through the settlement engine, and shows the first page; the paging listener
 * re-slices that same list into a fresh model. The renderer builds each row as a checkbox,
 * thirteen labels and a note textbox, and the button handlers read those cells back by position.
 * The offset field is shared by paging and by the renderer's row numbering.
 */
package draritor.avantrade.ut.web.settlement.redemption.authorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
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
import draritor.avantrade.ut.web.settlement.subscription.controller.UTSettlementSubscriptionDetailComposer;
import draritor.avm.AVMEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Column;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * gridResult, modelList, arg, backTo and navigateTo are inherited; the component fields below are
 * not assigned in this class and are expected to be wired from the page.
 */
public class UTSettlementRedemptionAuthorizationDetailComposer extends CommonGridComposer {

	private static final long serialVersionUID = -7044751369399829183L;

	private Window winUTSettlementDetail;
	private AbstractMainWindowSettlementAuthorization parent;
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	private Checkbox chkSelectAll;
	private Label msgNoChecked;
	private Label msgNoteEmpty;
	private static final String REJECT = "reject";
	private static final String AUTHORIZE = "authorize";

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Pattern comes from the UT resource key above and formats the net, fee, tax and settlement
	 * amount cells.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	/**
	 * Used only for the transaction date cell, which is filled only when the application is not
	 * the selling agent one.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private static final Logger logger = LogManager.getLogger(UTSettlementSubscriptionDetailComposer.class);

	private Div divTransaction;
	private Paging paging;
	/**
	 * Start index of the current page in transactions, and also the running row number: the
	 * renderer pre-increments it for every row it draws.
	 */
	private int offset;
	private int limit;

	/**
	 * Full result of the engine query; each page is a slice of this list, so paging never queries
	 * again.
	 */
	private List<Transaction> transactions;
	
	private Row rowBranchName;
	private Row rowSellingAgentName;
	private Column colTrxDate;

	/**
	 * Read once from the window arguments and reused by the renderer and both button handlers,
	 * which forward it to the confirmation page.
	 */
	private short appType;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The window must sit directly under an AbstractMainWindowSettlementAuthorization, or this
		// cast fails; registering the window lets the parent reach this detail view.
		parent = (AbstractMainWindowSettlementAuthorization) winUTSettlementDetail.getParent();
		parent.setWinRedDetail(winUTSettlementDetail);
		
		UUID categoryId = new UUID(0L,0L);
		
		// Selling agent app filters by branch, custodian app filters by selling agent
		appType = (short) arg.get("appType");
		
		// Hiding colTrxDate here matches the blank cell the renderer puts in the date position for
		// this application type.
		if (appType == ApplicationType.SELLINGAGENT.getCode()){
			categoryId = (UUID) arg.get("branchId");
			rowBranchName.setVisible(true);
			rowSellingAgentName.setVisible(false);
			colTrxDate.setVisible(false);
		}else if (appType == ApplicationType.CUSTODIAN.getCode()){
			categoryId = ((SellingAgent) arg.get("sellingAgent")).getSellingAgentId();
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(true);
			colTrxDate.setVisible(true);
		}
		
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		// Two different type codes go to the engine: one TransactionType code and a list of three
		// TrxType codes, redemption, disbursement and maturity.
		int trxType = TransactionType.CREATE_REDEEM_UT_SETTLEMENT.getCode();

		// Add more than one transaction type
		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(TrxType.REDEMPTION.getCode());
		trxTypes.add(TrxType.DISBURSEMENT.getCode());
		trxTypes.add(TrxType.MATURITY.getCode());

		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext()
				.getBean("UTSettlementEngine");
		// Loaded only once, so rows that become pending later show up only when this window is
		// composed again.
		transactions = settlementEngine.listSettlementbyProductForApprovalIncoming(categoryId,
				(UUID) arg.get("productId"), (Date) arg.get("transactionDate"),
				ProcessStatus.PENDING_SETTLEMENT.getCode(), userId, trxType, trxTypes);
		

		// The renderer is set before the model so the first page's rows are built by it.
		gridResult.setRowRenderer(this.createGridRowRenderer());

		// Page size comes from the system parameter, or 10 when that lookup fails.
		limit = this.getRecordSize();
		offset = 0;

		// Example: 25 transactions with limit 10 give three pages, and the first page shows items
		// 0 to 9.
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divTransaction);

		List<Transaction> displayedTrx = new ArrayList<Transaction>();

		// Both bounds are needed: the last page may hold fewer than limit items, and an empty list
		// yields an empty model.
		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}

		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);

	}

	/**
	 * Only the rendered rows of the current page are touched; each row's checkbox is found as its
	 * first child, as the renderer builds it.
	 */
	public void onCheck$chkSelectAll(Event e) {
		List<Row> rows = gridResult.getRows().getChildren();
		for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
			Row row = (Row) iterator.next();
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox)
				checkbox = (Checkbox) child;

			if (chkSelectAll.isChecked()) {
				checkbox.setChecked(true);
			} else {
				checkbox.setChecked(false);
			}

		}
	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -5287562867002847902L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			// All three engines are fetched from the application context again for every rendered
			// row.
			private void renderDataRow(Row row, Transaction transaction) throws DraritorException {

				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("UTReferenceLookupEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext()
						.getBean("accountEngine");
				SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext()
						.getBean("UTSettlementEngine");

				Checkbox cbDet = new Checkbox();
				// Holds the transaction id as text; the button handlers do not read it and match
				// rows to modelList by index instead.
				cbDet.setValue(transaction.getTrxId().toString());
				cbDet.setParent(row);

				// Row numbers continue across pages because offset starts at page times limit.
				// With limit 10 on page index 2, offset is 20 and the rows show 21 to 30.
				new Label(++offset + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				Customer customer = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId());
				new Label(customer.getCifBank()).setParent(row);
				
				if (appType == ApplicationType.SELLINGAGENT.getCode()){
					// This blank label stands in for the date column, so the account label stays
					// at index 6 for every application type.
					new Label().setParent(row);
				}else{
					new Label(dateFormat.format(transaction.getTrxDate())).setParent(row);
				}
				
				String invAccountNo = accountEngine.loadInvestmentAccount(transaction.getInvAccountId())
						.getInvAccountNo();
				new Label(invAccountNo).setParent(row);
				
				// Show settlement account no if settlement is already created
				SettlementHistory settlementHistory = settlementEngine
						.getSettlementHistoryLookupByTrxIdAndResponseStatus(transaction.getTrxId(), SettlementStatus.Submitted.getCode());
				// Once a submitted settlement history exists, its settlement account number
				// replaces the transaction's own account number in this cell.
				if (settlementHistory != null) {
					new Label(settlementHistory.getStlAccountNo()).setParent(row);
				} else {
					new Label(transaction.getAccountNo()).setParent(row);
				}

				// Personal customers start with the first name, and middle and last names are each
				// preceded by a space, so "Ann", "Lee" gives "Ann Lee". When there is no last
				// name, the company name is appended with no separator.
				StringBuffer customerName = new StringBuffer();

				if (customer.getCustomerType().equals(CustomerType.PERSONAL.getCode())) {
					if (customer.getFirstName() != null) {
						customerName.append(customer.getFirstName());
					}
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

				// When status is Failed -> InActive, show Submitted followed by
				// the actual settlement status
				if (transaction.getSettlementStatus() != null
						&& transaction.getSettlementStatus() == SettlementStatus.FailedInActive.getCode()) {
					new Label(CommonFns.getLabel("enum.ut.settlement.STL_Submitted")).setParent(row);
					new Label(
							CommonFns
									.getLabel(
											"enum.ut.settlement." + SettlementStatus
													.fromShort(transaction.getSettlementStatus())
													.getValue())).setParent(row);
				} else {
					// Every branch adds exactly two status labels, so the cell count per row stays
					// fixed and the note textbox remains the last child.
					if (transaction.getSettlementStatus() != null) {
						new Label(
								CommonFns
										.getLabel("enum.ut.settlement."
												+ SettlementStatus
														.fromShort(transaction.getSettlementStatus())
														.getValue()))
								.setParent(row);
						new Label("").setParent(row);
					} else {
						new Label("").setParent(row);
						new Label("").setParent(row);
					}

				}
				
				// Read back through getLastChild as the note for this transaction.
				Textbox txtBox = new Textbox();
				txtBox.setParent(row);

				// Keeps the select-all box in step: it is ticked only while every row on the
				// current page is ticked.
				cbDet.addEventListener("onCheck", new SerializableEventListener() {
					private static final long serialVersionUID = -6472466882171466986L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onCheck")) {
							List<Row> rows = gridResult.getRows().getChildren();
							if (doCheckAll(rows)) {
								chkSelectAll.setChecked(true);
							} else {
								chkSelectAll.setChecked(false);
							}
						}
					}
				});
			}
		};
	}

	/**
	 * Returns true only if every row's checkbox is ticked; an empty list also returns true.
	 */
	boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
			Row row = (Row) iterator.next();
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox)
				checkbox = (Checkbox) child;

			if (!checkbox.isChecked()) {
				checked = false;
			}
		}
		return checked;
	}

	/**
	 * Returns true as soon as any row is ticked, and false for an empty list.
	 */
	public boolean doValidate(List<Row> rows) {
		boolean checked = false;
		for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
			Row row = (Row) iterator.next();
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox)
				checkbox = (Checkbox) child;

			if (checkbox.isChecked())
				checked = true;
		}
		return checked;
	}

	/**
	 * Returns to the per-product window that the parent holds.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinRedPerProduct(), winUTSettlementDetail);
	}

	/**
	 * Authorizing needs at least one ticked row but no notes, so the note message is always hidden
	 * here.
	 */
	public boolean doSettle() {
		List<Row> rows = gridResult.getRows().getChildren();
		if (doValidate(rows)) {
			msgNoteEmpty.setVisible(false);
			msgNoChecked.setVisible(false);
			return true;
		}
		msgNoteEmpty.setVisible(false);
		msgNoChecked.setVisible(true);
		return false;
	}

	/**
	 * Rejecting needs at least one ticked row and a note on each ticked row; the note check sets
	 * its own message.
	 */
	public boolean doReject() {
		List<Row> rows = gridResult.getRows().getChildren();
		if (doValidate(rows)) {
			msgNoChecked.setVisible(false);
			if (doValidateNote(rows))
				return true;
			return false;
		}
		msgNoteEmpty.setVisible(false);
		msgNoChecked.setVisible(true);
		return false;
	}

	/**
	 * Checks the note of every ticked row, not stopping at the first empty one, and returns false
	 * if any is empty. Unticked rows are ignored.
	 */
	public boolean doValidateNote(List<Row> rows){
		boolean check = true;
		for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
			Row row = (Row) iterator.next();
			Checkbox checkbox = null;
			Component child  = row.getFirstChild();
			if (child instanceof Checkbox) checkbox = (Checkbox) child;
			//Select Transaction Only
			Textbox note = (Textbox) row.getLastChild();
			if (checkbox.isChecked()){
				if (ComponentValidation.isEmptyTextbox(note, msgNoteEmpty)){
					check = false;
				}
			}
		}
		return check;
	}
	
	/**
	 * The arguments are built before validation, but navigation happens only when doSettle accepts
	 * the selection.
	 */
	public void onClick$btnAuthorize(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.settlement.redemptionauthorizeconfirm"));
		args.put("button", AUTHORIZE);
		args.put("composer", parent.getRedPerConfirmComposer());
		args.put("productName", arg.get("productName"));
		args.put("branchName", arg.get("branchName"));
		args.put("sellingAgent", arg.get("sellingAgent"));
		args.put("appType", appType);

		if (doSettle()) {
			List<Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> listTransaction = new ArrayList<>();
			Textbox txtNote = null;
			Checkbox chk = null;
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) chk = (Checkbox) child;

				txtNote = (Textbox) row.getLastChild();
				if (chk.isChecked()){
					// Row i of the grid was rendered from item i of modelList, so the index picks
					// the same transaction. The note is written onto that shared object.
					Transaction transaction = (Transaction) modelList.get(i);
					transaction.setNote(txtNote.getValue());
					// Child 6 is the settlement account label, so the confirmation page receives
					// whichever account number the row displayed.
					Label label = (Label)row.getChildren().get(6);
					transaction.setAccountNo(label.getValue());
					listTransaction.add(transaction);
				}
			}

			args.put("listTransaction", listTransaction);
			navigateTo(ResourceHelper.getUtResource("zul.utSettlementConfirm"), args, winUTSettlementDetail);

		}
	}

	/**
	 * Same as authorize except for the title, the button value and the use of doReject, which also
	 * requires a note on each ticked row.
	 */
	public void onClick$btnReject(Event e) {

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.settlement.redemptionrejectconfirm"));
		args.put("button", REJECT);
		args.put("composer", parent.getRedPerConfirmComposer());
		args.put("productName", arg.get("productName"));
		args.put("branchName", arg.get("branchName"));
		args.put("sellingAgent", arg.get("sellingAgent"));
		args.put("appType", appType);

		if (doReject()) {
			List<Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> listTransaction = new ArrayList<>();
			Textbox txtNote = null;
			Checkbox chk = null;
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) chk = (Checkbox) child;

				txtNote = (Textbox) row.getLastChild();
				if (chk.isChecked()){
					Transaction transaction = (Transaction) modelList.get(i);
					transaction.setNote(txtNote.getValue());
					Label label = (Label)row.getChildren().get(6);
					transaction.setAccountNo(label.getValue());
					listTransaction.add(transaction);
				}
			}
			args.put("listTransaction", listTransaction);
			navigateTo(ResourceHelper.getUtResource("zul.utSettlementConfirm"), args, winUTSettlementDetail);

		}

	}

	/**
	 * Rebuilds the grid for the chosen page; the new rows start unticked, so select-all is
	 * cleared.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -4275126160148229563L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();

			// Example: limit 10 and page index 3 give offset 30.
			offset = pageNo * limit;

			refreshModel(offset);
			chkSelectAll.setChecked(false);

		}
	}

	/**
	 * Builds a new model from the slice instead of reusing the old one.
	 */
	void refreshModel(int offset) {
		modelList.clear();

		// The parameter shadows the field, so the field is set explicitly before rendering uses it
		// for row numbers.
		this.offset = offset;
		List<Transaction> displayedTrx = new ArrayList<Transaction>();

		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}

		paging.setTotalSize(transactions.size());

		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}

	/**
	 * This falls back to 10 rows per page only when the system parameter lookup throws
	 * DraritorException.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		int size = 10;
		try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// The parameter value is stored as text and parsed here.
			size = Integer.valueOf(sysParam.getParamValue());

		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		return size;

	}

}
