/*
 * Drives the detail view of a pending custodian change in an approval flow, where the user
 * approves it or rejects it with a note. During composition it compares each displayed new value
 * with its old counterpart and reveals the old label wherever the two differ. Approve and Reject
 * each open a confirmation dialog, and confirmDialogDoYes reads the dialog's Action entry to call
 * the custodian engine on the AVMApplicationData found in the inherited arg map. Messages name the
 * custodian by the custodyCode entry of that map. Success navigates to the notification page, and
 * failure fills errCommonError.
 */
package draritor.avantrade.foundation.web.custody.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.engine.CustodianEngine;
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

public class FoundationCustodyApprovalEditDetailComposer extends CommonComposer {
    private static final long serialVersionUID = 1L;
    /**
     * Root window of this view; it is registered with the parent as the edit-detail window and
     * passed as the current window when navigating away.
     */
    private Window winFoundationCustodyApprovalEditDetail;
    /**
     * Approval main window that contains this view; it supplies the summary window for Back and
     * the create zul placed in the notification arguments.
     */
    private AbstractMainWindowApproval parent;
    /**
     * Labels come in pairs: doAfterCompose compares each ...Confirm label with its ...ConfirmOld
     * twin and makes the Old one visible when their values differ.
     */
    private Label lblFullNameConfirm, lblFullNameConfirmOld, lblDisplayNameConfirm, lblDisplayNameConfirmOld, lblCustodyCodeSwiftConfirm, lblCustodyCodeSwiftConfirmOld, lblCustodyCodeSxConfirm, lblCustodyCodeSxConfirmOld, lblCustodyCodeCbConfirm, lblCustodyCodeCbConfirmOld, lblTaxIdentificationNoConfirm, lblTaxIdentificationNoConfirmOld, lbladdrLine1Confirm, lbladdrLine1ConfirmOld, lbladdrLine2Confirm, lbladdrLine2ConfirmOld, lbladdrLine3Confirm, lbladdrLine3ConfirmOld, lbladdrLine4Confirm, lbladdrLine4ConfirmOld, lblPhoneNoConfirm, lblPhoneNoConfirmOld, lblFaxNoConfirm, lblFaxNoConfirmOld, lblAddrCityConfirm, lblAddrCityConfirmOld, lblAddrPostalCodeConfirm, lblAddrPostalCodeConfirmOld, lblAddrProvinceConfirm, lblAddrProvinceConfirmOld, lblAddrCountryConfirm, lblAddrCountryConfirmOld,
            lblPrimaryContactNameConfirm, lblPrimaryContactNameConfirmOld, lblPrimaryOfficePhoneConfirm, lblPrimaryOfficePhoneConfirmOld, lblPrimaryMobilePhoneConfirm, lblPrimaryMobilePhoneConfirmOld, lblPrimaryContactEmailConfirm,
            lblPrimaryContactEmailConfirmOld, lblSecondContactNameConfirm, lblSecondContactNameConfirmOld, lblSecondOfficePhoneConfirm, lblSecondOfficePhoneConfirmOld, lblSecondMobilePhoneConfirm,
            lblSecondMobilePhoneConfirmOld, lblSecondContactEmailConfirm, lblSecondContactEmailConfirmOld;
    /**
     * Rejection note; onClick$btnReject requires it to be non-empty, and the Reject branch passes
     * it to the engine.
     */
    private Textbox txtRejectionNote;
    private Label errRejectionNoteEmpty;
    private Label errCommonError;

