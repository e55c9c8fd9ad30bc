/*
 * Lists the signed-in user's pending redemption cancellations for one product in a paged grid with
 * a checkbox per row, and forwards the checked rows to the confirm step for approval or rejection.
 * doAfterCompose loads the full list once and shows the first page; the paging listener and
 * refreshModel swap in later slices of that same list. Row checkboxes and the select-all box are
 * kept in step by onCheck$chkSelectAll and checkAllSelected. Approve and reject validate the
 * selection, collect checked rows by position from modelList and pass them, with header fields
 * copied from this step's arguments, to the confirm page.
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
 * Detail step listing pending redemption cancellations for approval or rejection.
 * 
 * */

public class UTOrderManagementRedemptionApprovalDetailComposer extends CommonGridComposer {

	private static final long serialVersionUID = -6795896575643316443L;

	private Window winUTOrderManagementRedemptionApprovalDetail;

	/**
	 * Declared as the abstract approval window but assigned through a
	 * MainWinOrderManagementRedemptionApproval cast, so the parent window must be of that class.
	 */
	private AbstractMainWindowApproval parent;

	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

	private Checkbox chkSelectAll;

	private Label msgNoChecked;

	private Label errRejectionNoteEmpty;

	/**
	 * One note shared by all rows; it is validated only on reject.
	 */
	private Textbox txtRejectionNote;

	private static final String REJECT = "reject";

	private static final String APPROVE = "approve";

	private String formatAmount;

	private String formatUnit;

	private static final Logger logger = LogManager
			.getLogger(UTOrderManagementRedemptionApprovalDetailComposer.class);

	private Div divTransaction;

	private Paging paging;

	/**
	 * Index of the first transaction on the current page, and also the renderer's running row
	 * number: refreshModel resets it to the page start and each rendered row increments it before
	 * display.
	 */
	private int offset;

	private int limit;

	/**
	 * Full result set loaded once in doAfterCompose; paging only slices it and never queries the
	 * engine again.
	 */
	private List<Transaction> transactions;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		OrderManagementEngine orderManagementEngine = (OrderManagementEngine) ContextHelper.getApplicationContext()
				.getBean("OrderManagementEngine");
		parent = (MainWinOrderManagementRedemptionApproval) winUTOrderManagementRedemptionApprovalDetail.getParent();
		parent.setWinDetail(winUTOrderManagementRedemptionApprovalDetail);

		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_REDEMPTION.getCode();

		// Fetches only transactions in PENDING_CANCELLATION status for this product, the current
		// user id and the redemption cancellation type.
		transactions = orderManagementEngine.listCancellationbyProductForApprovalIncoming((UUID) arg.get("productId"),
				ProcessStatus.PENDING_CANCELLATION.getCode(), userId, trxType);

		if (!transactions.isEmpty()) {
			logger.debug("trxTypeDetail = " + transactions.get(0).getTrxType());
		}

		gridResult.setRowRenderer(createGridRowRenderer());

