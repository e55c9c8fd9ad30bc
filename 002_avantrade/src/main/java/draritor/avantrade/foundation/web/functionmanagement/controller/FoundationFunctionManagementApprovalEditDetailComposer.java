/*
 * Shows one pending function update and carries out the approver's decision. After composition,
 * the composer registers its window on the enclosing approval window and shows the old status
 * label only when it differs from the new one. Approve and Reject each open a confirmation dialog
 * whose map holds the chosen action under "Action", and Reject first requires a non-empty
 * rejection note. On confirmation, confirmDialogDoYes takes the AVMData record from the page
 * arguments and asks FunctionEngine to authorize or reject it. On success it opens the notify
 * page; otherwise it shows the error in errCommonError.
 */
package draritor.avantrade.foundation.web.functionmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.FunctionEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.model.domain.Privilege;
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

public class FoundationFunctionManagementApprovalEditDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 7101030613121790197L;
	private Label lblStatusConfirm;	
	private Label lblStatusConfirmOld;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;
	private Window winFoundationFunctionManagementApprovalEditDetail;
	/**
	 * Declared as AbstractMainWindowApproval, but doAfterCompose casts the parent to
	 * MainWinFoundationFunctionManagementApproval, so only that parent type is accepted.
	 */
	private AbstractMainWindowApproval parent;
	private static final String ENGINE_ID = "FunctionEngine";
	/**
	 * The key under which the list page's arguments carry the approval record.
	 */
	private static final String AVM_DATA = "AVMData";
	/**
	 * Inserted as the second placeholder in the approve and reject success messages.
	 */
	private static final String MODULE_NAME = "Function Management";
	/**
	 * The key and its two values link the button handlers to the branches in confirmDialogDoYes.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (MainWinFoundationFunctionManagementApproval) winFoundationFunctionManagementApprovalEditDetail.getParent();
		parent.setWinEditDetail(winFoundationFunctionManagementApprovalEditDetail);
		// If the two status labels differ, for example Inactive against Active, the old value is
		// shown next to the new one.
		if(!lblStatusConfirm.getValue().equals(lblStatusConfirmOld.getValue()))
			lblStatusConfirmOld.setVisible(true);

	}

	public void onClick$btnBack(Event e){
		// Returns to the summary window that the list composer registered on the same parent.
		backTo(parent.getWinSummary(), winFoundationFunctionManagementApprovalEditDetail);
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
        // An action other than Approve or Reject does nothing.
        String action = (String) args.get(Action);
        if (action.equals(Approve)){
			Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.foundation.functionmanagement.approvenotify"));
			// arg holds the arguments the page was opened with, including AVMData and functionName
			// from the list page; a missing record skips the action silently.
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				FunctionEngine funcEngine = (FunctionEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
				try {
					ReturnCode returnCode = funcEngine.authorizePrivilege(avmData);
					if (!returnCode.isError()) {
						// Placeholders in order: the command description of the record's
						// transaction type, the module name, and the function name.
						args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()),MODULE_NAME ,arg.get("functionName")} ));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
								args2, winFoundationFunctionManagementApprovalEditDetail);
					} else {
						// An error return keeps the user on this page and shows the mapped
						// message.
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}

				} catch (DraritorException e1) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					// The exception's code is mapped to a message with no parameters.
					errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] {}));
				}
			}
        }
        else if(action.equals(Reject)){
			Map<String, Object> args3 = new HashMap<String, Object>();
			args3.put("zul", parent.getCreateZul());
			args3.put("title", CommonFns.getLabel("lbl.foundation.functionmanagement.rejectnotify"));
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				FunctionEngine funcEngine = (FunctionEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
				try {
					// The proposed privilege is deserialized from the record and passed along with
					// the rejection note.
					Privilege privilege = (Privilege) Serialization.deserializedObject(avmData.getSerializedData());
					// The note is read from the textbox when the user confirms, not when the
					// button is pressed.
					ReturnCode returnCode = funcEngine.rejectPrivilege(avmData, txtRejectionNote.getValue(), privilege);
					if (!returnCode.isError()) {
						args3.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()),MODULE_NAME,arg.get("functionName")}));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
								args3, winFoundationFunctionManagementApprovalEditDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e1) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] {}));
				}
			}

        }
    }
	
	public void onClick$btnApprove(Event e){
		// Clears any earlier error before a new attempt.
		errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
        showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}
		
	/**
	 * Returns false when ComponentValidation.isEmptyTextbox reports the rejection note as empty;
	 * that call also receives the note's error label.
	 */
	public boolean doValidate(){
		boolean flag = true;
		if(ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty))
			flag = false;
		return flag;
	}

	public void onClick$btnReject(Event e){
		errCommonError.setVisible(false);
		// Only rejection is validated; approval needs no note.
		if(doValidate()){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
	        showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}	
}
