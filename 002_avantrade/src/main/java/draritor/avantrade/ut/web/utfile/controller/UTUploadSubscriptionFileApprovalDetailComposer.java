/*
 * Drives the detail page where an approver approves or rejects one upload subscription file.
 * doAfterCompose registers the window as the detail window of its parent. Each button hides the
 * common error label and opens a confirmation dialog. The dialog map carries an Action entry, and
 * the reject button first checks that a rejection note was entered. On confirmation,
 * confirmDialogDoYes reads Action and passes the AVM record from the window arguments to the
 * upload engine. A successful call navigates to the notify page; a returned error code or a
 * DraritorException is shown in the common error label instead.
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
import draritor.avantrade.ut.model.domain.UploadSubscriptionFile;
import draritor.avantrade.ut.model.engine.UploadSubscriptionFileEngine;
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

public class UTUploadSubscriptionFileApprovalDetailComposer extends
		CommonComposer {

	private static final long serialVersionUID = 1L;

	private Window winUTUploadSubscriptionFileApprovalDetail;
	private AbstractMainWindowApproval parent;
	
	/**
	 * The same label serves both actions: it is hidden at the start of each click and shown with a
	 * message when the engine call fails.
	 */
	private Label errCommonError;

	// *Rejection Note*

	private Textbox txtRejectionNote;
	/**
	 * This label is passed with the note text box to ComponentValidation.isEmptyTextbox.
	 */
	private Label errRejectionNoteEmpty;

	/**
	 * It must match the key the summary composer uses in getArgs to pass the record.
	 */
	private static final String AVM_DATA = "AVMData";
	/**
	 * This is inserted into the success message and into the error message built from a returned
	 * code.
	 */
	private static final String MODULE_NAME = "Upload Subscription File";
	/**
	 * Action is the key in the confirmation map, and Approve and Reject are its values;
	 * confirmDialogDoYes tells the two cases apart with equals.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	@Override
	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);

		// The parent has to be a MainWinUTUploadSubscriptionFileApproval, or this cast fails when
		// the page is composed.
		this.parent = (MainWinUTUploadSubscriptionFileApproval) winUTUploadSubscriptionFileApprovalDetail
				.getParent();
		this.parent.setWinDetail(winUTUploadSubscriptionFileApprovalDetail);
	}

	public void onClick$btnReject(Event e) throws DraritorException {
		this.errCommonError.setVisible(false);

		// Reject needs a non-empty note before the confirmation appears. Approve opens its
		// confirmation with no check.
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}

	}

	public void onClick$btnApprove(Event e) throws DraritorException {
		this.errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(
				CommonFns.getLabel("msg.common.approveconfirmation", new Object[]{""}), map);

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {

		// Both button handlers put Action into the map they hand to showConfirmDialog.
		String action = (String) args.get(Action);

		if (action.equals(Approve)) {

			Map<String, Object> args2 = new HashMap<String, Object>();
			// The parent's create zul and a title go to the notify page, whether the action
			// succeeds or fails.
			args2.put("zul", this.parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.ut.uploadsubscriptionfile.title.approvalnotify"));
			
			// transaction data passed to this window when it was opened
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

			// With no AVM record in the window arguments, confirming does nothing more: no engine
			// call, no message.
			if (avmData != null) {
				try {
					// The engine is looked up by bean name from the application context on each
					// confirmation.
					UploadSubscriptionFileEngine uploadSubscriptionFileEngine = (UploadSubscriptionFileEngine) ContextHelper
							.getApplicationContext().getBean("UploadSubscriptionFileEngine");
					ReturnCode returnCode = uploadSubscriptionFileEngine
							.approveUploadSubscriptionFile(
									Module.UPLOAD_SUBSCRIPTION_FILE, avmData);
					
										// The success message is filled with the command
										// description of the record's transaction type, the module
										// name, and a single space.
										if (!returnCode.isError()) {
										args2
										.put("Notification",
										CommonFns
										.getLabel(
										"msg.common.approvesuccess",
										new Object[] {
										TransactionType.getCommandDescription(avmData.getTrxType()),
										MODULE_NAME, " " }));
					
					// The notify page replaces this window only when the engine reports no error.
					navigateTo(ResourceHelper.getUtResource("zul.Notify"),
							args2, winUTUploadSubscriptionFileApprovalDetail);
				}
				else {
					// The error is scrolled into view, and the message for the returned code gets
					// MODULE_NAME as its argument.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage((returnCode.getCode()), new Object[]{MODULE_NAME}));

				}

				} catch (DraritorException e) {
					// The message for a thrown DraritorException is formatted with no arguments,
					// unlike the returned-code case.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage((e.getCode()), new Object[]{}));
				}
				
			}

		} else if (action.equals(Reject)) {

			Map<String, Object> args3 = new HashMap<String, Object>();
			args3.put("zul", this.parent.getCreateZul());
			args3.put("title", CommonFns.getLabel("lbl.ut.uploadsubscriptionfile.title.rejectnotify"));
			
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

			if (avmData != null) {
				try {
					// Rejecting needs the deserialized file as well as the AVM record. A
					// DraritorException during deserialization is shown through the same common error
					// label.
					UploadSubscriptionFile uploadSubscriptionFile = (UploadSubscriptionFile) Serialization.deserializedObject(avmData.getSerializedData());
					
					UploadSubscriptionFileEngine uploadSubscriptionFileEngine = (UploadSubscriptionFileEngine) ContextHelper
							.getApplicationContext().getBean("UploadSubscriptionFileEngine");
					// The note is read here, after doValidate confirmed it was non-empty when
					// Reject was clicked. The deserialized file goes to the engine together with
					// the AVM record.
					ReturnCode returnCode = uploadSubscriptionFileEngine
							.rejectTransactionUpload(avmData, Module.UPLOAD_SUBSCRIPTION_FILE, txtRejectionNote.getValue(),uploadSubscriptionFile);
					
										// The success path matches approval but uses the
										// reject-success message and the reject notify title.
										if (!returnCode.isError()) {
										args3
										.put("Notification",
										CommonFns
										.getLabel(
										"msg.common.rejectsuccess",
										new Object[] {
										TransactionType.getCommandDescription(avmData.getTrxType()),
										MODULE_NAME, " " }));
					
					navigateTo(ResourceHelper.getUtResource("zul.Notify"),
							args3, winUTUploadSubscriptionFileApprovalDetail);
				}
				else {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage((returnCode.getCode()), new Object[]{MODULE_NAME}));

				}

				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage((e.getCode()), new Object[]{}));
				}
			}
		}
	}

	/*
	 * Rejection Note Validation
	 */
	public boolean doValidate() {
		boolean flag = true;

		// The flag turns false only when isEmptyTextbox reports the note as empty.
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty)) {
			flag = false;
		}

		return flag;
	}

	public void onClick$btnBack(Event e) {
		// The summary window was registered with the parent by the summary composer.
		backTo(parent.getWinSummary(),
				winUTUploadSubscriptionFileApprovalDetail);
	}
}
