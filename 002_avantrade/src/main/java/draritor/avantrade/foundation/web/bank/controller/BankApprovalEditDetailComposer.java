/*
 * Runs the detail window for a pending bank update, where each field has a new-value label and an
 * old-value label. On compose it registers as the parent's edit-detail window and shows an
 * old-value label only when its text differs from the new value. Approve and reject follow the
 * same confirm-dialog flow as the create and delete detail window. Here, though, every outcome,
 * success, error code or DraritorException, becomes the notification text, and the page always
 * moves to the notification page once an AVM entry is present. Bank codes in messages come from
 * the "bankCode" page argument rather than the deserialized payload.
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
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class BankApprovalEditDetailComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	private Window winBankApprovalEditDetail;
	private AbstractMainWindowApproval parent;
	
	/**
	 * Each field has a new-value label and an old-value label; doAfterCompose compares each pair.
	 */
	private Label lblBankCodeConfirm;
	private Label lblBankCodeConfirmOld;
	private Label lblBankNameConfirm;
	private Label lblBankNameConfirmOld;
	private Label lblSwiftCodeConfirm;
	private Label lblSwiftCodeConfirmOld;
	private Label lblBicCodeConfirm;
	private Label lblBicCodeConfirmOld;
	//rejection note
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	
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
		parent = (AbstractMainWindowApproval)winBankApprovalEditDetail.getParent();
		parent.setWinEditDetail(winBankApprovalEditDetail);
		// Both values go through StringUtil.nullStr before comparing; for example, a new code
		// "ABC" and an old code "ABD" differ, so the old code is revealed, while equal values
		// leave the old label as it was.
		if(!StringUtil.nullStr(lblBankCodeConfirm.getValue()).equals(StringUtil.nullStr(lblBankCodeConfirmOld.getValue()))){
			lblBankCodeConfirmOld.setVisible(true);
		}
		if(!StringUtil.nullStr(lblBankNameConfirm.getValue()).equals(StringUtil.nullStr(lblBankNameConfirmOld.getValue()))){
			lblBankNameConfirmOld.setVisible(true);
		}
		if(!StringUtil.nullStr(lblSwiftCodeConfirm.getValue()).equals(StringUtil.nullStr(lblSwiftCodeConfirmOld.getValue()))){
			lblSwiftCodeConfirmOld.setVisible(true);
		}
		if(!StringUtil.nullStr(lblBicCodeConfirm.getValue()).equals(StringUtil.nullStr(lblBicCodeConfirmOld.getValue()))){
			lblBicCodeConfirmOld.setVisible(true);
		}
	}

	public void onClick$btnBack(Event e){
		backTo(parent.getWinSummary(), winBankApprovalEditDetail);
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String)args.get(Action);
		if(action.equals(Approve)){
			Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.bank.approvenotify"));
			// Unlike reject, approval does not deserialize the bank; the code for the message
			// comes from the page arguments.
			AVMApplicationData avmData = (AVMApplicationData)arg.get(AVM_DATA);
			if (avmData != null) {
				try {
					BankEngine engine = (BankEngine)(ContextHelper.getApplicationContext().getBean(ENGINE_ID));
					// Both a ReturnCode error and a thrown DraritorException are turned into
					// notification text rather than shown on this page.
					ReturnCode returnCode = engine.authorizeBank(avmData);
					if (!(returnCode.isError())) {
						args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess",new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME,arg.get("bankCode")}));
					} else {
						args2.put("Notification", MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e) {
					args2.put("Notification", MessageHelper.getMessage(e.getCode()));
				}
				// Navigation sits outside the try, so the user reaches the notification page
				// whether authorization succeeded or failed.
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winBankApprovalEditDetail);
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
					// Rejection needs the deserialized bank and the note text along with the AVM
					// entry.
					ReturnCode returnCode = engine.rejectBank(avmData, txtRejectionNote.getValue(), bank);
					if (!(returnCode.isError())) {
						args3.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess",new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME,arg.get("bankCode")}));
					} else {
						// Failure text is built from the return code with the module name and bank
						// code as message arguments.
						args3.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[] {MODULE_NAME, arg.get("bankCode")}));
					}
				} catch (DraritorException e) {
					args3.put("Notification", MessageHelper.getMessage(e.getCode()));
				}
				// As with approve, the notification page is reached on success and on failure
				// alike.
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args3, winBankApprovalEditDetail);
			}
		}
	}
	
	public void onClick$btnApprove(Event e) throws DraritorException{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}
	
	/**
	 * Rejection is blocked while the note is empty; the helper receives the label meant for that
	 * error.
	 */
	public boolean doValidate(){
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * This window has no shared error label, so there is nothing to clear before validating.
	 */
	public void onClick$btnReject(Event e) throws DraritorException{
		if(doValidate()){
			Map<String,Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"),map);
		}
	}
}
