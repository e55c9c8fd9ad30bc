/*
 * Shows the pending cancellation transactions of one product for approval, lets the user tick
 * rows, and forwards the ticked ones with an approve or reject choice to the confirmation page.
 * doAfterCompose loads the full list once into transactions, builds the number patterns from the
 * product's decimal settings and shows the first page. The paging listener and refreshModel then
 * rebuild the grid model from that list for each page. The row renderer puts a checkbox first in
 * every row, and every selection helper looks for it as the row's first child. The approve and
 * reject handlers map each ticked row back to its transaction by row index in modelList, so grid
 * rows and model entries must stay in the same order.
 */
package draritor.avantrade.ut.web.ordermanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.OrderManagementTransaction;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.OrderManagementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.transactionauthorization.subscription.controller.UTTransactionSubscriptionDetailComposer;
import draritor.avm.AVMEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * This class is used to handle approval order management: approve/reject
 */

public class UTOrderManagementApprovalDetailComposer extends CommonGridComposer {

	private static final long serialVersionUID = -6211009404101482101L;
	private Window winUTOrderManagementApprovalDetail;
	/**
	 * Cast from the window's parent in doAfterCompose; supplies the summary window for Back and
	 * the create page name passed to the confirmation page.
	 */
	private AbstractMainWindowApproval parent;

	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);

	private Checkbox chkSelectAll;
	private Label msgNoChecked;
	private Label errRejectionNoteEmpty;
	private Textbox txtRejectionNote;
	// number formats for displaying amount & unit
	private StringBuilder formatAmount = new StringBuilder("#,##0");
	/**
	 * Both patterns start as whole numbers and get a decimal part appended once in doAfterCompose;
	 * the renderer reads them later, so it sees the widened patterns.
	 */
	private StringBuilder formatUnit = new StringBuilder("#,##0");
	/**
	 * Sent as the "button" argument so the confirmation page receives which action was chosen.
	 */
	private final String REJECT = "reject";
	private final String APPROVE = "approve";
	private static final Logger logger = LogManager
			.getLogger(UTTransactionSubscriptionDetailComposer.class);

	// Paging Region
	private Div divTransaction;
	private Paging paging;
	/**
	 * Index of the first transaction on the current page; the renderer also pre-increments it to
	 * number the rows.
	 */
	private int offset;
	/**
	 * Rows per page, read from the record-per-page system parameter in doAfterCompose.
	 */
	private int limit;

	/**
	 * Full, unpaged result of the lookup; each page shown in the grid is a slice of this list.
	 */
	private List<Transaction> transactions;

	private static final Logger log = LogManager
			.getLogger(UTOrderManagementApprovalDetailComposer.class);

	/**
	 * Initialization
	 */

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		OrderManagementEngine orderManagementEngine = (OrderManagementEngine) ContextHelper
				.getApplicationContext().getBean("OrderManagementEngine");
		// The cast requires this window to sit inside a MainWinOrderManagementApproval; the parent
		// is then given this window as its detail window.
		parent = (MainWinOrderManagementApproval) this.winUTOrderManagementApprovalDetail
				.getParent();
		parent.setWinDetail(winUTOrderManagementApprovalDetail);

		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();

		// Logic for fetching data for CANCELLATION transaction
		int trxType = TransactionType.CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_SUBSCRIPTION
				.getCode();
		// Loads only transactions of the cancellation type that are still pending cancellation,
		// for the product id passed in the arguments, with the current user's id also given to the
		// lookup.
		transactions = orderManagementEngine.listCancellationbyProductForApprovalIncoming(
				(UUID) this.arg.get("productId"),
				ProcessStatus.PENDING_CANCELLATION.getCode(), userId, trxType);

		// get(0) is read for this debug line only when the list holds at least one transaction.
		if (!transactions.isEmpty()) {
			log.debug("trxTypeDetail = " + transactions.get(0).getTrxType());
		}

		// paging section
		gridResult.setRowRenderer(createGridRowRenderer());
		// set the initial offset
		limit = getRecordSize();
		offset = 0;
		// Paging works on the in-memory list: with 23 transactions and a limit of 10 the bar shows
		// three pages, the last with 3 rows.
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		// Page changes go to OnPagingEventListener, which recomputes offset and rebuilds the
		// model.
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divTransaction);

		// Get AmountDecimal and UnitDecimal used when formatting
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");

		Product product = utReferenceLookupEngine.getProductById((UUID) this.arg
				.get("productId"));

		// Each decimal place adds a zero after a point: a unit decimal of 2 turns "#,##0" into
		// "#,##0.00", so 1234.5 shows as "1,234.50"; zero or less keeps whole numbers.
		if (product.getUnitDecimal().shortValue() > 0) {
			formatUnit.append(".");
			for (short i = 0; i < product.getUnitDecimal().shortValue(); i++) {
				formatUnit.append("0");
			}
		}

		// The same widening for amounts, which is used for both the net amount and the fee
		// columns.
		if (product.getAmountDecimal().shortValue() > 0) {
			formatAmount.append(".");
			for (int i = 0; i < product.getAmountDecimal().shortValue(); i++) {
				formatAmount.append("0");
			}
		}

		// add elements from main trx into displayed trx
		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		// Takes the first page slice; the second bound stops early when there are fewer
		// transactions than limit, and an empty list gives an empty grid.
		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}

	/**
	 * Select all grid check box
	 * 
	 * @param e
	 */
	public void onCheck$chkSelectAll(Event e) {
		// Toggles the leading checkbox of each row currently in the grid, so only the visible page
		// is affected; rows without a leading checkbox are skipped.
		List<Row> rows = gridResult.getRows().getChildren();
		for (Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
				if (chkSelectAll.isChecked()) {
					checkbox.setChecked(true);
				} else
					checkbox.setChecked(false);
			}
		}
	}

	/**
	 * Returns true only when every row's leading checkbox is checked; rows without one are
	 * ignored, so an empty list gives true.
	 */
	boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
				if (checkbox.isChecked() == false) {
					checked = false;
				}
			}
		}
		return checked;
	}

	/**
	 * Create grid row by data list
	 * 
	 * @return {@link SerializableRowRenderer}
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6297257167490751569L;

			// The cast requires every model entry to be an OrderManagementTransaction.
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (OrderManagementTransaction) data);
			}

			/**
			 * Render data list as row
			 * 
			 * @param row
			 *            Row
			 * @param orderManagementTransaction
			 *            OrderManagementTransaction
			 * @throws DraritorException
			 */
			private void renderDataRow(Row row,
					OrderManagementTransaction orderManagementTransaction)
					throws DraritorException {
				
				// Must be added first, because all selection, validation and approve/reject logic
				// looks for the checkbox as the row's first child.
				Checkbox cbDet = new Checkbox();
				cbDet.addEventListener("onCheck",
						new SerializableEventListener() {
							private static final long serialVersionUID = -8619037424510024501L;
							@Override
							public void onEvent(Event event) throws Exception {
								// Each tick re-evaluates whether the select-all box should be on.
								String eventName = event.getName();
								if (eventName.equals("onCheck"))
									checkAllSelected();

							}
						});
				// The following number label pre-increments the shared offset, so after paging to
				// offset 10 the rows read 11, 12 and so on.
				cbDet.setParent(row);

				// type no
				new Label(++offset + "").setParent(row);

				// transactionNo
				new Label(orderManagementTransaction.getTrxNo())
						.setParent(row);
				
				// The date pattern comes from FormatterUtil; the Calendar round trip formats the
				// same instant as trxDate.
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				Calendar cal = Calendar.getInstance();
				Date trxDate=orderManagementTransaction.getTrxDate();
				cal.setTime(trxDate);
				// Trx Date
				new Label(sdf.format(cal.getTime()))
						.setParent(row);
				
				

				// CifBank
				new Label(orderManagementTransaction.getCifBank())
						.setParent(row);

				// accNo
				new Label(orderManagementTransaction.getAccNo()).setParent(row);

				// CustName
				new Label(orderManagementTransaction.getCustName())
						.setParent(row);
				// CustBranching
				new Label(orderManagementTransaction.getBranchName())
						.setParent(row);

				// type Unit
				NumberFormat numberFormatUnit = new DecimalFormat(
						formatUnit.toString());
				// Patterns are built from the fields at render time, so they include the decimals
				// added in doAfterCompose.
				NumberFormat numberFormatAmount = new DecimalFormat(
						formatAmount.toString());
				new Label(numberFormatUnit.format(
						orderManagementTransaction.getOrderUnit()) + "")
						.setParent(row);

				// Type Amount
				new Label(numberFormatAmount.format(orderManagementTransaction
						.getNetAmount()) + "").setParent(row);

				// Type fee
				new Label(numberFormatAmount.format(orderManagementTransaction
						.getFeeAmount()) + "").setParent(row);

			}
		};
	}

	/**
	 * Validate Check or uncheck
	 */
	public boolean doValidate(List<Row> rows) {
		// Returns true when any row's leading checkbox is checked and false for no rows; both
		// approve and reject depend on it.
		boolean checked = false;
		for (Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
				if (checkbox.isChecked()) {
					checked = true;
				}
			}
		}
		return checked;
	}

	/**
	 * Button Back in Action
	 */

	public void onClick$btnBack(Event e) {
		// Returns to the parent's summary window, leaving this detail window.
		backTo(parent.getWinSummary(), winUTOrderManagementApprovalDetail);

	}

	/**
	 * Validate that at least one transaction is checked
	 */

	public boolean doProcessed() {
		// Shows the no-selection message and returns false when nothing is ticked; otherwise hides
		// it and returns true.
		List<Row> rows = gridResult.getRows().getChildren();
		if (doValidate(rows)) {
			msgNoChecked.setVisible(false);
			return true;
		}
		msgNoChecked.setVisible(true);
		return false;
	}

	/**
	 * Validate that at least one transaction is checked and the rejection
	 * note is filled
	 */
	public boolean doReject() {
		// Rejection needs both a ticked row and a note; when only the note check fails,
		// msgNoChecked is already hidden and the note error is handled in doValidateNote.
		List<Row> rows = gridResult.getRows().getChildren();
		if (doValidate(rows)) {
			msgNoChecked.setVisible(false);
			if (doValidateNote(rows)) {
				return true;
			} else
				return false; // error show for unchecked note
		}
		// if no check box than no error note shown
		errRejectionNoteEmpty.setVisible(false);
		msgNoChecked.setVisible(true);
		return false;
	}

	/**
	 * Validate rejection not empty if there is rejected checkbox
	 * 
	 * @param rows
	 * @return
	 */
	public boolean doValidateNote(List<Row> rows) {
		// The note textbox is shared, so the same emptiness check runs once per ticked row; any
		// empty result makes the whole check false, and no ticked rows yields true.
		boolean check = true;
		for (Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
				if (checkbox.isChecked()
						&& ComponentValidation.isEmptyTextbox(txtRejectionNote,
								errRejectionNoteEmpty))
					check = false;
			}
		}
		return check;
	}

	/**
	 * Check the select-all checkbox when every grid checkbox is checked
	 */
	public void checkAllSelected() {
		// Sets select-all on only when every rendered row's checkbox is checked, which also holds
		// when the grid has no rows.
		boolean flag = true;
		Rows rows = gridResult.getRows();
		@SuppressWarnings("unchecked")
		List<Row> rowList = rows.getChildren();
		for (Row row : rowList) {
			Checkbox cb = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				cb = (Checkbox) child;
				if (cb.isChecked() == false) {
					flag = false;
				}
			}
		}
		chkSelectAll.setChecked(flag);
	}

	/**
	 * Main When Approve Is Pressed
	 */

	public void onClick$btnApprove(Event e) throws DraritorException {

		// The parent context fields are passed through unchanged so the confirmation page can show
		// the same product header.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title",
				CommonFns.getLabel("lbl.ut.ordermanagement.approvenotify"));
		args.put("button", APPROVE);
		args.put("date", this.arg.get("date"));
		args.put("time", this.arg.get("time"));
		args.put("transactionType", this.arg.get("transactionType"));
		args.put("productCode", this.arg.get("productCode"));
		args.put("productName", this.arg.get("productName"));
		args.put("productId", this.arg.get("productId"));
		args.put("issuerName", this.arg.get("issuerName"));
		args.put("isinCode", this.arg.get("isinCode"));
		args.put("cutOffTime", this.arg.get("cutOffTime"));
		args.put("currency", this.arg.get("currency"));

		// set the confirm composer parameter

		args.put("composer",
				ResourceHelper.getUtResource("class.UTOrderManagementApprovalConfirm"));

		// doProcessed guarantees at least one ticked row, so listTransaction is non-empty when its
		// first batch id is logged below.
		if (doProcessed()) {
			List<Row> listRows = gridResult.getRows().getChildren();
			List<OrderManagementTransaction> listTransaction = new ArrayList<OrderManagementTransaction>();
			// check box used to select approve or reject
			Checkbox chk = null;

			// check for selected data and add to list
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				chk = null;
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					chk = (Checkbox) child;

					if (chk.isChecked()) {
						// Row i matches model entry i, since both come from the same page slice in
						// the same order.
						OrderManagementTransaction orderManagementTransaction = (OrderManagementTransaction) modelList
								.get(i);
						log.debug("trxIdApp="
								+ orderManagementTransaction.getTrxId());
						listTransaction.add(orderManagementTransaction);
					}

				}
			}
			// Add All Selected Data to List
			args.put("listTransaction", listTransaction);
			log.debug("batchId ="
					+ listTransaction.get(0).getBatchId());

			navigateTo(ResourceHelper
					.getUtResource("zul.utOrderManagementConfirm"), args,
					winUTOrderManagementApprovalDetail);
		}

	}

	/**
	 * Main When reject is pressed
	 */
	public void onClick$btnReject(Event e) throws DraritorException {
		// Builds the same arguments as approve except for the "button" value.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title",
				CommonFns.getLabel("lbl.ut.ordermanagement.approvenotify"));
		args.put("button", REJECT);
		// parent data
		args.put("date", this.arg.get("date"));
		args.put("time", this.arg.get("time"));
		args.put("transactionType", this.arg.get("transactionType"));
		args.put("productCode", this.arg.get("productCode"));
		args.put("productName", this.arg.get("productName"));
		args.put("productId", this.arg.get("productId"));
		args.put("issuerName", this.arg.get("issuerName"));
		args.put("isinCode", this.arg.get("isinCode"));
		args.put("cutOffTime", this.arg.get("cutOffTime"));
		args.put("currency", this.arg.get("currency"));

		// composer code

		args.put("composer",
				ResourceHelper.getUtResource("class.UTOrderManagementApprovalConfirm"));

		// if check box had already checked then
		if (doReject()) {
			// Reached only with at least one ticked row and a filled rejection note.
			List<Row> listRows = gridResult.getRows().getChildren();
			List<OrderManagementTransaction> listTransaction = new ArrayList<OrderManagementTransaction>();
			// check box used to select approve or reject
			Checkbox chk = null;

			// check for selected data and add to list
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				chk = null;
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					chk = (Checkbox) child;

					if (chk.isChecked()) {
						OrderManagementTransaction orderManagementTransaction = (OrderManagementTransaction) modelList
								.get(i);
						listTransaction.add(orderManagementTransaction);
					}

				}
			}
			// Add All Selected Data to List
			args.put("listTransaction", listTransaction);
			navigateTo(ResourceHelper
					.getUtResource("zul.utOrderManagementConfirm"), args,
					winUTOrderManagementApprovalDetail);
		}
	}

	/**
	 * 
	 * Pagination Section In list it calculate have many data : offset = pageNo
	 * * limit
	 * 
	 */
	public final class OnPagingEventListener implements
			SerializableEventListener {
		private static final long serialVersionUID = -861517761683625407L;

		public void onEvent(Event event) throws Exception {
			// offset is the active page index times limit: page index 2 with limit 10 gives 20,
			// showing transactions 20 to 29.
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offset = pageNo * limit;
			refreshModel(offset);
			// clear check and uncheck
			chkSelectAll.setChecked(false);
		}
	}

	/**
	 * Refresh model
	 * 
	 * @param offset
	 */
	void refreshModel(int offset) {
		// Clears the old model, then binds a new slice of transactions starting at the given
		// offset and resets the paging total from the full list.
		modelList.clear();
		this.offset = offset;
		// add elements from main trx into displayed trx
		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}

		// refresh paging
		paging.setTotalSize(transactions.size());

		// refresh model
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);

	}

	/*
	 * Get record size per page from max record per page <br> for displaying
	 * saved transaction data
	 */
	private int getRecordSize() {
		// Reads the page size from the record-per-page system parameter, parsing its string value
		// as an integer.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		// Only a DraritorException from the lookup falls back to this default.
		int size = 10; // set default to 10 in case the param cannot be read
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