		limit = this.getRecordSize();
		offset = 0;
		// With 23 transactions and a limit of 10, the pager shows 3 pages starting at page 0.
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divTransaction);

		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");

		Product product = utReferenceLookupEngine.getProductById((UUID) arg.get("productId"));
		formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
		formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());

		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		// First page slice covers indices offset to offset+limit-1 and stops at the list end; with
		// offset 0, limit 10 and 4 rows it takes indices 0 to 3.
		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}
		// Approve and reject read modelList by row index, so it must hold exactly the slice on
		// screen.
		modelList = new ListModelList(displayedTrx);

		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());

	}

	/**
	 * Only the current page's rows exist as components, so select-all affects just the visible
	 * page; rows whose first child is not a Checkbox are skipped.
	 */
	public void onCheck$chkSelectAll(Event e) {
		List<Row> rows = (List<Row>) this.gridResult.getRows().getChildren();
		for (Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
				if (chkSelectAll.isChecked()) {
					checkbox.setChecked(true);
				} else {
					checkbox.setChecked(false);
				}
			}
		}
	}

	/**
	 * Returns true when every row checkbox is checked, and also when there are no rows.
	 */
	boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
				if (!checkbox.isChecked()) {
					checked = false;
				}
			}
		}
		return checked;
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5246993474401696427L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (OrderManagementTransaction) data);
			}

			private void renderDataRow(Row row, OrderManagementTransaction orderManagementTransaction)
					throws DraritorException {

				// The checkbox must be the row's first child, because every selection method here
				// finds it through getFirstChild.
				Checkbox cbDet = new Checkbox();
				cbDet.addEventListener("onCheck", new SerializableEventListener() {
					private static final long serialVersionUID = 7244289494195890531L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();

						if (eventName.equals("onCheck")) {
							// Re-evaluates the select-all box after each single toggle.
							checkAllSelected();
						}

					}
				});
				cbDet.setParent(row);
				// Pre-increment: after moving to the second page with limit 10, offset is 10, so
				// the first row shows 11 and the next 12.
				new Label(++offset + "").setParent(row);
				new Label(orderManagementTransaction.getTrxNo()).setParent(row);
				SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
				Calendar cal = Calendar.getInstance();
				Date trxDate = orderManagementTransaction.getTrxDate();
				cal.setTime(trxDate);
				new Label(sdf.format(cal.getTime())).setParent(row);
				new Label(orderManagementTransaction.getCifBank()).setParent(row);
				new Label(orderManagementTransaction.getAccNo()).setParent(row);
				new Label(orderManagementTransaction.getCustName()).setParent(row);
				new Label(orderManagementTransaction.getBranchName()).setParent(row);
				
				NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
				NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());
				new Label(numberFormatUnit.format(orderManagementTransaction.getOrderUnit()))
						.setParent(row);
				new Label(numberFormatAmount.format(orderManagementTransaction.getNetAmount()))
						.setParent(row);
				new Label(numberFormatAmount.format(orderManagementTransaction.getFeeAmount()))
						.setParent(row);
			}
		};
	}

	/**
	 * Sets select-all to checked only when no row box is unchecked; a page with no rows also sets
	 * it to checked.
	 */
	public void checkAllSelected() {
		boolean flag = true;
		Rows rows = gridResult.getRows();
		List<Row> rowList = rows.getChildren();
		for (Row row : rowList) {
			Checkbox cb = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				cb = (Checkbox) child;
				if (!cb.isChecked()) {
					flag = false;
				}
			}
		}
		chkSelectAll.setChecked(flag);
	}

	/**
	 * True once at least one row checkbox is checked; an empty grid gives false.
	 */
	public boolean doValidate(List<Row> rows) {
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

	public void onClick$btnBack(Event e) {
		this.backTo(parent.getWinSummary(), winUTOrderManagementRedemptionApprovalDetail);
	}
	
	/**
	 * Shows the no-selection message and returns false when nothing is checked; otherwise hides it
	 * and returns true.
	 */
	public boolean doProcessed() {
		List<Row> rows = (List<Row>) this.gridResult.getRows().getChildren();
		if (this.doValidate(rows)) {
			msgNoChecked.setVisible(false);
			return true;
		} else {
			msgNoChecked.setVisible(true);
			return false;
		}
	}

	public void onClick$btnApprove(Event e) throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		// Header values are copied unchanged from this step's arguments, which gives the confirm
		// page the "productId" it needs for its number formats.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.ordermanagement.approvenotify"));
		args.put("button", "approve");
		args.put("date", arg.get("date"));
		args.put("time", arg.get("time"));
		args.put("transactionType", arg.get("transactionType"));
		args.put("productCode", arg.get("productCode"));
		args.put("productName", arg.get("productName"));
		args.put("productId", arg.get("productId"));
		args.put("issuerName", arg.get("issuerName"));
		args.put("isinCode", arg.get("isinCode"));
		args.put("cutOffTime", arg.get("cutOffTime"));
		args.put("currency", arg.get("currency"));
		args.put("composer",
				ResourceHelper.getUtResource(
						"class.UTOrderManagementRedemptionApprovalConfirm"));

		if (doProcessed()) {
			List<Row> listRows = this.gridResult.getRows().getChildren();
			List<OrderManagementTransaction> listTransaction = new ArrayList<OrderManagementTransaction>();
			Checkbox chk = null;
			// Row i maps to modelList index i, which holds because the grid renders the model in
			// order and modelList contains only the current page.
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				chk = null;
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					chk = (Checkbox) child;
					if (chk.isChecked()) {
						OrderManagementTransaction orderManagementTransaction = (OrderManagementTransaction) modelList
								.get(i);
						logger.debug("trxIdApp=" + orderManagementTransaction.getTrxId());
						listTransaction.add(orderManagementTransaction);
					}
				}
			}
			args.put("listTransaction", listTransaction);
			// Reading element 0 cannot fail here, because doProcessed has confirmed at least one
			// checked row.
			logger.debug("batchId ="
					+ ((List<Transaction>) args.get("listTransaction")).get(0).getBatchId());
			this.navigateTo(ResourceHelper.getUtResource("zul.utOrderManagementConfirm"),
					args, this.winUTOrderManagementRedemptionApprovalDetail);
		}
	}

	public void onClick$btnReject(Event e) throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.ordermanagement.approvenotify"));
		args.put("button", "reject");
		args.put("date", arg.get("date"));
		args.put("time", arg.get("time"));
		args.put("transactionType", arg.get("transactionType"));
		args.put("productCode", arg.get("productCode"));
		args.put("productName", arg.get("productName"));
		args.put("issuerName", arg.get("issuerName"));
		args.put("productId", arg.get("productId"));
		args.put("isinCode", arg.get("isinCode"));
		args.put("cutOffTime", arg.get("cutOffTime"));
		args.put("currency", arg.get("currency"));
		// Apart from "button" and this composer resource key, the arguments match those built in
		// btnApprove.
		args.put("composer",
				ResourceHelper.getUtResource("class.UTOrderManagementApprovalConfirm"));

		// Unlike approve, reject also requires the rejection note to pass validation.
		if (doReject()) {
			List<Row> listRows = this.gridResult.getRows().getChildren();
			List<OrderManagementTransaction> listTransaction = new ArrayList<OrderManagementTransaction>();
			Checkbox chk = null;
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
			args.put("listTransaction", listTransaction);
			this.navigateTo(ResourceHelper.getUtResource("zul.utOrderManagementConfirm"),
					args, this.winUTOrderManagementRedemptionApprovalDetail);
		}
	}

	/**
	 * Selection is checked first and the note second; when nothing is selected the note error is
	 * hidden so that only the no-selection message shows.
	 */
	public boolean doReject() {
		List<Row> rows = (List<Row>) this.gridResult.getRows().getChildren();
		if (this.doValidate(rows)) {
			msgNoChecked.setVisible(false);
			if (doValidateNote(rows)) {
				return true;
			} else {
				return false;
			}
		} else {
			errRejectionNoteEmpty.setVisible(false);
			msgNoChecked.setVisible(true);
			return false;
		}
	}

	/**
	 * The same shared textbox is tested for each checked row, so the result depends only on
	 * whether any row is checked and what isEmptyTextbox reports for the note; with no checked
	 * rows it returns true.
	 */
	public boolean doValidateNote(List<Row> rows) {
		boolean check = true;
		for (Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
				if (checkbox.isChecked()
						&& ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
					check = false;
				}
			}
		}
		return check;
	}

	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -861517761683625407L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			// Page numbers are zero-based, so page 2 with limit 10 gives offset 20.
			offset = (pageNo) * limit;

			refreshModel(offset);

			// Rows on the new page are rendered unchecked, so select-all is cleared to match.
			chkSelectAll.setChecked(false);
		}
	}

	void refreshModel(int offset) {
		modelList.clear();
		// Stores the page start so the renderer numbers the new rows from it.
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
	 * The default of 10 is kept only when the lookup throws DraritorException.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		int size = 10;
		try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// The parameter value must parse as an int; a NumberFormatException is not a
			// DraritorException, so it is not caught here.
			size = Integer.valueOf(sysParam.getParamValue()).intValue();
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}

}
