/*
 * Shows the pending subscription and RSP settlements of one product and date as a paged, checkable
 * grid, and sends the selected transactions to a confirmation page to be authorized or rejected.
 * doAfterCompose fetches the whole list once into transactions and shows a page of it through
 * modelList. The paging listener and refreshModel rebuild modelList for the active page. The row
 * renderer makes each row's first child a checkbox and its last child a note textbox, and the
 * select-all, validation and button handlers rely on that layout.
 */
package draritor.avantrade.ut.web.settlement.subscription.authorization.controller;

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
import draritor.avantrade.foundation.model.domain.Settlement;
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
 * This class demonstrates authorization grid creation and transaction checking
 * operation
 * 
 */
public class UTSettlementSubscriptionAuthorizationDetailComposer extends CommonGridComposer {

	private static final long serialVersionUID = -7900928253089949680L;
	/**
	 * Detail window registered with the parent in doAfterCompose and used as the source window
	 * when navigating back or to the confirmation page.
	 */
	private Window winUTSettlementDetail;
	private AbstractMainWindowSettlementAuthorization parent;
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	private Checkbox chkSelectAll;
	private static final String REJECT = "reject";
	private static final String AUTHORIZE = "authorize";
	private Label errNoteEmpty, errCheckEmpty;

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final DateFormat dateFormat = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private static final Logger logger = LogManager.getLogger(UTSettlementSubscriptionDetailComposer.class);
	private Div divTransaction;
	private Paging paging;
	/**
	 * Start index of the current page in transactions, also used by the renderer as a running
	 * row-number counter.
	 */
	private int offset;
	private int limit;
	/**
	 * Full result list fetched once in doAfterCompose, while modelList only ever holds the current
	 * page's slice of it.
	 */
	private List<Transaction> transactions;
	private Row rowBranchName;
	private Row rowSellingAgentName;
	private Column colTrxDate;
	/**
	 * Application type read from the arguments, which decides the category id, the visible rows
	 * and columns, and the content of the date cell.
	 */
	private short appType;

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Expects the detail window to sit directly inside an
		// AbstractMainWindowSettlementAuthorization window, otherwise this cast throws.
		this.parent = (AbstractMainWindowSettlementAuthorization) this.winUTSettlementDetail.getParent();
		this.parent.setWinSubDetail(this.winUTSettlementDetail);

		// Only the selling-agent and custodian branches replace this value, so any other
		// application type queries with this initial id.
		UUID categoryId = new UUID(0, 0);
		appType = ((Short) this.arg.get("appType")).shortValue();
		// Selling-agent mode filters by branch and hides the transaction-date column, while
		// custodian mode filters by selling agent and shows the date.
		if (this.appType == ApplicationType.SELLINGAGENT.getCode()) {
			categoryId = (UUID) this.arg.get("branchId");
			this.rowBranchName.setVisible(true);
			this.rowSellingAgentName.setVisible(false);
			this.colTrxDate.setVisible(false);
		} else if (this.appType == ApplicationType.CUSTODIAN.getCode()) {
			categoryId = ((SellingAgent) this.arg.get("sellingAgent")).getSellingAgentId();
			this.rowBranchName.setVisible(false);
			this.rowSellingAgentName.setVisible(true);
			this.colTrxDate.setVisible(true);
		}

		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT.getCode();
		// Both subscription and RSP transaction types are fetched, together with the
		// pending-settlement status and the current user.
		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(TrxType.SUBSCRIPTION.getCode());
		trxTypes.add(TrxType.RSP.getCode());

		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext()
				.getBean("UTSettlementEngine");
		this.transactions = settlementEngine.listSettlementbyProductForApprovalIncoming(categoryId,
				(UUID) this.arg.get("productId"), (Date) this.arg.get("transactionDate"),
				ProcessStatus.PENDING_SETTLEMENT.getCode(), userId, trxType, trxTypes);

		gridResult.setRowRenderer(createGridRowRenderer());
		// Page size comes from the record-per-page system parameter, or 10 if that lookup fails.
		this.limit = getRecordSize();
		this.offset = 0;

		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		// Moves the paging control into the transaction div.
		paging.setParent(divTransaction);

		List<Transaction> displayedTrx = new ArrayList<Transaction>();

