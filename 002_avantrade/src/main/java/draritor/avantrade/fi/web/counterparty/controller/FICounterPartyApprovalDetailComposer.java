/*
 * Drives the approval detail window for a counter party record that is waiting for authorization.
 * On load it registers the window with its parent approval window, which also supplies the summary
 * window for going back and the create page used on the notify screen. Approve and Reject clicks
 * only open a confirmation dialog and tag its map with the chosen action; Reject first requires a
 * rejection note. When the user confirms, confirmDialogDoYes reads that tag, deserializes the
 * pending counter party from the AVM data and calls the engine. It then shows either the common
 * notify page or an error label.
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
 * Composer class of detail transaction for counter party Detail screen
 * (Approval Screen)
 *
 */
public class FICounterPartyApprovalDetailComposer extends CommonComposer {

    private static final long serialVersionUID = 1L;
    /**
     * Root window of this screen. It is registered with the parent and is the window replaced when
     * navigating back or to the notify page.
     */
    private Window winFICounterPartyApprovalDetail;
    /**
     * Set in doAfterCompose. The back and confirm handlers read the summary window and create page
     * from it, so they depend on compose having run first.
     */
    private AbstractMainWindowApproval parent;

    /** CONTROLLER */
    private Textbox txtRejectionNote;
    /**
     * Error label passed to the empty-note check together with txtRejectionNote.
     */
    private Label errRejectionNoteEmpty;
    /**
     * Bean name looked up in the application context on each confirmation to obtain the
     * CounterPartyEngine.
     */
    private static final String ENGINE_ID = "countPartyEngine";
    /**
     * Key under which the inherited arg map carries the AVMApplicationData for the record shown.
     */
    private static final String AVM_DATA = "AVMData";
    private static final String MODULE_NAME = "Counter Party";
    /**
     * Shared error label. It is hidden at the start of each Approve or Reject click and shown with
     * a message when the engine returns an error or throws.
     */
    private Label errCommonError;

    /** Confirm dialog action keys */
    private static final String Action = "Action";
    private static final String Approve = "Approve";
    private static final String Reject = "Reject";

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // The parent is cast to the concrete approval main window, so this screen needs to sit
        // inside one. Registering the window lets the parent reach it.
        parent = (MainWinFICounterPartyApproval) winFICounterPartyApprovalDetail.getParent();
        parent.setWinDetail(winFICounterPartyApprovalDetail);
    }

    public void onClick$btnBack(Event e) {
        backTo(parent.getWinSummary(), winFICounterPartyApprovalDetail);
    }

    public void onClick$btnApprove(Event e) {
        errCommonError.setVisible(false);
        final HashMap<String, Object> arg = new HashMap<String, Object>();
        arg.put(Action, Approve);

        // Approval needs no note, so the dialog opens at once. The actual work runs in
        // confirmDialogDoYes only if the user confirms.
        showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);

    }

    public boolean doValidate() {
        boolean flag = true;

        // Returns false only when the rejection note is empty. The error label goes to the check
        // together with the box.
        if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
            flag = false;
        }

        return flag;
    }

    public void onClick$btnReject(Event e) throws DraritorException {
        errCommonError.setVisible(false);
        // An empty note stops here, before any dialog is shown.
        if (doValidate()) {

            Map<String, Object> arg = new HashMap<String, Object>();
            arg.put(Action, Reject);

            showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
        }
    }

    @Override
    protected void confirmDialogDoYes(Map<String, Object> map) {
        // The engine is fetched on every confirmation rather than held in a field.
        CounterPartyEngine engine = (CounterPartyEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);

        String action = map.get(Action).toString();
        if (action.equals(Approve)) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("zul", parent.getCreateZul());
            args.put("title", CommonFns.getLabel("lbl.fi.counterparty.approvenotify"));

            // arg here is the inherited map, not the local maps built in the click handlers. If it
            // holds no AVM data, the confirmation does nothing.
            AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

            if (avmData != null) {
                CounterParty counterParty;
                try {
                    // The counter party is deserialized before the engine call because its name is
                    // needed in the messages. A DraritorException from here or from the engine
                    // lands in the catch below.
                    counterParty =
                            (CounterParty) Serialization.deserializedObject(avmData.getSerializedData());

                    ReturnCode returnCode = engine.authorizeCounterParty(avmData);

                    if (returnCode.isError()) {
                        errCommonError.setVisible(true);
                        Clients.scrollIntoView(errCommonError);
                        errCommonError.setValue(MessageHelper.getMessage(returnCode));
                    } else {
                        // The success text takes three values in order: the command description of
                        // the transaction type, the module name "Counter Party", and the counter
                        // party's name.
                        args.put(
                                "Notification",
                                CommonFns.getLabel(
                                        "msg.common.approvesuccess",
                                        new Object[] {TransactionType
                                        .getCommandDescription(avmData.getTrxType()),
                                        MODULE_NAME, counterParty.getCounterPartyName()}));
                        navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args,
                                winFICounterPartyApprovalDetail);
                    }
                    
                } catch (DraritorException e1) {
                    errCommonError.setVisible(true);
                    Clients.scrollIntoView(errCommonError);
                    // An exception supplies only a code, so its message is built with an empty
                    // argument array.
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

                    // Rejection sends the user's note and the deserialized party, while approval
                    // sends only the AVM data.
                    ReturnCode returnCode = engine.rejectCounterParty(avmData, txtRejectionNote.getValue(), counterParty);

                    if (returnCode.isError()) {
                        errCommonError.setVisible(true);
                        Clients.scrollIntoView(errCommonError);
                        // A rejection error fills its message with the module name and the counter
                        // party name.
                        errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(),
                                new Object[] {MODULE_NAME, counterParty.getCounterPartyName()}));

                    } else {
                        args.put(
                                "Notification",
                                CommonFns.getLabel(
                                        "msg.common.rejectsuccess",
                                        new Object[] {TransactionType
                                        .getCommandDescription(avmData.getTrxType()),
                                        MODULE_NAME, counterParty.getCounterPartyName()}));
                        navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args,
                                winFICounterPartyApprovalDetail);

                    }
                } catch (DraritorException e1) {
                    errCommonError.setVisible(true);
                    Clients.scrollIntoView(errCommonError);
                    errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[0]));
                }

            }
        }
    }

}
