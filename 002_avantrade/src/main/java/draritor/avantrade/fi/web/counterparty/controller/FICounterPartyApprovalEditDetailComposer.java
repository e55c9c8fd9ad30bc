/*
 * Drives the approval screen for an edited counter party, where each field's new value is shown
 * beside its old one. On compose it registers itself with the parent approval window as the edit
 * detail window. It then reveals the old-value label of each field whose value changed. Approve
 * and Reject clicks open a confirmation dialog tagged with the action, and Reject does so only
 * after a non-empty rejection note. On confirmation, confirmDialogDoYes deserializes the pending
 * counter party from the AVM data in the inherited arg map, asks the engine to authorize or reject
 * it, and then navigates to the common notify page or shows the error label.
 */
package draritor.avantrade.fi.web.counterparty.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.engine.CounterPartyEngine;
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

/**
 * Composer class of detail transaction for counter party edit Detail screen
 * (Approval Screen)
 *
 */
public class FICounterPartyApprovalEditDetailComposer extends CommonComposer {

    private static final long serialVersionUID = 1L;

    /** PROPERTIES */
    private Window winFICounterPartyApprovalEditDetail;
    /**
     * Set in doAfterCompose and read by the back and confirm handlers for the summary window and
     * create page.
     */
    private AbstractMainWindowApproval parent;

    /** CONTROLLER */
    private Label txtFullName, oldTxtFullName;
    /**
     * Each line pairs the label for the new value with the label for the old one. doAfterCompose
     * compares the two and unhides the old one when they differ, so adding a field needs both
     * labels and a matching check.
     */
    private Label txtDisplayName, oldTxtDisplayName;
    private Label txtSWIFTCode, oldTxtSWIFTCode;
    private Label txtJSXCode, oldTxtJSXCode;
    private Label txtBICode, oldTxtBICode;
    private Label txtNPWP, oldTxtNPWP;
    private Label txtAddrLine1, oldTxtAddrLine1;
    private Label txtAddrLine2, oldTxtAddrLine2;
    private Label txtAddrLine3, oldTxtAddrLine3;
    private Label txtAddrLine4, oldTxtAddrLine4;
    private Label txtPhoneNo, oldTxtPhoneNo;
    private Label txtFaxNo, oldTxtFaxNo;
    private Label txtAddrCountry, oldTxtAddrCountry;
    private Label txtAddrProvince, oldTxtAddrProvince;
    private Label txtAddrCity, oldTxtAddrCity;
    private Label txtAddrPostalCode, oldTxtAddrPostalCode;
    private Label txtPrimaryContactName, oldTxtPrimaryContactName;
    private Label txtPrimaryContactOfficePhone, oldTxtPrimaryContactOfficePhone;
    private Label txtPrimaryContactMobilePhone, oldTxtPrimaryContactMobilePhone;
    private Label txtPrimaryContactEmail, oldTxtPrimaryContactEmail;
    private Label txtSecondContactName, oldTxtSecondContactName;
    private Label txtSecondContactOfficePhone, oldTxtSecondContactOfficePhone;
    private Label txtSecondContactMobilePhone, oldTxtSecondContactMobilePhone;
    private Label txtSecondContactEmail, oldTxtSecondContactEmail;

    /**
     * Rejection note. It must be non-empty before the reject dialog opens, and its value is passed
     * to the engine on confirmation.
     */
    private Textbox txtRejectionNote;
    private Label errRejectionNoteEmpty;
    /**
     * Bean name looked up on each confirmation to get the CounterPartyEngine.
     */
    private static final String ENGINE_ID = "countPartyEngine";
    /**
     * Key under which the inherited arg map carries the AVMApplicationData of the edit under
     * review.
     */
    private static final String AVM_DATA = "AVMData";
    private static final String MODULE_NAME = "Counter Party";
    /**
     * Shared error label. It is hidden when Approve or Reject is clicked and shown when the engine
     * reports an error or throws.
     */
    private Label errCommonError;

    /** Confirm dialog action keys */
    private static final String Action = "Action";
    private static final String Approve = "Approve";
    private static final String Reject = "Reject";

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // The cast requires this window to sit inside the concrete approval main window. The
        // registration lets that parent reach the edit window.
        parent = (MainWinFICounterPartyApproval) winFICounterPartyApprovalEditDetail.getParent();
        parent.setWinEditDetail(winFICounterPartyApprovalEditDetail);

        // These checks only ever make old labels visible. A pair whose values match keeps whatever
        // visibility it already had. Full name is compared on the raw label values.
        if (!txtFullName.getValue().equals(oldTxtFullName.getValue())) {
            oldTxtFullName.setVisible(true);
        }

        // Some of the fields that follow compare both values through StringUtil.nullStr, while
        // others compare raw values; apart from that, every check is the same.
        if (!StringUtil.nullStr(txtDisplayName.getValue()).equals(
                StringUtil.nullStr(oldTxtDisplayName.getValue()))) {
            oldTxtDisplayName.setVisible(true);
        }

