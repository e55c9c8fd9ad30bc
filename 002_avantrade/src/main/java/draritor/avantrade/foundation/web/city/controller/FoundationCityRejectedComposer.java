/*
 * Shows the signed-in user's rejected city transactions in three grids, one each for create,
 * update and delete, and lets the user cancel checked rows or open a resubmit page. doAfterCompose
 * registers this window with the parent main window, gives each grid a row renderer tied to that
 * grid's select-all checkbox, and loads each grid through refreshGridCity. The cancel buttons
 * first check that at least one row is checked, then open a confirmation whose args carry an
 * Action key; confirmDialogDoYes reads that key to pick the grid, cancels its checked rows,
 * reloads it and clears its select-all box. Every selection helper expects a row's checkbox to be
 * its first child, and expects the row value to hold its AVMApplicationData.
 */
package draritor.avantrade.foundation.web.city.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.CityEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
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

public class FoundationCityRejectedComposer extends CommonComposer {

    private static final long serialVersionUID = -4993763032283907071L;
    private static final Logger logger = LogManager.getLogger(FoundationCityRejectedComposer.class);
    private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.cityResubmit";
    private static final String AVM_DATA = "AVMData";
    private static final String MODULE_NAME = "City";

    /**
     * The pattern comes from FormatterUtil, and this formatter writes the action-time column of
     * every rendered row.
     */
    private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
    private AbstractMainWindowRejected parent;
    private Window winCityRejected;
    private Grid grdCityCreate;
    private Grid grdCityEdit;
    private Grid grdCityDelete;
    private Checkbox chkSelectAllCreate;
    private Checkbox chkSelectAllEdit;
    private Checkbox chkSelectAllDelete;
    private Label errCommonError;
    private Label errEmptyCreateSelected;
    private Label errEmptyEditSelected;
    private Label errEmptyDeleteSelected;

    private SimpleListModel createModel, editModel, deleteModel;
    /**
     * Action is the key of the confirmation args map; its value, Create, Update or Delete, decides
     * which grid confirmDialogDoYes works on.
     */
    private static final String Action = "Action";
    private static final String Create = "Create";
    private static final String Update = "Update";;
    private static final String Delete = "Delete";

    public void onClick$chkSelectAllCreate(Event e) {
        setCheckBox(chkSelectAllCreate, grdCityCreate);
    }

    public void onClick$chkSelectAllEdit(Event e) {
        setCheckBox(chkSelectAllEdit, grdCityEdit);
    }

    public void onClick$chkSelectAllDelete(Event e) {
        setCheckBox(chkSelectAllDelete, grdCityDelete);
    }

    /**
     * Copies the select-all box's state to the checkbox of every row now in the grid's Rows; a row
     * whose first child is not a Checkbox is skipped.
     */
    private void setCheckBox(Checkbox checkbox, Grid grid) {
        List<Row> listRows = grid.getRows().getChildren();
        int rows = listRows.size();
        boolean state = checkbox.isChecked();

        for (int i = 0; i < rows; i++) {
            Row row = listRows.get(i);
            Component comp = row.getFirstChild();
            if (comp instanceof Checkbox) {
                Checkbox chk = (Checkbox) comp;
                chk.setChecked(state);
            }
        }
    }

