/*
 * Lists the pending state-update requests that the signed-in user must approve, and opens the
 * detail page for one of them. doAfterCompose asks the approval engine for the user's pending
 * UPDATE_STATE entries and hands them to the grid. The grid's row renderer deserializes each
 * entry's State and calls getEditArgs, which pairs the submitted values with the state currently
 * stored under the same code. It then adds a code link built by createDataLink, and clicking that
 * link navigates to the approval detail page with those arguments.
 */
package draritor.avantrade.foundation.web.state.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.StateEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

/**
 * Controller for state approval
 * 
 * 
 */
public class StateApprovalComposer extends CommonComposer {

    /**
     * serial version id
     */
    private static final long serialVersionUID = 6335643808248113383L;

    /**
     * instance of {@link MainWinStateApproval}
     */
    private AbstractMainWindowApproval parent;

    /**
     * instance of {@link Window}
     */
    private Window winStateApproval;

    /**
     * instance of {@link Grid}
     */
    private Grid grdStateEdit;

    /**
     * object of {@link SimpleListModel}
     */
    private SimpleListModel editModel;

    /**
     * Get instance of {@link AVMEngine}
     */
    private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

    /**
     * Resource key, not a page path; createDataLink resolves it through
     * ResourceHelper.getFoundationResource only when the link is clicked.
     */
    private final static String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.stateApprovalEditDetail";

    /**
     * One formatter, shared by getEditArgs and the row renderer, so the detail page's trxDate and
     * the grid's time column show the same pattern.
     */
    private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

    @Override
    public void doAfterCompose(Component comp) throws Exception {
    	// The window and grid fields are read only after the super call returns.
    	super.doAfterCompose(comp);
    	parent = (AbstractMainWindowApproval) winStateApproval.getParent();
        // Registering this window as the summary lets the detail page's Back button return here
        // through getWinSummary.
        parent.setWinSummary(winStateApproval);
    	// The renderer is set before the model, so rows are drawn with it when setModel runs.
    	grdStateEdit.setRowRenderer(getEditRowRenderer());
        UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        // Only update-state transactions are fetched; other transaction types pending for the same
        // approver are not listed here.
        int trxType = TransactionType.UPDATE_STATE.getCode();
        List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId,
                trxType);
        // The engine's result is copied into a new list, and the grid model is built over that
        // list.
        List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
        for (AVMApplicationData data : resultList) {
            editList.add(data);
        }
        editModel = new SimpleListModel(editList);
        grdStateEdit.setModel(editModel);
    }

    /**
     * Build arguments map
     * 
     * @param data
     * @return map
     * @throws DraritorException
     */
    private Map<String, Object> getEditArgs(AVMApplicationData data) throws DraritorException {
        Map<String, Object> args = null;
        // The cast on the next line fails for any payload that is not a State; the row renderer
        // calls this method only after an instanceof check.
        Object serializedData = Serialization.deserializedObject(data.getSerializedData());
        State state = (State) serializedData;
        State oldState = null;
        args = new HashMap<String, Object>();
        if (state != null) {
            StateEngine stateEngine = (StateEngine) ContextHelper.getApplicationContext()
                    .getBean("stateEngine");
            // The state currently stored under the submitted code is loaded as the "old" side of
            // the comparison shown on the detail page.
            oldState = stateEngine.loadStatedetail(state.getStateCode());
            args.put("stateCode", state.getStateCode());
            args.put("stateName", state.getStateName());
            args.put("status", state.getStatus());
            // This replaces the raw status stored just above with a display label: a status equal
            // to Active's code gives the Active label, and any other value gives the Inactive
            // label.
            args.put("status",
                    state.getStatus().shortValue() == Status.Active.getCode() ? Status.Active.getLabel()
                            : Status.Inactive.getLabel());
            args.put("submitterName", state.getLastUpdatedBy());
        }
        // Old values are added only when a stored state was found, so a missing state leaves every
        // "old" key out of the map.
        if (oldState != null) {
            args.put("oldStateCode", oldState.getStateCode());
            args.put("oldStateName", oldState.getStateName());
            args.put("oldStatus", oldState.getStatus());
            args.put("oldStatus", oldState.getStatus().shortValue() == Status.Active.getCode() ? Status.Active
                    .getLabel() : Status.Inactive.getLabel());
        }
        // The detail composer reads this entry back under the same "AVMData" key to approve or
        // reject the request.
        args.put("AVMData", data);
        args.put("title", CommonFns.getLabel("lbl.state.approval.title"));
        args.put("trxDate", format.format(data.getActionTime()));
        // The map is never null, even when the payload deserializes to null.
        return args;
    }

    /**
     * Create data link
     * 
     * @param state
     * @param zulName
     * @param args
     * @return link
     */
    private A createDataLink(final State state, final String zulName, final Map<String, Object> args) {
        // The link text is the state code.
        A link = new A(state.getStateCode());
        link.addEventListener("onClick", new SerializableEventListener() {

            /**
             * serial version id
             */
            private static final long serialVersionUID = 6007222352777122038L;

            @Override
            public void onEvent(Event event) throws Exception {
                String eventName = event.getName();
                if (eventName.equals("onClick")) {
                    // The arguments were built when the row was rendered, so the detail page shows
                    // the values as they were at that time.
                    navigateTo(ResourceHelper.getFoundationResource(zulName), args, winStateApproval);
                }
            }
        });
        return link;
    }

    /**
     * Row renderer for edit data table
     * 
     * @return object of {@link SerializableRowRenderer}
     */
    private SerializableRowRenderer getEditRowRenderer() {
        return new SerializableRowRenderer() {

            /**
             * serial version id
             */
            private static final long serialVersionUID = 1120993709405192365L;

            public void render(Row row, Object item) throws Exception {
                renderRow(row, (AVMApplicationData) item);
            }

            private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
                Object serializedData = Serialization.deserializedObject(data.getSerializedData());
                // A payload that is not a State gets no cells, and its row is detached from the
                // grid.
                if (serializedData instanceof State) {
                    State state = (State) serializedData;
                    String submitterName = state.getLastUpdatedBy();
                    Map<String, Object> args = getEditArgs(data);
                    if (args != null) {
                        // Columns in order: code link, submitter (taken from lastUpdatedBy), and
                        // action time.
                        createDataLink(state, ZUL_APPROVE_UPDATE_PAGE_NAME, args).setParent(row);
                        new Label(submitterName).setParent(row);
                        new Label(format.format(data.getActionTime())).setParent(row);
                    }
                } else {
                    row.setParent(null);
                    row = null;
                }

            }

        };
    }

    /**
     * <p>
     * Close button action listener
     * </p>
     * 
     * @param e
     *            {@link Event}
     */
    @Override
    public void onClick$btnClose(Event e) {
        ((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
    }

}
