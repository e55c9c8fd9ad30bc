/*
 * Runs the approval detail window for a pending branch transaction, where the approver either
 * authorizes it or rejects it with a note. Each button only opens a confirmation dialog that
 * carries an Action entry. confirmDialogDoYes then reads the pending AVM data from the composer's
 * arg map, calls the branch engine bean and reports the outcome. Once AVM data exists, approval
 * always moves to the notify page, while a failed rejection stays here and shows the error inline.
 */
package draritor.avantrade.foundation.web.branch.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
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

public class FoundationBranchApprovalDetailComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	
	private Window winFoundationBranchApprovalDetail;
	/**
	 * Owning main approval window, set in doAfterCompose; it supplies the summary window for Back
	 * and the create page put in the notify callback.
	 */
	@SuppressWarnings("unused")
	private AbstractMainWindowApproval parent;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;

	private final static String ENGINE_ID = "branchEngine";
	/**
	 * Key of the pending AVMApplicationData in the arg map this window was opened with.
	 */
	private final static String AVM_DATA = "AVMData";
	private final static String MODULE_NAME = "Branch";
	private final static String Action = "Action";
	private final static String Approve = "Approve";
	private final static String Reject = "Reject";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The detail window's parent must be a MainWinFoundationBranchApproval, or the cast throws
		// ClassCastException.
		parent = (MainWinFoundationBranchApproval)winFoundationBranchApprovalDetail.getParent();
		parent.setWinDetail(winFoundationBranchApprovalDetail);		
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winFoundationBranchApprovalDetail);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void confirmDialogDoYes(Map<String, Object> args){
		// The button handlers set Action only to Approve or Reject; any other value falls through
		// both branches and does nothing.
		String action = (String)args.get(Action);
		if (action.equals(Approve))
		{
			Map callBack = new HashMap<String, Object>();
			// The callback carries the parent's create page under zul and a title; Notification is
			// added once the engine outcome is known.
			callBack.put("zul", parent.getCreateZul());
			callBack.put("title", CommonFns.getLabel("lbl.branch.approvenotify"));
			
			
			AVMApplicationData avmData = (AVMApplicationData)arg.get(AVM_DATA);
			// Without AVM data the engine is not called and the window stays as it is.
			if (avmData != null)
			{
				try {
					// Deserialized only to read the branch code for the success message, since
					// authorizeBranch takes the raw AVM data.
					Branch branch = (Branch)Serialization.deserializedObject(avmData.getSerializedData());

					BranchEngine  engine = (BranchEngine)ContextHelper.getApplicationContext().getBean(ENGINE_ID);					
					ReturnCode result = engine.authorizeBranch(avmData);
					if (!result.isError()) {
						// Arguments fill msg.common.approvesuccess in order: the command
						// description of the AVM transaction type, "Branch", then the branch code.
						callBack.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME,  branch.getBranchCode()}));
					} else {
						callBack.put("Notification", MessageHelper.getMessage(result));
					}
				} catch (DraritorException je) {
					// An engine exception is reported by its code alone, with an empty argument
					// array, and still ends on the notify page.
					callBack.put("Notification", MessageHelper.getMessage(je.getCode(), new Object[]{}));
				}
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), callBack,winFoundationBranchApprovalDetail);
			}
		}
		else if (action.equals(Reject))
		{
			Map callBack = new HashMap<String, Object>();
			callBack.put("zul", parent.getCreateZul());
			callBack.put("title", CommonFns.getLabel("lbl.branch.rejectnotify"));
			
			
			AVMApplicationData avmData = (AVMApplicationData)arg.get(AVM_DATA);
			if (avmData != null)
			{
				try {
					Branch branch = (Branch)Serialization.deserializedObject(avmData.getSerializedData());

					BranchEngine  engine = (BranchEngine)ContextHelper.getApplicationContext().getBean(ENGINE_ID);					
					
					// The note passed a non-empty check in doValidate before the dialog opened,
					// and it goes to the engine with the deserialized branch.
					ReturnCode result = engine.rejectBranch(avmData, txtRejectionNote.getValue(), branch);
					if (!result.isError()) {
						callBack.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, branch.getBranchCode() }));
						// Only a successful rejection leaves this window.
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), callBack,winFoundationBranchApprovalDetail);
					} else {
						// A failed rejection keeps the user here, showing the shared error label,
						// scrolling to it and filling it with the result code's message for
						// "Branch" and the branch code.
						errCommonError.setVisible(true);
		                Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(result.getCode(), new Object[]{MODULE_NAME, branch.getBranchCode()}));
					}
				} catch (DraritorException je) {
					errCommonError.setVisible(true);
	                Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(je.getCode(), new Object[]{}));
				}
			}
		}
	}
	
	/**
	 * Only opens the confirmation; the engine call happens in confirmDialogDoYes.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}
	
	/**
	 * Returns false when the rejection note is empty; errRejectionNoteEmpty is handed to
	 * ComponentValidation for that case.
	 */
	public boolean doValidate() {
		boolean isValid = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty))
            isValid = false;		
		return isValid;
	}
	
	public void onClick$btnReject(Event e) throws DraritorException
	{
		// Hides an error left from an earlier failed rejection before validating again.
		errCommonError.setVisible(false);
		if (doValidate())
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}	

}
