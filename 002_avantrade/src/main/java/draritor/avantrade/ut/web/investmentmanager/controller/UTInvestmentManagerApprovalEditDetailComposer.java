/*
 * Drives the approval detail window for an edited investment manager record, where each field is
 * shown as a pair of labels and the second label of a pair is revealed only when its text differs
 * from the first. The approver can go back to the parent's summary window, approve, or reject with
 * a mandatory note. Approve and reject each open a confirmation dialog that carries the chosen
 * action in a map. confirmDialogDoYes then reads that action, deserializes the pending record from
 * the AVMData entry in the inherited arg map, calls the engine, and shows the outcome.
 */
package draritor.avantrade.ut.web.investmentmanager.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.engine.InvestmentManagerEngine;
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

public class UTInvestmentManagerApprovalEditDetailComposer extends CommonComposer{
	
	private static final long serialVersionUID = 682745186987117808L;
	
	/**
	 * The window this composer drives; its parent must be the main approval window, which
	 * doAfterCompose casts and registers this window with.
	 */
	private Window winUTInvestmentManagerEditDetailApproval;
	
	// parent window
	private AbstractMainWindowApproval parent;
	
	/**
	 * Each label here is paired with the one after it ending in Old; doAfterCompose makes the Old
	 * one visible only when the two texts differ.
	 */
	private Label lblClassificationConfirm;
	private Label lblClassificationConfirmOld;
	private Label lblFullNameConfirm;
	private Label lblFullNameConfirmOld;
	private Label lblDisplayNameConfirm;
	private Label lblDisplayNameConfirmOld;
	private Label lblShowFee;
	private Label lblShowFeeOld;
	private Label lblAddress1Confirm;
	private Label lblAddress1ConfirmOld;
	private Label lblAddress2Confirm;
	private Label lblAddress2ConfirmOld;
	private Label lblAddress3Confirm;
	private Label lblAddress3ConfirmOld;
	private Label lblAddress4Confirm;
	private Label lblAddress4ConfirmOld;
	private Label lblTelephoneConfirm;
	private Label lblTelephoneConfirmOld;
	private Label lblFaxConfirm;
	private Label lblFaxConfirmOld;
	private Label lblCountryConfirm;
	private Label lblCountryConfirmOld;
	private Label lblProvinceConfirm;
	private Label lblProvinceConfirmOld;
	private Label lblCityConfirm;
	private Label lblCityConfirmOld;
	private Label lblPostalCodeConfirm;
	private Label lblPostalCodeConfirmOld;
	private Label lblPrimaryContactNameConfirm;
	private Label lblPrimaryContactNameConfirmOld;
	private Label lblPrimaryContactOfficePhoneConfirm;
	private Label lblPrimaryContactOfficePhoneConfirmOld;
	private Label lblPrimaryContactMobilePhoneConfirm;
	private Label lblPrimaryContactMobilePhoneConfirmOld;
	private Label lblPrimaryContactEmailConfirm;
	private Label lblPrimaryContactEmailConfirmOld;
	private Label lblSecondContactNameConfirm;
	private Label lblSecondContactNameConfirmOld;
	private Label lblSecondOfficePhoneConfirm;
	private Label lblSecondOfficePhoneConfirmOld;
	private Label lblSecondMobilePhoneConfirm;
	private Label lblSecondMobilePhoneConfirmOld;
	private Label lblSecondEmailAddressConfirm;
	private Label lblSecondEmailAddressConfirmOld;
	/**
	 * The counterpart of lblIssuerRegulatoryConfirm is lblIssuerRegulatoryOld, without Confirm in
	 * its name, and doAfterCompose pairs them that way.
	 */
	private Label lblIssuerRegulatoryConfirm;
	private Label lblIssuerRegulatoryOld;
	
	/**
	 * Free-text reason, required only on the reject path, and passed to rejectInvestmentManager as
	 * the rejection note.
	 */
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	
	/**
	 * Shared error label for reject failures. It is hidden at the start of every reject click and
	 * shown again only when the engine reports an error or throws.
	 */
	private Label errCommonError;
	
