/*
 * Shows one pending state update and lets the approver approve or reject it. The Approve and
 * Reject buttons each put an Action entry in a map and open a confirmation dialog. Reject first
 * requires a non-empty rejection note. confirmDialogDoYes reads that Action and calls the state
 * engine's authorizeState or rejectState with the AVMData from the page arguments. On success it
 * opens the notify page; on an error return code or a DraritorException it shows the message in
 * errCommonError and scrolls to it.
 */
package draritor.avantrade.foundation.web.state.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.StateEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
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
 * Controller for {@link StateApprovalEditDetailComposer}
 * 
 */
public class StateApprovalEditDetailComposer extends CommonComposer {

    /**
     * serial version id
     */
    private static final long serialVersionUID = -8720496149595514797L;

    /**
     * instance of Window
     */
    private Window winStateApprovalEditDetail;

    /**
     * instance of Label
     */
    private Label lblStatusConfirm;

    /**
     * instance of Label
     */
    private Label lblStatusConfirmOld;

    /**
     * instance of {@link AbstractMainWindowApproval}
     */
    private AbstractMainWindowApproval parent;

    /**
     * Arguments that will be passed to other pages
     */
    private static final String ENGINE_ID = "stateEngine";

    /**
     * Must match the key StateApprovalComposer.getEditArgs uses for the pending entry.
     */
    private static final String AVM_DATA = "AVMData";

    private static final String MODULE_NAME = "State";

    /**
     * Key of the map passed to showConfirmDialog; its value is Approve or Reject and is read back
     * in confirmDialogDoYes.
     */
    private static final String Action = "Action";

    private static final String Approve = "Approve";

    private static final String Reject = "Reject";

    @Override
    public void doAfterCompose(Component comp) throws Exception {
    	super.doAfterCompose(comp);
    	// The cast is narrower than the field type, so this page must sit inside a
    	// MainWinStateApproval window.
    	parent = (MainWinStateApproval) winStateApprovalEditDetail.getParent();
        parent.setWinEditDetail(winStateApprovalEditDetail);
        // The old status label is shown only when the stored status differs from the submitted
        // one.
        if (!lblStatusConfirm.getValue().equals(lblStatusConfirmOld.getValue())) {
            lblStatusConfirmOld.setVisible(true);
        }
    }

    /**
     * Back button action listener
     * 
     * @param e
     *            {@link Event}
     */
    public void onClick$btnBack(Event e) {
        // Returns to the list window that StateApprovalComposer registered with setWinSummary.
        backTo(parent.getWinSummary(), winStateApprovalEditDetail);
    }

    @Override
    protected void confirmDialogDoYes(Map<String, Object> args) {
        // Any Action other than Approve or Reject does nothing.
        String action = (String) args.get(Action);
        if (action.equals(Approve)) {
            Map<String, Object> approveArgs = new HashMap<String, Object>();
            approveArgs.put("zul", parent.getCreateZul());
            approveArgs.put("title", CommonFns.getLabel("lbl.state.approvenotify"));
            // Read from the page arguments, not from the dialog map; when no AVMData was passed,
            // the method does nothing and shows no error.
            AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
            if (avmData != null) {
                try {
                    StateEngine engine = (StateEngine) ContextHelper.getApplicationContext().getBean(
                            ENGINE_ID);
                    // Authorization runs before the payload is deserialized; the State is needed
                    // only for its name in the success message.
                    ReturnCode returnCode = engine.authorizeState(avmData);
                    State state = null;
                    state = (State) Serialization.deserializedObject(avmData.getSerializedData());
                    if (!returnCode.isError()) {
                        approveArgs.put("Notification", CommonFns.getLabel("msg.common.approvesuccess",
                                new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()),
                                        MODULE_NAME, state.getStateName() }));
                        this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"), approveArgs,
                                winStateApprovalEditDetail);
                    } else {
                        // Making the label visible and scrolling to it before setting the text
                        // keeps it in view on the page.
                        errCommonError.setVisible(true);
                        Clients.scrollIntoView(errCommonError);
                        errCommonError.setValue(MessageHelper.getMessage(returnCode));
                    }
                } catch (DraritorException ex) {
                    errCommonError.setVisible(true);
                    Clients.scrollIntoView(errCommonError);
                    // Only the exception's code is used; the message is formatted with no
                    // parameters.
                    errCommonError.setValue(MessageHelper.getMessage(ex.getCode(), new Object[] {}));
                }
            }
        } else if (action.equals(Reject)) {
            Map<String, Object> rejectArgs = new HashMap<String, Object>();
            rejectArgs.put("zul", parent.getCreateZul());
            rejectArgs.put("title", CommonFns.getLabel("lbl.state.rejectnotify"));
            AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
            if (avmData != null) {
                try {
                    State state = null;
                    // Deserialized before the engine call because rejectState takes the State
                    // together with the rejection note.
                    state = (State) Serialization.deserializedObject(avmData.getSerializedData());
                    StateEngine engine = (StateEngine) ContextHelper.getApplicationContext().getBean(
                            ENGINE_ID);
                    // The note comes straight from the textbox; onClick$btnReject allowed the
                    // dialog only after doValidate passed.
                    ReturnCode returnCode = engine.rejectState(avmData, txtRejectionNote.getValue(), state);
                    if (!returnCode.isError()) {
                        rejectArgs.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess",
                                new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()),
                                        MODULE_NAME, state.getStateName() }));
                        this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"), rejectArgs,
                                winStateApprovalEditDetail);
                    } else {
                        errCommonError.setVisible(true);
                        Clients.scrollIntoView(errCommonError);
                        errCommonError.setValue(MessageHelper.getMessage(returnCode));
                    }
                } catch (DraritorException ex) {
                    errCommonError.setVisible(true);
                    Clients.scrollIntoView(errCommonError);
                    errCommonError.setValue(MessageHelper.getMessage(ex.getCode(), new Object[] {}));
                }
            }
        }
    }

    /**
     * Approve button action listener
     * 
     * @param e
     *            {@link Event}
     */
    public void onClick$btnApprove(Event e) {
        // A message from an earlier failed attempt is hidden before the new confirmation.
        errCommonError.setVisible(false);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Action, Approve);
        showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
    }
    
    /**
     * Check that a rejection note has been entered
     * 
     * @return false if the rejection note is empty
     */
    public boolean doValidate(){
        // Only the rejection note is checked; approval needs no note. errRejectionNoteEmpty is
        // passed to the check together with the textbox.
        boolean flag = true;
        if(ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)){
             flag = false;
        }
        return flag;
    }

    /**
     * Reject button action listener
     * 
     * @param e
     *            {@link Event}
     */
    public void onClick$btnReject(Event e) {
        // If validation fails, no confirmation dialog opens.
        errCommonError.setVisible(false);
        if(doValidate()){
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(Action, Reject);
            showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
        }
    }
    
    /**
     * Close button action listener
     * 
     * @param e
     *            {@link Event}
     */
    @Override
    public void onClick$btnClose(Event e) {
        ((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
    }

    /**
     * instance of Label
     */
    private Label errRejectionNoteEmpty;
    
    /**
     * instance of Label
     */
    private Label errCommonError;

    /**
     * instance of Textbox
     */
    private Textbox txtRejectionNote;

}
