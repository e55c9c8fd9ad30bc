/*
 * Shows the pending subscription and RSP settlement transactions of one product in a paged grid,
 * and lets the user tick rows, type a note on each, and send the ticked transactions to a
 * confirmation page to authorize or reject them. doAfterCompose loads the full list once into
 * transactions, and the paging listener copies one page of it into modelList. The row renderer
 * always puts the checkbox first and the note textbox last in each row, and the select-all,
 * validation and button handlers find them by that position. Reject also needs a note on every
 * ticked row, while authorize only needs one ticked row.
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
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SellingAgent;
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
import org.zkoss.zk.ui.event.Events;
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
import org.zkoss.zul.event.ZulEvents;

/**
 * <p>
 * UTStlSubAuthorizationDetailComposer.java
 * </p>
 * Class untuk controller detail Authorization Settlement UT (Subscription)
 */

public class UTStlSubAuthorizationDetailComposer extends
		CommonGridComposer {

	private static final long serialVersionUID = -7900928253089949680L;
	private Window winUTSettlementDetail;
	/**
	 * Enclosing window that holds the detail and per-product windows and the zul and composer
	 * values passed on to the confirmation page.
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
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final DateFormat dateFormat = new SimpleDateFormat(
			FormatterUtil.getDateFormat());
	private static final Logger logger = LogManager
			.getLogger(UTSettlementSubscriptionDetailComposer.class);
	private Div divTransaction;
	private Paging paging;
	/**
	 * Index in transactions of the first row on the current page; rendering then raises it by one
	 * for each row so it can number the rows.
	 */
	private int offset;
	private int limit;
	/**
	 * Full result of the settlement query, loaded once; each page is a slice of it.
	 */
	private List<Transaction> transactions;
	private Row rowBranchName;
	private Row rowSellingAgentName;
	private Column colTrxDate;
	/**
	 * Application type read from the caller's arguments; it sets which rows and columns are
	 * visible and is passed on to the confirmation page.
	 */
	private short appType;

	@Override
	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSettlementAuthorization) winUTSettlementDetail
				.getParent();
		// Registers this window with the parent so other pages of the flow can reach it.
		parent.setWinSubDetail(winUTSettlementDetail);

		UUID categoryId = new UUID(0L, 0L);

		// The caller must pass appType as a Short, because the cast and unboxing need it.
		appType = (Short) arg.get("appType");
		// Selling agent shows the branch row and hides the selling-agent row and the
		// transaction-date column, and custodian does the reverse; any other code leaves the
		// visibility set in the zul.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			categoryId = (UUID) arg.get("branchId");
			rowBranchName.setVisible(true);
			rowSellingAgentName.setVisible(false);
			colTrxDate.setVisible(false);

		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			categoryId = ((SellingAgent) arg.get("sellingAgent"))
					.getSellingAgentId();
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(true);
			colTrxDate.setVisible(true);

		}

		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();
		int trxType = TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT.getCode();
		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(TrxType.SUBSCRIPTION.getCode());
		trxTypes.add(TrxType.RSP.getCode());

		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper
				.getApplicationContext().getBean("UTSettlementEngine");
		// Fetches the product's transactions that are pending settlement, have the subscription or
		// RSP trx type, and match the current user and the create-subscribe settlement transaction
		// type.
		transactions = settlementEngine.listAllSettlementbyProductForApprovalIncoming(
				(UUID) arg.get("productId"),
				ProcessStatus.PENDING_SETTLEMENT.getCode(), userId,
				trxType, trxTypes);

		gridResult.setRowRenderer(createGridRowRenderer());

		limit = getRecordSize();
		offset = 0;

		// The pager counts all transactions while the model holds one page, so 25 transactions
		// with a limit of 10 give 3 pages.
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener(ZulEvents.ON_PAGING,
				new OnPagingEventListener());

		paging.setParent(divTransaction);

		// Copies indices offset to offset+limit-1 and stops early at the end of the list, so 7
		// transactions with a limit of 10 fill one short page.
		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		for (int i = offset; i < offset + limit; i++) {
			if (i >= transactions.size())
				break;
			displayedTrx.add(transactions.get(i));
		}

		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);

	}

	/**
	 * Copies the header checkbox state to the checkbox in the first cell of every row the grid
	 * currently holds, which is only the page on screen.
	 */
	public void onCheck$chkSelectAll(Event e) {
		List<Row> rows = gridResult.getRows().getChildren();

		Row row = null;
		Checkbox checkbox = null;
		Iterator<Row> iterator = rows.iterator();

		while (iterator.hasNext()) {
			row = iterator.next();
			checkbox = null;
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
	 * Builds one grid row per Transaction: checkbox, running number, trx number, CIF, date,
	 * investment account, settlement account, name, net, fee, tax and settlement amounts, status,
	 * and an editable note.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6542336838779746483L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction) data);
			}

			private void renderDataRow(final Row row,
					final Transaction transaction) throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"UTReferenceLookupEngine");
				AccountEngine accountEngine = (AccountEngine) ContextHelper
						.getApplicationContext().getBean("accountEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"ReferenceLookupEngine");

				// The checkbox carries the trx id as its value and must stay the row's first
				// child, because the select-all and validation code read it with getFirstChild.
				Checkbox cbDet = new Checkbox();
				cbDet.setValue(transaction.getTrxId().toString());
				cbDet.setParent(row);
				// Pre-incrementing offset gives a 1-based running number across pages; after
				// moving to the second page with a limit of 10, offset is 10 and the first row
				// shows 11.
				new Label(++offset + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				new Label(transaction.getCifBank()).setParent(row);
				// Selling agent gets an empty cell where custodian gets the formatted date, so
				// every row has the same number of cells as there are columns.
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {
					new Label().setParent(row);
				} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
					new Label(dateFormat.format(transaction.getTrxDate()))
							.setParent(row);
				}

				new Label(transaction.getInvAccountNo()).setParent(row);

				String stlAccNo = utReferenceLookupEngine
						.getSettlementAccountLookupbyTrxId(transaction
								.getTrxId()).getStlAccountNo();
				new Label(stlAccNo).setParent(row);

				new Label(transaction.getCustomerFullName()).setParent(row);
				new Label(numberFormatDecimal.format(transaction
						.getNetAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction
						.getFeeAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction
						.getTaxAmount())).setParent(row);

				new Label(numberFormatDecimal.format(transaction
						.getSettlementAmount())).setParent(row);
				referenceLookupEngine.loadSettlement(transaction.getTrxId());

				// The status label comes from the key "enum.ut.settlement." plus the status value,
				// and a null status gets an empty cell so the columns stay aligned.
				if (transaction.getSettlementStatus() != null) {
					new Label(CommonFns.getLabel("enum.ut.settlement."
							+ SettlementStatus.fromShort(
									transaction.getSettlementStatus())
									.getValue())).setParent(row);
				} else
					new Label("").setParent(row);

				// The note textbox must stay the row's last child, because the note validation and
				// the button handlers read it with getLastChild.
				Textbox txtBox = new Textbox();
				txtBox.setParent(row);

				// After each row tick, the header checkbox is set to ticked only if every row on
				// the page is now ticked.
				cbDet.addEventListener(Events.ON_CHECK,
						new SerializableEventListener() {
							private static final long serialVersionUID = 4288457559541917114L;

							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CHECK)) {
									List<Row> rows = gridResult.getRows()
											.getChildren();
									if (doCheckAll(rows))
										chkSelectAll.setChecked(true);
									else
										chkSelectAll.setChecked(false);

								}
							}
						});
			}

		};
	}

	/**
	 * Returns true only when every row's first-child checkbox is ticked, and also returns true for
	 * an empty list.
	 */
	@SuppressWarnings("unchecked")
	boolean doCheckAll(List<Row> rows) {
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

	/**
	 * Returns true when at least one row is ticked, and false for an empty list.
	 */
	@SuppressWarnings("unchecked")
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

	public void onClick$btnBack(Event e) {

		backTo(parent.getWinSubPerProduct(), winUTSettlementDetail);

	}

	/**
	 * Authorization only needs one ticked row; the checkbox error is shown when none is ticked and
	 * both error labels are hidden otherwise.
	 */
	@SuppressWarnings("unchecked")
	public boolean doSettle() {
		boolean result = false;
		List<Row> rows = gridResult.getRows().getChildren();

		if (doValidate(rows)) {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(false);

			result = true;
		} else {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);
		}
		return result;
	}

	/**
	 * Rejection first needs one ticked row, then a non-empty note on every ticked row; the note
	 * error label is left for doValidateNote to handle.
	 */
	public boolean doSettleReject() {
		boolean result = false;
		List<Row> rows = gridResult.getRows().getChildren();
		if (doValidate(rows)) {
			errCheckEmpty.setVisible(false);
			if (doValidateNote(rows)) {
				result = true;
			}
		} else {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);

		}
		return result;
	}

	/**
	 * Checks every row without stopping early, so each ticked row with an empty note goes through
	 * ComponentValidation.isEmptyTextbox, and one empty note makes the result false.
	 */
	@SuppressWarnings("unchecked")
	public boolean doValidateNote(List<Row> rows) {
		boolean check = true;

		for (Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}

			Textbox note = (Textbox) row.getLastChild();
			if (checkbox.isChecked())
				if (ComponentValidation.isEmptyTextbox(note, errNoteEmpty))
					check = false;
		}

		return check;
	}

	/**
	 * The button value tells the confirmation page which action to carry out; the other entries
	 * pass on this page's context and the parent's zul and composer.
	 */
	public void onClick$btnAuthorize(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.settlement.subscriptionauthorizeconfirm"));
		args.put("button", AUTHORIZE);
		args.put("composer", parent.getSubPerConfirmComposer());
		args.put("productName", arg.get("productName"));
		args.put("branchName", arg.get("branchName"));
		args.put("sellingAgent", arg.get("sellingAgent"));
		args.put("appType", appType);
		
		// Row i matches modelList.get(i) because the grid renders the model in order, so each
		// ticked row's Transaction gets that row's note written onto it before being sent on.
		if (doSettle()) {
			List<Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> listTransaction = new ArrayList<Transaction>();
			Checkbox chk = null;
			Textbox txtNote = null;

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
					listTransaction.add(transaction);

				}

			}

			args.put("listTransaction", listTransaction);

			navigateTo(ResourceHelper.getUtResource("zul.utSettlementConfirm"),
					args, winUTSettlementDetail);
		}

	}

	/**
	 * Works like authorize, but the gate is doSettleReject, so every ticked row must have a note.
	 */
	public void onClick$btnReject(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.settlement.subscriptionauthorizeconfirm"));
		args.put("button", REJECT);
		args.put("composer", parent.getSubPerConfirmComposer());
		args.put("productName", arg.get("productName"));
		args.put("branchName", arg.get("branchName"));
		args.put("sellingAgent", arg.get("sellingAgent"));
		args.put("appType", appType);
		
		if (doSettleReject()) {
			List<Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> listTransaction = new ArrayList<Transaction>();
			Checkbox chk = null;
			Textbox txtNote = null;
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
					listTransaction.add(transaction);

				}

			}

			args.put("listTransaction", listTransaction);

			navigateTo(ResourceHelper.getUtResource("zul.utSettlementConfirm"),
					args, winUTSettlementDetail);
		}
	}

	public final class OnPagingEventListener implements
			SerializableEventListener {
		private static final long serialVersionUID = 5307315125799807823L;

		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			// Pages are 0-based, so page 2 with a limit of 10 starts at index 20; the header
			// checkbox is cleared because the new rows start unticked.
			offset = pageNo * limit;
			refreshModel(offset);
			chkSelectAll.setChecked(false);
		}
	}

	/**
	 * Puts a new model with the page slice into the grid; this.offset is reset to the page start
	 * because rendering raises it again as the row numbers are drawn.
	 */
	void refreshModel(int offset) {
		modelList.clear();
		this.offset = offset;
		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		for (int i = offset; i < offset + limit; i++) {
			if (i >= transactions.size())
				break;
			displayedTrx.add(transactions.get(i));
		}

		paging.setTotalSize(transactions.size());
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}

	/**
	 * Rows per page come from the RECORD_PER_PAGE system parameter. If the lookup throws
	 * DraritorException, the default of 10 is kept.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		int size = 10;

		try {
			SysParam sysParam = referenceLookupEngine
					.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// The parameter value is parsed as a decimal integer.
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		return size;
	}

}
