/*
 * Drives the detail page where a reviewer approves or rejects a pending company profile change.
 * After the page is composed, it hands its window to the parent approval window. It then makes
 * each "Old" label visible when that label's text differs from its paired proposed value, so the
 * previous value appears only beside changed fields. The Approve and Reject buttons each open a
 * confirmation dialog with an action key. On "yes", confirmDialogDoYes reads that key, takes the
 * AVM data from the composer arguments and calls the company profile engine. It then either
 * navigates to a notification page or shows the common error label.
 */
package draritor.avantrade.foundation.web.companyprofile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.CompanyProfile;
import draritor.avantrade.foundation.model.engine.CompanyProfileEngine;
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

public class FoundationCompanyProfileApprovalEditDetailComposer extends CommonComposer{
	
	private static final long serialVersionUID = 1L;
	private Window winFoundationCompanyProfileApprovalEditDetail;
	/**
	 * Set in doAfterCompose from the window's parent. It supplies the summary window for going
	 * back and the zul passed on to the notification page.
	 */
	private AbstractMainWindowApproval parent;
	
	private Label lblFullNameConfirm;
	/**
	 * Each proposed-value label below is paired with an "Old" label holding the previous value;
	 * doAfterCompose makes the "Old" one visible only when the two texts differ.
	 */
	private Label lblFullNameConfirmOld;
	private Label lblDisplayNameConfirm;
	private Label lblDisplayNameConfirmOld;
	private Label lblCompanyProfileShortName;
	private Label lblCompanyProfileShortNameOld;
	private Label lblCompanyProfileBankCode;
	private Label lblCompanyProfileBankCodeOld;
	private Label lblTaxIdentificationNoConfirm;
	private Label lblTaxIdentificationNoConfirmOld;
	private Label lbladdrLine1Confirm;
	private Label lbladdrLine1ConfirmOld;
	private Label lbladdrLine2Confirm;
	private Label lbladdrLine2ConfirmOld;
	private Label lbladdrLine3Confirm;
	private Label lbladdrLine3ConfirmOld;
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
	/**
	 * The rejection reason passed to the engine; doValidate requires it to be non-empty before a
	 * rejection can be confirmed.
	 */
	private Textbox txtRejectionNote;
	/**
	 * Error label handed to ComponentValidation.isEmptyTextbox together with txtRejectionNote.
	 */
	private Label errRejectionNoteEmpty;
	/**
	 * Hidden at the start of each Approve or Reject click, then shown with a message built from
	 * the engine's return code or from a caught DraritorException.
	 */
	private Label errCommonError;
	