    /**
     * Name of the custodian engine bean, looked up in the application context on each confirmed
     * action.
     */
    private static final String ENGINE_ID = "custodianEngine";
    /**
     * Key of the pending AVMApplicationData in the inherited arg map; without it a confirmed
     * action does nothing.
     */
    private static final String AVM_DATA = "AVMData";
    private static final String MODULE_NAME = "Custody";
    /**
     * Key and its two values that travel through the confirmation dialog's arguments to select the
     * branch in confirmDialogDoYes.
     */
    private static final String Action = "Action";
    private static final String Approve = "Approve";
    private static final String Reject = "Reject";

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // Runs first because the window and label fields are never assigned in this class and are
        // read only after this call.
        super.doAfterCompose(comp);
        // The cast requires this window to sit directly inside a MainWinFoundationCustodyApproval,
        // or it fails with ClassCastException.
        parent = (MainWinFoundationCustodyApproval) winFoundationCustodyApprovalEditDetail.getParent();
        // The window is registered through setWinEditDetail, where the plain detail view uses
        // setWinDetail, so the parent holds each kind separately.
        parent.setWinEditDetail(winFoundationCustodyApprovalEditDetail);
        // label validation Full Name
        if (!lblFullNameConfirm.getValue().equals(lblFullNameConfirmOld.getValue())) {
            // These checks only reveal labels: when the values are equal, the old label keeps the
            // visibility the page gave it. Example: new "A" against old "B" shows the old label,
            // while "A" against "A" changes nothing. This pair uses plain String.equals, so any
            // difference in case or spacing also counts.
            lblFullNameConfirmOld.setVisible(true);
        }

        // label validation Display Name
        if (!StringUtil.nullStr(lblDisplayNameConfirm.getValue()).equals(StringUtil.nullStr(lblDisplayNameConfirmOld.getValue()))) {
            // Both sides pass through StringUtil.nullStr before equals, so this comparison sees
            // the helper's output rather than the raw label values.
            lblDisplayNameConfirmOld.setVisible(true);
        }

        // label validation Custody Code(SWIFT)
        if (!StringUtil.nullStr(lblCustodyCodeSwiftConfirm.getValue()).equals(StringUtil.nullStr(lblCustodyCodeSwiftConfirmOld.getValue()))) {
            lblCustodyCodeSwiftConfirmOld.setVisible(true);
        }

        // label validation Custody Code(Sx)
        if (!StringUtil.nullStr(lblCustodyCodeSxConfirm.getValue()).equals(StringUtil.nullStr(lblCustodyCodeSxConfirmOld.getValue()))) {
            lblCustodyCodeSxConfirmOld.setVisible(true);
        }

        // label validation Custody Code(Cb)
        if (!StringUtil.nullStr(lblCustodyCodeCbConfirm.getValue()).equals(StringUtil.nullStr(lblCustodyCodeCbConfirmOld.getValue()))) {
            lblCustodyCodeCbConfirmOld.setVisible(true);
        }

        // label validation Tax identification No
        if (!StringUtil.nullStr(lblTaxIdentificationNoConfirm.getValue()).equals(StringUtil.nullStr(lblTaxIdentificationNoConfirmOld.getValue()))) {
            lblTaxIdentificationNoConfirmOld.setVisible(true);
        }

        // label validation Address line 1
        if (!lbladdrLine1Confirm.getValue().equals(lbladdrLine1ConfirmOld.getValue())) {
            lbladdrLine1ConfirmOld.setVisible(true);
        }

        // label validation Address line 2
        if (!StringUtil.nullStr(lbladdrLine2Confirm.getValue()).equals(StringUtil.nullStr(lbladdrLine2ConfirmOld.getValue()))) {
            lbladdrLine2ConfirmOld.setVisible(true);
        }

        // label validation Address line 3
        if (!StringUtil.nullStr(lbladdrLine3Confirm.getValue()).equals(StringUtil.nullStr(lbladdrLine3ConfirmOld.getValue()))) {
            lbladdrLine3ConfirmOld.setVisible(true);
        }

        // label validation Address line 4
        if (!StringUtil.nullStr(lbladdrLine4Confirm.getValue()).equals(StringUtil.nullStr(lbladdrLine4ConfirmOld.getValue()))) {
            lbladdrLine4ConfirmOld.setVisible(true);
        }

        // label validation Phone No
        if (!lblPhoneNoConfirm.getValue().equals(lblPhoneNoConfirmOld.getValue())) {
            // Phone, fax, city, postal code, province, country, primary contact name and primary
            // office phone all compare raw values, as full name does.
            lblPhoneNoConfirmOld.setVisible(true);
        }

        // label validation Fax No
        if (!lblFaxNoConfirm.getValue().equals(lblFaxNoConfirmOld.getValue())) {
            lblFaxNoConfirmOld.setVisible(true);
        }