        // Example: if the SWIFT code label reads "ABCD" and the old label reads "ABCE", the
        // strings differ and the old code is shown beside the new one.
        if (!StringUtil.nullStr(txtSWIFTCode.getValue()).equals(
                StringUtil.nullStr(oldTxtSWIFTCode.getValue()))) {
            oldTxtSWIFTCode.setVisible(true);
        }

        if (!StringUtil.nullStr(txtJSXCode.getValue()).equals(
                StringUtil.nullStr(oldTxtJSXCode.getValue()))) {
            oldTxtJSXCode.setVisible(true);
        }

        if (!StringUtil.nullStr(txtBICode.getValue()).equals(
                StringUtil.nullStr(oldTxtBICode.getValue()))) {
            oldTxtBICode.setVisible(true);
        }

        if (!StringUtil.nullStr(txtNPWP.getValue()).equals(
                StringUtil.nullStr(oldTxtNPWP.getValue()))) {
            oldTxtNPWP.setVisible(true);
        }

        if (!StringUtil.nullStr(txtAddrLine1.getValue()).equals(
                StringUtil.nullStr(oldTxtAddrLine1.getValue()))) {
            oldTxtAddrLine1.setVisible(true);
        }

        if (!StringUtil.nullStr(txtAddrLine2.getValue()).equals(
                StringUtil.nullStr(oldTxtAddrLine2.getValue()))) {
            oldTxtAddrLine2.setVisible(true);
        }

        if (!StringUtil.nullStr(txtAddrLine3.getValue()).equals(
                StringUtil.nullStr(oldTxtAddrLine3.getValue()))) {
            oldTxtAddrLine3.setVisible(true);
        }

        if (!StringUtil.nullStr(txtAddrLine4.getValue()).equals(
                StringUtil.nullStr(oldTxtAddrLine4.getValue()))) {
            oldTxtAddrLine4.setVisible(true);
        }

        // Phone through primary contact office phone compare raw label values without nullStr.
        if (!txtPhoneNo.getValue().equals(oldTxtPhoneNo.getValue())) {
            oldTxtPhoneNo.setVisible(true);
        }

        if (!txtFaxNo.getValue().equals(oldTxtFaxNo.getValue())) {
            oldTxtFaxNo.setVisible(true);
        }

        if (!txtAddrCountry.getValue().equals(oldTxtAddrCountry.getValue())) {
            oldTxtAddrCountry.setVisible(true);
        }

        if (!txtAddrProvince.getValue().equals(oldTxtAddrProvince.getValue())) {
            oldTxtAddrProvince.setVisible(true);
        }

        if (!txtAddrCity.getValue().equals(oldTxtAddrCity.getValue())) {
            oldTxtAddrCity.setVisible(true);
        }

        if (!txtAddrPostalCode.getValue().equals(oldTxtAddrPostalCode.getValue())) {
            oldTxtAddrPostalCode.setVisible(true);
        }

        if (!txtPrimaryContactName.getValue().equals(oldTxtPrimaryContactName.getValue())) {
            oldTxtPrimaryContactName.setVisible(true);
        }

        if (!txtPrimaryContactOfficePhone.getValue().equals(
                oldTxtPrimaryContactOfficePhone.getValue())) {
            oldTxtPrimaryContactOfficePhone.setVisible(true);
        }

        // From primary contact mobile phone down to the second contact's email, every comparison
        // again goes through nullStr on both sides.
        if (!StringUtil.nullStr(txtPrimaryContactMobilePhone.getValue()).equals(
                StringUtil.nullStr(oldTxtPrimaryContactMobilePhone.getValue()))) {
            oldTxtPrimaryContactMobilePhone.setVisible(true);
        }

        if (!StringUtil.nullStr(txtPrimaryContactEmail.getValue()).equals(
                StringUtil.nullStr(oldTxtPrimaryContactEmail.getValue()))) {
            oldTxtPrimaryContactEmail.setVisible(true);
        }

        if (!StringUtil.nullStr(txtSecondContactName.getValue()).equals(
                StringUtil.nullStr(oldTxtSecondContactName.getValue()))) {
            oldTxtSecondContactName.setVisible(true);
        }

        if (!StringUtil.nullStr(txtSecondContactOfficePhone.getValue()).equals(
                StringUtil.nullStr(oldTxtSecondContactOfficePhone.getValue()))) {
            oldTxtSecondContactOfficePhone.setVisible(true);
        }

        if (!StringUtil.nullStr(txtSecondContactMobilePhone.getValue()).equals(
                StringUtil.nullStr(oldTxtSecondContactMobilePhone.getValue()))) {
            oldTxtSecondContactMobilePhone.setVisible(true);
        }