		// Copies the first page slice, e.g. with 25 transactions and limit 10 it takes indices 0
		// to 9.
		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}

		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}

	// check all event
	public void onCheck$chkSelectAll(Event e) {
		// Toggles the first-child checkbox of every row on the current page to match the
		// select-all box.
		List<Row> rows = gridResult.getRows().getChildren();
		for (Iterator<Row> j = rows.iterator(); j.hasNext();) {
			Row row = j.next();
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}

			if (this.chkSelectAll.isChecked()) {
				checkbox.setChecked(true);
			} else {
				checkbox.setChecked(false);
			}
		}
	}

	/**
	 * Each row is filled in the column order the grid expects, and the first and last children
	 * must stay the checkbox and the note textbox because validation and the button handlers read
	 * them by position.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {

		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6542336838779746483L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			private void renderDataRow(Row row, Transaction transaction) throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("UTReferenceLookupEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext()
						.getBean("accountEngine");

				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("ReferenceLookupEngine");

				Checkbox cbDet = new Checkbox();
				// The checkbox value carries the transaction id as a string.
				cbDet.setValue(transaction.getTrxId().toString());
				cbDet.setParent(row);

				// Pre-increments offset, so after a page change that sets offset to 10 the rows
				// are numbered 11, 12 and so on.
				new Label(++offset + "").setParent(row);

				new Label(transaction.getTrxNo()).setParent(row);

				Customer customer = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId());
				new Label(customer.getCifBank()).setParent(row);

				// Selling-agent mode gets an empty label so the column count stays the same while
				// the date column is hidden.
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {
					new Label().setParent(row);
				} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
					new Label(dateFormat.format(transaction.getTrxDate())).setParent(row);
				}

				String invAccountNo = accountEngine.loadInvestmentAccount(transaction.getInvAccountId())
						.getInvAccountNo();

				new Label(invAccountNo).setParent(row);

				String stlAccNo = utReferenceLookupEngine.getSettlementAccountLookupbyTrxId(transaction.getTrxId())
						.getStlAccountNo();

				new Label(stlAccNo).setParent(row);

				// Personal customers start with the first name, middle and last names are appended
				// with a leading space for any type, and the company name is used only when the
				// last name is null. For example, a personal customer "A", null, "B" gives "A B",
				// and a company "X" with no person names gives "X".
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
				} else {
					if (customer.getCompanyName() != null) {
						customerName.append(customer.getCompanyName());
					}
				}

				new Label(customerName.toString()).setParent(row);

				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getTaxAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);

				Settlement stl = referenceLookupEngine.loadSettlement(transaction.getTrxId());
				// Builds the label key from the settlement status enum's value, so the status text
				// comes from the label resources.
				new Label(CommonFns.getLabel("enum.ut.settlement."
						+ SettlementStatus.fromShort(stl.getSettlementStatus().shortValue()).getValue())).setParent(row);

				Textbox txtBox = new Textbox();
				txtBox.setParent(row);

				// After any row checkbox changes, select-all is re-derived from all rows on the
				// page so it is ticked only when every row is checked.
				cbDet.addEventListener("onCheck", new SerializableEventListener() {
					private static final long serialVersionUID = 4288457559541917114L;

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

	// check box all
	boolean doCheckAll(List<Row> rows) {

		// Returns true only when every row's checkbox is checked, and true for an empty page.
		boolean checked = true;
		for (Row row : rows) {
			Checkbox checkbox = null;

			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}

			if (!checkbox.isChecked()) {
				checked = false;
			}

		}
		return checked;
	}

	// validation empty checkbox
	public boolean doValidate(List<Row> rows) {

		// Returns true as soon as at least one row is checked, and false for an empty page.
		boolean checked = false;
		for (Row row : rows) {
			Checkbox checkbox = null;

			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}

			if (checkbox.isChecked()) {
				checked = true;
			}
		}

		return checked;
	}

	// back button event
	public void onClick$btnBack(Event e) {
		// Returns to the parent's per-product window.
		backTo(parent.getWinSubPerProduct(), winUTSettlementDetail);
	}

	// on settle button event
	public boolean doSettle() {
		// Authorizing needs only one checked row, and clears both error labels when that holds.
		List<Row> rows = gridResult.getRows().getChildren();
		if (this.doValidate(rows)) {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(false);
			return true;
		} else {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);
			return false;
		}
	}

	// on settle reject button event
	public boolean doSettleReject() {
		List<Row> rows = gridResult.getRows().getChildren();
		if (doValidate(rows)) {
			errCheckEmpty.setVisible(false);
			if (doValidateNote(rows)) {
				return true;
			} else {
				return false;
			}

		} else {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);
			return false;
		}
	}

	// validation empty note box
	public boolean doValidateNote(List<Row> rows) {

		// All rows are checked so that every empty note among the selected rows is reported to
		// ComponentValidation with the note error label, and a single empty one makes the result
		// false.
		boolean check = true;
		for (Row row : rows) {
			Checkbox checkbox = null;

			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}
			// The note textbox is taken as the row's last child, which matches the renderer's
			// layout.
			Textbox note = (Textbox) row.getLastChild();

			if (checkbox.isChecked()) {
				if (ComponentValidation.isEmptyTextbox(note, errNoteEmpty)) {
					check = false;
				}
			}

		}
		return check;

	}

	// on authorize button event
	public void onClick$btnAuthorize(Event e) {
		// The arguments identify the confirmation view, its composer, the header details and the
		// "authorize" action for the confirmation page.
		Map<String, Object> args = new HashMap<String, Object>();

		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.settlement.subscriptionauthorizeconfirm"));
		args.put("button", AUTHORIZE);
		args.put("composer", parent.getSubPerConfirmComposer());

		args.put("productName", this.arg.get("productName"));
		args.put("branchName", this.arg.get("branchName"));
		args.put("sellingAgent", this.arg.get("sellingAgent"));
		args.put("appType", this.appType);

		// Navigation happens only when validation passes, otherwise the error label stays visible
		// and nothing is sent.
		if (this.doSettle()) {
			List<Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> listTransaction = new ArrayList<Transaction>();

			Textbox txtNote = null;
			Checkbox chk = null;
			// Row index i is matched to modelList index i, so the grid rows must be in model
			// order. Each checked row's transaction gets its note copied from the textbox before
			// being collected.
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					chk = (Checkbox) child;
				}
				txtNote = (Textbox) row.getLastChild();

				if (chk.isChecked()) {
					Transaction transaction = (Transaction) this.modelList.get(i);
					transaction.setNote(txtNote.getValue());
					listTransaction.add(transaction);
				}
			}
			args.put("listTransaction", listTransaction);
			navigateTo(ResourceHelper.getUtResource("zul.utSettlementConfirm"), args, winUTSettlementDetail);
		}
	}

	// on reject button event
	public void onClick$btnReject(Event e) {
		// Same arguments as authorize except the button value, which tells the confirmation page
		// to reject.
		Map<String, Object> args = new HashMap<String, Object>();

		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.settlement.subscriptionauthorizeconfirm"));
		args.put("button", REJECT);
		args.put("composer", parent.getSubPerConfirmComposer());

		args.put("productName", this.arg.get("productName"));
		args.put("branchName", this.arg.get("branchName"));
		args.put("sellingAgent", this.arg.get("sellingAgent"));
		args.put("appType", this.appType);

		if (this.doSettleReject()) {
			List<Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> listTransaction = new ArrayList<Transaction>();

			Textbox txtNote = null;
			Checkbox chk = null;
			// Collects checked rows by position as authorize does, with the note already required
			// to be non-empty by doSettleReject.
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					chk = (Checkbox) child;
				}
				txtNote = (Textbox) row.getLastChild();

				if (chk.isChecked()) {
					Transaction transaction = (Transaction) this.modelList.get(i);
					transaction.setNote(txtNote.getValue());
					listTransaction.add(transaction);
				}
			}
			args.put("listTransaction", listTransaction);
			navigateTo(ResourceHelper.getUtResource("zul.utSettlementConfirm"), args, winUTSettlementDetail);
		}
	}

	/**
	 * add the paging even listener
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = 5307315125799807823L;

		@SuppressWarnings("static-access")
		@Override
		public void onEvent(Event event) throws Exception {
			// Converts the zero-based active page into a start index, e.g. page 2 with limit 10
			// gives offset 20 and shows transactions 20 to 29.
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();

			offset = pageNo * limit;

			refreshModel(offset);
			// Select-all is cleared because the newly rendered rows start unchecked.
			chkSelectAll.setChecked(false);
		}
	}

	void refreshModel(int offset) {

		// Empties the old page model before a new one replaces it, and resets offset so the
		// renderer's numbering starts from this page's first index.
		modelList.clear();
		this.offset = offset;

		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}

		// Total size is re-set from the full list, which does not change between pages.
		paging.setTotalSize(transactions.size());

		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}

	private int getRecordSize() {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		// Page size falls back to 10 when the record-per-page parameter lookup throws a
		// DraritorException. Only that exception is caught.
		int size = 10;

		try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// Integer.valueOf throws NumberFormatException for a non-numeric parameter value, and
			// only DraritorException is caught here.
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		return size;
	}
}
