/*
 * Lists the subscription settlement transactions pending cancellation for one product and
 * transaction date, and lets the user tick rows, type notes, and send the selection to a
 * confirmation page to authorize or reject it. doAfterCompose loads the whole list once into
 * transactions, and refreshModel cuts it into one page at a time in modelList, which the row
 * renderer turns into grid rows. The renderer fixes the cell order, with the checkbox first and
 * the note textbox last, and the select-all, validation and button handlers depend on that order
 * when they read rows back. offset is shared by paging and rendering: it is set to the page start
 * and then raised once per rendered row to number the rows.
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

public class UTSettlementSubscriptionRejectAuthorizationDetailComposer extends
		CommonGridComposer {

	private static final long serialVersionUID = -2969269541002088165L;

	private Window winUTSettlementDetail;

	/**
	 * Enclosing authorization window; it receives this window as its sub-detail and supplies the
	 * create zul, the confirm composer and the window to go back to.
	 */
	private AbstractMainWindowSettlementAuthorization parent;

	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);

	private Checkbox chkSelectAll;

	private static final String REJECT = "reject";
	private static final String AUTHORIZE = "authorize";

	private Label errNoteEmpty;
	private Label errCheckEmpty;

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

	/**
	 * Pattern comes from the UT resource key above and is used for the four amount columns of each
	 * row.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));

	private final DateFormat dateFormat = new SimpleDateFormat(FormatterUtil.getDateFormat());

	private static final Logger logger = LogManager
			.getLogger(UTSettlementSubscriptionRejectAuthorizationDetailComposer.class);

	private Div divTransaction;
	private Paging paging;

	/**
	 * Page start index into transactions, but the renderer also increments it per row to print the
	 * running number, so after a page renders it points past the last row shown.
	 */
	private int offset;
	private int limit;

	/**
	 * Full result of the settlement query; only the current page slice of it is in modelList.
	 */
	private List<Transaction> transactions;

	private Row rowBranchName;
	private Row rowSellingAgentName;

	private Column colTrxDate;

	/**
	 * Application type from the window arguments; it selects the category id, the visible header
	 * rows and whether the date cell holds the transaction date.
	 */
	private short appType;

	@Override
	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);

		// The detail window is expected to sit directly under an
		// AbstractMainWindowSettlementAuthorization; the cast fails otherwise.
		parent = (AbstractMainWindowSettlementAuthorization) winUTSettlementDetail
				.getParent();
		parent.setWinSubDetail(winUTSettlementDetail);

		UUID categoryId = new UUID(0, 0);
		appType = (Short) arg.get("appType");

		// A selling agent user filters by the branch passed in and sees the branch row, while a
		// custodian filters by the passed selling agent's id and also sees the transaction date
		// column.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {

			categoryId = (UUID) arg.get("branchId");

			// Hide Component
			rowBranchName.setVisible(true);
			rowSellingAgentName.setVisible(false);
			colTrxDate.setVisible(false);

		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {

			categoryId = ((SellingAgent) arg.get("sellingAgent"))
					.getSellingAgentId();

			// Hide Component
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(true);
			colTrxDate.setVisible(true);
		}

		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();

		int trxType = TransactionType.CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT
				.getCode();

		// Set TrxType
		List<Short> trxTypes = new ArrayList<>();
		trxTypes.add(TrxType.SUBSCRIPTION.getCode());

		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper
				.getApplicationContext().getBean("UTSettlementEngine");

		// Asks for subscription transactions only, in pending-cancellation status, for the
		// category, product, date and current user, tagged with the reject-settlement transaction
		// type.
		transactions = settlementEngine
				.listSettlementCancelbyProductForApprovalIncoming(categoryId,
						(UUID) arg.get("productId"),
						(Date) arg.get("transactionDate"),
						ProcessStatus.PENDING_CANCELLATION.getCode(), userId,
						trxType, trxTypes);

		gridResult.setRowRenderer(createGridRowRenderer());

		// Paging is done in memory: the paging control gets the full count, and only the first
		// page of up to limit transactions goes into the model.
		limit = getRecordSize();
		offset = 0;
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divTransaction);

		List<Transaction> displayedTrx = new ArrayList<>();

		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {

			displayedTrx.add(transactions.get(i));
		}

		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}

	/**
	 * Sets every checkbox on the rows currently rendered to the header checkbox's state; rows on
	 * other pages are not in the grid and are not touched.
	 */
	public void onCheck$chkSelectAll(Event e) {

		List<org.zkoss.zul.Row> rows = gridResult.getRows().getChildren();

		for (Iterator<org.zkoss.zul.Row> iterator = rows.iterator(); iterator
				.hasNext();) {

			org.zkoss.zul.Row row = iterator.next();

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
	 * Builds one grid row per Transaction in this cell order: checkbox, running number,
	 * transaction number, CIF, date (empty for selling agents), investment account, settlement
	 * account, name, net, fee, tax, settlement amount, status, note textbox.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 208260888096428415L;

			@Override
			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, ((Transaction) data));
			}

			private void renderDataRow(Row row, final Transaction transaction)
					throws DraritorException {

				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"UTReferenceLookupEngine");

				AccountEngine accountEngine = (AccountEngine) ContextHelper
						.getApplicationContext().getBean(
								"accountEngine");

				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext()
						.getBean(
								"ReferenceLookupEngine");

				Checkbox cbDet = new Checkbox();
				// The checkbox value carries the transaction id, but the buttons find transactions
				// by row index instead.
				cbDet.setValue(transaction.getTrxId().toString());
				cbDet.setParent(row);

				// Running number comes from the shared offset, so with a limit of 10 on page index
				// 1 the offset starts at 10 and the first row shows 11.
				new Label((++offset) + "").setParent(row);

				new Label(transaction.getTrxNo()).setParent(row);

				Customer customer = utReferenceLookupEngine
						.getCustomerById(transaction.getCustomerId());

				new Label(customer.getCifBank()).setParent(row);

				if (appType == ApplicationType.SELLINGAGENT.getCode()) {

					new Label().setParent(row);

				} else if (appType == ApplicationType.CUSTODIAN.getCode()) {

					new Label(dateFormat.format(transaction.getTrxDate()))
							.setParent(row);
				}

				String invAccountNo = (accountEngine
						.loadInvestmentAccount(transaction.getInvAccountId()))
						.getInvAccountNo();

				new Label(invAccountNo).setParent(row);


				String stlAccNo =  utReferenceLookupEngine.getSettlementAccountLookupbyTrxId(transaction.getTrxId())
										.getStlAccountNo();

				new Label(stlAccNo).setParent(row);


				// First name is used only for personal customers; middle and last names get a
				// leading space, and the company name is appended only when there is no last name.
				// A personal customer with first name A, no middle name and last name B gives "A
				// B".
				StringBuffer customerName = new StringBuffer();

				if (customer.getCustomerType()
						.equals(CustomerType.PERSONAL.getCode())
						&& customer.getFirstName() != null) {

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

				new Label(numberFormatDecimal.format(transaction
						.getNetAmount())).setParent(row);

				new Label(numberFormatDecimal.format(transaction
						.getFeeAmount())).setParent(row);

				new Label(numberFormatDecimal.format(transaction
						.getTaxAmount())).setParent(row);

				new Label(numberFormatDecimal.format(transaction
						.getSettlementAmount())).setParent(row);

				Settlement stl = referenceLookupEngine.loadSettlement(transaction.getTrxId());

				// Status text is looked up by label key, built from "enum.ut.settlement." plus the
				// SettlementStatus value of the loaded settlement.
				new Label(CommonFns.getLabel("enum.ut.settlement."+SettlementStatus.fromShort(stl.getSettlementStatus())
						.getValue())).setParent(row);

				Textbox txtBox = new Textbox();
				txtBox.setParent(row);

				// Each tick on a row keeps the header checkbox in step, checking it only when
				// every row on the page is ticked.
				cbDet.addEventListener("onCheck",
						new SerializableEventListener() {

							private static final long serialVersionUID = 4288457559541917114L;

							@Override
							public void onEvent(Event event) throws Exception {

								final String eventName = event.getName();

								if (eventName.equals("onCheck")) {

									List<org.zkoss.zul.Row> rows = gridResult
											.getRows().getChildren();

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
	 * Returns true only when every given row's first-child checkbox is ticked, which also makes an
	 * empty list return true; each row is assumed to start with a Checkbox.
	 */
	boolean doCheckAll(List<org.zkoss.zul.Row> rows) {

		boolean checked = true;
		for (final org.zkoss.zul.Row row : rows) {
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

	/**
	 * Returns true when at least one row's checkbox is ticked and false for an empty list; both
	 * settle paths use it as the basic selection check.
	 */
	public boolean doValidate(List<org.zkoss.zul.Row> rows) {

		boolean checked = false;
		for (final org.zkoss.zul.Row row : rows) {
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

	public void onClick$btnBack(Event e) {

		backTo(parent.getWinSubPerProduct(), winUTSettlementDetail);
	}

	/**
	 * Authorization needs only a selection, not notes, so the note error is hidden in both
	 * branches and the check error is shown only when nothing is ticked.
	 */
	public boolean doSettle() {
		List<org.zkoss.zul.Row> rows = gridResult.getRows().getChildren();

		if (doValidate(rows)) {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(false);

			return true;

		} else {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);
			return false;

		}

	}

	/**
	 * Rejection needs a selection plus a note on every ticked row; the note error label is left to
	 * doValidateNote and ComponentValidation when something is ticked.
	 */
	public boolean doSettleReject() {
		List<org.zkoss.zul.Row> rows = gridResult.getRows().getChildren();

		if (doValidate(rows)) {
			errCheckEmpty.setVisible(false);
			if (doValidateNote(rows)) {

				return true;
			}
			return false;

		} else {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);
			return false;

		}

	}

	/**
	 * Goes through all rows without stopping early, so every ticked row's last-child textbox is
	 * passed to ComponentValidation with errNoteEmpty; unticked rows are skipped because of the
	 * short-circuit and. Returns false if any ticked row has an empty note.
	 */
	public boolean doValidateNote(List<org.zkoss.zul.Row> rows) {

		boolean check = true;

		for (final org.zkoss.zul.Row row : rows) {
			Checkbox checkbox = null;

			Component child = row.getFirstChild();

			if (child instanceof Checkbox) {

				checkbox = (Checkbox) child;
			}

			Textbox note = (Textbox) row.getLastChild();

			if (checkbox.isChecked()
					&& ComponentValidation.isEmptyTextbox(note, errNoteEmpty)) {

				check = false;
			}
		}
		return check;

	}

	/**
	 * Sends the confirmation page the same context this window got, plus the AUTHORIZE button mode
	 * and the ticked transactions with their notes.
	 */
	public void onClick$btnAuthorize(Event e) {

		Map<String, Object> args = new HashMap<>();
		args.put("zul", parent.getCreateZul());
		args.put("title",
				CommonFns.getLabel("lbl.ut.settlement.subscriptionauthorizeconfirm"));
		args.put("button", UTSettlementSubscriptionRejectAuthorizationDetailComposer.AUTHORIZE);
		args.put("composer", parent.getSubPerConfirmComposer());
		args.put("productName", arg.get("productName"));
		args.put("branchName", arg.get("branchName"));
		args.put("sellingAgent", arg.get("sellingAgent"));
		args.put("appType", appType);

		if (doSettle()) {

			List<org.zkoss.zul.Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> listTransaction = new ArrayList<>();
			Textbox txtNote = null;

			Checkbox chk = null;

			for (int i = 0; i < listRows.size(); i++) {

				org.zkoss.zul.Row row = listRows.get(i);

				Component child = row.getFirstChild();

				if (child instanceof Checkbox) {

					chk = (Checkbox) child;
				}

				txtNote = (Textbox) row.getLastChild();

				if (chk.isChecked()) {

					// Row i of the grid matches index i of modelList because both hold the same
					// page slice in the same order; the note is written onto that Transaction
					// object before it is passed on.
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
	 * Matches the authorize handler except that it uses the REJECT button mode and requires notes
	 * on the ticked rows through doSettleReject.
	 */
	public void onClick$btnReject(Event e) {

		Map<String, Object> args = new HashMap<>();
		args.put("zul", parent.getCreateZul());
		args.put("title",
				CommonFns.getLabel("lbl.ut.settlement.subscriptionauthorizeconfirm"));
		args.put("button", REJECT);
		args.put("composer", parent.getSubPerConfirmComposer());
		args.put("productName", arg.get("productName"));
		args.put("branchName", arg.get("branchName"));
		args.put("sellingAgent", arg.get("sellingAgent"));
		args.put("appType", appType);

		if (doSettleReject()) {

			List<org.zkoss.zul.Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> listTransaction = new ArrayList<>();
			Textbox txtNote = null;

			Checkbox chk = null;

			for (int i = 0; i < listRows.size(); i++) {

				org.zkoss.zul.Row row = listRows.get(i);

				Component child = row.getFirstChild();

				if (child instanceof Checkbox) {

					chk = (Checkbox) child;
				}

				txtNote = (Textbox) row.getLastChild();

				if (chk.isChecked()) {

					// Same row-to-model index match as in the authorize handler; the typed note
					// travels on the Transaction to the confirmation page.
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
	 * Event Handler for Paging
	 */
	public final class OnPagingEventListener implements
			SerializableEventListener {

		private static final long serialVersionUID = -4355991743568664637L;

		@Override
		public void onEvent(Event event) throws Exception {

			final PagingEvent pe = (PagingEvent) event;

			final int pageNo = pe.getActivePage();
			// Page index times page size gives the slice start, for example page 2 with a limit of
			// 10 gives offset 20.
			offset = pageNo * limit;

			refreshModel(offset);
			// New page rows are rendered unticked, so the header checkbox is cleared to match.
			chkSelectAll.setChecked(false);
		}
	}

	/**
	 * Refresh model after paging
	 * 
	 * @param offset
	 */
	void refreshModel(int offset) {

		// Empties the old model before a new ListModelList replaces it; the offset field is reset
		// here because rendering the previous page moved it forward.
		modelList.clear();

		this.offset = offset;

		List<Transaction> displayedTrx = new ArrayList<>();

		// Copies at most limit items starting at offset, stopping at the list end, so with 25
		// transactions and offset 20 the last page holds 5 rows.
		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {

			displayedTrx.add(transactions.get(i));
		}

		paging.setTotalSize(transactions.size());

		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}

	/**
	 * Page size comes from the record-per-page system parameter. It falls back to 10 only when the
	 * lookup throws DraritorException.
	 */
	private int getRecordSize() {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean(
						"ReferenceLookupEngine");

		int size = 10;

		try {

			SysParam sysParam = referenceLookupEngine
					.getSysParamById(SysParamId.RECORD_PER_PAGE);

			// The parameter value is text and is parsed into the page size that both
			// paging.setPageSize and the page slice bounds use.
			size = Integer.valueOf(sysParam.getParamValue());

		} catch (DraritorException e) {

			logger.error(e.getMessage(), e);
		}

		return size;
	}
}
