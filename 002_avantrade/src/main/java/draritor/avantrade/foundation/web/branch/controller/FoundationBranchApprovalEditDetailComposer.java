/*
 * Runs the approval window for an edited branch, showing paired new and old field values and
 * letting the approver authorize or reject the change with a note. At compose time it registers
 * itself with the parent main window as the edit-detail window. It also reveals an old-value label
 * only where that label's value differs from its new-value twin. The Approve and Reject buttons
 * open a confirmation dialog tagged with an Action, and confirmDialogDoYes then calls the branch
 * engine with the AVM data from the arg map. Unlike the plain detail window, whenever AVM data is
 * present every outcome of either action, errors included, ends on the notify page.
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

public class FoundationBranchApprovalEditDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	private Window winFoundationBranchApprovalEditDetail;
	/**
	 * Owning main approval window, set in doAfterCompose and used for the summary window on Back
	 * and for the create page in the notify callback.
	 */
	@SuppressWarnings("unused")
	private AbstractMainWindowApproval parent;
	/**
	 * Labels come in pairs, X and XOld; doAfterCompose makes the Old label visible when the two
	 * values differ.
	 */
	private Label lblBranchNameConfirm;
	private Label lblBranchNameConfirmOld;
	private Label lblBranchClassConfirm;
	private Label lblBranchClassConfirmOld;
	private Label lblBranchAffiliateConfirm;
	private Label lblBranchAffiliateConfirmOld;
	private Label lblBranchAperdConfirm;
	private Label lblBranchAperdConfirmOld;
	private Label lblBranchCodeMappingConfirm;
	private Label lblBranchCodeMappingConfirmOld;
	private Label lblBranchNameMappingConfirm;
	private Label lblBranchNameMappingConfirmOld;
	private Label lblRemarksConfirm;
	private Label lblRemarksConfirmOld;
	private Label lblAddress1Confirm;
	private Label lblAddress1ConfirmOld;
	private Label lblAddress2Confirm;
	private Label lblAddress2ConfirmOld;
	private Label lbladdrLine3Confirm;
	private Label lbladdrLine3ConfirmOld;
	private Label lbladdrLine4Confirm;
	private Label lbladdrLine4ConfirmOld;
	private Label lblAddrCityConfirm;
	private Label lblAddrCityConfirmOld;
	private Label lblAddrProvinceConfirm;
	private Label lblAddrProvinceConfirmOld;
	private Label lblAddrCountryConfirm;
	private Label lblAddrCountryConfirmOld;
	private Label lblAddrPostalCodeConfirm;
	private Label lblAddrPostalCodeConfirmOld;
	private Label lblPhoneNoConfirm;
	private Label lblPhoneNoConfirmOld;
	private Label lblFaxNoConfirm;
	private Label lblFaxNoConfirmOld;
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
	 * Rejection note; it must be non-empty before the reject dialog opens, and its value is sent
	 * to rejectBranch.
	 */
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;

	private final static String ENGINE_ID = "branchEngine";
	/**
	 * Key of the pending AVMApplicationData in the composer's arg map; the branchCode entry of the
	 * same map feeds the messages.
	 */
	private final static String AVM_DATA = "AVMData";
	private final static String MODULE_NAME = "Branch";
	private final static String Action = "Action";
	private final static String Approve = "Approve";
	private final static String Reject = "Reject";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent must be a MainWinFoundationBranchApproval, or the cast throws
		// ClassCastException.
		parent = (MainWinFoundationBranchApproval) winFoundationBranchApprovalEditDetail
				.getParent();
		parent.setWinEditDetail(winFoundationBranchApprovalEditDetail);

		// Both values pass through StringUtil.nullStr before equals. For example, a new name of
		// "Central" against an old "Main" shows the old label, while equal values leave it as it
		// was, since this method never hides a label.
		if (!StringUtil.nullStr(this.lblBranchNameConfirm.getValue()).equals(
				StringUtil.nullStr(this.lblBranchNameConfirmOld.getValue()))) {
			this.lblBranchNameConfirmOld.setVisible(true);
		}

		if (!StringUtil
				.nullStr(this.lblBranchClassConfirm.getValue())
				.equals(StringUtil.nullStr(this.lblBranchClassConfirmOld
						.getValue()))) {
			this.lblBranchClassConfirmOld.setVisible(true);
		}

		if (!StringUtil.nullStr(this.lblBranchAffiliateConfirm.getValue())
				.equals(StringUtil.nullStr(this.lblBranchAffiliateConfirmOld
						.getValue()))) {
			this.lblBranchAffiliateConfirmOld.setVisible(true);
		}

		if (!StringUtil.nullStr(this.lblBranchAperdConfirm.getValue()).equals(
				StringUtil.nullStr(this.lblBranchAperdConfirmOld.getValue()))) {
			this.lblBranchAperdConfirmOld.setVisible(true);
		}

		if (!StringUtil.nullStr(this.lblBranchCodeMappingConfirm.getValue())
				.equals(StringUtil.nullStr(this.lblBranchCodeMappingConfirmOld
						.getValue()))) {
			this.lblBranchCodeMappingConfirmOld.setVisible(true);
		}

		if (!StringUtil.nullStr(this.lblBranchNameMappingConfirm.getValue())
				.equals(StringUtil.nullStr(this.lblBranchNameMappingConfirmOld
						.getValue()))) {
			this.lblBranchNameMappingConfirmOld.setVisible(true);
		}

		if (!StringUtil.nullStr(this.lblRemarksConfirm.getValue()).equals(
				StringUtil.nullStr(this.lblRemarksConfirmOld.getValue()))) {
			this.lblRemarksConfirmOld.setVisible(true);
		}

		if (!this.lblAddress1Confirm.getValue().equals(this.lblAddress1ConfirmOld.getValue())) {
			this.lblAddress1ConfirmOld.setVisible(true);
		}

		if (!StringUtil.nullStr(this.lblAddress2Confirm.getValue()).equals(
				StringUtil.nullStr(this.lblAddress2ConfirmOld.getValue()))) {
			this.lblAddress2ConfirmOld.setVisible(true);
		}

		if (!StringUtil.nullStr(this.lbladdrLine3Confirm.getValue()).equals(
				StringUtil.nullStr(this.lbladdrLine3ConfirmOld.getValue()))) {
			this.lbladdrLine3ConfirmOld.setVisible(true);
		}

		if (!StringUtil.nullStr(this.lbladdrLine4Confirm.getValue()).equals(
				StringUtil.nullStr(this.lbladdrLine4ConfirmOld.getValue()))) {
			this.lbladdrLine4ConfirmOld.setVisible(true);
		}
		
		if (!this.lblPhoneNoConfirm.getValue().equals(this.lblPhoneNoConfirmOld.getValue())) {
			this.lblPhoneNoConfirmOld.setVisible(true);
		}
		
		if (!this.lblFaxNoConfirm.getValue().equals(this.lblFaxNoConfirmOld.getValue())) {
			this.lblFaxNoConfirmOld.setVisible(true);
		}
		
		if (!this.lblAddrCityConfirm.getValue().equals(this.lblAddrCityConfirmOld.getValue())) {
			this.lblAddrCityConfirmOld.setVisible(true);
		}
		
		if (!this.lblAddrPostalCodeConfirm.getValue().equals(this.lblAddrPostalCodeConfirmOld.getValue())) {
			this.lblAddrPostalCodeConfirmOld.setVisible(true);
		}
		
		if (!this.lblAddrProvinceConfirm.getValue().equals(this.lblAddrProvinceConfirmOld.getValue())) {
			this.lblAddrProvinceConfirmOld.setVisible(true);
		}
		
		if (!this.lblAddrCountryConfirm.getValue().equals(this.lblAddrCountryConfirmOld.getValue())) {
			this.lblAddrCountryConfirmOld.setVisible(true);
		}

		if (!this.lblPrimaryContactNameConfirm.getValue().equals(this.lblPrimaryContactNameConfirmOld.getValue())) {
			this.lblPrimaryContactNameConfirmOld.setVisible(true);
		}
		
		if (!this.lblPrimaryOfficePhoneConfirm.getValue().equals(this.lblPrimaryOfficePhoneConfirmOld.getValue())) {
			this.lblPrimaryOfficePhoneConfirmOld.setVisible(true);
		}

		// From the primary mobile phone onward, the pairs are compared through nullStr again.
		if (!StringUtil.nullStr(this.lblPrimaryMobilePhoneConfirm.getValue()).equals(StringUtil.nullStr(this.lblPrimaryMobilePhoneConfirmOld.getValue()))) {
			this.lblPrimaryMobilePhoneConfirmOld.setVisible(true);
		}
		
		if (!StringUtil.nullStr(this.lblPrimaryContactEmailConfirm.getValue()).equals(StringUtil.nullStr(this.lblPrimaryContactEmailConfirmOld.getValue()))) {
			this.lblPrimaryContactEmailConfirmOld.setVisible(true);
		}
		
		if (!StringUtil.nullStr(this.lblSecondContactNameConfirm.getValue()).equals(StringUtil.nullStr(this.lblSecondContactNameConfirmOld.getValue()))) {
			this.lblSecondContactNameConfirmOld.setVisible(true);
		}
		
		if (!StringUtil.nullStr(this.lblSecondOfficePhoneConfirm.getValue()).equals(StringUtil.nullStr(this.lblSecondOfficePhoneConfirmOld.getValue()))) {
			this.lblSecondOfficePhoneConfirmOld.setVisible(true);
		}
		
		if (!StringUtil.nullStr(this.lblSecondMobilePhoneConfirm.getValue()).equals(StringUtil.nullStr(this.lblSecondMobilePhoneConfirmOld.getValue()))) {
			this.lblSecondMobilePhoneConfirmOld.setVisible(true);
		}
		
		if (!StringUtil.nullStr(this.lblSecondContactEmailConfirm.getValue()).equals(StringUtil.nullStr(this.lblSecondContactEmailConfirmOld.getValue()))) {
			this.lblSecondContactEmailConfirmOld.setVisible(true);
		}
		
	}

	/**
	 * Returns to the parent's summary window without calling the engine.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winFoundationBranchApprovalEditDetail);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// Action holds Approve or Reject from the button handlers; any other value does nothing.
		String action = (String) args.get(Action);
		if (action.equals(Approve)) {
			Map callBack = new HashMap<String, Object>();
			callBack.put("zul", parent.getCreateZul());
			callBack.put("title",
					CommonFns.getLabel("lbl.branch.approvenotify"));

			// With no AVM data there is no engine call and no navigation.
			AVMApplicationData avmData = (AVMApplicationData) arg
					.get(AVM_DATA);
			if (avmData != null) {
				try {
					// Approve does not deserialize the branch; the engine gets only the AVM data,
					// and the success message takes the code from the branchCode entry of arg.
					BranchEngine engine = (BranchEngine) ContextHelper
							.getApplicationContext().getBean(ENGINE_ID);
					ReturnCode result = engine.authorizeBranch(avmData);
					if (!result.isError()) {
						// Arguments for msg.common.approvesuccess are the command description of
						// the transaction type, "Branch" and the branchCode entry of arg.
						callBack.put(
								"Notification",
								CommonFns.getLabel(
										"msg.common.approvesuccess",
										new Object[] {
												TransactionType
														.getCommandDescription(avmData
																.getTrxType()),
												MODULE_NAME,
												arg.get("branchCode") }));
					} else {
						callBack.put("Notification",
								MessageHelper.getMessage(result));
					}
				} catch (DraritorException je) {
					// Exceptions are reported by code, with no message arguments.
					callBack.put("Notification", MessageHelper.getMessage(
							je.getCode(), new Object[] {}));
				}
				// Success, an error result and a DraritorException all end on the notify page, with
				// the outcome in Notification.
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
						callBack, winFoundationBranchApprovalEditDetail);
			}
		} else if (action.equals(Reject)) {
			Map callBack = new HashMap<String, Object>();
			callBack.put("zul", parent.getCreateZul());
			callBack.put("title",
					CommonFns.getLabel("lbl.branch.rejectnotify"));

			AVMApplicationData avmData = (AVMApplicationData) arg
					.get(AVM_DATA);
			if (avmData != null) {
				try {
					// Reject still needs the deserialized branch, because rejectBranch takes it
					// along with the AVM data and the note.
					Branch branch = (Branch) Serialization
							.deserializedObject(avmData.getSerializedData());

					BranchEngine engine = (BranchEngine) ContextHelper
							.getApplicationContext().getBean(ENGINE_ID);
					ReturnCode result = engine.rejectBranch(avmData,
							txtRejectionNote.getValue(), branch);
					if (!result.isError()) {
						callBack.put(
								"Notification",
								CommonFns.getLabel(
										"msg.common.rejectsuccess",
										new Object[] {
												TransactionType
														.getCommandDescription(avmData
																.getTrxType()),
												MODULE_NAME,
												arg.get("branchCode") }));
					} else {
						// An error result is formatted from its code with "Branch" and the branch
						// code, and it is shown on the notify page rather than inline.
						callBack.put(
								"Notification",
								MessageHelper
										.getMessage(
												result.getCode(),
												new Object[] {
														MODULE_NAME,
														arg.get("branchCode") }));
					}
				} catch (DraritorException je) {
					callBack.put("Notification", MessageHelper.getMessage(
							je.getCode(), new Object[] {}));
				}
				// Reached for success, for an error result and for an exception alike.
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
						callBack, winFoundationBranchApprovalEditDetail);
			}
		}
	}

	/**
	 * Only opens the confirmation; the engine call happens in confirmDialogDoYes.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns
				.getLabel("msg.common.approveconfirmation"),
				map);
	}

	/**
	 * Returns false when the note is empty; errRejectionNoteEmpty is handed to ComponentValidation
	 * for that case.
	 */
	public boolean doValidate() {
		boolean isValid = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty))
			isValid = false;
		return isValid;
	}

	public void onClick$btnReject(Event e) throws DraritorException {
		// Validation runs first, so an empty note never reaches the confirmation dialog or the
		// engine.
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns
					.getLabel("msg.common.rejectconfirmation"),
					map);
		}
	}

}