	private static final String ENGINE_ID = "companyProfileEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Company Profile";
	/**
	 * Key in the map given to showConfirmDialog; its value, Approve or Reject, selects the branch
	 * taken in confirmDialogDoYes.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires the window to sit directly under a
		// MainWinFoundationCompanyProfileApproval; any other parent type raises ClassCastException
		// here.
		parent = (MainWinFoundationCompanyProfileApproval) winFoundationCompanyProfileApprovalEditDetail.getParent();
		parent.setWinEditDetail(winFoundationCompanyProfileApprovalEditDetail);
		
		// Example: if the proposed full name is "Acme Ltd" and the stored one is "Acme Limited",
		// the old label is shown so the reviewer sees both; equal texts leave its visibility
		// untouched.
		if (!lblFullNameConfirm.getValue().equals(lblFullNameConfirmOld.getValue())) {
			lblFullNameConfirmOld.setVisible(true);
		}
		
		// For this and the other wrapped pairs, both sides pass through StringUtil.nullStr before
		// equals, so the normalised strings are compared rather than the raw label values.
		if (!StringUtil.nullStr(lblDisplayNameConfirm.getValue())
				.equals(StringUtil.nullStr(lblDisplayNameConfirmOld.getValue()))) {
			lblDisplayNameConfirmOld.setVisible(true);
		}
		
		if (!StringUtil.nullStr(lblCompanyProfileShortName.getValue())
				.equals(StringUtil.nullStr(lblCompanyProfileShortNameOld.getValue()))) {
			lblCompanyProfileShortNameOld.setVisible(true);
		}
		
		if (!StringUtil.nullStr(lblCompanyProfileBankCode.getValue())
				.equals(StringUtil.nullStr(lblCompanyProfileBankCodeOld.getValue()))) {
			lblCompanyProfileBankCodeOld.setVisible(true);
		}
		
		if (!StringUtil.nullStr(lblTaxIdentificationNoConfirm.getValue())
				.equals(StringUtil.nullStr(lblTaxIdentificationNoConfirmOld.getValue()))) {
			lblTaxIdentificationNoConfirmOld.setVisible(true);
		}
		
		// Like full name, phone, fax, city, postal code, province, country and the primary contact
		// name and office phone, this pair is compared with plain equals on the raw values.
		if (!lbladdrLine1Confirm.getValue().equals(lbladdrLine1ConfirmOld.getValue())) {
			lbladdrLine1ConfirmOld.setVisible(true);
		}
		
		if (!StringUtil.nullStr(lbladdrLine2Confirm.getValue())
				.equals(StringUtil.nullStr(lbladdrLine2ConfirmOld.getValue()))) {
			lbladdrLine2ConfirmOld.setVisible(true);
		}
		
		if (!StringUtil.nullStr(lbladdrLine3Confirm.getValue())
				.equals(StringUtil.nullStr(lbladdrLine3ConfirmOld.getValue()))) {
			lbladdrLine3ConfirmOld.setVisible(true);
		}
		
		if (!StringUtil.nullStr(lbladdrLine4Confirm.getValue())
				.equals(StringUtil.nullStr(lbladdrLine4ConfirmOld.getValue()))) {
			lbladdrLine4ConfirmOld.setVisible(true);
		}
		
		if (!lblPhoneNoConfirm.getValue().equals(lblPhoneNoConfirmOld.getValue())) {
			lblPhoneNoConfirmOld.setVisible(true);
		}
		
		if (!lblFaxNoConfirm.getValue().equals(lblFaxNoConfirmOld.getValue())) {
			lblFaxNoConfirmOld.setVisible(true);
		}
		
		if (!lblAddrCityConfirm.getValue().equals(lblAddrCityConfirmOld.getValue())) {
			lblAddrCityConfirmOld.setVisible(true);
		}
		
		if (!lblAddrPostalCodeConfirm.getValue().equals(lblAddrPostalCodeConfirmOld.getValue())) {
			lblAddrPostalCodeConfirmOld.setVisible(true);
		}
		
		if (!lblAddrProvinceConfirm.getValue().equals(lblAddrProvinceConfirmOld.getValue())) {
			lblAddrProvinceConfirmOld.setVisible(true);
		}
		
		if (!lblAddrCountryConfirm.getValue().equals(lblAddrCountryConfirmOld.getValue())) {
			lblAddrCountryConfirmOld.setVisible(true);
		}
		
		if (!lblPrimaryContactNameConfirm.getValue().equals(lblPrimaryContactNameConfirmOld.getValue())) {
			lblPrimaryContactNameConfirmOld.setVisible(true);
		}
		
		if (!lblPrimaryOfficePhoneConfirm.getValue().equals(lblPrimaryOfficePhoneConfirmOld.getValue())) {
			lblPrimaryOfficePhoneConfirmOld.setVisible(true);
		}
		
		if (!StringUtil.nullStr(lblPrimaryMobilePhoneConfirm.getValue())
				.equals(StringUtil.nullStr(lblPrimaryMobilePhoneConfirmOld.getValue()))) {
			lblPrimaryMobilePhoneConfirmOld.setVisible(true);
		}
		
		if (!StringUtil.nullStr(lblPrimaryContactEmailConfirm.getValue())
				.equals(StringUtil.nullStr(lblPrimaryContactEmailConfirmOld.getValue()))) {
			lblPrimaryContactEmailConfirmOld.setVisible(true);
		}
		
		if (!StringUtil.nullStr(lblSecondContactNameConfirm.getValue())
				.equals(StringUtil.nullStr(lblSecondContactNameConfirmOld.getValue()))) {
			lblSecondContactNameConfirmOld.setVisible(true);
		}
		
		if (!StringUtil.nullStr(lblSecondOfficePhoneConfirm.getValue())
				.equals(StringUtil.nullStr(lblSecondOfficePhoneConfirmOld.getValue()))) {
			lblSecondOfficePhoneConfirmOld.setVisible(true);
		}
		
		if (!StringUtil.nullStr(lblSecondMobilePhoneConfirm.getValue())
				.equals(StringUtil.nullStr(lblSecondMobilePhoneConfirmOld.getValue()))) {
			lblSecondMobilePhoneConfirmOld.setVisible(true);
		}
		
		if (!StringUtil.nullStr(lblSecondContactEmailConfirm.getValue())
				.equals(StringUtil.nullStr(lblSecondContactEmailConfirmOld.getValue()))) {
			lblSecondContactEmailConfirmOld.setVisible(true);
		}
	}
	
	public void onClick$btnBack(Event e) {
		// Returns to the parent's summary window, leaving this detail window.
		backTo(parent.getWinSummary(), winFoundationCompanyProfileApprovalEditDetail);
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// The args map is the one built by onClick$btnApprove or onClick$btnReject; an action
		// other than Approve or Reject falls through both branches and does nothing.
		String action = (String)args.get(Action);
		if(action.equals(Approve)){
			Map<String, Object> args2 = new HashMap<String, Object>();
			// Arguments for the notification page: the parent's create zul and a title label.
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.companyprofile.approvenotify"));
			// The pending change comes from the composer's arguments. When it is absent, no engine
			// call is made and no message is shown.
			AVMApplicationData avmData = (AVMApplicationData)arg.get(AVM_DATA);
			if(avmData != null){
				try {
					// The engine bean is looked up by name from the application context on every
					// confirmation.
					CompanyProfileEngine engine = (CompanyProfileEngine)ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					ReturnCode returnCode = engine.authorizeCompanyProfile(avmData);
					// On success, the notification text combines the transaction type's command
					// description, the module name and the displayName argument, and then the page
					// moves to the notify zul.
					if(!returnCode.isError()){
						args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, arg.get("displayName")}));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winFoundationCompanyProfileApprovalEditDetail);
					}else{
						// The error label is made visible and scrolled into view, then filled with
						// the message for the engine's return code, using the module name and
						// display name.
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(), new Object[]{MODULE_NAME, arg.get("displayName")}));
					}
				} catch (DraritorException e1) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[]{}));
				}
			}
		}else if(action.equals(Reject)){
			// Mirrors the approve branch, but uses the reject title and notification labels.
			Map<String, Object> args3 = new HashMap<String, Object>();
			args3.put("zul", parent.getCreateZul());
			args3.put("title", CommonFns.getLabel("lbl.companyprofile.rejectnotify"));
			AVMApplicationData avmData = (AVMApplicationData)arg.get(AVM_DATA);
			if(avmData != null){
				try {
					// The pending CompanyProfile is rebuilt from the serialized data. The same
					// object is passed both to the rejection and to the later pending-profile
					// deletion.
					CompanyProfile companyProfile = (CompanyProfile) Serialization.deserializedObject(avmData.getSerializedData());
					CompanyProfileEngine engine = (CompanyProfileEngine)ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					// The note text has already been checked as non-empty by doValidate in
					// onClick$btnReject before the dialog opened.
					ReturnCode returnCode = engine.rejectCompanyProfile(avmData, txtRejectionNote.getValue(), companyProfile);
					if(!returnCode.isError()){
						// The pending profile is deleted only once the rejection is done.
						engine.deletePendingCompanyProfile(companyProfile);
						args3.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, arg.get("displayName")}));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args3, winFoundationCompanyProfileApprovalEditDetail);
					}else{
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(), new Object[]{MODULE_NAME, arg.get("displayName")}));
					}
				} catch (DraritorException e1) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[]{}));
				}
			}
		}
	}

	public void onClick$btnApprove(Event e) throws DraritorException {
		// Clears any error from a previous attempt. Approval needs no input, so the confirmation
		// opens straight away.
		errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}
	
	/**
	 * Returns false when the rejection note is empty; isEmptyTextbox also receives the error label
	 * for that field.
	 */
	public boolean doValidate(){
		boolean flag = true;
		if(ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)){
			flag = false;
		}
		return flag;
	}

	public void onClick$btnReject(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		// Unlike approval, rejection only asks for confirmation once a rejection note has been
		// entered; otherwise nothing further happens on this click.
		if(doValidate()){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}
}