        if (!StringUtil.nullStr(txtSecondContactEmail.getValue()).equals(
                StringUtil.nullStr(oldTxtSecondContactEmail.getValue()))) {
            oldTxtSecondContactEmail.setVisible(true);
        }

    }

    public void onClick$btnBack(Event e) {
        // Returns to the summary window held by the parent and leaves this window.
        backTo(parent.getWinSummary(), winFICounterPartyApprovalEditDetail);
    }

    public void onClick$btnApprove(Event e) {
        errCommonError.setVisible(false);
        final HashMap<String, Object> arg = new HashMap<String, Object>();
        arg.put(Action, Approve);

        // Approval needs no note, so the dialog opens at once. The engine call waits for
        // confirmation.
        showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);

    }

    public boolean doValidate() {
        boolean flag = true;

        // False only when the note box is empty. The error label is passed along with the box.
        if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
            flag = false;
        }

        return flag;
    }

    public void onClick$btnReject(Event e) throws DraritorException {
        errCommonError.setVisible(false);
        // An empty note stops the flow before the dialog opens, so the engine never sees an empty
        // rejection.
        if (doValidate()) {

            Map<String, Object> arg = new HashMap<String, Object>();
            arg.put(Action, Reject);

            showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
        }
    }

    @Override
    protected void confirmDialogDoYes(Map<String, Object> map) {
        // The engine is fetched per confirmation from the application context by bean name.
        CounterPartyEngine engine = (CounterPartyEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);

        String action = map.get(Action).toString();

        if (action.equals(Approve)) {
            // arg is the inherited map, not the local dialog maps. Without AVM data in it, neither
            // branch does anything.
            AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("zul", parent.getCreateZul());
            args.put("title", CommonFns.getLabel("lbl.fi.counterparty.approvenotify"));

            if (avmData != null) {
                CounterParty counterParty;
                try {
                    // The party is deserialized first because its name goes into both the success
                    // and the error messages. A DraritorException here skips the engine call and
                    // goes to the catch.
                    counterParty =
                            (CounterParty) Serialization.deserializedObject(avmData.getSerializedData());

                    // Approval sends only the AVM data to the engine.
                    ReturnCode returnCode = engine.authorizeCounterParty(avmData);
                    // Success is tested first here. On success, the notify page receives the
                    // create page, a title and the message.
                    if (!returnCode.isError()) {
                        args.put(
                                "Notification",
                                CommonFns.getLabel(
                                        "msg.common.approvesuccess",
                                        new Object[] {TransactionType
                                                .getCommandDescription(avmData.getTrxType()),
                                        MODULE_NAME, counterParty.getCounterPartyName()}));
                        navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args,
                                winFICounterPartyApprovalEditDetail);
                    } else {
                        errCommonError.setVisible(true);
                        Clients.scrollIntoView(errCommonError);
                        // Engine errors in both branches format their message from the return
                        // code, filled with the module name and the counter party name.
                        errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(),
                                new Object[] {MODULE_NAME, counterParty.getCounterPartyName()}));
                    }
                } catch (DraritorException e1) {
                    errCommonError.setVisible(true);
                    Clients.scrollIntoView(errCommonError);
                    // An exception yields only a code, so the message gets an empty argument
                    // array.
                    errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[0]));
                }

            }
        } else if (action.equals(Reject)) {

            Map<String, Object> args = new HashMap<String, Object>();
            args.put("zul", parent.getCreateZul());
            args.put("title", CommonFns.getLabel("lbl.fi.counterparty.rejectnotify"));

            AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

            if (avmData != null) {
                CounterParty counterParty;
                try {
                    counterParty =
                            (CounterParty) Serialization.deserializedObject(avmData.getSerializedData());

                    // Rejection sends the AVM data, the typed note and the deserialized party.
                    ReturnCode returnCode = engine.rejectCounterParty(avmData, txtRejectionNote.getValue(), counterParty);
                    if (!returnCode.isError()) {
                        args.put(
                                "Notification",
                                CommonFns.getLabel(
                                        "msg.common.rejectsuccess",
                                        new Object[] {TransactionType
                                                .getCommandDescription(avmData.getTrxType()),
                                        MODULE_NAME, counterParty.getCounterPartyName()}));
                        // Replaces this window with the common notify page, passing the create
                        // page, the reject title and the success message.
                        navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args,
                                winFICounterPartyApprovalEditDetail);
                    } else {
                        errCommonError.setVisible(true);
                        Clients.scrollIntoView(errCommonError);
                        // Same error display as approval: the label is made visible, scrolled into
                        // view and filled with the coded message.
                        errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(),
                                new Object[] {MODULE_NAME, counterParty.getCounterPartyName()}));
                    }
                } catch (DraritorException e1) {
                    errCommonError.setVisible(true);
                    Clients.scrollIntoView(errCommonError);
                    // Failures from deserialization or the engine show the exception's code
                    // message without arguments.
                    errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[0]));
                }

            }
        }
    }

}
