/*
 * Drives the detail window where a pending bond issuer request is approved or rejected. After
 * composition the window registers itself with its parent approval window, which then supplies the
 * summary window for Back and the zul passed on to the notification page. Approve and Reject first
 * ask for confirmation, and Reject does so only once the rejection note passes validation.
 * confirmDialogDoYes then carries out the chosen action: it deserializes the issuer from the
 * request data in the inherited arg map and calls the bond issuer engine. On success it navigates
 * to the common notification page; otherwise it shows the error label.
 */
package draritor.avantrade.fi.web.bondissuer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.engine.BondIssuerEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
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

public class FIBondIssuerApprovalDetailComposer extends CommonComposer{
	
	
	private static final long serialVersionUID = 1L;
	
	private Window winFIBondIssuerApprovalDetail;
	
	private AbstractMainWindowApproval parent;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	
	    private static final String ENGINE_ID = "bondIssuerEngine";
		private static final String AVM_DATA = "AVMData";
		private static final String MODULE_NAME = "Fixed Income Issuer";
		private Label errCommonError;
		
		private static final String Action = "Action";
		private static final String Approve = "Approve";
		private static final String Reject = "Reject";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires the enclosing window to be a MainWinFIBondIssuerApproval and throws
		// ClassCastException under any other parent. Every later handler uses parent, so this must
		// run before any click is handled.
		parent = (MainWinFIBondIssuerApproval) winFIBondIssuerApprovalDetail.getParent();
		parent.setWinDetail(winFIBondIssuerApprovalDetail);
		
	}
	public void onClick$btnBack(Event e){
		backTo(parent.getWinSummary(), winFIBondIssuerApprovalDetail);
	}		
	public void onClick$btnApprove(Event e){
		// Clears an error left from an earlier attempt before asking again.
		errCommonError.setVisible(false);
		
		// This local map shadows the inherited arg field and only carries Action=Approve for the
		// confirmation dialog.
		HashMap<String, Object> arg = new HashMap<String, Object>();
		arg.put(Action, Approve);
		
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
		
	}
	
	public boolean doValidate(){
		boolean flag = true;
		// Returns false when the rejection note is empty, handing errRejectionNoteEmpty to
		// ComponentValidation along with the textbox.
		if(ComponentValidation.isEmptyTextbox(txtRejectionNote,errRejectionNoteEmpty)){
			flag = false;
		}
		return flag;
	}
	
	public void onClick$btnReject(Event e) throws DraritorException{
		
		errCommonError.setVisible(false);
		// No confirmation is shown, so nothing reaches the engine, until the note is filled in.
		if(doValidate()){
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Reject);
			
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		// The engine is looked up by bean id in the application context on each confirmation.
		BondIssuerEngine engine = (BondIssuerEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
		// An action other than Approve or Reject falls through both branches and does nothing.
		String action = map.get(Action).toString();
		if(action.equals(Approve)){
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.fi.bondissuer.approvenotify"));
			// Request data comes from the inherited arg map, not from the dialog map. If it is
			// absent, the method ends with no message and no navigation.
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if(avmData != null){
				try {
					// Deserialized before the engine call so that the issuer name is at hand for
					// the success message. The engine itself receives only avmData.
					BondIssuer bondIssuer = (BondIssuer) Serialization.deserializedObject(avmData.getSerializedData());
					ReturnCode returnCode = engine.authorizeBondIssuer(avmData);
					
					if(!returnCode.isError()){
						// The success label is filled with three values in order: the command
						// description of the request's transaction type, the module name and the
						// issuer name.
						args.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[]{	TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, bondIssuer.getBondIssuerName()}));
						navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFIBondIssuerApprovalDetail);
					}else{
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						// An error return code here shows only the code's own message, with no
						// module or issuer name.
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
				
				} catch (DraritorException exception) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					// A DraritorException from deserializing or from the engine is shown the same way
					// as an error return code.
					errCommonError.setValue(MessageHelper.getMessage(exception.getCode()));
					
				}
			}
		}else if(action.equals(Reject)){
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.fi.bondissuer.rejectnotify"));
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if(avmData != null){
				try {
					BondIssuer bondIssuer = (BondIssuer) Serialization.deserializedObject(avmData.getSerializedData());
					// Unlike approval, rejection also passes the note text and the deserialized
					// issuer to the engine.
					ReturnCode returnCode = engine.rejectBondIssuer(avmData, txtRejectionNote.getValue(), bondIssuer);
					
					if(!returnCode.isError()){
						args.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object[]{	TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, bondIssuer.getBondIssuerName()}));
						navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFIBondIssuerApprovalDetail);
					}else{
						
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						// The rejection error message is filled with the module name and the
						// issuer name.
						errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(),MODULE_NAME,bondIssuer.getBondIssuerName()));
					}
				
				} catch (DraritorException exception) {
					
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(exception.getCode()));
				}
			}
		}
		
	}

}
