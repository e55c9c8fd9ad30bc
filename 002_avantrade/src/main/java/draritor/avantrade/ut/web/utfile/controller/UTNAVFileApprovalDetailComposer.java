/*
 * Shows one pending NAV upload handed over by the list screen, and lets the approver preview it,
 * go back, approve it or reject it. The pending item arrives in the composer's arg map under
 * AVMData. Both action buttons open a confirmation dialog with a map whose Action entry is Approve
 * or Reject, and confirmDialogDoYes reads that entry to choose a branch. Approval first counts
 * duplicate NAV records for the uploaded file and only authorizes when that count is zero.
 * Rejection requires a non-empty rejection note. On success either branch moves to the Notify
 * page, and on failure it shows a message in errCommonError and scrolls to it.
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTNAVFileApprovalDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	private Window winUTNAVFileApprovalDetail;

	private AbstractMainWindowApproval parent;
	
	private Textbox txtRejectionNote;
	
	private Label errRejectionNoteEmpty;
	private Label errCommonError;
	private A linkPreview;
	
	/**
	 * Bean name used to look up the upload engine in the application context.
	 */
	private static final String ENGINE_ID = "UTTransactionUploadEngine";
	/**
	 * The key under which the list screen's getArgs stores the pending item.
	 */
	private static final String AVM_DATA = "AVMData";
	/**
	 * Module label inserted into the success and error messages.
	 */
	private static final String MODULE_NAME = "UT Upload File";
	
	/**
	 * Action is the map key and Approve and Reject its values, shared by the button handlers and
	 * confirmDialogDoYes.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	
	private static final String ZUL_APPROVE_SUBMIT_DETAIL_PAGE_NAME = "zul.utUploadNAVFileApprovalDetailPreview";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The parent must be a MainWinUTNAVFileApproval; it also supplies getWinSummary for going
		// back and getCreateZul for the notification pages.
		parent = (MainWinUTNAVFileApproval) winUTNAVFileApprovalDetail.getParent();
		parent.setWinDetail(winUTNAVFileApprovalDetail);	
		initLinkPreview();
	}
	
	public void onClick$btnBack(Event e){
		// Returns to the window that the list composer registered as the summary.
		backTo(parent.getWinSummary(),winUTNAVFileApprovalDetail);
	}

	private void initLinkPreview() {
		linkPreview.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = 2578969075368486753L;

			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)){
					Map<String, Object> args = new HashMap<String, Object>();
					// Only the pending item is forwarded to the preview page, not the other detail
					// arguments.
					args.put(AVM_DATA, arg.get(AVM_DATA));
					
					navigateTo(ResourceHelper.getUtResource(ZUL_APPROVE_SUBMIT_DETAIL_PAGE_NAME), args, winUTNAVFileApprovalDetail);
				}
			}
		});
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);
		
		if(action.equals(Approve)){
			Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.ut.uploadnav.title.approvalnotify"));
			
			// If no pending item was passed, the approve branch does nothing and shows no message.
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			
			if(avmData !=null){
				
				try {
					UTTransactionUploadGroup applicationData = (UTTransactionUploadGroup) Serialization.deserializedObject(avmData.getSerializedData());
				
					UTTransactionUploadEngine engine = (UTTransactionUploadEngine)ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					
					// The check is made by the file's upload id; a count of 3, for example, is
					// shown in the failure message, and authorizeTransactionUpload is then never
					// called.
					int duplicate = engine.checkDuplicateNAV(applicationData.getTrxNAVUpload().getFileUploadId());
					
					if(duplicate > 0){
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(CommonFns.getLabel("msg.ut.navauthorization.nav.failed", new Object[] {duplicate}));
					}else{
						ReturnCode returnCode = engine.authorizeTransactionUpload(Module.UT_UPLOAD_NAV,avmData);
						
						if(!returnCode.isError()){
							// The message is filled with the transaction type's command
							// description, the module name and a single space.
							args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[] {TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, " "}));
							navigateTo(ResourceHelper.getUtResource("zul.Notify"), args2, winUTNAVFileApprovalDetail);
						}else{							
							errCommonError.setVisible(true);
							Clients.scrollIntoView(errCommonError);
							// The error text is looked up by the return code, with the module name
							// as its parameter.
							errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode() , new Object[] {MODULE_NAME}));
						}
					}
				} catch (DraritorException e1) {
					// Deserialization or engine failures raised as DraritorException show the
					// message for their code, with no parameters.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e1.getCode() , new Object[] {}));
				}
					
			}
		}else if(action.equals(Reject)){
			Map<String, Object> args3 = new HashMap<String, Object>();
			args3.put("zul", parent.getCreateZul());
			args3.put("title", CommonFns.getLabel("lbl.ut.uploadnav.title.rejectnotify"));
			
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			
			if(avmData !=null){
				try {
					
					UTTransactionUploadGroup utTransactionUploadGroup = (UTTransactionUploadGroup) Serialization.deserializedObject(avmData.getSerializedData());
					
					UTTransactionUploadEngine engine = (UTTransactionUploadEngine)ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					
					// The note is read from the textbox at confirmation time, together with the
					// deserialized upload group.
					ReturnCode returnCode = engine.rejectTransactionUpload(avmData, Module.UT_UPLOAD_NAV, txtRejectionNote.getValue(), utTransactionUploadGroup);
				
					if(!returnCode.isError()){
						args3.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object[] {TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, " "}));
						navigateTo(ResourceHelper.getUtResource("zul.Notify"), args3, winUTNAVFileApprovalDetail);
					}else{
						
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode() , new Object[] {MODULE_NAME}));
					}
					
				} catch (DraritorException e1) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e1.getCode() , new Object[] {}));
				}
			}
		}
	}
	
	public void onClick$btnApprove(Event e) throws DraritorException{
		// Any earlier error is hidden before a new attempt.
		errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		// Approval needs no note, so the dialog opens without validation.
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation", new Object[] {""}),map);
	}
	
	/**
	 * Returns false when the rejection note is empty; errRejectionNoteEmpty is passed so
	 * ComponentValidation can flag it.
	 */
	public boolean doValidate(){
		boolean flag = true;
		if(ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)){
			flag = false;
		}
		return flag;
	}
	
	public void onClick$btnReject(Event e) throws DraritorException{
		errCommonError.setVisible(false);
		// The reject confirmation only opens once the note is filled in.
		if(doValidate()){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"),map);
		}
	}
}
