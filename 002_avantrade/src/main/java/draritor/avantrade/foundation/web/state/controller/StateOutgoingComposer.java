/*
 * Lists the signed-in user's pending state-update transactions in a grid and links each one to a
 * read-only detail page. doAfterCompose registers the window with its approval parent, installs
 * the row renderer and then loads the model. For each record the renderer deserializes the
 * payload, and for a State it builds a code link whose click passes getArgs' map to the detail
 * page. The parent keeps this window as its summary so the detail page can return to it.
 */
package draritor.avantrade.foundation.web.state.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class StateOutgoingComposer extends CommonComposer {
    private static final long serialVersionUID = 8411291623803293221L;
    
    /**
     * Host window, taken from winStateOutGoing's parent; the cast throws ClassCastException if the
     * page is not nested in an AbstractMainWindowApproval.
     */
    private AbstractMainWindowApproval parent;
    private Window winStateOutGoing;

    
    private Grid grdStateEdit;
    private SimpleListModel editModel;
    
    private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.stateOutgoingDetail";
    
    //engine
    private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
    
    /**
     * Per-instance formatter for submit times, used both in getArgs and in the grid's time column
     * so the two show the same text.
     */
    private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        parent = (AbstractMainWindowApproval) winStateOutGoing.getParent();
        // Registering as summary is what lets StateOutgoingDetailComposer's Back button return to
        // this list.
        parent.setWinSummary(winStateOutGoing);
        
        // The renderer is set before the model so every row the model produces is drawn by
        // renderRow.
        grdStateEdit.setRowRenderer(getRowRenderer());
        UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        // Only UPDATE_STATE transactions pending for the signed-in user are fetched; other
        // transaction types never appear in this grid.
        List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId, TransactionType.UPDATE_STATE.getCode());
        editModel = new SimpleListModel(resultListEdit);
        grdStateEdit.setModel(editModel);
        
    }
    
    private Map<String,Object> getArgs(AVMApplicationData data) {
        Object serializedData = Serialization.deserializedObject(data.getSerializedData());
        State state = (State) serializedData;
        
        Map<String, Object> args = new HashMap<>();
        
        // If the payload deserializes to null, the map holds only title and trxDate.
        if (state != null) {
        	args.put("stateCode", state.getStateCode());
            args.put("stateName", state.getStateName());
            // Status is compared as a short against the Active code; any other value is labelled
            // Inactive rather than shown raw.
            args.put("status", state.getStatus().shortValue() == Status.Active.getCode()
                    ? Status.Active.getLabel() : Status.Inactive.getLabel());
            String submitterName = state.getLastUpdatedBy();
            args.put("submitterName", submitterName);
            
        }
        
        args.put("title", CommonFns.getLabel("lbl.state.title.outgoingdetail"));
        args.put("trxDate", format.format(data.getSubmitTime()));
        return args;
    }
    
    private A createDataLink(State state, final String zulName, final Map<String,Object> args) {
        // The link text is the state code; args are built once at render time and reused for every
        // click on this link.
        A link = new A(state.getStateCode());
        link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void onEvent(Event event) throws Exception {
                String eventName = event.getName();
                if (eventName.equals(Events.ON_CLICK))
                    navigateTo(ResourceHelper.getFoundationResource(zulName), args, winStateOutGoing);
            }
        });
        return link;
    }
    
    private SerializableRowRenderer getRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 7409569600823646810L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderRow(row, (AVMApplicationData) data);
            }
            
            private void renderRow(Row row, AVMApplicationData data) {
                Object serializedData = Serialization.deserializedObject(data.getSerializedData());
                if (serializedData instanceof State) {
                    State state = (State) serializedData;
                    String submitterName = state.getLastUpdatedBy();
                    
                    // Cells are added in column order: code link, submitter (the state's last
                    // updater), submit time.
                    createDataLink(state, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
                    new Label(submitterName).setParent(row);
                    new Label(format.format(data.getSubmitTime())).setParent(row);
                } else {
                    // Payloads that are not a State leave no visible row, because the freshly
                    // rendered row is detached from the grid.
                    row.setParent(null);
                    row = null;    
                }
            }
        };
    }
    
    /**
     * Closes the active window of the application desktop.
     */
    @Override
    public void onClick$btnClose(Event e) {
        ((DefaultDesktop) (Object) SessionManager.getAppDesktop()).closeActiveWindow();
    }
}
