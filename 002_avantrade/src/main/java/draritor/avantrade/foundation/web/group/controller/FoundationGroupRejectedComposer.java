/*
 * Lists the current user's rejected group transactions in three grids (create, update and delete),
 * each filled from AVMEngine by transaction type. Every rendered row starts with a checkbox, and a
 * per-grid select-all checkbox is kept in step with those rows in both directions. A cancel button
 * first checks that something is selected, then opens a confirm dialog carrying an Action value;
 * on yes, confirmDialogDoYes cancels the checked rows through GroupEngine, reloads that grid and
 * clears its select-all. Rows that are not deletions carry a link to the resubmit page, with
 * arguments built from the deserialized Group.
 */
package draritor.avantrade.foundation.web.group.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.engine.GroupEngine;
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FoundationGroupRejectedComposer extends CommonComposer {

    private static final long serialVersionUID = -7783721439437707127L;

    /**
     * Set in doAfterCompose from the enclosing window; the rejected-list window is registered with
     * it there.
     */
    private MainWinFoundationGroupRejected parent;
    private Window winGroupRejected;

    private Grid grdGroupCreate;
    private Grid grdGroupEdit;
    private Grid grdGroupDelete;

    private Checkbox chkSelectAllCreate;
    private Checkbox chkSelectAllEdit;
    private Checkbox chkSelectAllDelete;

    private Label errEmptyCreateSelected;
    private Label errEmptyEditSelected;
    private Label errEmptyDeleteSelected;
    
    /**
     * Each model is passed to refreshGridGroup together with its grid.
     */
    private SimpleListModel createModel;
    private SimpleListModel editModel;
    private SimpleListModel deleteModel;

    /**
     * Resource key that ResourceHelper resolves to the page opened by each row's group-code link.
     */
    private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.groupResubmit";

    private static final String ENGINE_ID = "GroupEngine";
    private static final String AVM_DATA = "AVMData";

    private static final String MODULE_NAME = "Group";
    
    /**
     * Formats the action-time column; the pattern comes from FormatterUtil.
     */
    private SimpleDateFormat format =
                new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

    private static final Logger logger=
                LogManager.getLogger(FoundationGroupRejectedComposer.class);

    /**
     * Key and values that carry which grid a confirmation belongs to, from the onClick$btnDelete*
     * handlers to confirmDialogDoYes.
     */
    private static final String Action = "Action";
    private static final String Create = "Create";
    private static final String Update = "Update";
    private static final String Delete = "Delete";

    /**
     * Copies the select-all state onto every row checkbox of the create grid.
     */
    public void onClick$chkSelectAllCreate(Event e) {
        setCheckBox(chkSelectAllCreate, grdGroupCreate);
    }

    public void onClick$chkSelectAllEdit(Event e) {
        setCheckBox(chkSelectAllEdit, grdGroupEdit);
    }

    public void onClick$chkSelectAllDelete(Event e) {
        setCheckBox(chkSelectAllDelete, grdGroupDelete);
    }

    /**
     * Hides the error label, then returns true at the first row whose first child is a checked
     * checkbox. Rows without a leading checkbox are skipped. For an empty grid, or one with
     * nothing checked, the label is shown again and false is returned.
     */
    private boolean checkSelectedItem (Grid grid, Label errLabel) {
        errLabel.setVisible(false);
        List<Row> rows = grid.getRows().getChildren();
        for (Row row:rows) {
            Component comp = row.getFirstChild();
            if(comp instanceof Checkbox) {
                Checkbox checkbox = (Checkbox)comp;
                if (checkbox.isChecked())
                    return true;
            }
        }
        errLabel.setVisible(true);
        return false;
    }

    /**
     * Sets every row's leading checkbox to the select-all state; rows whose first child is not a
     * checkbox are left alone.
     */
    private void setCheckBox (Checkbox checkbox, Grid grid) {
        List<Row> listRows = grid.getRows().getChildren();
        int rows = listRows.size();
        boolean state = checkbox.isChecked();
        for (int i = 0; i < rows; i++) {
            Row row = listRows.get(i);
            Component child = row.getFirstChild();
            if (child instanceof Checkbox) {
                Checkbox chk = (Checkbox)child;
                chk.setChecked(state);
            }
        }
    }

    /**
     * Cancels each checked row's AVM transaction in turn, with one message box per row. A
     * DraritorException on one row opens the notify page, but the loop still goes on to the remaining
     * rows.
     */
    private void createDeleteData(Grid grid) {
        List<Row> listRows = grid.getRows().getChildren();
        for(int i = 0; i < listRows.size(); i++) {
            Row row = listRows.get(i);
            Component child = row.getFirstChild();

            if(child instanceof Checkbox) {

                Checkbox chk = (Checkbox) child;

                if(chk.isChecked()) {
                    // The engine is looked up again for each checked row.
                    GroupEngine engine = (GroupEngine) ContextHelper.getApplicationContext().
                                                            getBean("GroupEngine");

                    AVMApplicationData avmData = (AVMApplicationData) row.getValue();
                    // The Group is deserialized only to put its code into the result messages.
                    Group group = (Group)Serialization.deserializedObject(avmData.getSerializedData());                    
                    try {
                        // A non-error code shows the cancel-success label with the command
                        // description, module name and group code; an error code is turned into a
                        // message by MessageHelper with the module name and group code.
                        ReturnCode returnCode = engine.cancelGroup(avmData);

                        if(!returnCode.isError())
                        {
                            Messagebox.show(CommonFns.getLabel("msg.common.cancelsuccess",
                                new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, group.getGroupCode()}));
                        } else {
                            Messagebox.show(MessageHelper.getMessage(returnCode.getCode(), new Object[]{MODULE_NAME, group.getGroupCode()}));
                        }
                    } catch (InterruptedException e1) {
                        // Messagebox.show can throw InterruptedException; here it is only logged.
                        logger.error(e1.getMessage(), e1);

                    } catch (DraritorException e1) {

                        // The notify page gets a system-error title and the message for the
                        // exception's code.
                        Map<String, Object> args = new HashMap<String, Object>();

                        args.put("title", CommonFns.getLabel("msg.common.systemerror"));
                        args.put("Notification", MessageHelper.getMessage(e1.getCode(),
                                                        new Object[] {} ));

                        navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                                    winGroupRejected);
                    }
                }
            }
        }
    }

    @Override
    protected void confirmDialogDoYes(Map<String, Object> args) {
        // The args map is the one built by an onClick$btnDelete* handler. Cancellation runs before
        // the reload so the grid is filled again from AVMEngine afterwards, and select-all is
        // cleared because the re-rendered rows start with new, unchecked checkboxes.
        String action = (String)args.get(Action);
        
        if(action.equals(Create)) {
            createDeleteData(grdGroupCreate);
            refreshGridGroup(TransactionType.CREATE_GROUP, grdGroupCreate, createModel);
            chkSelectAllCreate.setChecked(false);
        }
        else if(action.equals(Update)) {
            createDeleteData(grdGroupEdit);
            refreshGridGroup(TransactionType.UPDATE_GROUP, grdGroupEdit, editModel);
            chkSelectAllEdit.setChecked(false);
        }
        else if(action.equals(Delete)) {
            createDeleteData(grdGroupDelete);
            refreshGridGroup(TransactionType.DELETE_GROUP, grdGroupDelete, deleteModel);
            chkSelectAllDelete.setChecked(false);
        }
    }

    /**
     * The confirm dialog opens only when at least one create row is checked; otherwise
     * checkSelectedItem shows the error label. A yes answer arrives in confirmDialogDoYes with
     * Action set to Create.
     */
    public void onClick$btnDeleteCreate(Event e) throws Exception {
        if (checkSelectedItem(grdGroupCreate, errEmptyCreateSelected)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(Action, Create);
            showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
        }
    }

    /**
     * Same flow for the update grid, with Action set to Update.
     */
    public void onClick$btnDeleteEdit(Event e) throws Exception {
        if (checkSelectedItem(grdGroupEdit, errEmptyEditSelected)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(Action, Update);
            showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
        }
    }

    /**
     * Same flow for the delete grid, with Action set to Delete.
     */
    public void onClick$btnDeleteDelete(Event e) throws Exception {
        if (checkSelectedItem(grdGroupDelete, errEmptyDeleteSelected)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(Action, Delete);
            showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
        }
    }

    @Override
    public void doAfterCompose (Component comp) throws Exception {
        super.doAfterCompose(comp);

        // The enclosing window must be a MainWinFoundationGroupRejected; the resubmit page later
        // returns to the window registered here.
        parent = (MainWinFoundationGroupRejected) winGroupRejected.getParent();
        parent.setWinRejectedList(winGroupRejected);

        // Renderers are set before the first load, so every row is built with a checkbox linked to
        // its own grid's select-all.
        grdGroupCreate.setRowRenderer(getRowRenderer(chkSelectAllCreate));
        grdGroupEdit.setRowRenderer(getRowRenderer(chkSelectAllEdit));
        grdGroupDelete.setRowRenderer(getRowRenderer(chkSelectAllDelete));

        // One query per transaction type fills the three grids.
        refreshGridGroup(TransactionType.CREATE_GROUP, grdGroupCreate, createModel);
        refreshGridGroup(TransactionType.UPDATE_GROUP, grdGroupEdit, editModel);
        refreshGridGroup(TransactionType.DELETE_GROUP, grdGroupDelete, deleteModel);
    }

    /**
     * Loads only rejected transactions of the given type whose inputter is the authenticated user.
     * On a DraritorException the error is logged and the grid keeps its current model.
     */
    @SuppressWarnings("unchecked")
	private void refreshGridGroup (TransactionType transactionType, Grid grid, 
                    SimpleListModel listModel) {
        try {
            AVMEngine avmEngine =
                        ContextHelper.getBean(AVMEngine.class);
            UUID inputterId =
                      SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
            List<AVMApplicationData> resultList =
                        avmEngine.getRejectedTransactions(
                                        inputterId, transactionType.getCode());
            // The query result is copied element by element into a new ArrayList before being
            // wrapped in the model.
            List<AVMApplicationData> list = new ArrayList<AVMApplicationData>();

            for (AVMApplicationData data: resultList) {
                list.add(data);
            }

            // Setting a new model replaces the grid's rows, which the renderer then builds again.
            listModel = new SimpleListModel(list);
            grid.setModel(listModel);
        } catch(DraritorException ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * Builds the arguments for the resubmit page from the deserialized Group, the AVM record and
     * its rejection remarks. codedisabled is false only for CREATE_GROUP transactions and true for
     * update and delete. The cast assumes the serialized data is a Group.
     */
    private Map<String, Object> getArgs (AVMApplicationData data) {
        Object serializedData = Serialization.deserializedObject(data.getSerializedData());
        Group group = (Group) serializedData;
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("groupId", group.getGroupId());
        args.put("groupCode", group.getGroupCode());
        args.put("groupName", group.getGroupName());
        args.put("groupDescription", group.getGroupDescription());
        args.put("status", group.getGroupStatus());
        args.put("AVMData", data);
        args.put("rejectionNote", data.getRemarks());
        if(TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_GROUP) {
            args.put("codedisabled", false);
        }
        else {
            args.put("codedisabled", true);
        }
        return args;
    }
    
    /**
     * Returns true only when every row's leading checkbox is checked. Rows without one are
     * ignored, so an empty list also gives true.
     */
    private boolean doCheckAll(List<Row> rows) {
        boolean checked = true;
        
        for (Row row:rows) {
            Component child = row.getFirstChild();

            if (child instanceof Checkbox) {
                Checkbox checkbox = (Checkbox)child;

                if (!checkbox.isChecked())
                    checked = false;
            }
        }
        return checked;
    }

    private SerializableRowRenderer getRowRenderer(final Checkbox chkSelectAll) {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 1885609822056271766L;

            public void render(Row row, Object data) throws Exception {
                renderRow(row, (AVMApplicationData)data);
            }
            
            private void renderRow(final Row row, final AVMApplicationData data)
                        throws Exception {
                // Data that does not deserialize to a Group leaves the row empty, with no checkbox
                // and no stored value.
                Object serializedData = Serialization.deserializedObject(data.getSerializedData());
                
                if (serializedData instanceof Group) {
                    CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().
                                                            getBean("CredentialManager");                    
                    // createDeleteData later reads the AVM record back from the row's value.
                    row.setValue(data);
                    Group group = (Group) serializedData;                
                    // The "rejected by" name is the credential name for the record's submitter id.
                    String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();

                    Map<String, Object> args = getArgs (data);
                    
                    if (args != null) {
                        // rejectBy is added to the shared args map, so the resubmit link passes it
                        // on.
                        args.put("rejectBy", rejectedBy);
                        // The checkbox must be the row's first child, because the select-all,
                        // validation and cancel logic all read only getFirstChild.
                        Checkbox chk = new Checkbox();
                        chk.setParent(row);

                        chk.addEventListener("onCheck", new SerializableEventListener() {
                            private static final long serialVersionUID = 1919907529621189105L;

                            @Override
                            public void onEvent(Event event) throws Exception {
                                if (event.getName().equals("onCheck")) {
                                    // The row's parent is the grid's Rows, and that component's
                                    // parent is the Grid.
                                    Grid grid = (Grid)row.getParent().getParent();
                                    List<Row> rows = grid.getRows().getChildren();
                                    
                                    if (doCheckAll(rows)) {
                                        chkSelectAll.setChecked(true);
                                    } else {
                                        chkSelectAll.setChecked(false);
                                    }
                                }
                            }
                        });

                        // Delete transactions get a plain label with the group code; create and
                        // update get a link to the resubmit page.
                        if (TransactionType.fromInt(data.getTrxType()) != TransactionType.DELETE_GROUP) {
                            createDataLink(group, ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
                        } else {
                            new Label(group.getGroupCode()).setParent(row);
                        }

                        new Label(data.getRemarks()).setParent(row);
                        new Label(rejectedBy).setParent(row);
                        new Label(format.format(
                                            data.getActionTime())).setParent(row);
                        // The AVM transaction id is placed in the row as a hidden label.
                        Label lbl = new Label(data.getAvmTrxId().toString());
                        lbl.setParent(row);
                        lbl.setVisible(false);
                    }
                }
            }
        };
    }
    
    private A createDataLink(final Group group, final String zulName, 
                                                final Map<String, Object> args) {
        // The link text is the group code, and the args map captured at render time is what the
        // click passes on.
        A link = new A(group.getGroupCode());
        link.addEventListener("onClick", new SerializableEventListener() {
            private static final long serialVersionUID = -2677084521497479228L;

            @Override
            public void onEvent(Event event) throws Exception {
                String eventName = event.getName();

                if (eventName.equals("onClick")) {
                    // Opens the resolved page with the captured arguments, navigating from the
                    // rejected-list window.
                    navigateTo(ResourceHelper.getFoundationResource(zulName), args, winGroupRejected);
                }
            }
        });
        return link;
    }
}