        // label validation City
        if (!lblAddrCityConfirm.getValue().equals(lblAddrCityConfirmOld.getValue())) {
            lblAddrCityConfirmOld.setVisible(true);
        }

        // label validation Postal Code
        if (!lblAddrPostalCodeConfirm.getValue().equals(lblAddrPostalCodeConfirmOld.getValue())) {
            lblAddrPostalCodeConfirmOld.setVisible(true);
        }

        // label validation Province
        if (!lblAddrProvinceConfirm.getValue().equals(lblAddrProvinceConfirmOld.getValue())) {
            lblAddrProvinceConfirmOld.setVisible(true);
        }

        // label validation Country
        if (!lblAddrCountryConfirm.getValue().equals(lblAddrCountryConfirmOld.getValue())) {
            lblAddrCountryConfirmOld.setVisible(true);
        }

        // label validation Primary Contact Name
        if (!lblPrimaryContactNameConfirm.getValue().equals(lblPrimaryContactNameConfirmOld.getValue())) {
            lblPrimaryContactNameConfirmOld.setVisible(true);
        }

        // label validation Primary Office Phone
        if (!lblPrimaryOfficePhoneConfirm.getValue().equals(lblPrimaryOfficePhoneConfirmOld.getValue())) {
            lblPrimaryOfficePhoneConfirmOld.setVisible(true);
        }

        // label validation Primary Mobile Phone
        if (!StringUtil.nullStr(lblPrimaryMobilePhoneConfirm.getValue())
                .equals(StringUtil.nullStr(lblPrimaryMobilePhoneConfirmOld.getValue()))) {
            // From primary mobile phone to the end, every pair is passed through nullStr before
            // comparing.
            lblPrimaryMobilePhoneConfirmOld.setVisible(true);
        }

        // label validation Primary Contact Email
        if (!StringUtil.nullStr(lblPrimaryContactEmailConfirm.getValue())
                .equals(StringUtil.nullStr(lblPrimaryContactEmailConfirmOld.getValue()))) {
            lblPrimaryContactEmailConfirmOld.setVisible(true);
        }

        // label validation Second Contact Name
        if (!StringUtil.nullStr(lblSecondContactNameConfirm.getValue())
                .equals(StringUtil.nullStr(lblSecondContactNameConfirmOld.getValue()))) {
            lblSecondContactNameConfirmOld.setVisible(true);
        }

        // label validation Second Office Phone
        if (!StringUtil.nullStr(lblSecondOfficePhoneConfirm.getValue())
                .equals(StringUtil.nullStr(lblSecondOfficePhoneConfirmOld.getValue()))) {
            lblSecondOfficePhoneConfirmOld.setVisible(true);
        }

        // label validation Second Mobile Phone
        if (!StringUtil.nullStr(lblSecondMobilePhoneConfirm.getValue())
                .equals(StringUtil.nullStr(lblSecondMobilePhoneConfirmOld.getValue()))) {
            lblSecondMobilePhoneConfirmOld.setVisible(true);
        }

