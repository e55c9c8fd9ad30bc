/*
 * Builds the approver's summary of pending user requests. On compose it fetches the logged-in
 * approver's pending AVM items for the create, update and delete user transaction types. It sorts
 * them into three lists and binds each list to its own grid. Each grid's renderer deserializes the
 * item's payload and shows a link with the user's credential name, the submitter and the action
 * time. Clicking the link opens a detail page with an argument map built at render time by getArgs
 * or getEditArgs. The window is registered with the parent approval window as its summary, so a
 * detail page can navigate back to it.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.accountmanagement.controller.FoundationAccountManagementApprovalComposer;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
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
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FoundationUserApprovalComposer extends CommonComposer {

    private static final long                       serialVersionUID = 1L;
    /**
     * Set in doAfterCompose from the summary window's direct parent and used to register that
     * window as the summary view.
     */
    private AbstractMainWindowApproval              parent;

    // Carry this variable to this controller.
    private Window                                  winUserApproval;
    // Deklarasi row list.
    private Grid                                    grdUserCreate, grdUserEdit, grdUserDelete;
    // Model
    private SimpleListModel                         createModel, editModel, deleteModel;

    /**
     * Spring bean name that getEditArgs looks up to load the stored version of an edited user.
     */
    private static final String                     USER_ENGINE_ID               = "userEngine";

    // Approval detail pages
    private static final String                     ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.foundationUserApprovalDetail";
    /**
     * Update requests open a separate comparison page, while create and delete requests resolve to
     * the same detail page key.
     */
    private static final String                     ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.foundationUserApprovalEditDetail";
    private static final String                     ZUL_APPROVE_DELETE_PAGE_NAME = "zul.foundationUserApprovalDetail";
    // static logger
    private static final Logger                     log                          = LogManager.getLogger(FoundationAccountManagementApprovalComposer.class);

    /**
     * Static, so the engine bean is looked up once when the class loads, through ContextHelper.
     */
    private static final AVMEngine                  avmEngine                    = ContextHelper.getBean(AVMEngine.class);

    /**
     * One formatter per composer, used for both the trxDate argument and the date column of every
     * grid.
     */
    private SimpleDateFormat                        format                       = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

    @Override
    public void doAfterCompose(Component comp) throws Exception {

        // Runs the base composer setup before any of the window or grid fields below are used.
        super.doAfterCompose(comp);

        // The cast requires the summary window to sit directly inside an
        // AbstractMainWindowApproval, or a ClassCastException is thrown. The detail composer's
        // back button reads this window back through getWinSummary.
        parent = (AbstractMainWindowApproval) winUserApproval.getParent();
        parent.setWinSummary(winUserApproval);

        // Renderers are assigned before the models, so the rows drawn when each model is set use
        // them.
        grdUserCreate.setRowRenderer(getSubmitRowRenderer());
        grdUserEdit.setRowRenderer(getEditRowRenderer());
        grdUserDelete.setRowRenderer(getDeleteRowRenderer());

        // The three queries for the same approver are concatenated into resultList, which requires
        // the list returned by the first query to accept addAll.
        UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        int trxType = TransactionType.CREATE_USER.getCode();
        List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
        trxType = TransactionType.UPDATE_USER.getCode();
        resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
        trxType = TransactionType.DELETE_USER.getCode();
        resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
        List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
        List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
        List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();
        int tType;
        // Items are routed by transaction type. The payload is deserialized only when the type
        // check passes, because of the short-circuiting &&. For example, an UPDATE_USER item with
        // a User payload goes to editList. An item of another type, or one whose payload is not a
        // User, is dropped from every grid.
        for (AVMApplicationData data : resultList) {
            tType = data.getTrxType();
            
            if (tType == TransactionType.CREATE_USER.getCode() && Serialization.deserializedObject(data.getSerializedData()) instanceof User) {
                createList.add(data);

            } else if (tType == TransactionType.UPDATE_USER.getCode() && Serialization.deserializedObject(data.getSerializedData()) instanceof User) {
                editList.add(data);

            } else if (tType == TransactionType.DELETE_USER.getCode() && Serialization.deserializedObject(data.getSerializedData()) instanceof User) {
                deleteList.add(data);
            }
        }
        
        // The three lists are wrapped as ZK list models so each grid renders one row per pending
        // item.
        createModel = new SimpleListModel(createList);
        editModel = new SimpleListModel(editList);
        deleteModel = new SimpleListModel(deleteList);

        grdUserCreate.setModel(createModel);
        grdUserEdit.setModel(editModel);
        grdUserDelete.setModel(deleteModel);
    }

    /**
     * The cast throws if the payload is not a User, but the renderers only call this for User
     * payloads. A null payload just leaves out the user and submitterName keys. The eventType
     * value tells the detail page whether to run its user-limit check: submit rows pass "Approve"
     * and delete rows pass "Reject".
     */
    private Map<String, Object> getArgs(AVMApplicationData data, String eventType) {
        Object serializedData = Serialization.deserializedObject(data.getSerializedData());
        User user = ((User) serializedData);
        Map<String, Object> args = new HashMap<String, Object>();
        if (user != null) {
            args.put("user", user);
            args.put("submitterName", user.getLastUpdatedBy());
        }
        args.put("eventType", eventType);
        args.put("AVMData", data);
        args.put("title", CommonFns.getLabel("lbl.foundation.user.title.approval"));
        args.put("trxDate", format.format(data.getActionTime()));

        return args;
    }

    /**
     * Unlike getArgs, this sets no eventType key. It adds oldUser, loaded by the edited user's
     * node id, so the edit page can show the stored version next to the requested one.
     */
    private Map<String, Object> getEditArgs(AVMApplicationData data) {
        Object serializedData = Serialization.deserializedObject(data.getSerializedData());
        User user = ((User) serializedData);
        User oldUser = null;
        Map<String,Object> args = new HashMap<String, Object>();
        if(user != null){
            final UserEngine userEngine =(UserEngine)ContextHelper.getApplicationContext().getBean(USER_ENGINE_ID);

            args.put("user", user);
            args.put("submitterName", user.getLastUpdatedBy());
            try {
                // A DraritorException here is only logged at info level, and the map is then
                // returned without an oldUser entry.
                oldUser = userEngine.loadUser(user.getNodeId());
            } catch (DraritorException e) {
                log.info(e.getMessage(), e);
            }
        }
        if(oldUser != null){
            args.put("oldUser", oldUser);
        }
        args.put("AVMData", data);
        args.put("title", CommonFns.getLabel("lbl.foundation.user.title.approval"));
        args.put("trxDate", format.format(data.getActionTime()));
        
        return args;
    }

    /**
     * The listener captures zulName and args, so the argument map is the one built when the row
     * was rendered, not when it is clicked.
     */
    private A createDataLink(final User user, final String zulName, final Map<String, Object> args) {
        A link = new A(user.getCredentialName());
        link.addEventListener("onClick", new SerializableEventListener() {

            private static final long serialVersionUID = 1712918510723486200L;

            @Override
            public void onEvent(Event event) throws Exception {
                String eventName = event.getName();
                // Navigation happens only for the onClick event. The detail page is opened from
                // the summary window, which stays as the return target.
                if (eventName.equals("onClick"))
                    navigateTo(ResourceHelper.getFoundationResource(zulName),
                            args, winUserApproval);
            }
        });

        return link;
    }

    /**
     * Edit rows show lastUpdatedBy as the submitter. getEditArgs runs for each rendered row, so
     * every edit row makes one loadUser call while the grid draws.
     */
    private SerializableRowRenderer getEditRowRenderer() {
        return new SerializableRowRenderer(){

            private static final long serialVersionUID = 7246276293877685112L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderRow(row, (AVMApplicationData) data);
            }
            
            private void renderRow(Row row, AVMApplicationData data){
                Object serializedData = Serialization.deserializedObject(data.getSerializedData());
                if (serializedData instanceof User) {
                    User user = ((User) serializedData);
                    String submitterName;
                    submitterName = user.getLastUpdatedBy();
                    createDataLink(user, ZUL_APPROVE_UPDATE_PAGE_NAME, getEditArgs(data)).setParent(row);
                    new Label(submitterName).setParent(row);
                    new Label(format.format(data.getActionTime())).setParent(row);
                } else {
                    // A row whose payload is not a User is detached from the grid, so it never
                    // shows.
                    row.setParent(null);
                    row = null;
                }            
            }
        };
    }

    /**
     * Create rows show createdBy in the submitter column, although getArgs passes lastUpdatedBy as
     * submitterName to the detail page.
     */
    private SerializableRowRenderer getSubmitRowRenderer() {
        return new SerializableRowRenderer(){

            private static final long serialVersionUID = -4303762566471925646L;
            
            @Override
            public void render(Row row, Object data) throws Exception {
                renderRow(row, (AVMApplicationData) data);
            }

            private void renderRow(Row row, AVMApplicationData data){
                Object serializedData = Serialization.deserializedObject(data.getSerializedData());
                if (serializedData instanceof User) {
                    User user = ((User) serializedData);
                    String submitterName = user.getCreatedBy();
                    createDataLink(user, ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data, "Approve")).setParent(row);
                    new Label(submitterName).setParent(row);
                    new Label(format.format(data.getActionTime())).setParent(row);
                } else {
                    row.setParent(null);
                    row = null;
                }            
            }
        };
    }

    /**
     * Delete rows reuse the create detail page and pass "Reject" as the event type, so the detail
     * page skips its user-limit check.
     */
    private SerializableRowRenderer getDeleteRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = -5424864660929405999L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderRow(row, (AVMApplicationData) data);
            }
            
            private void renderRow(Row row, AVMApplicationData data){
                Object serializedData = Serialization.deserializedObject(data.getSerializedData());
                if (serializedData instanceof User) {
                    User user = ((User) serializedData);
                    String submitterName = user.getLastUpdatedBy();
                    createDataLink(user, ZUL_APPROVE_DELETE_PAGE_NAME, getArgs(data, "Reject")).setParent(row);
                    new Label(submitterName).setParent(row);
                    new Label(format.format(data.getActionTime())).setParent(row);
                } else {
                    row.setParent(null);
                    row = null;
                }
            }
        };
    }
}
