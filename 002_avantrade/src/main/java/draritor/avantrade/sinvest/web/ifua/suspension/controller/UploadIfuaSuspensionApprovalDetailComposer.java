/*
 * Drives the approve or reject decision for one pending IFUA suspension upload. doAfterCompose
 * registers the window as the parent's detail view. The approve and reject buttons clear the
 * common error and open a confirmation dialog whose args carry the chosen action; reject opens it
 * only after the rejection note passes validation. On confirmation, confirmDialogDoYes
 * deserializes the upload group from the "AVMData" argument and calls UTTransactionUploadEngine to
 * authorize or reject it. It then either navigates to the notify page or shows the error in
 * errCommonError. The preview link and back button move to the preview page and to the summary
 * window.
 */
package draritor.avantrade.sinvest.web.ifua.suspension.controller;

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
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.engine.UTTransactionUploadEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UploadIfuaSuspensionApprovalDetailComposer extends
		CommonComposer {

	private static final long serialVersionUID = 5418493407435153822L;
	private Window winUploadIfuaSuspensionApprovalDetail;
	private AbstractMainWindowApproval parent;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;
	/**
	 * Spring bean name under which the upload engine is looked up for both approval and rejection.
	 */
	private static final String ENGINE_ID = "UTTransactionUploadEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Upload Ifua Suspension";
	/**
	 * The Action key and the Approve and Reject values carry the user's choice from the button
	 * handlers, through the dialog args map, to confirmDialogDoYes.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winUploadIfuaSuspensionApprovalDetail
				.getParent();
		parent.setWinDetail(winUploadIfuaSuspensionApprovalDetail);
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winUploadIfuaSuspensionApprovalDetail);
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// Any other action value does nothing; a map without the Action key makes action null, and
		// equals then throws NullPointerException.
		String action = (String) args.get(Action);
		if (action.equals(Approve)) {
			Map<String, Object> args2 = new HashMap<String, Object>();
			// The notify page gets the parent's create zul and a title up front; the Notification
			// text is added only after a successful authorization.
			args2.put("zul", parent.getCreateZul());
			args2.put(
					"title",
					CommonFns
					.getLabel("lbl.sinvest.upload.invfund.approvenotify"));
			AVMApplicationData avmData = (AVMApplicationData) arg
					.get(AVM_DATA);
			// Without an "AVMData" argument the confirmation ends silently, with no engine call
			// and no error shown.
			if (avmData != null) {
				try {
					UTTransactionUploadGroup applicationData = (UTTransactionUploadGroup) Serialization
							.deserializedObject(avmData.getSerializedData());
					UTTransactionUploadEngine engine = (UTTransactionUploadEngine) ContextHelper
							.getApplicationContext().getBean(ENGINE_ID);

					// On success the user moves to the notification page. A returned error code or
					// a DraritorException keeps the user here, with the message shown in
					// errCommonError.
					ReturnCode returnCode = engine
							.authorizeTransactionUpload(Module.UPLOAD_IFUA_SUSPENSION, avmData);

					if (!returnCode.isError()) {
						// The message arguments are the transaction type's command description,
						// the module name and a single space for the third placeholder.
						args2.put("Notification", CommonFns.getLabel(
								"msg.common.approvesuccess",
								new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()),
								MODULE_NAME, " " }));

						navigateTo(ResourceHelper.getSinvestResource("zul.notify"),args2,winUploadIfuaSuspensionApprovalDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper
								.getMessage(returnCode));
					}
				} catch (DraritorException e1) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					// The message is looked up from the exception's code alone, with an empty
					// argument array.
					errCommonError.setValue(MessageHelper.getMessage(e1
							.getCode(), new Object[] {}));
				}
			}

		}
		else if (action.equals(Reject)) {
			// Mirrors the approve branch, but calls rejectTransactionUpload with the rejection
			// note text and the deserialized upload group, and uses the reject notification
			// labels.
			Map<String, Object> args3 = new HashMap<String, Object>();
			args3.put("zul", parent.getCreateZul());
			args3.put(
					"title",
					CommonFns
					.getLabel("lbl.sinvest.upload.invfund.rejectnotify"));
			AVMApplicationData avmData = (AVMApplicationData) arg
					.get(AVM_DATA);
			if (avmData != null) {
				try {
					UTTransactionUploadGroup utTransactionUploadGroup = (UTTransactionUploadGroup) Serialization
							.deserializedObject(avmData.getSerializedData());
					UTTransactionUploadEngine engine = (UTTransactionUploadEngine) ContextHelper
							.getApplicationContext().getBean(ENGINE_ID);

					// Argument order differs from authorizeTransactionUpload: the application data
					// comes before the module here.
					ReturnCode returnCode = engine.rejectTransactionUpload(
							avmData, Module.UPLOAD_IFUA_SUSPENSION, txtRejectionNote.getValue(),utTransactionUploadGroup);

					if (!returnCode.isError()) {
						args3.put("Notification", CommonFns
								.getLabel("msg.common.rejectsuccess",new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()),
										MODULE_NAME," " }));
						navigateTo(ResourceHelper.getSinvestResource("zul.notify"),args3,winUploadIfuaSuspensionApprovalDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper
								.getMessage(returnCode));
					}
				} catch (DraritorException e1) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e1
							.getCode(), new Object[] {}));
				}
			}
		}
	}

	public void onClick$btnApprove(Event e) {
		// Hides any error from an earlier attempt so it does not stay visible while the user
		// confirms a new action.
		errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(
				CommonFns.getLabel("msg.common.approveconfirmation",
						new Object[] { "" }), map);
	}

	/**
	 * Returns false when ComponentValidation.isEmptyTextbox reports the rejection note empty;
	 * errRejectionNoteEmpty is passed along with the textbox for that check.
	 */
	private boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty))
			flag = false;
		return flag;
	}

	public void onClick$btnReject(Event e) {
		errCommonError.setVisible(false);
		// Rejection requires a non-empty note before the dialog opens, while approval needs no
		// input.
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}
	
	/**
	 * Passes only the "AVMData" entry, from which the preview composer deserializes the upload
	 * rows again.
	 */
	public void onClick$linkPreview(){
		Map<String, Object> args = new HashMap<String, Object>();

		args.put("AVMData", (AVMApplicationData) arg.get("AVMData"));
		
		navigateTo(ResourceHelper.getSinvestResource("zul.UploadIfuaPreview"), args, winUploadIfuaSuspensionApprovalDetail);
		
	}
}
