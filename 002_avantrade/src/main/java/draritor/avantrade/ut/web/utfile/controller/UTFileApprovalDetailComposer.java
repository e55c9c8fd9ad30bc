/*
 * Shows one pending UT upload group and lets the checker approve or reject it. doAfterCompose
 * registers this window as the parent's detail window, and Back returns to the summary window the
 * parent holds. Approve and Reject only open a confirmation that carries the chosen action, and
 * confirmDialogDoYes then calls the upload engine with the "AVMData" record from the window
 * arguments. Messages name the selling agent using the "sellingAgentName" argument supplied by the
 * list page. On success it moves to the notify page, while error codes and DraritorException are
 * shown in errCommonError.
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

public class UTFileApprovalDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	private Window winUTFileApprovalDetail;
	private AbstractMainWindowApproval parent;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;
	
	private static final String ENGINE_ID = "UTTransactionUploadEngine";
	private static final String AVM_DATA = "AVMData";
	/**
	 * Module label placed into the parameters of the success and error messages.
	 */
	private static final String MODULE_NAME = "UT Upload Selling Agent File";
	
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject =  "Reject";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The parent must be a MainWinUTFileApproval or this cast throws ClassCastException; after
		// that it is used only through the AbstractMainWindowApproval field.
		parent = (MainWinUTFileApproval) winUTFileApprovalDetail.getParent();
		parent.setWinDetail(winUTFileApprovalDetail);
	}
	
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winUTFileApprovalDetail);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// The action comes from the map built by the button handlers; a null action throws
		// NullPointerException on equals.
		String action = (String) args.get(Action);
		
		if (action.equals(Approve)) {
			Map<String, Object> args2 = new HashMap<>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.ut.upload.title.approvalnotify"));

			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			// With no AVMData argument neither branch does anything and no message appears.
			if (avmData != null) {
				try {
					UTTransactionUploadEngine engine = (UTTransactionUploadEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					// Unlike reject, approve passes only the AVM record to the engine and does not
					// deserialize the group first.
					ReturnCode returnCode = engine.authorizeTransactionUpload(Module.UT_UPLOAD_TRANSACTION, avmData);
					
					if (!returnCode.isError()) {
						// A missing sellingAgentName argument puts null into the message's third
						// parameter.
						args2.put(
								"Notification",
								CommonFns.getLabel("msg.common.approvesuccess",
										new Object[] {TransactionType.getCommandDescription(avmData.getTrxType()),MODULE_NAME,arg.get("sellingAgentName")}));
						navigateTo(ResourceHelper.getUtResource("zul.Notify"), args2, winUTFileApprovalDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						// The return code chooses the error text, with the module name and the
						// selling agent as parameters.
						errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(), new Object[] {MODULE_NAME,arg.get("sellingAgentName")}));
					}
				} catch (DraritorException e) {
					// Engine failures carry their own code; the message gets no parameters.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[]{}));
				}
			}
		}
		else if (action.equals(Reject)) {
			Map<String, Object> args2 = new HashMap<>();
			args2.put("zul", parent.getCreateZul());
			// Reject uses its own rejectnotify title for the notify page.
			args2.put("title", CommonFns.getLabel("lbl.ut.upload.title.rejectnotify"));
			
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				try {
					// The group must deserialize as a UTTransactionUploadGroup; it goes to the
					// engine together with the record and the typed rejection note.
					UTTransactionUploadGroup utTransactionUploadGroup = (UTTransactionUploadGroup) Serialization.deserializedObject(avmData.getSerializedData());
					UTTransactionUploadEngine engine = (UTTransactionUploadEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					ReturnCode returnCode = engine.rejectTransactionUpload(avmData, Module.UT_UPLOAD_TRANSACTION, txtRejectionNote.getValue(), utTransactionUploadGroup);
					
					if (!returnCode.isError()) {
						args2.put(
								"Notification",
								CommonFns.getLabel("msg.common.rejectsuccess",
										new Object[] {
										TransactionType.getCommandDescription(avmData.getTrxType()),MODULE_NAME,arg.get("sellingAgentName")}));
						navigateTo(ResourceHelper.getUtResource("zul.Notify"), args2, winUTFileApprovalDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME , arg.get("sellingAgentName") }));
					}
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[] {}));
				}
			}
		}
	}
	
	public void onClick$btnApprove(Event e) throws DraritorException {
		errCommonError.setVisible(false);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		// Approval needs no note, so confirmation opens at once; the empty string fills the
		// label's placeholder.
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation", new Object[] { "" }), map);
	}
	
	public boolean doValidate() {
		boolean flag = true;

		// An empty rejection note makes this return false; errRejectionNoteEmpty is passed along
		// for the empty-note error.
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) flag = false;

		return flag;
	}
	
	public void onClick$btnReject(Event e) throws DraritorException {
		errCommonError.setVisible(false);

		// A rejection without a note never reaches the confirmation or the engine.
		if (doValidate()) {
			Map<String, Object> map = new HashMap<>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}

}
