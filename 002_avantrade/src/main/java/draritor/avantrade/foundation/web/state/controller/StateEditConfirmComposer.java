/*
 * Confirms an edited state and submits it as an UPDATE_STATE request. On load, the State from the
 * "state" page argument gets the status shown in lblStatus. When the user confirms, doEdit loads
 * the currently stored state and passes both states to submitState. On success the notify page
 * opens with the engine's message; on failure errCommonError shows the message with the module
 * name and the "txtStateName" argument.
 */
package draritor.avantrade.foundation.web.state.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.StateEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

/**
 * <p>
 * Controller for edit confirmation page
 * </p>
 */
public class StateEditConfirmComposer extends CommonComposer {

    /**
     * serial version id
     */
    private static final long serialVersionUID = 462784545634733866L;

    /**
     * instance of {@link Window}
     */
    private Window winStateConfirm;

    /**
     * instance of {@link AbstractMainWindowSearch}
     */
    private AbstractMainWindowSearch parent;

    /**
     * instance of Label status
     */
    private Label lblStatus;
    
    /**
     * instance of common error
     */
    private Label errCommonError;

    /**
     * Get name of Module
     */
    private final static String MODULE_NAME = "State";

    /**
     * state object
     */
    private State state = null;

    /**
     * Initiate Page Load Event
     * 
     * @param comp
     *            {@link Component}
     * @throws Exception
     *             common {@link Exception}
     */

    @Override
    public void doAfterCompose(Component comp) throws Exception {
    	super.doAfterCompose(comp);
    	// Registering this window lets later pages come back to it, and parent.getWinEdit gives
    	// the Back button its target.
    	parent = (AbstractMainWindowSearch) winStateConfirm.getParent();
        parent.setWinConfirm(winStateConfirm);

        // Runs after the super call because it reads the wired lblStatus label.
        initStateObject();
    }

    /**
     * Initialize State Object
     */
    private void initStateObject() {
        // The State passed in is changed directly; only its status is set here.
        state = (State) this.arg.get("state");
        // Compared without case against the Active label; any other text, including the Inactive
        // label, sets the Inactive code.
        if (lblStatus.getValue().equalsIgnoreCase(Status.Active.getLabel())) {
            state.setStatus(Status.Active.getCode());
        } else {
            state.setStatus(Status.Inactive.getCode());
        }
    }

    /**
     * Process edit state
     * 
     * @return {@link ReturnCode} for edit process result
     * @throws DraritorException
     */
    public ReturnCode doEdit() throws DraritorException {
        StateEngine stateEngine = (StateEngine) ContextHelper.getApplicationContext()
                .getBean("stateEngine");
        // The stored state is loaded when Confirm is pressed, not when the page opens, so it
        // reflects the latest saved values.
        State previousState = stateEngine.loadStatedetail(state.getStateCode());
        return stateEngine.submitState(TransactionType.UPDATE_STATE, state, state,
                previousState);
    }

    /**
     * Back button action listener
     * 
     * @param e
     *            {@link Event}
     */
    public void onClick$btnBack(Event e) {
        backTo(parent.getWinEdit(), winStateConfirm);
    }

    /**
     * Confirm button action listener
     * 
     * @param e
     *            {@link Event}
     */
    public void onClick$btnConfirm(Event e) {
        // Clears an error left by an earlier attempt.
        errCommonError.setVisible(false);
        Map<String, Object> args = new HashMap<String, Object>();
        // The notify page receives the parent's create zul along with a title.
        args.put("zul", parent.getCreateZul());
        args.put("title", CommonFns.getLabel("lbl.state.stateeditnotificationtitle"));
        try {
            ReturnCode result = doEdit();
            if (!result.isError()) {
                // On success the message comes from the return code itself, not from a fixed
                // label.
                args.put("Notification", MessageHelper.getMessage(result));
                navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winStateConfirm);
            } else {
                errCommonError.setVisible(true);
                Clients.scrollIntoView(errCommonError);
                // On failure the return code's message gets the module name and the "txtStateName"
                // argument, and is wrapped in the edit-failure label.
                errCommonError.setValue(CommonFns.getLabel(
                        "lbl.state.editnotificationfail",
                        new Object[] { MessageHelper.getMessage(result.getCode(), new Object[] {
                                MODULE_NAME, this.arg.get("txtStateName") }) }));
            }
        } catch (DraritorException ex) {
            // Same display as the error-code branch above, built from the exception's code.
            errCommonError.setVisible(true);
            Clients.scrollIntoView(errCommonError);
            errCommonError.setValue(CommonFns.getLabel("lbl.state.editnotificationfail",
                    new Object[] { MessageHelper.getMessage(ex.getCode(), new Object[] { MODULE_NAME,
                            this.arg.get("txtStateName") }) }));
        }
    }

}