    /**
     * Cancels each checked row's transaction one at a time. Each row raises its own success or
     * error dialog, so three checked rows give three dialogs. A DraritorException on one row sets the
     * common error label, and the loop goes on with the next row.
     */
    @SuppressWarnings("unchecked")
    private void createDeleteData(Grid grid) {
        Row row;
        List<Row> listRows = grid.getRows().getChildren();
        // The engine is looked up once per call by the bean name "cityEngine" and reused for every
        // checked row.
        CityEngine cityEngine = (CityEngine) ((ContextHelper.getApplicationContext()).getBean("cityEngine"));
        for (int i = 0; i < listRows.size(); i++) {
            row = listRows.get(i);
            Component child = row.getFirstChild();
            if (child instanceof Checkbox) {
                Checkbox chk = (Checkbox) child;
                if (chk.isChecked()) {
                    // The row value is set in renderRow, so only rows built by this composer's
                    // renderer carry the data needed here.
                    AVMApplicationData avmData = (AVMApplicationData) row.getValue();
                    // The city is deserialized only to put its code into the success or error
                    // message.
                    City city = (City) Serialization.deserializedObject(avmData.getSerializedData());
                    try {
                        ReturnCode returnCode = cityEngine.cancelCity(avmData);
                        if (!returnCode.isError())
                            showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess",
                                    new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, city.getCityCode()}));
                        else {
                            showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[]{MODULE_NAME, city.getCityCode()}));
                        }
                    } catch (DraritorException e) {
                        // Each failing row writes into the same label, so after several failures
                        // only the last row's message is shown.
                        errCommonError.setVisible(true);
                        Clients.scrollIntoView(errCommonError);
                        errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[0]));
                    }
                }
            }
        }
    }

    /**
     * Returns true at the first checked row. The error label is hidden first so an old error
     * clears once a row is picked; for an empty grid, or one with nothing checked, the label is
     * shown and false is returned.
     */
    private boolean checkSelectedItem(Grid grid, Label errLabel) {
        errLabel.setVisible(false);
        List<Row> rows = grid.getRows().getChildren();
        for (Row row : rows) {
            Component comp = row.getFirstChild();
            if (comp instanceof Checkbox) {
                Checkbox checkbox = (Checkbox) comp;

                if (checkbox.isChecked()) {
                    return true;
                }
            }
        }
        errLabel.setVisible(true);
        return false;
    }

    @Override
    protected void confirmDialogDoYes(Map<String, Object> args) {
        // For each action the steps run in order: cancel, reload, then clear select-all, because
        // the reload re-renders rows with new unchecked boxes and select-all must match them.
        String action = (String) args.get(Action);
        if (action.equals(Create)) {
            createDeleteData(grdCityCreate);
            refreshGridCity(TransactionType.CREATE_CITY,grdCityCreate,createModel);
            chkSelectAllCreate.setChecked(false);
        } else if (action.equals(Update)) {
            createDeleteData(grdCityEdit);
            refreshGridCity(TransactionType.UPDATE_CITY,grdCityEdit,editModel);
            chkSelectAllEdit.setChecked(false);
        } else if (action.equals(Delete)) {
            createDeleteData(grdCityDelete);
            refreshGridCity(TransactionType.DELETE_CITY,grdCityDelete,deleteModel);
            chkSelectAllDelete.setChecked(false);
        }
    };

    /**
     * The map sent with the confirmation carries Action=Create, which confirmDialogDoYes reads to
     * cancel rows of the create grid. Nothing is shown when no row is checked except the
     * empty-selection label.
     */
    public void onClick$btnDeleteCreate(Event e) throws Exception {
        if (checkSelectedItem(grdCityCreate, errEmptyCreateSelected)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(Action, Create);
            showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
        }
    }

    public void onClick$btnDeleteEdit(Event e) throws Exception {
        if (checkSelectedItem(grdCityEdit, errEmptyEditSelected)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(Action, Update);
            showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
        }
    }

    public void onClick$btnDeleteDelete(Event e) throws Exception {
        if (checkSelectedItem(grdCityDelete, errEmptyDeleteSelected)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(Action, Delete);
            showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
        }
    }

    @Override
    public void doAfterCompose(final Component comp) throws Exception {
        // Called first so the window, grid and checkbox fields are in place before they are used
        // below.
        super.doAfterCompose(comp);
        // The enclosing window must be an AbstractMainWindowRejected; storing this window there
        // lets the resubmit page come back to it through getWinRejectedList.
        this.parent = (AbstractMainWindowRejected) winCityRejected.getParent();
        this.parent.setWinRejectedList(winCityRejected);

        // Each grid gets its own renderer so that checking a row updates only that grid's
        // select-all box.
        grdCityCreate.setRowRenderer(this.getRowRenderer(chkSelectAllCreate));
        grdCityEdit.setRowRenderer(this.getRowRenderer(chkSelectAllEdit));
        grdCityDelete.setRowRenderer(this.getRowRenderer(chkSelectAllDelete));
        refreshGridCity(TransactionType.CREATE_CITY,grdCityCreate,createModel);
        refreshGridCity(TransactionType.UPDATE_CITY,grdCityEdit,editModel);
        refreshGridCity(TransactionType.DELETE_CITY,grdCityDelete,deleteModel);
    }

    /**
     * Loads the signed-in user's rejected transactions of the given type and puts them into the
     * grid as a new model. On DraritorException the error is only logged, and the grid keeps whatever
     * model it had.
     */
    private void refreshGridCity(TransactionType transactionType,Grid grid,SimpleListModel listModel) {
        try {
            AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
            // Only transactions whose inputter is the authenticated user are loaded.
            UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
            List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId,transactionType.getCode());
            // The results are copied into a new list before being wrapped; an empty result gives
            // an empty grid.
            List<AVMApplicationData> list = new ArrayList();
            for (AVMApplicationData data : resultList){
                list.add(data);
            }
            listModel = new SimpleListModel(list);
            grid.setModel(listModel);
        } catch (DraritorException ex) {
            logger.error(ex.getMessage(),ex);
        }
    }

    /**
     * Builds the args handed to the resubmit page; that page reads status, rejectionNote, AVMData
     * and rejectBy from them. stateName is added only when the state lookup finds a state, and
     * codedisabled is false only for CREATE_CITY rows. A DraritorException from the lookup passes
     * out to the caller.
     */
    private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
        Map<String, Object> args = new HashMap<>();
        Object serializedData = Serialization.deserializedObject(data.getSerializedData());
        City city = (City) serializedData;

        String stateCode = city.getStateCode();
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        State state = refEngine.getStateByCode(stateCode);
        if (state != null) {
            args.put("stateName", state.getStateName());
        }
        args.put("cityCode", city.getCityCode());
        args.put("cityName", city.getCityName());
        args.put("status", city.getStatus());
        args.put(AVM_DATA, data);
        args.put("rejectionNote", data.getRemarks());
        if (TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_CITY) {
            args.put("codedisabled", false);
        } else {
            args.put("codedisabled", true);
        }
        return args;
    }

    /**
     * Returns true when every row that has a checkbox is checked, so an empty list, or one with no
     * checkboxes, also gives true.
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

    private SerializableRowRenderer getRowRenderer(final Checkbox chkSelectAll) {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 1810330999055627386L;

            @Override
            public void render(final Row row, Object item) throws Exception {
                this.renderRow(row, (AVMApplicationData) item);
            }

            private void renderRow(final Row row, AVMApplicationData data) throws Exception {
                // Data that does not deserialize to a City leaves the row without cells or value.
                Object serializedData = Serialization.deserializedObject(data.getSerializedData());

                if (serializedData instanceof City) {
                    City city = (City) serializedData;

                    // Set first, because createDeleteData later reads the row value to find which
                    // transaction to cancel.
                    row.setValue(data);
                    CredentialManager cManager = (CredentialManager) ((ContextHelper.getApplicationContext()).getBean("CredentialManager"));
                    // The rejected-by column shows the credential name found for the data's
                    // submitter id.
                    String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
                    Map<String, Object> args = getArgs(data);
                    if (args != null) {
                        args.put("rejectBy", rejectedBy);
                        // The checkbox is added before any other cell so it becomes the row's
                        // first child, which setCheckBox, checkSelectedItem, doCheckAll and
                        // createDeleteData all test.
                        Checkbox chk = new Checkbox();
                        chk.setParent(row);
                        chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
                            private static final long serialVersionUID = 8212115423415783166L;

                            @SuppressWarnings("unchecked")
                            public void onEvent(Event event) throws Exception {
                                String id = event.getName();
                                if (id.equals(Events.ON_CHECK)) {
                                    // The row's parent is the Rows component, whose parent is the
                                    // Grid.
                                    Grid grid = (Grid) row.getParent().getParent();
                                    List<Row> rows = grid.getRows().getChildren();
                                    // Re-checked after every change: with three rows all checked,
                                    // unchecking one makes doCheckAll false and clears select-all;
                                    // checking it again sets it.
                                    if (doCheckAll(rows)) {
                                        chkSelectAll.setChecked(true);
                                    } else {
                                        chkSelectAll.setChecked(false);
                                    }
                                }

                            }
                        });

                        // Delete rows show the city code as plain text with no resubmit link;
                        // create and update rows get a link.
                        if (TransactionType.fromInt(data.getTrxType()) != TransactionType.DELETE_CITY) {
                            createDataLink(city, ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
                        } else {
                            new Label(city.getCityCode()).setParent(row);
                        }

                        new Label(data.getRemarks()).setParent(row);
                        new Label(rejectedBy).setParent(row);
                        new Label(format.format(data.getActionTime())).setParent(row);

                        // The transaction id is kept in a hidden last cell of the row.
                        Label lbl = new Label(data.getAvmTrxId().toString());
                        lbl.setParent(row);
                        lbl.setVisible(false);
                    }
                }
            }
        };
    }

    /**
     * Builds a link labelled with the city code. The args are captured when the row is rendered,
     * and a click opens the resubmit page with them from the rejected-list window.
     */
    private A createDataLink(City city, final String zulName, final Map<String, Object> args) {
        A link = new A(city.getCityCode());
        link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
            private static final long serialVersionUID = 1607017138539886068L;

            public void onEvent(Event event) throws Exception {
                String eventName = event.getName();
                if (eventName.equals(Events.ON_CLICK)) {
                    navigateTo(ResourceHelper.getFoundationResource(zulName), args, winCityRejected);
                }
            }
        });
        return link;
    }
}
