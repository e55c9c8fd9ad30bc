/*
 * Runs the detail window for a pending bank create or delete approval. On compose it registers
 * itself as the parent's detail window, and the back button returns to the summary window
 * registered by the summary composer. Approve and reject open a confirmation dialog with a map
 * that names the chosen action. confirmDialogDoYes reads that action and the AVM entry from the
 * page arguments, then calls the bank engine to authorize or reject. Success moves to the
 * notification page; an engine error code or DraritorException is shown in the error label on this
 * window. Reject first requires a non-empty rejection note.
 */
package draritor.avantrade.foundation.web.bank.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.engine.BankEngine;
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

public class BankApprovalDetailComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	private Window winBankApprovalDetail;
	
	private AbstractMainWindowApproval parent;
	
	//rejection note
	private Textbox txtRejectionNote;
	/**
	 * Shown when the rejection note is empty.
	 */
	private Label errRejectionNoteEmpty;
	/**
	 * Holds engine failures for both approve and reject, so the user stays on this page to retry.
	 */
	private Label errCommonError;
	
	private static final String ENGINE_ID = "bankEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Bank";
	//Button state
	private static final String Action = "Action";
	private static final String Approve ="Approve";
	private static final String Reject = "Reject";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval)winBankApprovalDetail.getParent();
		parent.setWinDetail(winBankApprovalDetail);
	
	}
	
	public void onClick$btnBack(Event e){
		backTo(parent.getWinSummary(), winBankApprovalDetail);
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// args is the map built by onClick$btnApprove or onClick$btnReject below.
		String action = (String)args.get(Action);
		if(action.equals(Approve)){
			Map<String, Object> args2 = new HashMap<String, Object>();
			// The notification page receives the parent's create page under "zul" and a title
			// matching the action.
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.bank.approvenotify"));
			// arg is the inherited page argument map, whose "AVMData" entry comes from the summary
			// composer's getArgs; if it is missing, confirming does nothing.
			AVMApplicationData avmData = (AVMApplicationData)arg.get(AVM_DATA);
			if (avmData != null) {
				try {
					Bank bank = (Bank)Serialization.deserializedObject(avmData.getSerializedData());
					BankEngine engine = (BankEngine)(ContextHelper.getApplicationContext().getBean(ENGINE_ID));
					// A ReturnCode error does not throw; it is shown on this page instead of
					// navigating.
					ReturnCode returnCode = engine.authorizeBank(avmData);
					if (!(returnCode.isError())) {
						// The message arguments are the transaction's command description, the
						// module name and the bank code.
						args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess",new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME,bank.getBankCode() }));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winBankApprovalDetail);
					} else {
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
						errCommonError.setVisible(true);
					}
				} catch (DraritorException e) {errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
				errCommonError.setVisible(true);
				}
			}
		}else if(action.equals(Reject)){
			Map<String, Object> args3 = new HashMap<String, Object>();
			args3.put("zul", parent.getCreateZul());
			args3.put("title", CommonFns.getLabel("lbl.bank.rejectnotify"));
			AVMApplicationData avmData = (AVMApplicationData)arg.get(AVM_DATA);
			if (avmData != null) {
				try {
					Bank bank = (Bank)Serialization.deserializedObject(avmData.getSerializedData());
					BankEngine engine = (BankEngine)(ContextHelper.getApplicationContext().getBean(ENGINE_ID));
					// Rejection passes the note text and the deserialized bank along with the AVM
					// entry.
					ReturnCode returnCode = engine.rejectBank(avmData, txtRejectionNote.getValue(), bank);
					if (!(returnCode.isError())) {
						args3.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess",new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME,bank.getBankCode()}));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args3, winBankApprovalDetail);
					} else {
						errCommonError.setVisible(true);
						// On reject the label is scrolled into view before its text is set; the
						// approve path does not scroll.
						Clients.scrollIntoView(errCommonError);
						// The reject failure message is built from the code, module name and bank
						// code, unlike approve, which passes the whole ReturnCode.
						errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(), new Object[] {MODULE_NAME, bank.getBankCode()}));
					}
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
				}
			}
		}
	}
	
	public void onClick$btnApprove(Event e) throws DraritorException{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}
	
	/**
	 * The helper gets the error label along with the textbox; a false result blocks the reject
	 * confirmation.
	 */
	public boolean doValidate(){
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}
		return flag;
	}
	
	public void onClick$btnReject(Event e) throws DraritorException{
		// Hides any earlier engine error before validating, so a stale message does not remain
		// beside the new check.
		errCommonError.setVisible(false);
		if(doValidate()){
			Map<String,Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"),map);
		}
	}
	
}
