package draritor.avantrade.foundation.web.state.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.StateEngine;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Window;

/**
 * <p>
 * Controller for edit state page
 * </p>
 */
public class StateEditComposer extends CommonComposer {

    /**
     * serial version id
     */
    private static final long serialVersionUID = -7004854341466497548L;

    /**
     * instance of {@link Window}
     */
    private Window winStateEdit;

    /**
     * instance of {@link MainWinStateSearch}
     */
    private AbstractMainWindowSearch parent;

    /**
     * instance of Label for state code
     */
    private Label txtStateCode;

    /**
     * instance of Label for state name
     */
    private Label txtStateName;

    /**
     * instance of Radiogroup for state status
     */
    private Radiogroup rgrStateStatusLabel;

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
        StateEngine stateEngine = (StateEngine) ContextHelper.getApplicationContext()
                .getBean("stateEngine");
        // Registered as the edit window so the confirm page's Back can return here.
        parent = (AbstractMainWindowSearch) winStateEdit.getParent();
        parent.setWinEdit(winStateEdit);
        // the previous value stored under "txtStateCode" is the state code passed in
        State state = stateEngine.loadStatedetail((String) arg.put("txtStateCode", txtStateCode));

        // Radio index 0 means Active and 1 means Inactive. Any code other than Active's selects
        // Inactive.
        if (state.getStatus().shortValue() == Status.Active.getCode()) {
            rgrStateStatusLabel.setSelectedIndex(0);
        } else {
            rgrStateStatusLabel.setSelectedIndex(1);
        }
    }

    /**
     * Build argument map
     * 
     * @return map
     */
    public Map<String, Object> getArg() {
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("txtStateCode", txtStateCode.getValue());
        arg.put("txtStateName", txtStateName.getValue());
        // doAfterCompose always selects a radio, so an item is selected here. Its label is passed
        // on as the status text.
        arg.put("rgrStateStatusLabel", rgrStateStatusLabel.getSelectedItem().getLabel());
        // The State given to this page is forwarded unchanged. The confirm page sets its status.
        arg.put("state", this.arg.get("state"));
        arg.put("title", CommonFns.getLabel("lbl.state.stateeditconfirmtitle"));
        arg.put("confirmComposer", parent.getConfirmEditComposer());
        return arg;
    }

    /**
     * Submit button action listener
     * 
     * @param e
     *            {@link Event}
     */
    public void onClick$btnSubmit(Event e) {
        navigateTo(ResourceHelper.getFoundationResource("zul.stateConfirm"), getArg(), winStateEdit);
    }

    /**
     * Back button action listener
     * 
     * @param e
     *            {@link Event}
     */
    public void onClick$btnBack(Event e) {
        backTo(parent.getWinSearch(), winStateEdit);
    }
}
