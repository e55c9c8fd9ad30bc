/*
 * Drives the approval window for an edit request on a bond issuer, where each field's new value is
 * shown beside its previous value. Once composed, the window registers itself with its
 * MainWinFIBondIssuerApproval parent. It then reveals every previous-value label whose text
 * differs from the new one, so the approver sees what changed. Approve and Reject ask for
 * confirmation, and Reject does so only after the rejection note passes validation.
 * confirmDialogDoYes deserializes the issuer from the request data in the inherited arg map and
 * calls the bond issuer engine. It then either navigates to the common notification page or shows
 * the error label.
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
import draritor.avantrade.foundation.model.util.StringUtil;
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

public class FIBondIssuerApprovalEditDetailComposer extends CommonComposer{
	
	private static final long serialVersionUID = 1L;
	private Window winBondIssuerApprovalEditDetail;
	
	private AbstractMainWindowApproval parent;
	
	/**
	 * Labels come in pairs: the plain label holds the edited value and the Old label holds the
	 * previous one. doAfterCompose compares each pair to decide which Old labels to show.
	 */
	private Label lblFullNameConfirm;
	private Label lblFullNameConfirmOld;
	private Label lblBondIssuerCodeConfirm;
	private Label lblBondIssuerCodeConfirmOld;
	private Label lblIssuerClassConfirm;
	private Label lblIssuerClassConfirmOld;
	private Label lblClearStreamNumberConfirm;
	private Label lblClearStreamNumberConfirmOld;
	private Label lblEuroclearNumberConfirm;
	private Label lblEuroclearNumberConfirmOld;
	private Label lblOtherConfirm;
	private Label lblOtherConfirmOld;
	private Label lbladdrLine1Confirm;
	private Label lbladdrLine1ConfirmOld;
	private Label lblAddrLine2Confirm;
	private Label lblAddrLine2ConfirmOld;
	private Label lblAddrLine3Confirm;
	private Label lblAddrLine3ConfirmOld;
	private Label lbladdrLine4Confirm;
	private Label lbladdrLine4ConfirmOld;
	private Label lblPhoneNoConfirm;
	private Label lblPhoneNoConfirmOld;
	private Label lblFaxNoConfirm;
	private Label lblFaxNoConfirmOld;
	private Label lblAddrCityConfirm;
	private Label lblAddrCityConfirmOld;
	private Label lblAddrPostalCodeConfirm;
	private Label lblAddrPostalCodeConfirmOld;
	private Label lblAddrProvinceConfirm;
	private Label lblAddrProvinceConfirmOld;
	private Label lblAddrCountryConfirm;
	private Label lblAddrCountryConfirmOld;
	private Label lblPrimaryContactNameConfirm;
	private Label lblPrimaryContactNameConfirmOld;
	private Label lblPrimaryOfficePhoneConfirm;
	private Label lblPrimaryOfficePhoneConfirmOld;
	private Label lblPrimaryMobilePhoneConfirm;
	private Label lblPrimaryMobilePhoneConfirmOld;
	private Label lblPrimaryContactEmailConfirm;
	private Label lblPrimaryContactEmailConfirmOld;
	private Label lblSecondContactNameConfirm;
	private Label lblSecondContactNameConfirmOld;
	private Label lblSecondOfficePhoneConfirm;
	private Label lblSecondOfficePhoneConfirmOld;
	private Label lblSecondMobilePhoneConfirm;
	private Label lblSecondMobilePhoneConfirmOld;
	private Label lblSecondContactEmailConfirm;
	private Label lblSecondContactEmailConfirmOld;
	
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	
	private static final String ENGINE_ID = "bondIssuerEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Fixed Income Issuer";
	
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	
	private Label errCommonError;
	

	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast throws ClassCastException if this window sits under any other parent. Every
		// handler later reads parent for the summary window and the notification zul.
		parent = (MainWinFIBondIssuerApproval) winBondIssuerApprovalEditDetail.getParent();
		// Registered through setWinEditDetail, a separate slot from the plain approval detail
		// window.
		parent.setWinEditDetail(winBondIssuerApprovalEditDetail);
		
		// Show the previous value only where it differs from the edited one
		if(!lblFullNameConfirm.getValue().equals(lblFullNameConfirmOld.getValue()))
			lblFullNameConfirmOld.setVisible(true);
		// These plain checks call equals directly on the value returned by the new label.
		if(!lblBondIssuerCodeConfirm.getValue().equals(lblBondIssuerCodeConfirmOld.getValue()))
			lblBondIssuerCodeConfirmOld.setVisible(true);
		if(!lblIssuerClassConfirm.getValue().equals(lblIssuerClassConfirmOld.getValue()))
			lblIssuerClassConfirmOld.setVisible(true);
		if(!lblClearStreamNumberConfirm.getValue().equals(lblClearStreamNumberConfirmOld.getValue()))
			lblClearStreamNumberConfirmOld.setVisible(true);
		if(!lblEuroclearNumberConfirm.getValue().equals(lblEuroclearNumberConfirmOld.getValue()))
			lblEuroclearNumberConfirmOld.setVisible(true);
		if(!lblOtherConfirm.getValue().equals(lblOtherConfirmOld.getValue()))
			lblOtherConfirmOld.setVisible(true);
		if(!lbladdrLine1Confirm.getValue().equals(lbladdrLine1ConfirmOld.getValue()))
			lbladdrLine1ConfirmOld.setVisible(true);
		if(!StringUtil.nullStr(lblAddrLine2Confirm.getValue()).equals(StringUtil.nullStr(lblAddrLine2ConfirmOld.getValue())))
			lblAddrLine2ConfirmOld.setVisible(true);
		if(!StringUtil.nullStr(lblAddrLine3Confirm.getValue()).equals(StringUtil.nullStr(lblAddrLine3ConfirmOld.getValue())))
			lblAddrLine3ConfirmOld.setVisible(true);
		if(!StringUtil.nullStr(lbladdrLine4Confirm.getValue()).equals(StringUtil.nullStr(lbladdrLine4ConfirmOld.getValue())))
			lbladdrLine4ConfirmOld.setVisible(true);
		if(!lblPhoneNoConfirm.getValue().equals(lblPhoneNoConfirmOld.getValue()))
			lblPhoneNoConfirmOld.setVisible(true);
		if(!lblFaxNoConfirm.getValue().equals(lblFaxNoConfirmOld.getValue()))
			lblFaxNoConfirmOld.setVisible(true);
		// For example, a new city of North against an old city of South makes
		// lblAddrCityConfirmOld visible. Equal values leave the Old label as the page set it,
		// because no check here ever hides one.
		if(!lblAddrCityConfirm.getValue().equals(lblAddrCityConfirmOld.getValue()))
			lblAddrCityConfirmOld.setVisible(true);
		if(!lblAddrPostalCodeConfirm.getValue().equals(lblAddrPostalCodeConfirmOld.getValue()))
			lblAddrPostalCodeConfirmOld.setVisible(true);
		if(!lblAddrProvinceConfirm.getValue().equals(lblAddrProvinceConfirmOld.getValue()))
			lblAddrProvinceConfirmOld.setVisible(true);
		if(!lblAddrCountryConfirm.getValue().equals(lblAddrCountryConfirmOld.getValue()))
			lblAddrCountryConfirmOld.setVisible(true);
		if(!lblPrimaryContactNameConfirm.getValue().equals(lblPrimaryContactNameConfirmOld.getValue()))
			lblPrimaryContactNameConfirmOld.setVisible(true);
		if(!lblPrimaryOfficePhoneConfirm.getValue().equals(lblPrimaryOfficePhoneConfirmOld.getValue()))
			lblPrimaryOfficePhoneConfirmOld.setVisible(true);
		if(!StringUtil.nullStr(lblPrimaryMobilePhoneConfirm.getValue()).equals(StringUtil.nullStr(lblPrimaryMobilePhoneConfirmOld.getValue())))
			lblPrimaryMobilePhoneConfirmOld.setVisible(true);
		if(!StringUtil.nullStr(lblPrimaryContactEmailConfirm.getValue()).equals(StringUtil.nullStr(lblPrimaryContactEmailConfirmOld.getValue())))
			lblPrimaryContactEmailConfirmOld.setVisible(true);
		if(!StringUtil.nullStr(lblSecondContactNameConfirm.getValue()).equals(StringUtil.nullStr(lblSecondContactNameConfirmOld.getValue())))
			lblSecondContactNameConfirmOld.setVisible(true);
		if(!StringUtil.nullStr(lblSecondOfficePhoneConfirm.getValue()).equals(StringUtil.nullStr(lblSecondOfficePhoneConfirmOld.getValue())))
			lblSecondOfficePhoneConfirmOld.setVisible(true);
		if(!StringUtil.nullStr(lblSecondMobilePhoneConfirm.getValue()).equals(StringUtil.nullStr(lblSecondMobilePhoneConfirmOld.getValue())))
			lblSecondMobilePhoneConfirmOld.setVisible(true);
		// Last pair checked. A field added to the page needs its own label pair and check here, or
		// its previous value never appears.
		if(!StringUtil.nullStr(lblSecondContactEmailConfirm.getValue()).equals(StringUtil.nullStr(lblSecondContactEmailConfirmOld.getValue())))
			lblSecondContactEmailConfirmOld.setVisible(true);
	}
	public void onClick$btnBack(Event e){
		
		// Returns to the summary window that the parent supplies.
		backTo(parent.getWinSummary(), winBondIssuerApprovalEditDetail);
			
	}		
	public void onClick$btnApprove(Event e){
		// Clears an error left from an earlier attempt before confirming again.
		errCommonError.setVisible(false);
		
		// Local map that shadows the inherited arg field. It only holds Action=Approve for the
		// dialog.
		HashMap<String, Object> arg = new HashMap<String, Object>();
		arg.put(Action, Approve);
		
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
	}
	
	public boolean doValidate(){
		boolean flag = true;
		// Returns false when the rejection note is empty, with errRejectionNoteEmpty handed to
		// ComponentValidation along with the textbox.
		if(ComponentValidation.isEmptyTextbox(txtRejectionNote,errRejectionNoteEmpty)){
			flag = false;
		}
		return flag;

	}
	
	public void onClick$btnReject(Event e) throws DraritorException{
		
		errCommonError.setVisible(false);
		
		// An empty note stops here, so no rejection can be confirmed without one.
		if(doValidate()){
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Reject);
			
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
				
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map){
		
		// The engine bean is fetched by id on each confirmation rather than held in a field.
		BondIssuerEngine engine = (BondIssuerEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
		// The dialog map must carry the Action key. Any value other than Approve or Reject matches
		// neither branch, and nothing happens.
		String action = map.get(Action).toString();
		
		if(action.equals(Approve)){
			
			// Request data is read from the inherited arg map. When it is null, neither branch
			// calls the engine, shows an error or navigates.
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.fi.bondissuer.approvenotify"));
		
			if(avmData != null){
				try {
					// Deserialized before the engine call so that the issuer name can fill the
					// messages. If this throws, the engine is never called.
					BondIssuer bondIssuer = (BondIssuer) Serialization.deserializedObject(avmData.getSerializedData());
					ReturnCode returnCode = engine.authorizeBondIssuer(avmData);
					
					if(!returnCode.isError()){
						// The success label takes, in order, the command description of the
						// request's transaction type, the module name and the issuer name.
						args.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[]{	TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, bondIssuer.getBondIssuerName()}));
						navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winBondIssuerApprovalEditDetail);
					}else{
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						// An approval error here is filled with the module name and the issuer
						// name, the same way as a rejection error below.
						errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(),MODULE_NAME, bondIssuer.getBondIssuerName()));
					}
				
				} catch (DraritorException exception) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					// A DraritorException from deserializing or from the engine shows only the
					// message for its code.
					errCommonError.setValue(MessageHelper.getMessage(exception.getCode()));
				}
			}
		}
		else if(action.equals(Reject)){
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.fi.bondissuer.rejectnotify"));
		
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if(avmData != null){
				try {
					BondIssuer bondIssuer = (BondIssuer) Serialization.deserializedObject(avmData.getSerializedData());
					// The note was checked as non-empty before the dialog opened, but its text is
					// read now, at confirmation, together with the deserialized issuer.
					ReturnCode returnCode = engine.rejectBondIssuer(avmData, txtRejectionNote.getValue(), bondIssuer);
					
					if(!returnCode.isError()){
						args.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object[]{	TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, bondIssuer.getBondIssuerName()}));
						// Navigation leaves this window for the common notification page, carrying
						// the parent's zul, the reject title and the notification text.
						navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winBondIssuerApprovalEditDetail);
					}else{
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						// The error label is scrolled into view before its text is set, as in the
						// approval branch.
						errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(),MODULE_NAME, bondIssuer.getBondIssuerName()));
					}
				
				} catch (DraritorException exception) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					// In both branches an exception shows only the message for its code, without
					// the module or issuer name.
					errCommonError.setValue(MessageHelper.getMessage(exception.getCode()));
				}
			}
		}		
	}
}