        // label validation Second Contact Email
        if (!StringUtil.nullStr(lblSecondContactEmailConfirm.getValue())
                .equals(StringUtil.nullStr(lblSecondContactEmailConfirmOld.getValue()))) {
            // Each check reads its own pair and changes only its own Old label, so the order of
            // the checks does not change the result.
            lblSecondContactEmailConfirmOld.setVisible(true);
        }
    }

    public void onClick$btnBack(Event event){
        // Returns to the parent's summary window, passing this edit-detail window as the one being
        // left.
        backTo(parent.getWinSummary(),winFoundationCustodyApprovalEditDetail);
    }

    @Override
    protected void confirmDialogDoYes(Map<String, Object> args) {
        // Action holds the value set by onClick$btnApprove or onClick$btnReject; any other value
        // matches neither branch, so nothing happens.
        String action = (String) args.get(Action);
        if(action.equals(Approve)){
            Map<String, Object> args2 = new HashMap<>();
            // args2 holds only the notification page data and is used only when the engine reports
            // success.
            args2.put("zul", parent.getCreateZul());
            args2.put("title", CommonFns.getLabel("lbl.custody.approvenotify"));
            AVMApplicationData avmData = (AVMApplicationData)arg.get(AVM_DATA);
            // If arg holds no pending record, clicking Yes does nothing and shows no message.
            if(avmData != null){
                try{
                    // This approval branch builds no Custodian: the engine gets the raw record,
                    // and the messages take the custody code from arg's custodyCode entry.
                    CustodianEngine engine = (CustodianEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
                    ReturnCode rc = engine.authorizeCustodian(avmData);
                    if(!rc.isError()){
                        // The success message gets three parameters: the command description of
                        // the record's transaction type, "Custody", and the custodyCode entry from
                        // arg.
                        args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[]{ TransactionType.getCommandDescription(avmData.getTrxType()),MODULE_NAME,arg.get("custodyCode")}));
                        navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winFoundationCustodyApprovalEditDetail);
                    }else{
                        // Failures reported by the engine keep the user here: the error label is
                        // shown, scrolled into view and filled with the message for rc's code,
                        // given the module name and the custody code from arg.
                        errCommonError.setVisible(true);
                        Clients.scrollIntoView(errCommonError);
                        errCommonError.setValue(MessageHelper.getMessage(rc.getCode(), new Object[]{MODULE_NAME,arg.get("custodyCode")}));
                    }
                }catch(DraritorException ex){
                    // Thrown failures get the message for the exception's code with an empty
                    // parameter array.
                    errCommonError.setVisible(true);
                    Clients.scrollIntoView(errCommonError);
                    errCommonError.setValue(MessageHelper.getMessage(ex.getCode(), new Object[]{}));
                }
            }
        }else if(action.equals(Reject)){
            Map<String, Object> args3 = new HashMap<>();
            args3.put("zul", parent.getCreateZul());
            args3.put("title", CommonFns.getLabel("lbl.custody.rejectnotify"));
            AVMApplicationData avmData = (AVMApplicationData)arg.get(AVM_DATA);
            if(avmData != null){
                try{
                    // Here the Custodian is deserialized only for rejectCustodian, which takes it
                    // with the record and the note; the messages below still use arg's
                    // custodyCode.
                    Custodian custodian = (Custodian)Serialization.deserializedObject(avmData.getSerializedData());
                    CustodianEngine engine = (CustodianEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
                    ReturnCode rc = engine.rejectCustodian(avmData,
                            txtRejectionNote.getValue(), custodian);
                    if(!rc.isError()){
                        // Same three message parameters as on approval, taken from the record's
                        // transaction type and arg's custodyCode.
                        args3.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object[]{ TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME,arg.get("custodyCode")}));
                        navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args3, winFoundationCustodyApprovalEditDetail);
                    }else{
                        // Rejection failures are shown the same way as approval failures, in the
                        // shared error label.
                        errCommonError.setVisible(true);
                        Clients.scrollIntoView(errCommonError);
                        errCommonError.setValue(MessageHelper.getMessage(rc.getCode(), new Object[]{MODULE_NAME,arg.get("custodyCode")}));
                    }
                }catch(DraritorException ex){
                    // The exception's code is looked up with no parameters, as in the approval
                    // branch.
                    errCommonError.setVisible(true);
                    Clients.scrollIntoView(errCommonError);
                    errCommonError.setValue(MessageHelper.getMessage(ex.getCode(), new Object[]{}));
                }
            }
        }
    }

    public void onClick$btnApprove(Event event) throws DraritorException {
        // Clears any error left by an earlier attempt; approval needs no note, so the dialog opens
        // without validation.
        errCommonError.setVisible(false);
        Map<String, Object> args = new HashMap<>();

        args.put(Action,Approve);
        showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), args);
    }

    public boolean doValidate(){
        boolean valid = true;

        // The only check is that the rejection note is not empty; the helper receives the matching
        // error label with the textbox.
        if(ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)){
            valid = false;
        }

        return valid;
    }

    public void onClick$btnReject(Event event) throws DraritorException {
        errCommonError.setVisible(false);
        // Invalid input stops here, so the Reject branch of confirmDialogDoYes cannot run on a
        // dialog opened without a note.
        if(doValidate()){
            Map<String, Object> args = new HashMap<>();
            args.put(Action,Reject);
            showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), args);
        }
    }
}
