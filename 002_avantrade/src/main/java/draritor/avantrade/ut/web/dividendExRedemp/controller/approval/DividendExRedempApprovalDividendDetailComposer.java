/*
 * Shows an approver the pending redeemed-dividend settlements of one product as a paged grid with
 * a checkbox and note per row, then forwards the checked ones to a confirmation page for
 * authorization or rejection. doAfterCompose loads the full transaction list once, and each page
 * shows a slice of it through modelList, which the paging listener rebuilds. The renderer builds
 * every row as checkbox, number, transaction cells, two status cells and a note textbox. The
 * select-all, validation and button handlers all read that cell order back from the grid's rows.
 */
package draritor.avantrade.ut.web.dividendExRedemp.controller.approval;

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
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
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
import java.util.HashMap;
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

public class DividendExRedempApprovalDividendDetailComposer extends
		CommonGridComposer{

	private static final long serialVersionUID = 9831928391L;

	/**
	 * Its parent must be an AbstractMainWindowSettlementAuthorization, because doAfterCompose
	 * casts it and later uses it for the back target and the confirm page arguments.
	 */
	private Window winUTSettlementDetail;
	private AbstractMainWindowSettlementAuthorization parent;

	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);

	private Checkbox chkSelectAll;
	private Label msgNoChecked;
	private Label msgNoteEmpty;

	/**
	 * Sent as the "button" argument so the shared confirmation page knows which action the user
	 * chose.
	 */
	private static final String REJECT = "reject";
	private static final String AUTHORIZE = "authorize";

	/**
	 * Resource key whose value is the DecimalFormat pattern used for the net, fee, tax and
	 * settlement amounts.
	 */
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final DateFormat dateFormat = new SimpleDateFormat(
			FormatterUtil.getDateFormat());

	private static final Logger logger = LogManager
			.getLogger(DividendExRedempApprovalDividendDetailComposer.class);

	private Div divTransaction;
	private Paging paging;
	/**
	 * Start index of the current page in transactions; the renderer also pre-increments it to
	 * number the rows, so after a page renders it has moved past that page's start.
	 */
	private int offset;
	private int limit;
	/**
	 * Full result loaded once in doAfterCompose; paging only slices this list and never queries
	 * again.
	 */
	private List<Transaction> transactions;
	private Row rowBranchName;
	private Row rowSellingAgentName;
	private Column colTrxDate;
	/**
	 * Set from the "appType" argument and read by the renderer to choose between a blank cell and
	 * the transaction date.
	 */
	private short appType;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent window records this window as its redemption detail so it can return here
		// later.
		parent = (AbstractMainWindowSettlementAuthorization) winUTSettlementDetail
				.getParent();
		parent.setWinRedDetail(winUTSettlementDetail);
		UUID categoryId = new UUID(0, 0);
		// The opener must pass "appType" as a Short; the selling-agent type shows the branch row
		// and hides the date column, and the custodian type does the reverse.
		appType = (Short) arg.get("appType");
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			categoryId = (UUID) arg.get("branchId");
			rowBranchName.setVisible(true);
			rowSellingAgentName.setVisible(false);
			colTrxDate.setVisible(false);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			categoryId = ((SellingAgent) arg.get("sellingAgent")).getSellingAgentId();
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(true);
			colTrxDate.setVisible(true);
		}
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();
		int trxType = TransactionType.CREATE_SETTLEMENT_REDEEM_DIVIDEND
				.getCode();
		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(TrxType.REDEEMED_DIVIDEND.getCode());
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper
				.getApplicationContext().getBean("UTSettlementEngine");
		// Fetches settlements for the product in pending-settlement status, for the logged-in
		// user, limited to the create-redeem-dividend transaction type and the redeemed-dividend
		// trx type.
		transactions = settlementEngine
				.listAllSettlementbyProductForApprovalIncoming(
						(UUID) arg.get("productId"),
						ProcessStatus.PENDING_SETTLEMENT.getCode(), userId,
						trxType, trxTypes);
		// Grid Detail
		gridResult.setRowRenderer(createGridRowRenderer());

		// The page size comes from the RECORD_PER_PAGE system parameter, falling back to 10 only
		// when the lookup throws DraritorException.
		limit = getRecordSize();
		offset = 0;
		// The paging bar is sized from the whole list while the grid model holds one page only.
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divTransaction);

		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		// Takes at most limit items from offset; with 25 transactions and limit 10 the first page
		// holds indexes 0 to 9.
		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}

	/**
	 * Sets every row's first-child checkbox to match the select-all box; only the rows of the
	 * current page are affected.
	 */
	public void onCheck$chkSelectAll(Event e) {
		List<Row> rows = gridResult.getRows().getChildren();
		for (Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}
			if (chkSelectAll.isChecked()) {
				checkbox.setChecked(true);
			} else {
				checkbox.setChecked(false);
			}
		}
	}

	/**
	 * Row layout is fixed, and later code depends on it: the checkbox must be the first child, the
	 * settlement account index 6 and the note textbox the last child.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5287562867002847902L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			private void renderDataRow(Row row, Transaction transaction)
					throws DraritorException {
				// Random id used only to tag this row's debug log line.
				String logRef = UUID.randomUUID().toString();
				if (logger.isDebugEnabled()) {
					logger.debug("[{}] rendering row of trx {}.", logRef,
							transaction.getTrxNo());
				}
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"ReferenceLookupEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper
						.getApplicationContext().getBean("accountEngine");
				SettlementEngine settlementEngine = (SettlementEngine) ContextHelper
						.getApplicationContext().getBean("UTSettlementEngine");

				// The checkbox value holds the transaction id as text; the handlers find it as the
				// row's first child.
				Checkbox cbDet = new Checkbox();
				cbDet.setValue(transaction.getTrxId().toString());
				cbDet.setParent(row);

				// Row number shown to the user, taken from the shared offset; on a page starting
				// at offset 20 the rows read 21, 22 and so on.
				new Label((++offset) + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);

				Customer customer = utReferenceLookupEngine
						.getCustomerById(transaction.getCustomerId());

				new Label(customer.getCifBank()).setParent(row);

				// Every app type adds exactly one cell here, which keeps the settlement account
				// at index 6.
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {
					new Label().setParent(row);
				} else {
					new Label(dateFormat.format(transaction.getTrxDate()))
							.setParent(row);
				}

				// Stays empty when no investment account is found, so the cell is still added and
				// the column positions hold.
				String invAccountNo = "";
				InvestmentAccount invAcc = accountEngine
						.loadInvestmentAccount(transaction.getInvAccountId());
				if (invAcc != null) {
					invAccountNo = invAcc.getInvAccountNo();
				}
				new Label(invAccountNo).setParent(row);
				// The account from a submitted settlement history entry wins over the account
				// stored on the transaction; the authorize handler later copies this shown value
				// back onto the transaction.
				SettlementHistory settlementHistory = settlementEngine
						.getSettlementHistoryLookupByTrxIdAndResponseStatus(
								transaction.getTrxId(),
								SettlementStatus.Submitted.getCode());
				if(settlementHistory != null) {
					new Label(settlementHistory.getStlAccountNo()).setParent(row);
				} else {
					new Label(transaction.getAccountNo()).setParent(row);
				}
				

				// Personal customers start with the first name, and other types skip it; e.g. a
				// personal customer "Ana", no middle name, last name "Lee" gives "Ana Lee", and a
				// customer without a last name gets the company name appended.
				StringBuffer customerName = new StringBuffer();
				if (customer.getCustomerType().equals(
						CustomerType.PERSONAL.getCode())) {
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

				new Label(numberFormatDecimal.format(transaction
						.getNetAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction
						.getFeeAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction
						.getTaxAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction
						.getSettlementAmount())).setParent(row);
				
				// Each branch adds exactly two status cells so the note textbox stays last: a
				// failed-inactive status shows the Submitted label plus its own label, another
				// status shows its label plus a blank, and no status gives two blanks.
				if (transaction.getSettlementStatus() != null
						&& transaction.getSettlementStatus() == SettlementStatus.FailedInActive
								.getCode()) {
					new Label(CommonFns
							.getLabel("enum.ut.settlement.STL_Submitted"))
							.setParent(row);
					new Label(CommonFns.getLabel("enum.ut.settlement."
							+ SettlementStatus.fromShort(transaction
									.getSettlementStatus()).getValue()))
							.setParent(row);
				} else if (transaction.getSettlementStatus() != null) {
					new Label(CommonFns.getLabel("enum.ut.settlement."
							+ SettlementStatus.fromShort(transaction
									.getSettlementStatus()).getValue()))
							.setParent(row);
					new Label("").setParent(row);
				} else {
					new Label("").setParent(row);
					new Label("").setParent(row);
				}

				// Note box read by the reject and authorize handlers through row.getLastChild().
				Textbox txtBox = new Textbox();
				txtBox.setParent(row);

				// Keeps the select-all box in step with the page: it turns on only when every row
				// is checked and off as soon as one is not.
				cbDet.addEventListener("onCheck",
						new SerializableEventListener() {
							private static final long serialVersionUID = -6472466882171466986L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onCheck")) {
									List<Row> rows = gridResult.getRows()
											.getChildren();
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
	 * Returns true only if every row's checkbox is checked; an empty row list returns true.
	 */
	boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}
			if (checkbox.isChecked() != true) {
				checked = false;
			}
		}
		return checked;
	}

	/**
	 * Returns true when at least one row is checked; an empty row list returns false.
	 */
	public boolean doValidate(List<Row> rows) {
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

	/**
	 * Returns to the per-product window the parent holds, leaving this detail window.
	 */
	public void onClick$btnBack(Event e) {
		this.backTo(parent.getWinRedPerProduct(), winUTSettlementDetail);
	}

	/**
	 * Authorization needs only a selection: it clears both messages and proceeds, or shows the
	 * no-selection message and stops.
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
	 * Rejection also needs a note on every checked row; doValidateNote decides that once a
	 * selection exists.
	 */
	public boolean doReject() {
		List<Row> rows = gridResult.getRows().getChildren();
		if (doValidate(rows)) {
			msgNoChecked.setVisible(false);
			if (doValidateNote(rows)) {
				return true;
			} else {
				return false;
			}
		}

		msgNoteEmpty.setVisible(false);
		msgNoChecked.setVisible(true);
		return false;
	}

	/**
	 * Checks all checked rows instead of stopping at the first empty note, handing each note box
	 * to ComponentValidation with the empty-note label, and returns false if any is empty.
	 */
	public boolean doValidateNote(List<Row> rows) {
		boolean check = true;
		for (Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}
			Textbox note = (Textbox) row.getLastChild();
			if (checkbox.isChecked()) {
				if (ComponentValidation.isEmptyTextbox(note, msgNoteEmpty)) {
					check = false;
				}
			}
		}
		return check;
	}

	/**
	 * Builds the confirm page arguments first, then navigates only if doSettle finds a selection.
	 */
	public void onClick$btnAuthorize(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title",
				CommonFns.getLabel("lbl.ut.settlement.redemptionauthorizeconfirm"));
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
			// Row i matches modelList item i because the model holds exactly the current page in
			// render order.
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					chk = (Checkbox) child;
				}
				txtNote = (Textbox) row.getLastChild();
				if (chk.isChecked()) {
					Transaction transaction = (Transaction) modelList.get(i);
					transaction.setNote(txtNote.getValue());
					// Copies the settlement account shown in the row, possibly from settlement
					// history, onto the transaction passed to the confirm page.
					Label label = (Label) row.getChildren().get(6);
					transaction.setAccountNo(label.getValue());
					listTransaction.add(transaction);
				}
			}

			args.put("listTransaction", listTransaction);
			navigateTo(ResourceHelper.getUtResource("zul.utSettlementConfirm"),
					args, winUTSettlementDetail);
		}
	}

	/**
	 * Same flow as authorize but guarded by doReject, so every checked row needs a note.
	 */
	public void onClick$btnReject(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title",
				CommonFns.getLabel("lbl.ut.settlement.redemptionrejectconfirm"));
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
				if (child instanceof Checkbox) {
					chk = (Checkbox) child;
				}
				txtNote = (Textbox) row.getLastChild();
				// Only the note is copied here; the account number on the transaction is left as
				// loaded.
				if (chk.isChecked()) {
					Transaction transaction = (Transaction) modelList.get(i);
					transaction.setNote(txtNote.getValue());
					listTransaction.add(transaction);
				}
			}

			args.put("listTransaction", listTransaction);
			navigateTo(ResourceHelper.getUtResource("zul.utSettlementConfirm"),
					args, winUTSettlementDetail);
		}
	}

	/**
	 * Rebuilds the grid for the chosen page of the in-memory list.
	 */
	public final class OnPagingEventListener implements
			SerializableEventListener {

		private static final long serialVersionUID = -4275126160148229563L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			// Page 2 with limit 10 gives offset 20, so the grid shows indexes 20 to 29 numbered 21
			// to 30.
			offset = pageNo * limit;
			refreshModel(offset);

			// The new page's rows start unchecked, so the select-all box is cleared to match them.
			chkSelectAll.setChecked(false);
		}
	}

	/**
	 * Replaces the model with a new one built from the slice; the old model is cleared first.
	 */
	void refreshModel(int offset) {
		modelList.clear();
		// Storing the offset before the grid renders makes the row numbers continue from the page
		// start.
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
	 * Reads the page size from the RECORD_PER_PAGE system parameter and logs the error when that
	 * lookup fails.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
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
