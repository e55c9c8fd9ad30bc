/*
 * Drives the approver's review of one pending business-parameter change and sends the decision to
 * the lookup engine. doAfterCompose registers this window with its parent and reveals the "old"
 * labels only for fields that differ from the pending values. The Approve and Reject buttons
 * validate first and then open a confirmation dialog whose map carries the chosen Action.
 * confirmDialogDoYes reads that Action and calls authorizeLookup or rejectLookup on the lookup
 * engine bean. On success it opens the shared notify page; on an error return code or a
 * DraritorException it shows the message in errCommonError and the user stays here.
 */
package draritor.avantrade.foundation.web.businessparameter.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationBusinessParameterApprovalEditDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private Window winBusinessParameterApprovalEditDetail;
	/**
	 * Typed as the abstract approval window but set by casting to
	 * MainWinBusinessParameterApproval, so this page only works inside that parent window.
	 */
	private AbstractMainWindowApproval parent;
	private static final String ENGINE_ID = "lookupEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Business Parameter";
	private Label lblOldValue;
	private Label lblOldDescription;
	private Label lblStatusConfirm;
	private Label lblStatusConfirmOld;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;
	
	/**
	 * Key and the two values of the map given to showConfirmDialog; confirmDialogDoYes branches on
	 * the same strings, so they must stay in step.
	 */
	private final static String Action  = "Action";
	private final static String Approve = "Approve";
	private final static String Reject  = "Reject";
	
	private ReferenceLookupEngine referenceLookupEngine;
	
	
	@Override
	public void doAfterCompose(org.zkoss.zk.ui.Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Registering the window lets the parent navigate back to this detail page later.
		parent = (MainWinBusinessParameterApproval) winBusinessParameterApprovalEditDetail.getParent();
		parent.setWinEditDetail(winBusinessParameterApprovalEditDetail);
		
		// Both "value" and "description" must be present in arg, because equals is called on them
		// directly; the old label appears only when the two values differ.
		if(!arg.get("value").equals(arg.get("oldValue"))){
			lblOldValue.setVisible(true);
		}
		
		if(!arg.get("description").equals(arg.get("oldDescription"))){
			lblOldDescription.setVisible(true);
		}
		
		if(!lblStatusConfirm.getValue().equals(lblStatusConfirmOld.getValue())){
			lblStatusConfirmOld.setVisible(true);
		}
	}
	
	public void onClick$btnBack(Event e){
		backTo(parent.getWinSummary(),winBusinessParameterApprovalEditDetail);
	}

	
	
//====================== Approval BusinessParameter ======================
	
	@SuppressWarnings("unchecked")
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {	
		
		//Approve
		String action = (String) args.get(Action);
		
		// An Action other than Approve or Reject falls through both branches and does nothing.
		if(action.equals(Approve)){

			Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.businessparameter.approvenotify"));
			
			// A missing AVM record skips the engine call silently, with no error label and no
			// navigation.
			AVMApplicationData avmData = (AVMApplicationData)arg.get(AVM_DATA);
			if(avmData!=null){

				// On an error return code or a DraritorException, the user stays on this page and the
				// error label explains why. On success the notify page opens with the transaction
				// type, module name and key.
				try {
					LookupEngine engine = (LookupEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					ReturnCode returnCode = engine.authorizeLookup(avmData);
					
					//Return Code
					if(!returnCode.isError()){
						// The success text is built from the transaction type's command
						// description, the fixed module name and the record key, in that order.
						args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess",new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()),MODULE_NAME,arg.get("key")}));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winBusinessParameterApprovalEditDetail);
						
					}else{
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e1) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[0]));
				}
				
			}
		}
		
		//Reject
		else if(action.equals(Reject)){

			// The reject path builds the same notify arguments as approve, but with the reject
			// title.
			Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.businessparameter.rejectnotify"));

			AVMApplicationData avmData = (AVMApplicationData)arg.get(AVM_DATA);
			if(avmData!=null){

				try {
					// Unlike approval, rejection also needs the pending LookupDetail, rebuilt from
					// the serialized data stored on the AVM record.
					LookupDetail lookupDetail = (LookupDetail) Serialization.deserializedObject(avmData.getSerializedData());
					LookupEngine engine = (LookupEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					// The rejection note passed here has already been checked as non-empty by
					// doValidate before the dialog opened.
					ReturnCode returnCode = engine.rejectLookup(avmData, txtRejectionNote.getValue(), lookupDetail);
					
					//Return Code
					if(!returnCode.isError()){
						args2.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess",new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()),MODULE_NAME,arg.get("key")}));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winBusinessParameterApprovalEditDetail);
						
					}else{
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e1) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[0]));
				}
				
			}
			
		}

	}
	
	public void onClick$btnApprove(Event e) throws DraritorException{
		
		// Hides any earlier error so that a fresh attempt starts clean.
		errCommonError.setVisible(false);
		
		//check if SINVEST SACODE
		if(((String)arg.get("category")).equals(LookupCategory.SINVEST_SA_CODE.toString()))
		{
			//Validation SA Code Active
			boolean isValid = doValidateSACode();
			// For the SA code category, an invalid check leaves doValidateSACode's message visible
			// and opens no dialog.
			if(isValid)
			{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(Action, Approve);
				showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"),map);
			}
		}
		//non SINVEST 
		else
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Approve);
			showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"),map);
		}
	}
	
	/**
	 * Only the rejection note is required; isEmptyTextbox shows errRejectionNoteEmpty itself when
	 * the box is empty.
	 */
	public boolean doValidate() {
		boolean isSuccess = true;
		
		if(ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) isSuccess = false;
		
		return isSuccess;
	}
	
	public void onClick$btnReject(Event e) throws DraritorException{
		
		errCommonError.setVisible(false);			

		if (doValidate()){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"),map);
		}
	}
	
	/**
	 * Blocks approval when the SA code category already holds more than one entry and the pending
	 * record's status equals the Active label. For example, two existing entries with status
	 * Active gives false and shows the alert, while one existing entry passes.
	 */
	private boolean doValidateSACode() {
		boolean isSuccess = true;
		
		referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<>();
			try {
				lookupDetailList = referenceLookupEngine.getLookupByCategory(LookupCategory.SINVEST_SA_CODE);
				if(lookupDetailList.size()>1 && ((String)arg.get("status")).equals(Status.Active.getLabel()))
				{
					isSuccess = false;
					//Alert Maximum SA Code only One Active
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(CommonFns.getLabel("msg.foundation.businessparameter.sacodealert"));
				}
			} catch (WrongValueException e) {
				e.printStackTrace();
			} catch (DraritorException e) {
				e.printStackTrace();
			}
			
		return isSuccess;
	}
	
}
