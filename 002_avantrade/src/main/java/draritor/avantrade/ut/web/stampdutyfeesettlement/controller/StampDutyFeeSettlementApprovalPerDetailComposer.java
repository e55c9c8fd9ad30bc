/*
 * Shows one batch of stamp duty fee settlements as a checkbox grid in a detail window so a user
 * can pick rows, add notes and send them on to authorize or reject. doAfterCompose reads the batch
 * from the window argument, binds it to gridResult and installs a row renderer. The renderer
 * fetches each row's upload detail and builds the columns, always with the checkbox first and,
 * when a detail is found, a note box last. The click handlers use these positions to find checked
 * rows and their notes, match them by index to modelList, and pass the picks to a shared
 * confirmation page. The Select All box and the per-row checkboxes keep each other in step.
 */
package draritor.avantrade.ut.web.stampdutyfeesettlement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.StampDutyFeeList;
import draritor.avantrade.ut.model.domain.StampDutyFeeSettlement;
import draritor.avantrade.ut.model.domain.StampDutyFeeUpload;
import draritor.avantrade.ut.model.engine.StampDutyFeeSettlementEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class StampDutyFeeSettlementApprovalPerDetailComposer extends
		CommonGridComposer {

	private static final long serialVersionUID = -82071318194214017L;

	private Window winStampDutyFeeSettlementApprovalPerDetail;
	/**
	 * Window that hosts this detail view; it is told about this window on compose and is used by
	 * Back to return to its per-branch window.
	 */
	private AbstractMainWindowAuthorizeAndSettle parent;

	private Checkbox chkSelectAll;

	private Label errCheckEmpty;
	private Label errNoteEmpty;
	private Label lblTransactionDate;
	private Label lblNumberOfTransaction;
	private Label errCommonError;

	private Paging paging;

	/**
	 * Only the paging listener sets offset, as page number times limit; refreshModel receives it
	 * but does not use it.
	 */
	private int offset;
    private int limit;
	
	/**
	 * Replaced in doAfterCompose by the batch from the window argument; refreshModel reads its
	 * settlement list again on each page change.
	 */
	private StampDutyFeeList sdfListApproval = new StampDutyFeeList();
	private List<StampDutyFeeSettlement> sdfSettlements = new ArrayList<StampDutyFeeSettlement>();

	private static final Logger logger = Logger
			.getLogger(StampDutyFeeSettlementApprovalPerDetailComposer.class);
	
	/**
	 * One formatter per composer, built from the application's configured date pattern, used for
	 * the transaction date column.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
			FormatterUtil.getDateFormat());

	private final String UT = "ut";
	private final String REJECT = "reject";
	private final String AUTHORIZE = "authorize";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The cast needs this window to be placed inside an AbstractMainWindowAuthorizeAndSettle.
		parent = (AbstractMainWindowAuthorizeAndSettle) winStampDutyFeeSettlementApprovalPerDetail.getParent();
		parent.setWinDetail(winStampDutyFeeSettlementApprovalPerDetail);

		// The caller must pass a StampDutyFeeList under "listSdfSettlement"; if it is missing, the
		// next line throws a NullPointerException.
		sdfListApproval = (StampDutyFeeList) arg.get("listSdfSettlement");
		sdfSettlements = sdfListApproval.getListStampDutyFeeSettlements();
		
		// modelList index i lines up with grid row i; the authorize and reject handlers depend on
		// that order to map checked rows back to settlements.
		modelList = new ListModelList(sdfSettlements);
		gridResult.setModel(modelList);

		gridResult.setRowRenderer(createGridRowRenderer());
		
        limit = 15;
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinPerBranch(),
				winStampDutyFeeSettlementApprovalPerDetail);
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -7740427479400873517L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (StampDutyFeeSettlement) data);
			}

			// Looks up the settlement engine and loads the upload detail for every rendered row.
			// Child order is fixed: the checkbox always comes first. When no detail is found, the
			// row holds only that checkbox, and the handlers then read its note as empty.
			private void renderDataRow(Row row,
					StampDutyFeeSettlement sdfSettlment) throws DraritorException {
				StampDutyFeeSettlementEngine sdfEngine = (StampDutyFeeSettlementEngine) ContextHelper
						.getApplicationContext().getBean("StampDutyFeeSettlementEngine");

				StampDutyFeeUpload sdfUpload = new StampDutyFeeUpload();
				sdfUpload = sdfEngine.selectStampDutyFeeDetailApproval(sdfSettlment.getSdfId());

				Checkbox cbDet = new Checkbox();
				cbDet.setParent(row);

				if (sdfUpload != null) {

					new Label(sdf.format(sdfUpload.getSdfTrxDate()))
							.setParent(row);
					new Label(sdfUpload.getSdfSid()).setParent(row);
					new Label(sdfUpload.getSdfIfuaNo()).setParent(row);

					// Only these four transaction codes get a type label. The two switching codes
					// get "-in" or "-out" appended so they can be told apart.
					short trxType = sdfUpload.getSdfTrxType();
					if (trxType == TrxType.REDEMPTION.getCode()) {
						new Label(TrxType.REDEMPTION.getDescription())
								.setParent(row);
					} else if (trxType == TrxType.SUBSCRIPTION.getCode()) {
						new Label(TrxType.SUBSCRIPTION.getDescription())
								.setParent(row);
					} else if (trxType == TrxType.SWITCHING_IN.getCode()) {
						new Label(TrxType.SWITCHING_IN.getDescription()+"-in")
								.setParent(row);
					} else if (trxType == TrxType.SWITCHING_OUT.getCode()) {
						new Label(TrxType.SWITCHING_OUT.getDescription()+"-out")
								.setParent(row);
					}

					new Label(sdfUpload.getSdfFundName()).setParent(row);

					// An absent or empty settlement account number shows "-", so the column is
					// never blank.
					if (sdfUpload.getStlAccountNo() != null && !sdfUpload.getStlAccountNo().isEmpty()) {
						new Label(sdfUpload.getStlAccountNo()).setParent(row);
					} else {
						new Label("-")
								.setParent(row);
					}

					new Label(sdfUpload.getStampDutyFee().toString())
							.setParent(row);

					// A status equal to Status.Active's code shows "Settled"; any other status
					// shows "Not Settled".
					if (sdfUpload.getStatus() == Status.Active.getCode()) {
						new Label("Settled").setParent(row);
					} else {
						new Label("Not Settled").setParent(row);
					}

					// note column, read back as the row's last child
					Textbox tb = new Textbox();
					tb.setMaxlength(200);
					tb.setParent(row);

				}

				// After each row check, Select All is set only when every row is now checked; one
				// unchecked row clears it.
				cbDet.addEventListener("onCheck", new SerializableEventListener() {
					private static final long serialVersionUID = -156485478184881462L;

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
	 * Turns the selected page into an offset, for example page 2 with limit 15 gives 30, reloads
	 * the model and clears Select All.
	 */
	public final class OnPagingEventListener implements
			SerializableEventListener {
		private static final long serialVersionUID = -7409614782372669751L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offset = pageNo * limit;
			refreshModel(offset);
			chkSelectAll.setChecked(false);
		}
	}

	/**
	 * Resets the paging total to the full batch size and binds a fresh model over the whole list.
	 */
	void refreshModel(int offset) {
		modelList.clear();
		paging.setTotalSize(sdfListApproval.getListStampDutyFeeSettlements().size());
		modelList = new ListModelList(sdfListApproval.getListStampDutyFeeSettlements());
		gridResult.setModel(modelList);
	}

	/**
	 * Returns false if any checked row has an empty note; ComponentValidation gets errNoteEmpty
	 * for its message. Every row is checked, so all empty notes are reported. Rows without a last
	 * Textbox are tested with a new, empty one.
	 */
	public boolean doValidateNote(List<Row> rows) {
		boolean check = true;
		for (Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;

				Textbox note = row.getLastChild() instanceof Textbox ? (Textbox) row.getLastChild() : new Textbox();

				if (checkbox.isChecked()) {
					if (ComponentValidation.isEmptyTextbox(note, errNoteEmpty)) {
						check = false;
					}

				}
			}
		}
		return check;
	}

	/**
	 * Copies the Select All state to the first-child checkbox of each row and skips rows that do
	 * not start with one.
	 */
	public void onClick$chkSelectAll(Event e) {
		if (chkSelectAll.isChecked()) {
			Rows rows = gridResult.getRows();
			List<Row> rowList = rows.getChildren();

			for (Row row : rowList) {
				Checkbox cb = null;
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					cb = (Checkbox) child;
					cb.setChecked(true);
				}
			}
		} else {
			Rows rows = gridResult.getRows();
			List<Row> rowList = rows.getChildren();

			for (Row row : rowList) {
				Checkbox cb = null;
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					cb = (Checkbox) child;
					cb.setChecked(false);
				}
			}

		}
	}

	/**
	 * Needs at least one checked row and does not require notes. Example: rows 0 and 2 of three
	 * checked gives modelList items 0 and 2, each with its note set, and numberOfTransaction 2.
	 */
	public void onClick$btnAuthorize(Event e) throws Exception {

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("Notification", "Transaction has been Authorized");
		args.put("action", AUTHORIZE);

		if (doAuthorize()) {
			List<Row> listRows = gridResult.getRows().getChildren();
			List<StampDutyFeeSettlement> listTransaction = new ArrayList<StampDutyFeeSettlement>();
			StampDutyFeeSettlement stampDutyFeeSettlement;
			Textbox txtNote = new Textbox();
			Checkbox chk = new Checkbox();

			int numberOfTransaction = 0;
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				chk = null;
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					chk = (Checkbox) child;
					// A row with no detail has no Textbox at the end, so a new one is used and its
					// empty value becomes the note.
					txtNote = row.getLastChild() instanceof Textbox ? (Textbox) row.getLastChild() : new Textbox();

					if (chk.isChecked()) {
						numberOfTransaction++;
						stampDutyFeeSettlement = (StampDutyFeeSettlement) modelList
								.get(i);
						stampDutyFeeSettlement.setNote(txtNote.getValue());
						listTransaction.add(stampDutyFeeSettlement);
					}
				}
			}
			// doAuthorize has already required a checked row, so this shows the general error only
			// when no checked row starts with a checkbox.
			if (listTransaction.size() == 0) {
				errCommonError.setVisible(true);
				return;
			}
			args.put("listTransaction", listTransaction);
			args.put("numberOfTransaction", numberOfTransaction);
			args.put("trxDateBeforeApprove", (Date) arg.get("trxDate"));

			// The confirmation page is shared by authorize and reject; the "action" argument tells
			// it which one to perform.
			navigateTo(ResourceBundle.getBundle("ut").getString("zul.utStampDutyFeeSettlementApprovalConfirmation"),
					args, winStampDutyFeeSettlementApprovalPerDetail);
		}
	}

	/**
	 * Sends every settlement in the batch whether checked or not, with no notes set, so
	 * numberOfTransaction always equals the batch size.
	 */
	public void onClick$btnAuthorizeAll(Event e) throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("Notification", "Transaction has been Authorized");
		args.put("action", AUTHORIZE);
		
		List<StampDutyFeeSettlement> listTransaction = new ArrayList<StampDutyFeeSettlement>();
		
		int numberOfTransaction = 0;
				
		for (StampDutyFeeSettlement sdfSettlement : sdfSettlements) {
			numberOfTransaction++;
			listTransaction.add(sdfSettlement);
		}
		args.put("trxDateBeforeApprove", (Date) arg.get("trxDate"));
		args.put("listTransaction", listTransaction);
		args.put("numberOfTransaction", numberOfTransaction);

		navigateTo(ResourceBundle.getBundle("ut").getString("zul.utStampDutyFeeSettlementApprovalConfirmation"),
				args, winStampDutyFeeSettlementApprovalPerDetail);
		
	}

	/**
	 * Works like authorize but goes through doAuthorizeReject, so every checked row must also have
	 * a non-empty note.
	 */
	public void onClick$btnReject(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("Notification", "Transaction has been Rejected");
		args.put("action", REJECT);

		if (doAuthorizeReject()) {
			List<Row> listRows = gridResult.getRows().getChildren();
			List<StampDutyFeeSettlement> listTransaction = new ArrayList<StampDutyFeeSettlement>();
			StampDutyFeeSettlement transaction;
			Textbox txtNote = new Textbox();
			Checkbox chk = new Checkbox();

			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				chk = null;
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					chk = (Checkbox) child;

					txtNote = row.getLastChild() instanceof Textbox ? (Textbox) row.getLastChild() : new Textbox();

					if (chk.isChecked()) {
						// Sets the note on the model object, so the value entered in the grid
						// travels with the settlement to the confirmation page.
						transaction = (StampDutyFeeSettlement) modelList.get(i);
						transaction.setNote(txtNote.getValue());
						listTransaction.add(transaction);

					}

				}
			}
			if (listTransaction.size() == 0) {
				errCommonError.setVisible(true);
				return;
			}
			args.put("listTransaction", listTransaction);
			// Here the count is the number of selected rows.
			args.put("numberOfTransaction", listTransaction.size());
			args.put("trxDateBeforeApprove", (Date) arg.get("trxDate"));

			navigateTo(ResourceBundle.getBundle("ut").getString("zul.utStampDutyFeeSettlementApprovalConfirmation"),
					args, winStampDutyFeeSettlementApprovalPerDetail);
		}
	}

	/**
	 * Returns true only when every row is checked, and stops at the first unchecked row; an empty
	 * row list gives true.
	 */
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
				break;
			}
		}
		return checked;
	}

	/**
	 * Same test as doCheckAll, except that rows without a leading checkbox are skipped, and the
	 * result goes straight to Select All.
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
	 * Reads the records-per-page system parameter.
	 */
	private int getRecordSize(){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Falls back to 10 when the lookup throws a DraritorException. A non-numeric parameter value
		// makes Integer.valueOf throw NumberFormatException, which is not caught here.
		int size = 10;
		try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}

	/**
	 * True when at least one row's leading checkbox is checked; an empty grid gives false.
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

	/**
	 * Hides the note error in both branches, since authorizing does not need notes, and fails only
	 * when nothing is checked.
	 */
	public boolean doAuthorize() {
		List<Row> rows = gridResult.getRows().getChildren();
		if (doValidate(rows)) {
			errNoteEmpty.setVisible(false);
		} else {
			errNoteEmpty.setVisible(false);
			return false;
		}
		return true;
	}

	/**
	 * Checks that a row is selected and then that all selected rows have notes. When nothing is
	 * selected it hides the note error and returns false. When a note is missing it leaves the
	 * error that doValidateNote set.
	 */
	public boolean doAuthorizeReject() {
		List<Row> rows = gridResult.getRows().getChildren();
		if (doValidate(rows)) {
			if (doValidateNote(rows)) {
			} else {
				return false;
			}
		} else {
			errNoteEmpty.setVisible(false);
			return false;
		}
		return true;
	}
}
