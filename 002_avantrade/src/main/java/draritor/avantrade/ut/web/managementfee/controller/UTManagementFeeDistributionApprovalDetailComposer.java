/*
 * Shows one product's fee detail rows for an approval decision and sends the whole list to
 * ManagementFeeEngine to authorize or reject it. doAfterCompose takes the list from the arg map,
 * registers this window with the parent main window as its edit detail window, and binds the list
 * to the grid through the row renderer. Approve and Reject each open a confirmation dialog whose
 * map carries an ACTION value. confirmDialogDoYes reads that value, calls the engine, and moves to
 * a notification page. Back returns to the window the parent holds as its detail window.
 */
package draritor.avantrade.ut.web.managementfee.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.ut.model.constant.ManagementFeeType;
import draritor.avantrade.ut.model.domain.ManagementFeeDtl;
import draritor.avantrade.ut.model.engine.ManagementFeeEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTManagementFeeDistributionApprovalDetailComposer extends CommonComposer {

	private static final Logger		log									= LogManager
			.getLogger(UTManagementFeeDistributionApprovalDetailComposer.class);

	private static final long		serialVersionUID					= 1L;
	private static final String		ARGS_LIST_FEE_DTL					= "listFeeDtl";
	private static final String		ARGS_INV_MANAGER					= "invManager";
	private static final String		ARGS_SUBMITTER_NAME					= "submitterName";
	private static final String		ARGS_SUBMIT_DATE					= "submitDate";
	private static final String		ARGS_COL_FEE_AVT					= "colFeeAvtLabel";
	private static final String		ARGS_COL_FEE_MI						= "colFeeMILabel";
	private static final String		ARGS_COL_FEE_EXECUTED				= "colFeeExecutedLabel";
	private static final String		ARGS_NOTIFICATION					= "Notification";
	private static final String		ARGS_REJECTION_NOTE					= "rejectionNotes";
	private static final String		ARGS_ACTION							= "ACTION";
	private static final String		ACTION_AUTHORIZE					= "AUTHORIZE";
	private static final String		ACTION_REJECT						= "REJECT";
	/**
	 * These keys are resolved with CommonFns.getLabel: the lbl keys give the notification title
	 * and the msg keys give the result text for each action.
	 */
	private static final String		MSG_APPROVAL_NOTIFICATION			= "lbl.ut.managementfee.distribution.approval.notification";
	private static final String		MSG_APPROVAL_SUCCESS				= "msg.ut.managementfee.distribution.approval.success";
	private static final String		MSG_APPROVAL_FAILED					= "msg.ut.managementfee.distribution.approval.failed";
	private static final String		MSG_REJECT_NOTIFICATION				= "lbl.ut.managementfee.distribution.reject.notification";
	private static final String		MSG_REJECT_SUCCESS					= "msg.ut.managementfee.distribution.reject.success";
	private static final String		MSG_REJECT_FAILED					= "msg.ut.managementfee.distribution.reject.failed";

	private static final String		ZUL_APPROVAL_CONFIRMATION_PAGE		= "zul.utManagementFeeDistributionApprovalConfirm";

	private AbstractMainWindowApproval	parent;
	private Window						winUTManagementFeeDistributionApprovalDetail;
	private Grid						grid;
	private Textbox						txtRejectionNote;
	private Label						errRejectionNoteEmpty;

	private List<ManagementFeeDtl>		listFeeDtl;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// parent is Main Window
		parent = (AbstractMainWindowApproval) winUTManagementFeeDistributionApprovalDetail.getParent();
		parent.setWinEditDetail(winUTManagementFeeDistributionApprovalDetail);
		grid.setRowRenderer(createGridRowRenderer());
		// The list must arrive under listFeeDtl. The field keeps it so that the engine calls in
		// confirmDialogDoYes work on the rows the grid shows.
		this.listFeeDtl = (List<ManagementFeeDtl>) arg.get(ARGS_LIST_FEE_DTL);
		ListModelList lstModel = new ListModelList(this.listFeeDtl);
		grid.setModel(lstModel);

	}

	/**
	 * Each row gets nine labels appended in a fixed order: fee date, fee type, outstanding units,
	 * total AUM, fee amount, MI fee amount, a yes/no flag, distributed amount and match status.
	 * The page's column headers have to follow this order.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3543102066774887215L;

			@Override
			public void render(Row row, Object data) throws Exception {

				ManagementFeeDtl feeDtl = (ManagementFeeDtl) data;
				// This valueOf takes the short fee type code, not an enum constant name; the label
				// key it yields is resolved through CommonFns.getLabel.
				ManagementFeeType feeType = ManagementFeeType.valueOf(feeDtl.getFeeType());
				// A new SimpleDateFormat is built for each row from the configured pattern, so no
				// instance of this non-thread-safe class is shared.
				SimpleDateFormat dateFormat = new SimpleDateFormat(FormatterUtil.getDateFormat());
				new Label(dateFormat.format(feeDtl.getFeeDate())).setParent(row);
				new Label(CommonFns.getLabel(feeType.getLabel())).setParent(row);
				new Label(getBigDecimalAsString(feeDtl.getOutstandingUnit())).setParent(row);
				new Label(getBigDecimalAsString(feeDtl.getTotalAum())).setParent(row);
				new Label(getBigDecimalAsString(feeDtl.getFeeAmount())).setParent(row);
				new Label(getBigDecimalAsString(feeDtl.getMiFeeAmount())).setParent(row);

				// The amounts match only when both are present and BigDecimal.equals holds, and
				// that check also compares scale, so 100.00 and 100.0 count as unmatched.
				boolean isFeeMatch = feeDtl.getFeeAmount() != null && feeDtl.getMiFeeAmount() != null
						&& feeDtl.getFeeAmount().equals(feeDtl.getMiFeeAmount());
				// Take fee 100 and MI 100: the flag is blank and the status is match. Take fee 100
				// and MI 90: the flag is no when the distributed amount is 100, yes when it is 90,
				// and blank for any other or a null distributed amount.
				if (isFeeMatch) {
					new Label("").setParent(row);
				} else if (feeDtl.getFeeAmount() != null && feeDtl.getFeeAmount().equals(feeDtl.getDistFeeAmount())) {
					new Label(CommonFns.getLabel("lbl.common.no")).setParent(row);
				} else if (feeDtl.getMiFeeAmount() != null
						&& feeDtl.getMiFeeAmount().equals(feeDtl.getDistFeeAmount())) {
					new Label(CommonFns.getLabel("lbl.common.yes")).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				new Label(getBigDecimalAsString(feeDtl.getDistFeeAmount())).setParent(row);
				new Label(isFeeMatch ? CommonFns.getLabel("lbl.common.match") : CommonFns.getLabel("lbl.common.unmatch"))
						.setParent(row);

			}
		};
	}

	/**
	 * Returns true only when the rejection note is filled in. The error label is handed to
	 * ComponentValidation together with the textbox.
	 */
	public boolean doRejectValidate() {
		return !ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty);
	}

	/**
	 * The AUTHORIZE value put here is what confirmDialogDoYes dispatches on; approving needs no
	 * note.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {
		Map<String, Object> arg = new HashMap<>();
		arg.put(ARGS_ACTION, ACTION_AUTHORIZE);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
	}

	public void onClick$btnReject(Event e) throws DraritorException {
		// Hiding the label first means a message from an earlier empty-note attempt does not stay
		// shown after a note is entered.
		errRejectionNoteEmpty.setVisible(false);
		if (doRejectValidate()) {
			Map<String, Object> arg = new HashMap<>();
			arg.put(ARGS_ACTION, ACTION_REJECT);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}

	public void onClick$btnBack() {
		// parent.getWinDetail() is the window the product composer registers with setWinDetail, so
		// Back leads to the product list.
		backTo(parent.getWinDetail(), winUTManagementFeeDistributionApprovalDetail);
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(ARGS_ACTION);
		Map<String, Object> params = new HashMap<>();
		params.put("zul", parent.getCreateZul());
		if (ACTION_AUTHORIZE.equals(action)) {
			params.put("title", CommonFns.getLabel(MSG_APPROVAL_NOTIFICATION));
			try {
				// If the engine throws, the exception is only logged and no navigation happens, so
				// the user stays on this window.
				ReturnCode result = getEngine().authorizeDistributionFee(listFeeDtl);
				params.put(ARGS_NOTIFICATION,
						CommonFns.getLabel(result.isError() ? MSG_APPROVAL_FAILED : MSG_APPROVAL_SUCCESS));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), params,
						winUTManagementFeeDistributionApprovalDetail);
			} catch (Exception ex) {
				log.error("Failed to authorized distribution fee : {}", ex.getMessage(), ex);
			}
		} else if (ACTION_REJECT.equals(action)) {
			params.put("title", CommonFns.getLabel(MSG_REJECT_NOTIFICATION));
			try {
				// The note is read from the textbox when Yes is pressed, not when Reject was
				// clicked.
				ReturnCode result = getEngine().rejectDistributionFee(listFeeDtl, txtRejectionNote.getValue());
				params.put(ARGS_NOTIFICATION,
						CommonFns.getLabel(result.isError() ? MSG_REJECT_FAILED : MSG_REJECT_SUCCESS));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), params,
						winUTManagementFeeDistributionApprovalDetail);
			} catch (Exception ex) {
				log.error("Failed to reject distribution fee : {}", ex.getMessage(), ex);
			}
		}

	}

	/**
	 * Copies the values this page received from the product composer, adds the notification text
	 * and action, and adds the rejection note only for REJECT.
	 */
	private Map<String, Object> getArgs(String notificationMessage, String action) {

		Map<String, Object> args = new HashMap<>();
		args.put(ARGS_NOTIFICATION, notificationMessage);
		args.put(ARGS_ACTION, action);
		args.put(ARGS_LIST_FEE_DTL, arg.get(ARGS_LIST_FEE_DTL));
		args.put(ARGS_INV_MANAGER, arg.get(ARGS_INV_MANAGER));
		args.put(ARGS_SUBMITTER_NAME, arg.get(ARGS_SUBMITTER_NAME));
		args.put(ARGS_SUBMIT_DATE, arg.get(ARGS_SUBMIT_DATE));
		args.put(ARGS_COL_FEE_AVT, arg.get(ARGS_COL_FEE_AVT));
		args.put(ARGS_COL_FEE_MI, arg.get(ARGS_COL_FEE_MI));
		args.put(ARGS_COL_FEE_EXECUTED, arg.get(ARGS_COL_FEE_EXECUTED));
		if (action.equals(ACTION_REJECT)) {
			args.put(ARGS_REJECTION_NOTE, txtRejectionNote.getValue());
		}
		return args;
	}

	/**
	 * Uses the default-locale NumberFormat, which keeps at most three fraction digits. In a
	 * US-style locale 1234.5678 shows as 1,234.568, and null gives an empty cell.
	 */
	private String getBigDecimalAsString(BigDecimal value) {
		if (value != null) {
			NumberFormat numberFormat = NumberFormat.getInstance();
			return numberFormat.format(value);
		}
		return "";
	}

	private ManagementFeeEngine getEngine() {
		// The engine is looked up by bean name in the application context on every call rather
		// than held in a field.
		return (ManagementFeeEngine) ContextHelper.getApplicationContext().getBean("ManagementFeeEngine");
	}

}
