/*
 * Shows one pending adjustment request in detail and lets the approver authorize or reject it.
 * doAfterCompose registers this window as the approval window's detail view. It shows either the
 * branch row or the selling-agent row, depending on the application-type system parameter. It then
 * pages the request's adjustment lines in memory, taking a slice of listAdjs for each page. The
 * Approve and Reject buttons open a confirmation dialog tagged with an Action value.
 * confirmDialogDoYes then calls AdjustmentEngine with the AVM data from the arguments and
 * navigates to the notification page, whose message depends on the returned code.
 */
package draritor.avantrade.ut.web.adjustment.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.constant.AdjustmentType;
import draritor.avantrade.ut.model.domain.Adjustment;
import draritor.avantrade.ut.model.domain.OrderAdjustment;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.AdjustmentEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class AdjustmentApprovalDetailComposer extends CommonGridComposer {
	private static final long serialVersionUID = -5780738719698399128L;
	private Window winAdjustmentApprovalDetail;
	private AbstractMainWindowApproval parent;

	private static final Logger logger = LogManager
			.getLogger(AdjustmentApprovalDetailComposer.class);

	private Label errNoteEmpty;
	private Paging paging;
	/**
	 * Index of the first adjustment line on the current page; it always equals the active page
	 * times limit.
	 */
	private int offset;
	/**
	 * Page size, taken from the RECORD_PER_PAGE system parameter.
	 */
	private int limit;
	private Div divTransaction;
	/**
	 * The full list of adjustment lines for this request; each page shows a slice of it.
	 */
	private List<Adjustment> listAdjs;

	/**
	 * Key in the confirmation-dialog map. Its value, Approve or Reject, is compared in
	 * confirmDialogDoYes.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private Label lblAdjustmentDate;
	private Row rowBranchName;
	private Row rowSellingAgent;
	private short appType;

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winAdjustmentApprovalDetail
				.getParent();
		parent.setWinDetail(winAdjustmentApprovalDetail);

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		SysParam sysPar = refEngine
				.getSysParamById(SysParamId.APPLICATION_TYPE);
		// Short.valueOf throws NumberFormatException when the parameter is not a number.
		appType = Short.valueOf(sysPar.getParamValue());

		// For any other application type, both rows keep the visibility set in the page
		// definition.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowBranchName.setVisible(true);
			rowSellingAgent.setVisible(false);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowBranchName.setVisible(false);
			rowSellingAgent.setVisible(true);
		}

		// These keys come from AdjustmentApprovalComposer.getArgs, and the spelling has to match
		// there.
		OrderAdjustment orderAdjustment = (OrderAdjustment) arg
				.get("orderAdjustmetn");
		listAdjs = orderAdjustment.getAdjustment();

		gridResult.setRowRenderer(createGridRowRenderer());
		// limit must be set before the paging setup and the first slice below, which both use it.
		limit = getRecordSize();

		Date adjsDate = (Date) arg.get("AdjusmentDateDetail");
		lblAdjustmentDate.setValue(sdf.format(adjsDate));

		offset = 0;
		paging.setTotalSize(listAdjs.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divTransaction);

		List<Adjustment> displayedTrx = new ArrayList<Adjustment>();
		// Example: with limit 10 and 23 lines, the first page shows indices 0 to 9. The size check
		// stops a short last page at the end of the list.
		for (int i = offset; i < (offset + limit) && i < listAdjs.size(); i++) {
			displayedTrx.add(listAdjs.get(i));
		}

		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winAdjustmentApprovalDetail);
	}

	/**
	 * For every row, the renderer looks up the product to learn its unit decimals, so each
	 * rendered row costs one product lookup.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5804480962527770012L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Adjustment) data);
			}

			private void renderDataRow(Row row, Adjustment adjustment)
					throws DraritorException {

				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
						.getApplicationContext().getBean("UTTransactionEngine");
				UUID productId = adjustment.getProductId();
				Product product = transactionEngine.getProductById(productId);

				// Example: unitDecimal 4 gives the pattern "#,##0.0000", which formats 1234.5 as
				// "1,234.5000". With 0 decimals the pattern stays "#,##0", with no fraction.
				StringBuilder formatUnit = new StringBuilder("#,##0");
				if (product.getUnitDecimal().shortValue() > 0) {
					formatUnit.append(".");
					for (int i = 0; i < product.getUnitDecimal().shortValue(); i++) {
						formatUnit.append("0");
					}
				}
				NumberFormat numberFormatInteger = new DecimalFormat(
						formatUnit.toString());

				new Label(adjustment.getProductCategory()).setParent(row);
				new Label(adjustment.getProductName()).setParent(row);
				new Label(adjustment.getCurrency()).setParent(row);
				new Label(numberFormatInteger.format(adjustment.getCurrentUnit()))
						.setParent(row);
				new Label(sdf.format(adjustment.getBalanceDate())).setParent(row);
				new Label(AdjustmentType.getType(
						adjustment.getAdjustmentType().shortValue()).getLabel())
						.setParent(row);
				// The adjustment unit is shown through toString, not through the product's decimal
				// pattern.
				new Label(adjustment.getAdjustmentUnit().toString())
						.setParent(row);
				new Label(adjustment.getRemark()).setParent(row);

			}
		};

	}

	/**
	 * Falls back to 10 rows when the lookup throws DraritorException; a value that is not a number is
	 * not caught.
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

	/**
	 * Example: choosing page 2 with limit 10 sets offset to 20, so the page shows indices 20 to
	 * 29, or up to the end of the list.
	 */
	public final class OnPagingEventListener implements
			SerializableEventListener {

		private static final long serialVersionUID = 1430611474030004608L;

		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offset = pageNo * limit;
			refreshModel(offset);
		}
	}

	/**
	 * Rebuilds the slice for the given offset and swaps in a new model instead of changing the
	 * current one. It also resets the paging total to the full list size.
	 */
	void refreshModel(int offset) {
		modelList.clear();
		this.offset = offset;
		List<Adjustment> displayedTrx = new ArrayList<Adjustment>();
		for (int i = offset; i < (offset + limit) && i < listAdjs.size(); i++) {
			displayedTrx.add(listAdjs.get(i));
		}

		paging.setTotalSize(listAdjs.size());

		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);

	}

	/**
	 * Returns true only when every row's first-child checkbox is checked, and true for an empty
	 * list. Every row's first child must be a Checkbox, otherwise isChecked throws
	 * NullPointerException.
	 */
	boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}
			if (checkbox.isChecked() == false) {
				checked = false;
			}
		}

		return checked;
	}

	/**
	 * Returns true when at least one row is checked, and false for an empty list. Every row's
	 * first child must be a Checkbox.
	 */
	public boolean doValidate(List<Row> rows) {
		boolean checked = false;
		for (Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}
			if (checkbox.isChecked() == true) {
				checked = true;
			}
		}

		return checked;
	}

	/**
	 * Each row must have a Checkbox as its first child and a Textbox as its last. The result is
	 * false when any checked row has an empty note. The loop does not stop early, so
	 * isEmptyTextbox runs for every checked row.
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

			if (checkbox.isChecked()
					&& ComponentValidation.isEmptyTextbox(note, errNoteEmpty)) {
				check = false;
			}
		}
		return check;
	}

	/**
	 * Approval asks for confirmation straight away; only rejection needs a note first.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {
		HashMap<String, Object> arg = new HashMap<String, Object>();
		arg.put(Action, Approve);
		showConfirmDialog(
				CommonFns.getLabel("msg.common.approveconfirmation"), arg);
	}

	public void onClick$btnReject(Event e) throws DraritorException {
		logger.info("reject click");
		// When the rejection note is empty, no dialog opens and nothing is rejected.
		boolean validated = doValidate();
		if (validated == true) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Reject);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}

	/**
	 * Valid unless ComponentValidation reports the rejection note as empty.
	 */
	public boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty)) {
			flag = false;
		}

		return flag;
	}

	/**
	 * The map must carry the Action key set by the button handlers; if the key is missing,
	 * toString throws NullPointerException.
	 */
	protected void confirmDialogDoYes(Map<String, Object> map) {
		String action = map.get(Action).toString();
		ReturnCode returnCode = null;

		if (action.equals(Approve)) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title",
					CommonFns.getLabel("lbl.ut.Adjustment.notify.approve"));

			try {
				logger.debug("click button confirm authorize");
				returnCode = doAuthorize();
				// Navigation to the notification page happens whether or not the code is an error;
				// only the message differs.
				if (!returnCode.isError()) {
					args.put( "Notification", CommonFns.getLabel("msg.ut.adjustmentauthorization.detailchecked"));
				} else {
					args.put("Notification", CommonFns .getLabel("msg.ut.adjustmentauthorization.detailchecked.notcomplete"));
				}
				navigateTo(
						ResourceHelper.getUtResource("zul.AdjustmentNotify"),
						args, winAdjustmentApprovalDetail);

			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}

		} else if (action.equals(Reject)) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title",
					CommonFns.getLabel("lbl.ut.Adjustment.notify.reject"));
			try {
				logger.debug("click button confirm reject");
				returnCode = doReject();
				if (!returnCode.isError()) {
					args.put( "Notification", CommonFns.getLabel("msg.ut.adjustmentrejection.detailchecked"));
				} else {
					args.put("Notification", CommonFns .getLabel("msg.ut.adjustmentrejection.detailchecked.notcomplete"));
				}
				navigateTo(
						ResourceHelper.getUtResource("zul.AdjustmentNotify"),
						args, winAdjustmentApprovalDetail);

			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Passes the AVM application data received from the summary page to the engine as it is.
	 */
	private ReturnCode doAuthorize() throws DraritorException {
		AdjustmentEngine adjustmentEngine = (AdjustmentEngine) ContextHelper
				.getApplicationContext().getBean("AdjustmentEngine");

		AVMApplicationData avmData = (AVMApplicationData) arg.get("AVMData");

		return adjustmentEngine.adjustmentAuthorize(avmData);
	}

	/**
	 * Deserializes the stored OrderAdjustment again from the AVM data and sends it to the engine
	 * with the typed rejection note.
	 */
	private ReturnCode doReject() throws DraritorException {
		AdjustmentEngine adjustmentEngine = (AdjustmentEngine) ContextHelper
				.getApplicationContext().getBean("AdjustmentEngine");

		AVMApplicationData avmData = (AVMApplicationData) arg.get("AVMData");
		OrderAdjustment orderAdjustment = (OrderAdjustment) Serialization
				.deserializedObject(avmData.getSerializedData());
		return adjustmentEngine.adjustmentReject(avmData, txtRejectionNote.getValue(),orderAdjustment);
	}

}
