/*
 * Shows the posting files of one bundle picked on the summary page and lets the approver authorize
 * or reject the ticked ones. Arguments from the summary page supply the file list and display
 * strings. Each rendered row adds a checkbox wrapper to lstCheckbox, which the select-all, approve
 * and reject handlers read. Approve, and Reject once it has a rejection note, stores the ticked
 * files in a field and opens a confirmation dialog. The dialog's Yes callback calls the
 * posting-file engine with that stored list, then opens a notification page with a success or
 * failure message.
 */
package draritor.avantrade.ut.web.switchingfeepostingfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.MonthShort;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFile;
import draritor.avantrade.ut.model.engine.ManagementFeePostingFileEngine;
import draritor.avantrade.ut.web.util.CheckBoxValueWrapper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class SwitchingFeePostingFileApprovalDetailComposer extends CommonComposer {

	private static final Logger log = LogManager.getLogger(SwitchingFeePostingFileApprovalDetailComposer.class);
	private static final long serialVersionUID = 1L;

	/**
	 * Main approval window containing the detail window. Back reads its summary window and the
	 * confirm callback reads its create page.
	 */
	private AbstractMainWindowApproval parent;
	private Window winUTSwitchingFeePostingFileApprovalDetail;

	private Grid grid;
	private Checkbox chkAll;
	private Textbox txtRejectionNote;
	private Label errCheckEmpty;
	private Label errRejectionNoteEmpty;
	private ListModelList lstModel;

	/**
	 * Dialog argument key and its two values; the button handlers set them and confirmDialogDoYes
	 * dispatches on them.
	 */
	private static final String ACTION = "ACTION";
	private static final String AUTHORIZE = "AUTHORIZE";
	private static final String REJECT = "REJECT";

	/**
	 * Key strings equal the summary composer's constants, which is how the passed arguments are
	 * found.
	 */
	public static final String ARGS_LST_POSTING_FILE = "lstPostingFile";
	public static final String ARGS_INV_MANAGER_NAME = "invManager";
	public static final String ARGS_SUBMITTER_NAME = "submitterName";
	public static final String ARGS_SUBMIT_DATE = "submitDate";

	/**
	 * One wrapper per rendered row, pairing the row's checkbox with its posting file. It is filled
	 * only by the row renderer.
	 */
	private List<CheckBoxValueWrapper<ManagementFeePostingFile>> lstCheckbox = new ArrayList<CheckBoxValueWrapper<ManagementFeePostingFile>>();

	/**
	 * Set by the Approve and Reject handlers before the dialog opens and read by doAuthorize and
	 * doReject after Yes.
	 */
	ArrayList<ManagementFeePostingFile> lstAuthorizePostingFile;
	ArrayList<ManagementFeePostingFile> lstRejectPostingFile;

	List<ManagementFeePostingFile> lstPostingFile;
	String invManagerName;
	String submitterName;
	String submitDate;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winUTSwitchingFeePostingFileApprovalDetail.getParent();
		parent.setWinDetail(winUTSwitchingFeePostingFileApprovalDetail);

		invManagerName = (String) arg.get(ARGS_INV_MANAGER_NAME);
		submitterName = (String) arg.get(ARGS_SUBMITTER_NAME);
		submitDate = (String) arg.get(ARGS_SUBMIT_DATE);

		grid.setRowRenderer(createGridRowRenderer());

		// Unchecked cast. The list argument must be present, or size() below throws
		// NullPointerException.
		lstPostingFile = (List<ManagementFeePostingFile>) arg.get(ARGS_LST_POSTING_FILE);
		log.info("data length: " + lstPostingFile.size());
		lstModel = new ListModelList(lstPostingFile);
		grid.setModel(lstModel);
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 4689829904449338846L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ManagementFeePostingFile) data);
			}

			private void renderDataRow(Row row, ManagementFeePostingFile data) throws DraritorException {
				final Checkbox chk = new Checkbox();
				chk.setParent(row);
				lstCheckbox.add(new CheckBoxValueWrapper<ManagementFeePostingFile>(chk, data));
				
				// Unticking any row clears select-all; ticking a row never re-ticks it, even when
				// every row is ticked.
				chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
					@Override
					public void onEvent(Event event) throws Exception {
						Checkbox chk = (Checkbox) event.getTarget();
						if (!chk.isChecked()) {
							chkAll.setChecked(false);
						}
					}
				});

				// beginDateRange needs at least eight characters; indexes 2-3 give the month code
				// and 4-7 the year. Example: "15032024" gives period "03" and year "2024". A
				// shorter string throws StringIndexOutOfBoundsException.
				String period = data.getBeginDateRange().substring(2, 4);
				new Label(MonthShort.fromCode(period).getValue()).setParent(row);
				log.info("period: " + MonthShort.fromCode(period).getValue());

				String year = data.getBeginDateRange().substring(4, 8);
				new Label(year).setParent(row);
				log.info("year: " + year);

				new Label(data.getProductName()).setParent(row);
				log.info("product name: " + data.getProductName());

				// Each amount and the exchange rate are shown through toString, so each must be
				// non-null.
				new Label(data.getFeeAmountLcy().toString()).setParent(row);
				log.info("Amount LCY: "+data.getFeeAmountLcy());
				
				new Label(data.getExchangeRate().toString()).setParent(row);
				log.info("exchange rate: "+data.getExchangeRate());
				
				new Label(data.getFeeAmountIdr().toString()).setParent(row);
				log.info("fee amount IDR: "+data.getFeeAmountIdr());

				new Label(data.getTaxAmount().toString()).setParent(row);
				log.info("tax amount: "+data.getTaxAmount());
			}
		};
	}

	/**
	 * Returns to the summary window registered on the parent.
	 */
	public void onClick$btnBack() {
		backTo(parent.getWinSummary(), winUTSwitchingFeePostingFileApprovalDetail);
	}

	/**
	 * With nothing ticked it only shows the error label and opens no dialog. Otherwise the current
	 * selection becomes the list to authorize.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {

		if (getCheckedValue().isEmpty()) {
			errCheckEmpty.setVisible(true);
			return;
		} else {
			Map<String, Object> args = new HashMap<String, Object>();

			if (lstAuthorizePostingFile != null && !lstAuthorizePostingFile.isEmpty()) {
				lstAuthorizePostingFile.clear();
			}

			lstAuthorizePostingFile = getCheckedValue();

			args.put(ACTION, AUTHORIZE);
			showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), args);
		}
	}

	/**
	 * Requires at least one ticked row and a non-empty rejection note; if the note check fails, no
	 * dialog opens.
	 */
	public void onClick$btnReject(Event e) throws DraritorException {
		if (getCheckedValue().isEmpty()) {
			errCheckEmpty.setVisible(true);
			return;
		} else {
			if (doValidate()) {
				Map<String, Object> args = new HashMap<String, Object>();
				if (lstRejectPostingFile != null && !lstRejectPostingFile.isEmpty()) {
					lstRejectPostingFile.clear();
				}
				lstRejectPostingFile = getCheckedValue();

				args.put(ACTION, REJECT);
				showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), args);
			}
		}
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(ACTION);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("zul", parent.getCreateZul());
		ReturnCode returnCode = null;
		if (AUTHORIZE.equals(action)) {

			params.put("zul", parent.getCreateZul());
			params.put("title", CommonFns.getLabel("lbl.ut.switchingfee.postingfile.approval.notification.approve"));
			try {
				// A null return code makes isError() throw, and the catch below then reports
				// failure.
				returnCode = doAuthorize();
				if (!returnCode.isError()) {
					params.put("Notification", CommonFns.getLabel("msg.ut.switchingfee.postingfile.approval.approve.success"));
				} else {
					params.put("Notification", CommonFns.getLabel("msg.ut.switchingfee.postingfile.approval.approve.fail"));
				}
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), params,
						winUTSwitchingFeePostingFileApprovalDetail);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				params.put("Notification", CommonFns.getLabel("msg.ut.switchingfee.postingfile.approval.approve.fail"));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), params,
						winUTSwitchingFeePostingFileApprovalDetail);
			}
		} else if (REJECT.equals(action)) {

			params.put("zul", parent.getCreateZul());
			params.put("title", CommonFns.getLabel("lbl.ut.switchingfee.postingfile.approval.notification.reject"));
			try {
				returnCode = doReject();
				if (!returnCode.isError()) {
					params.put("Notification", CommonFns.getLabel("msg.ut.switchingfee.postingfile.approval.reject.success"));
				} else {
					params.put("Notification", CommonFns.getLabel("msg.ut.switchingfee.postingfile.approval.reject.fail"));
				}
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), params,
						winUTSwitchingFeePostingFileApprovalDetail);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				params.put("Notification", CommonFns.getLabel("msg.ut.switchingfee.postingfile.approval.reject.fail"));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), params,
						winUTSwitchingFeePostingFileApprovalDetail);
			}
		}
	}

	/**
	 * Authorizes the files stored by the Approve handler under the create-switching-fee
	 * transaction type and the switching-fee posting-file module.
	 */
	private ReturnCode doAuthorize() throws DraritorException {

		ManagementFeePostingFileEngine postingFileEngine = (ManagementFeePostingFileEngine) ContextHelper
				.getApplicationContext().getBean("managementFeePostingFileEngine");
		ReturnCode result = postingFileEngine.authorizeManagementFeePostingFile(lstAuthorizePostingFile,
				TransactionType.CREATE_SWITCHING_FEE_POSTING_FILE, Module.SWITCHING_FEE_POSTING_FILE);

		return result;
	}

	/**
	 * Rejects the files stored by the Reject handler, passing the rejection note text to the
	 * engine.
	 */
	private ReturnCode doReject() throws DraritorException {

		ManagementFeePostingFileEngine postingFileEngine = (ManagementFeePostingFileEngine) ContextHelper
				.getApplicationContext().getBean("managementFeePostingFileEngine");
		ReturnCode result = postingFileEngine.rejectManagementFeePostingFile(lstRejectPostingFile,
				TransactionType.CREATE_SWITCHING_FEE_POSTING_FILE, Module.SWITCHING_FEE_POSTING_FILE, txtRejectionNote.getValue());

		return result;
	}

	/**
	 * Sets every registered row checkbox to the select-all state, ticking or clearing them all.
	 */
	public void onCheck$chkAll(Event e) {
		for (CheckBoxValueWrapper<ManagementFeePostingFile> chkWrapper : lstCheckbox) {
			chkWrapper.getCheckbox().setChecked(chkAll.isChecked());
		}
	}

	/**
	 * Returns a new list of ticked files in rendering order; it is empty when nothing is ticked.
	 */
	private ArrayList<ManagementFeePostingFile> getCheckedValue() {

		ArrayList<ManagementFeePostingFile> lstTransfer = new ArrayList<ManagementFeePostingFile>();

		for (CheckBoxValueWrapper<ManagementFeePostingFile> chkWrapper : lstCheckbox) {
			if (chkWrapper.getCheckbox().isChecked()) {
				lstTransfer.add(chkWrapper.getValue());
			}
		}
		return lstTransfer;
	}

	/**
	 * Returns false when the helper reports the rejection note box empty, with
	 * errRejectionNoteEmpty passed as its error label.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}

		return flag;
	}

}
