/*
 * Drives the approval detail page for an uploaded customer personal file: the approver approves
 * it, or rejects it with a note, after a confirmation dialog. Each button handler puts an Action
 * entry into a map, and confirmDialogDoYes reads that entry back to choose its branch. Both
 * branches take the pending transaction from the AVMData entry of the inherited arg map and call
 * UploadCustomerPersonalEngine. On success they move to the Notify page; on failure they stay here
 * and show the message in errCommonError. doAfterCompose must run first, since it sets the parent
 * whose windows and create page the other handlers use.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.UploadCustomerPersonal;
import draritor.avantrade.ut.model.engine.UploadCustomerPersonalEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Composer for Upload Customer Personal File Approval Detail
 */

public class UTUploadCustomerPersonalFileApprovalDetailComposer extends
		CommonComposer {
	private static final long serialVersionUID = 1L;
	private Window winUTUploadCustomerPersonalFileApprovalDetail;
	private AbstractMainWindowApproval parent;

	private Label errCommonError;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private A linkPreview;

	/**
	 * Key under which the pending transaction is read from the inherited arg map.
	 */
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Upload Customer Personal";

	/**
	 * Map key and its two values. The handlers set Action to Approve or Reject, and
	 * confirmDialogDoYes compares against the same constants, so renaming only one side makes
	 * confirmation do nothing.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	/**
	 * Casts the parent to MainWinUTUploadCustomerPersonalFileApproval, so a ClassCastException
	 * follows if this page sits in any other window. It then registers this window on the parent
	 * as the detail window.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (MainWinUTUploadCustomerPersonalFileApproval) winUTUploadCustomerPersonalFileApprovalDetail
				.getParent();
		parent.setWinDetail(winUTUploadCustomerPersonalFileApprovalDetail);
	}

	/**
	 * Rejection asks for confirmation only when doValidate finds a note; otherwise no dialog
	 * opens.
	 */
	public void onClick$btnReject(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}

	/**
	 * Approval needs no note, so it goes straight to confirmation.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(
				CommonFns.getLabel("msg.common.approveconfirmation", new Object[]{""}), map);
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);
		if (action.equals(Approve)) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The create page path and the title are passed to the Notify page along with the
			// result message.
			map.put("zul", parent.getCreateZul());
			map.put("title", CommonFns
					.getLabel("lbl.ut.uploadcustomerpersonal.title.approvalnotify"));

			// With no AVMData entry the branch does nothing: there is no engine call and no
			// message.
			AVMApplicationData avmData = (AVMApplicationData) arg
					.get(AVM_DATA);
			if (avmData != null) {
				try {
					UploadCustomerPersonalEngine uploadCustomerPersonalEngine = (UploadCustomerPersonalEngine) ContextHelper
							.getApplicationContext().getBean(
									"UploadCustomerPersonalEngine");
					ReturnCode returnCode = uploadCustomerPersonalEngine
							.approveUploadCustomerPersonal(
									Module.UPLOAD_CUSTOMER_PERSONAL,
									avmData);
					if (!returnCode.isError()) {
						map.put(
								"Notification",
								CommonFns
										.getLabel(
												"msg.common.approvesuccess",
												new Object[] {
														TransactionType
																.getCommandDescription(avmData
																		.getTrxType()),
														MODULE_NAME, " " }));

						navigateTo(ResourceHelper.getUtResource("zul.Notify"),
								map, winUTUploadCustomerPersonalFileApprovalDetail);
					} else {
						// On an error code the label is shown, scrolled into view, and filled with
						// the code's message, with the module name as its argument.
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(
								returnCode.getCode(),
								new Object[] { MODULE_NAME }));
					}
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e
							.getCode(), new Object[] { }));
				}
			}

		} else if (action.equals(Reject)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("zul", parent.getCreateZul());
			map.put("title", CommonFns
					.getLabel("lbl.ut.uploadcustomerpersonal.title.rejectnotify"));

			AVMApplicationData avmData = (AVMApplicationData) arg
					.get(AVM_DATA);
			if (avmData != null) {
				try {
					// Unlike approval, rejection also hands the engine the deserialized upload and
					// the note typed in txtRejectionNote.
					UploadCustomerPersonal uploadCustomerPersonal = (UploadCustomerPersonal) Serialization
							.deserializedObject(avmData.getSerializedData());
					UploadCustomerPersonalEngine uploadCustomerPersonalEngine = (UploadCustomerPersonalEngine) ContextHelper
							.getApplicationContext().getBean(
									"UploadCustomerPersonalEngine");
					ReturnCode returnCode = uploadCustomerPersonalEngine
							.rejectTransactionUpload(
							avmData, 
							Module.UPLOAD_CUSTOMER_PERSONAL,
							txtRejectionNote.getValue(), 
							uploadCustomerPersonal);
					if (!returnCode.isError()) {
						map
								.put(
										"Notification",
										CommonFns
												.getLabel(
														"msg.common.rejectsuccess",
														new Object[] {
																TransactionType
																		.getCommandDescription(avmData
																				.getTrxType()),
																MODULE_NAME,
																" " }));
						navigateTo(ResourceHelper.getUtResource("zul.Notify"),
								map, winUTUploadCustomerPersonalFileApprovalDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(
								returnCode.getCode(),
								new Object[] { MODULE_NAME }));
					}
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e
							.getCode(), new Object[] { }));
				}
			}
		}
	}

	/**
	 * Returns false when ComponentValidation reports txtRejectionNote empty, which it checks
	 * together with errRejectionNoteEmpty; returns true otherwise.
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
	 * Returns to the summary window that the parent holds.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(),
				winUTUploadCustomerPersonalFileApprovalDetail);
	}
}
