/*
 * Lists the signed-in user's rejected state-update transactions with a tick box per row, lets the
 * user cancel the ticked ones, and links each to a resubmit page. The row renderer makes a
 * Checkbox the first child of each row and stores the AVMApplicationData as the row value; the
 * select-all, selection-check and cancel code all depend on that layout. Cancelling goes through a
 * confirm dialog whose args carry Action=Update, then calls the state engine row by row and
 * reloads the grid. The parent keeps this window as its rejected list so the resubmit page can
 * return here.
 */
package draritor.avantrade.foundation.web.state.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.StateEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class StateRejectedComposer extends CommonComposer {
    private static final long serialVersionUID = 173664455438977409L;

    private static final Logger logger = LogManager.getLogger(StateRejectedComposer.class);
    
    /**
     * Host window; the resubmit page's Back button reads this list window from it.
     */
    private AbstractMainWindowRejected parent;
    private Window winStateRejected;

    
    private Grid grdStateEdit;
    private SimpleListModel editModel;
    
    private Label errCommonError;

    /**
     * Header select-all box; refreshGrid unticks it, and each row's ON_CHECK listener keeps it in
     * step with the rows.
     */
    private Checkbox chkSelectAllEdit;
   
    /**
     * Shown by checkSelectedItem when delete is pressed with nothing ticked.
     */
    private Label errEmptyEditSelected;
    
    private static final String AVM_DATA = "AVMData";
    private static final String MODULE_NAME = "State";
    private static final String ENGINE_ID = "stateEngine";
    
    private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.stateResubmit";
    
    private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
    
    /**
     * Key and value put into the confirm dialog args by onClick$btnDeleteEdit and matched in
     * confirmDialogDoYes.
     */
    private static final String Action = "Action"; 
    private static final String Update = "Update";
    
    //checkbox listener
    public void onClick$chkSelectAllEdit(Event e) {
        setCheckBox(chkSelectAllEdit, grdStateEdit);
    }
    
    /**
     * Copies the header box's state onto every row whose first child is a Checkbox; other rows are
     * left alone, and an empty grid does nothing.
     */
    private void setCheckBox(Checkbox checkbox, Grid grid) {
        final List<Row> listRows = grid.getRows().getChildren();
        final int rows = listRows.size();

        final boolean state = checkbox.isChecked();
        for (int i = 0; i < rows; i++) {
            final Row row = listRows.get(i);
            final Component child = row.getFirstChild();
            if (child instanceof Checkbox) {
                final Checkbox chk = (Checkbox) child;
                chk.setChecked(state);
            }
        }
    }
    
    /**
     * Returns true at the first ticked row and leaves the error label hidden; with no ticked row,
     * including an empty grid, it shows errLabel and returns false.
     */
    private boolean checkSelectedItem(Grid grid, Label errLabel) {
        errLabel.setVisible(false);
        final List<Row> rows = grid.getRows().getChildren();
        for (final Row row : rows) {
            final Component comp = row.getFirstChild();
            if (comp instanceof Checkbox) {
                final Checkbox checkbox = (Checkbox) comp;
                if (checkbox.isChecked())
                    return true;
            }
        }
        errLabel.setVisible(true);
        return false;
    }
    
    /**
     * True only when every row checkbox is ticked; rows without a checkbox are ignored, so an
     * empty list yields true. Example: ticked, ticked, unticked gives false.
     */
    private boolean doCheckAll(List<Row> rows) {
        boolean checked = true;
        for (Row row : rows) {
            Component child = row.getFirstChild();
            if (child instanceof Checkbox) {
                Checkbox checkbox = (Checkbox) child;
                if (!checkbox.isChecked()) {
                    checked = false;
                }
            }
        }
        return checked;
    }
    
    /**
     * Cancels each ticked row on its own and shows one dialog per row. A DraritorException on one row
     * shows the common error and moves on to the next row. args must contain Action, or equals
     * throws.
     */
    @Override
    protected void confirmDialogDoYes(Map<String, Object> args) {
        final String action = (String) args.get(Action);
        // Only the Update action is handled; args with any other Action do nothing here.
        if (action.equals(Update)) {
            final List<Row> listRows = grdStateEdit.getRows().getChildren();
            for (int i = 0; i < listRows.size(); i++) {
                Row row = listRows.get(i);
                final Component child = row.getFirstChild();
                if (child instanceof Checkbox) {
                    final Checkbox chk = (Checkbox) child;
                    if (chk.isChecked()) {
                        // renderRow stored this transaction as the row value, and only State rows
                        // are rendered with a checkbox, so ticked rows always carry one.
                        AVMApplicationData avmData = (AVMApplicationData) row.getValue();
                        State state = (State)Serialization.deserializedObject(avmData.getSerializedData());
                        try {
                            // The engine is looked up by bean id once for each ticked row.
                            StateEngine engine = (StateEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
                            ReturnCode returnCode = engine.cancelState(avmData);
                            
                            // A non-error ReturnCode shows the cancel-success message built from
                            // the command description, module name and state code; an error code
                            // is turned into a message using the module name and state code.
                            if (!returnCode.isError())
                                showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", 
                                        new Object[] {TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, 
                                                state.getStateCode()}));
                            
                            else
                                showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), 
                                        new Object[]{MODULE_NAME, state.getStateCode()}));
                        } catch (DraritorException e1) {
                            // The common error label is shown and scrolled to; a later failing row
                            // overwrites its text.
                            errCommonError.setVisible(true);
                            Clients.scrollIntoView(errCommonError);
                            errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[0]));
                        }
                    }
                }
            }
            // Reloads once after the loop, which also unticks select-all.
            refreshGrid();
        }
    }
    
    public void onClick$btnDeleteEdit(Event e) throws Exception {
        // Unless at least one row is ticked, the only effect is showing errEmptyEditSelected.
        if (checkSelectedItem(grdStateEdit, errEmptyEditSelected)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(Action, Update);
            // The Action=Update entry is what confirmDialogDoYes checks when the user confirms.
            showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
        }
    }
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        parent = (AbstractMainWindowRejected) winStateRejected.getParent();
        parent.setWinRejectedList(winStateRejected);
        
        // The renderer must be installed before refreshGrid sets the model, so the first rows are
        // drawn with checkboxes and row values.
        grdStateEdit.setRowRenderer(getEditRowRenderer());
        refreshGrid();


    }
    
    private void refreshGrid() {
        try {
            AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
            // Rejected UPDATE_STATE transactions submitted by the signed-in user are loaded and
            // copied into a new list for the model.
            UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
            int trxType = TransactionType.UPDATE_STATE.getCode();
            List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId, trxType);
            
            List<AVMApplicationData> editList = new ArrayList<>();
            for (AVMApplicationData data : resultList) {
                editList.add(data);
            }
            editModel = new SimpleListModel(editList);
            grdStateEdit.setModel(editModel);
            // New rows start unticked, so select-all is cleared to match.
            chkSelectAllEdit.setChecked(false);
        } catch (DraritorException ex) {
            // On a DraritorException the error is logged and the grid keeps its previous model.
            logger.error(ex.getMessage(), ex);
        }
    }
    
    /**
     * Builds the args for the resubmit page. status is passed as the raw State value, which
     * StateResubmitComposer parses as a short; the whole transaction goes under AVMData so later
     * pages can reach it.
     */
    private Map<String,Object> getArgs(AVMApplicationData data) {
        Object serializedData = Serialization.deserializedObject(data.getSerializedData());
        // renderRow calls this only after checking that the payload is a State, so the cast holds
        // on that path.
        State state = (State) serializedData;
       
        Map<String, Object> args = new HashMap<>();

            args.put("stateCode", state.getStateCode());
            args.put("stateName", state.getStateName());
            args.put("status", state.getStatus());
            args.put("rejectionNote", data.getRemarks());
            args.put(AVM_DATA, data);

        return args;
    }
    
    private A createDataLink(State state, final String zulName, final Map<String,Object> args) {
        // The link shows the state code and opens the resubmit page with this row's args,
        // replacing the rejected-list window.
        A link = new A(state.getStateCode());
        link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

            private static final long serialVersionUID = -2532960478355263733L;

            @Override
            public void onEvent(Event event) throws Exception {
                String eventName = event.getName();
                if (eventName.equals(Events.ON_CLICK))
                    navigateTo(ResourceHelper.getFoundationResource(zulName), args, winStateRejected);
            }
        });
        return link;
    }

    private SerializableRowRenderer getEditRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -7229217282065185485L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderRow(row, (AVMApplicationData) data);
            }
            
            private void renderRow(Row row, final AVMApplicationData data) throws Exception {
                Object serializedData = Serialization.deserializedObject(data.getSerializedData());
                if (serializedData instanceof State) {
                    // Stored so confirmDialogDoYes can recover the transaction from a ticked row.
                    row.setValue(data);
                    State state = (State) serializedData;
                    String rejectedBy = null;
                    final CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
                    // The rejected-by name is the credential name for the transaction's submitter
                    // id, looked up for each row.
                    rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
                    final Map<String, Object> args = getArgs(data);
                    if (args != null) {
                        // rejectBy is added after getArgs so the resubmit page can pass it on.
                        args.put("rejectBy", rejectedBy);
                        
                        final Checkbox chk = new Checkbox();
                        // The checkbox must be the row's first child: setCheckBox,
                        // checkSelectedItem, doCheckAll and confirmDialogDoYes all read
                        // getFirstChild.
                        chk.setParent(row);
                        chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {

                            private static final long serialVersionUID = 5989505832739681918L;

                            @Override
                            public void onEvent(Event event) throws Exception {
                                if (event.getName().equals(Events.ON_CHECK)) {
                                    final List<Row> rows = grdStateEdit.getRows().getChildren();
                                    // Each tick or untick rechecks all rows and sets select-all to
                                    // whether every row is now ticked.
                                    if (doCheckAll(rows)) {
                                        chkSelectAllEdit.setChecked(true);
                                    } else {
                                        chkSelectAllEdit.setChecked(false);
                                    }
                                }
                            }
                        });
                        
                        // Remaining cells, in column order: code link, rejection remarks,
                        // rejected-by name, action time, and a hidden label holding the
                        // transaction id.
                        createDataLink(state, ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
                        new Label(data.getRemarks()).setParent(row);
                        new Label(rejectedBy).setParent(row);
                        new Label(format.format(data.getActionTime())).setParent(row);
                        Label lbl = new Label(data.getAvmTrxId().toString());
                        lbl.setParent(row);
                        lbl.setVisible(false);
                    }
                } else {
                    // Non-State payloads leave no row in the grid.
                    row.setParent(null);
                    row = null;    
                }
            }
        };
    }
    
    @Override
    public void onClick$btnClose(Event e) {
        ((DefaultDesktop) (Object) SessionManager.getAppDesktop()).closeActiveWindow();
    }
}
