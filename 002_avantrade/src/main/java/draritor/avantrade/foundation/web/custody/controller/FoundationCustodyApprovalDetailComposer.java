/*
 * Drives the detail view of one pending custodian record in an approval flow, where the user
 * approves it or rejects it with a note and the custodian engine carries out the choice. Each
 * button only opens a confirmation dialog with an Action entry in its argument map, and
 * confirmDialogDoYes reads that entry back to do the work. The pending record comes as an
 * AVMApplicationData under the AVMData key of the inherited arg map. Its serialized payload is
 * turned back into a Custodian for the messages and the rejection call. On success the view
 * navigates to the notification page; on failure it shows a message in errCommonError.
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

public class FoundationCustodyApprovalDetailComposer extends CommonComposer {
    private static final long serialVersionUID = 1L;
    /**
     * Root window of this view; it is handed to the parent in doAfterCompose and passed as the
     * current window whenever the view navigates away.
     */
    private Window winFoundationCustodyApprovalDetail;
    /**
     * Approval main window that contains this detail view; it supplies the summary window for Back
     * and the create zul placed in the notification arguments.
     */
    private AbstractMainWindowApproval parent;
    private Textbox txtRejectionNote;
    private Label errRejectionNoteEmpty;
    private Label errCommonError;

    /**
     * Name of the custodian engine bean, looked up in the application context again on each
     * confirmed action.
     */
    private static final String ENGINE_ID = "custodianEngine";
    /**
     * Key of the pending AVMApplicationData in the inherited arg map; when that entry is absent, a
     * confirmed action does nothing.
     */
    private static final String AVM_DATA = "AVMData";
    private static final String MODULE_NAME = "Custody";
    /**
     * Key and its two values (Approve, Reject) that the click handlers put in the dialog arguments
     * and confirmDialogDoYes reads back to choose a branch.
     */
    private static final String Action = "Action";
    private static final String Approve = "Approve";
    private static final String Reject = "Reject";

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // Runs first because the window and label fields are never assigned in this class and are
        // read only after this call.
        super.doAfterCompose(comp);
        // The cast requires this window to sit directly inside a MainWinFoundationCustodyApproval;
        // any other parent fails with ClassCastException.
        parent = (MainWinFoundationCustodyApproval) winFoundationCustodyApprovalDetail.getParent();
        parent.setWinDetail(winFoundationCustodyApprovalDetail);
    }

    public void onClick$btnBack(Event event){
        // Returns to the parent's summary window, passing this detail window as the one being
        // left.
        backTo(parent.getWinSummary(),winFoundationCustodyApprovalDetail);
    }

    @Override
    protected void confirmDialogDoYes(Map<String, Object> args) {
        // Action holds the value set by onClick$btnApprove or onClick$btnReject; any other value
        // matches neither branch, so nothing happens.
        String action = (String) args.get(Action);
        if(action.equals(Approve)){
            Map<String, Object> args2 = new HashMap<>();
            // args2 holds only the page data for the notification screen; it is filled before the
            // engine call but used only on success.
            args2.put("zul", parent.getCreateZul());
            args2.put("title", CommonFns.getLabel("lbl.custody.approvenotify"));
            AVMApplicationData avmData = (AVMApplicationData)arg.get(AVM_DATA);
            // If arg holds no pending record, clicking Yes does nothing and shows no message.
            if(avmData != null){
                try{
                    // On approval the Custodian is used only for its custody code in the messages;
                    // the engine itself receives the raw record.
                    Custodian custodian = (Custodian)Serialization.deserializedObject(avmData.getSerializedData());
                    CustodianEngine engine = (CustodianEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
                    ReturnCode rc = engine.authorizeCustodian(avmData);
                    if(!rc.isError()){
                        // The success message gets three parameters: the command description of
                        // the record's transaction type, "Custody", and the custody code.
                        args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[]{ TransactionType.getCommandDescription(avmData.getTrxType()),MODULE_NAME,custodian.getCustodyCode()}));
                        navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winFoundationCustodyApprovalDetail);
                    }else{
                        // Failures reported by the engine keep the user on this page: the error
                        // label is made visible, scrolled into view and filled with the message
                        // for rc's code, given the module name and custody code.
                        errCommonError.setVisible(true);
                        Clients.scrollIntoView(errCommonError);
                        errCommonError.setValue(MessageHelper.getMessage(rc.getCode(), new Object[]{MODULE_NAME,custodian.getCustodyCode()}));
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
                    Custodian custodian = (Custodian)Serialization.deserializedObject(avmData.getSerializedData());
                    CustodianEngine engine = (CustodianEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
                    // Rejection passes the record, the note the user typed and the deserialized
                    // Custodian; onClick$btnReject has already checked that the note is not empty.
                    ReturnCode rc = engine.rejectCustodian(avmData,
                            txtRejectionNote.getValue(), custodian);
                    if(!rc.isError()){
                        args3.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object[]{ TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME,custodian.getCustodyCode()}));
                        navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args3, winFoundationCustodyApprovalDetail);
                    }else{
                        errCommonError.setVisible(true);
                        Clients.scrollIntoView(errCommonError);
                        errCommonError.setValue(MessageHelper.getMessage(rc.getCode(), new Object[]{MODULE_NAME,custodian.getCustodyCode()}));
                    }
                }catch(DraritorException ex){
                    errCommonError.setVisible(true);
                    Clients.scrollIntoView(errCommonError);
                    errCommonError.setValue(MessageHelper.getMessage(ex.getCode(), new Object[]{}));
                }
            }
        }
    }

    public void onClick$btnApprove(Event event) throws DraritorException {
        // Clears any error left by an earlier attempt; approving needs no note, so no validation
        // runs before the dialog.
        errCommonError.setVisible(false);
        Map<String, Object> args = new HashMap<>();

        args.put(Action,Approve);
        showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), args);
    }

    public boolean doValidate(){
        boolean valid = true;

        // The only check is that the rejection note is not empty; the helper receives the error
        // label paired with that textbox.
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