	/**
	 * Bean name used to look up InvestmentManagerEngine from the application context on every
	 * confirmed action; AVM_DATA is the key of the pending application data in the inherited arg
	 * map.
	 */
	private static final String ENGINE_ID = "invEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Investment Manager";
	/**
	 * Action is the map key and Approve and Reject its values; the click handlers put them in, and
	 * confirmDialogDoYes reads them back to choose the path.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Fails with a ClassCastException if the window is opened under any other parent type.
		// Registering the window lets the parent refer back to this detail window.
		parent = (MainWinUTInvestmentManagerApproval)winUTInvestmentManagerEditDetailApproval.getParent();
		parent.setWinEditDetail(winUTInvestmentManagerEditDetailApproval);
		
		// Only ever calls setVisible(true), so for an unchanged field the Old label keeps the
		// visibility set on the page. For example, full name "ABC" against old "ABD" reveals the
		// old value, while equal texts leave it untouched. Where StringUtil.nullStr wraps both
		// sides, each value is passed through it before equals is applied.
		if(!StringUtil.nullStr(lblClassificationConfirm.getValue()).equals(
				StringUtil.nullStr(lblClassificationConfirmOld.getValue())))
			lblClassificationConfirmOld.setVisible(true);
		if(!StringUtil.nullStr(lblShowFee.getValue()).equals(
				StringUtil.nullStr(lblShowFeeOld.getValue())))
			lblShowFeeOld.setVisible(true);
		if(!StringUtil.nullStr(lblFullNameConfirm.getValue()).equals(
				StringUtil.nullStr(lblFullNameConfirmOld.getValue())))
			lblFullNameConfirmOld.setVisible(true);
		if(!StringUtil.nullStr(lblDisplayNameConfirm.getValue()).equals(
				StringUtil.nullStr(lblDisplayNameConfirmOld.getValue())))
			lblDisplayNameConfirmOld.setVisible(true);
		if(!StringUtil.nullStr(lblAddress1Confirm.getValue()).equals(
				StringUtil.nullStr(lblAddress1ConfirmOld.getValue())))
			lblAddress1ConfirmOld.setVisible(true);
		if(!StringUtil.nullStr(lblAddress2Confirm.getValue()).equals(
				StringUtil.nullStr(lblAddress2ConfirmOld.getValue())))
			lblAddress2ConfirmOld.setVisible(true);
		if(!lblAddress3Confirm.getValue().equals(lblAddress3ConfirmOld.getValue()))
			lblAddress3ConfirmOld.setVisible(true);
		if(!StringUtil.nullStr(lblAddress4Confirm.getValue()).equals(
				StringUtil.nullStr(lblAddress4ConfirmOld.getValue())))
			lblAddress4ConfirmOld.setVisible(true);
		if(!StringUtil.nullStr(lblTelephoneConfirm.getValue()).equals(
				StringUtil.nullStr(lblTelephoneConfirmOld.getValue())))
			lblTelephoneConfirmOld.setVisible(true);
		if(!StringUtil.nullStr(lblFaxConfirm.getValue()).equals(
				StringUtil.nullStr(lblFaxConfirmOld.getValue())))
			lblFaxConfirmOld.setVisible(true);
		if(!lblCountryConfirm.getValue().equals(lblCountryConfirmOld.getValue()))
			lblCountryConfirmOld.setVisible(true);
		if(!lblProvinceConfirm.getValue().equals(lblProvinceConfirmOld.getValue()))
			lblProvinceConfirmOld.setVisible(true);
		if(!lblCityConfirm.getValue().equals(lblCityConfirmOld.getValue()))
			lblCityConfirmOld.setVisible(true);
		if(!lblPostalCodeConfirm.getValue().equals(lblPostalCodeConfirmOld.getValue()))
			lblPostalCodeConfirmOld.setVisible(true);
		if(!lblPrimaryContactNameConfirm.getValue().equals(lblPrimaryContactNameConfirmOld.getValue()))
			lblPrimaryContactNameConfirmOld.setVisible(true);
		if(!lblPrimaryContactOfficePhoneConfirm.getValue().equals(lblPrimaryContactOfficePhoneConfirmOld.getValue()))
			lblPrimaryContactOfficePhoneConfirmOld.setVisible(true);
		if(!StringUtil.nullStr(lblPrimaryContactMobilePhoneConfirm.getValue()).equals(
				StringUtil.nullStr(lblPrimaryContactMobilePhoneConfirmOld.getValue())))
			lblPrimaryContactMobilePhoneConfirmOld.setVisible(true);
		if(!StringUtil.nullStr(lblPrimaryContactEmailConfirm.getValue()).equals(
				StringUtil.nullStr(lblPrimaryContactEmailConfirmOld.getValue())))
			lblPrimaryContactEmailConfirmOld.setVisible(true);
		if(!StringUtil.nullStr(lblSecondContactNameConfirm.getValue()).equals(
				StringUtil.nullStr(lblSecondContactNameConfirmOld.getValue())))
			lblSecondContactNameConfirmOld.setVisible(true);
		if(!StringUtil.nullStr(lblSecondOfficePhoneConfirm.getValue()).equals(
				StringUtil.nullStr(lblSecondOfficePhoneConfirmOld.getValue())))
			lblSecondOfficePhoneConfirmOld.setVisible(true);
		if(!StringUtil.nullStr(lblSecondMobilePhoneConfirm.getValue()).equals(
				StringUtil.nullStr(lblSecondMobilePhoneConfirmOld.getValue())))
			lblSecondMobilePhoneConfirmOld.setVisible(true);
		if(!StringUtil.nullStr(lblSecondEmailAddressConfirm.getValue()).equals(
				StringUtil.nullStr(lblSecondEmailAddressConfirmOld.getValue())))
			lblSecondEmailAddressConfirmOld.setVisible(true);
		if(!StringUtil.nullStr(lblIssuerRegulatoryConfirm.getValue()).equals(
				StringUtil.nullStr(lblIssuerRegulatoryOld.getValue())))
			lblIssuerRegulatoryOld.setVisible(true);

	}
	
	public void onClick$btnBack (Event e) {
		// Returns to the summary window the parent holds, leaving this detail window.
		super.backTo(parent.getWinSummary(), winUTInvestmentManagerEditDetailApproval);
	}
	
	/**
	 * Approval needs no input, so the confirmation opens straight away without calling doValidate.
	 */
	public void onClick$btnApprove (Event e) throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), args);
	}
	
	/**
	 * True only when the rejection note is filled in; errRejectionNoteEmpty is handed to the check
	 * so it can report against that label.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if(ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)){
			flag = false;
		}
		return flag;
	}
	
	public void onClick$btnReject (Event e) throws DraritorException {
		// Clears any error left by an earlier failed reject before validating again.
		errCommonError.setVisible(false);
		// An empty note stops here without a dialog, so the engine is never called without a
		// reason.
		if(doValidate()){
			Map<String, Object> args = new HashMap<String, Object>();
			args.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), args);
		}
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		InvestmentManagerEngine invEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
		String action = map.get(Action).toString();
		if(action.equals(Approve)){
			// If no AVMData entry is present, nothing further happens on approve: no engine call
			// and no navigation.
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			Map<String, Object> args = new HashMap<String, Object>();
			// Arguments for the shared notification page: the zul the parent provides, a title,
			// and later the Notification text.
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.ut.investmentmanager.approvenotify"));
			
			if(avmData !=null){
				InvestmentManager investmentManager;
				try {
					// The record is deserialized only to get the full name for the message. The
					// engine authorizes using avmData itself. A DraritorException from either call is
					// caught below.
					investmentManager = (InvestmentManager) Serialization.deserializedObject(avmData.getSerializedData());
					// The success message includes the command description of the transaction
					// type, the module name and the full name; the failure message has only the
					// module name and full name.
					ReturnCode returnCode = invEngine.authorizeInvestmentManager(avmData);
					if(!returnCode.isError()){
						args.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", 
								new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()),
									MODULE_NAME, investmentManager.getFullName()}));
					}else{
						args.put("Notification", CommonFns.getLabel("msg.common.approvefail",
								new Object[]{MODULE_NAME, investmentManager.getFullName()}));
					}
					
				} catch (DraritorException e1) {
					// Exceptions are turned into a message looked up by their code with no
					// parameters.
					args.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[0]));
				}
		
				// Runs after success, failure or exception alike, so an approval always ends on
				// the notification page.
				super.navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, 
							winUTInvestmentManagerEditDetailApproval);
			}
			
		} else if(action.equals(Reject)){
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.ut.investmentmanager.rejectnotify"));
			
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null) {
				try {
					InvestmentManager investmentManager = (InvestmentManager) Serialization.deserializedObject(avmData.getSerializedData());
					// Unlike approve, the deserialized record and the note text are both given to
					// the engine.
					ReturnCode returnCode = invEngine.rejectInvestmentManager(avmData, txtRejectionNote.getValue(), investmentManager);
					if (!returnCode.isError()) {
						args.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess",
								new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME,
										investmentManager.getFullName() }));
						// Only a successful rejection leaves this window.
						navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, winUTInvestmentManagerEditDetailApproval);

					} else {
						// On a reported error the user stays on this window with the message
						// scrolled into view, so the note can be kept and the reject tried again.
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(CommonFns.getLabel("msg.common.rejectfail",
								new Object[] { MODULE_NAME, investmentManager.getFullName() }));

					}

				} catch (DraritorException e) {
					// A thrown DraritorException is shown in the same error label, using the
					// message looked up by its code.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[0]));
				}
			}
		}
	}
	
}
