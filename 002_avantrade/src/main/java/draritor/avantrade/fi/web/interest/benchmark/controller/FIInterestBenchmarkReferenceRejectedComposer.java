/*
 * Lists the logged-in user's rejected interest benchmark transactions in three grids: rejected
 * creates, rejected edits and rejected deletes. The user can cancel ticked rows, or open a
 * rejected create or edit for resubmission. doAfterCompose registers the window with its
 * AbstractMainWindowRejected parent, gives each grid a row renderer tied to its own select-all
 * box, then fills each grid through refreshGridInterestBenchmark. renderRow puts a checkbox first
 * in every rendered row, and the select-all, selection-check and cancel code all look for the tick
 * as a row's first child. A cancel runs from a delete button to the confirm dialog, then to
 * confirmDialogDoYes and createDeleteData, and ends by reloading that one grid.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.engine.InterestBenchmarkEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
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

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FIInterestBenchmarkReferenceRejectedComposer extends
        CommonComposer {
    
    private static final long   serialVersionUID    = 1L;
    /**
     * Taken from the window's parent in doAfterCompose; storing this window there lets the
     * resubmit screen's Back button return to it.
     */
    private AbstractMainWindowRejected parent;
    private Window              winInterestBenchmarkReferenceRejected;
    private Grid                grdInterestBenchmarkReferenceCreate,
                                grdInterestBenchmarkReferenceEdit,
                                grdInterestBenchmarkReferenceDelete;
    private Checkbox            chkSelectAllCreate,
                                chkSelectAllEdit,
                                chkSelectAllDelete;  
    private Label               errCommonError,
                                errEmptyCreateSelected,
                                errEmptyEditSelected,
                                errEmptyDeleteSelected;
    
    private SimpleListModel     createModel,
                                editModel,
                                deleteModel;
    
    private static final String ZUL_RESUBMIT_PAGE_NAME      = "zul.fiInterestBenchmarkReferenceResubmit";
    /**
     * Name of the application-context bean looked up for each cancellation.
     */
    private static final String ENGINE_ID                   = "intBenchRefEngine";
    private static final String AVM_DATA                    = "AVMData";
    private static final String MODULE_NAME                  = "Benchmark Reference";
    /**
     * Action is the key of the confirm-dialog map, and Create, Edit and Delete are its values;
     * confirmDialogDoYes matches these to decide which grid to process.
     */
    private static final String Action                      = "Action";
    private static final String Create                      = "Create";
    private static final String Edit                        = "Edit";
    private static final String Delete                      = "Delete";
    
    /**
     * Returns true as soon as any row's leading checkbox is ticked. Otherwise it shows errLabel
     * and returns false, so an empty grid also counts as nothing selected. The label is hidden
     * first so that an earlier warning clears once a selection exists.
     */
    private boolean checkSelectedItem(Grid grid, Label errLabel) {
        errLabel.setVisible(false);
        List <Row> rows = grid.getRows().getChildren();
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

    /**
     * One formatter per composer, built from the application's date-time pattern; the row renderer
     * uses it for the action-time column.
     */
    private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

    public void onClick$chkSelectAllCreate(Event e) {
        setCheckBox(chkSelectAllCreate,grdInterestBenchmarkReferenceCreate);
    }

    public void onClick$chkSelectAllEdit(Event e) {
        setCheckBox(chkSelectAllEdit,grdInterestBenchmarkReferenceEdit);
    }

    public void onClick$chkSelectAllDelete(Event e) {
        setCheckBox(chkSelectAllDelete, grdInterestBenchmarkReferenceDelete);
    }

    /**
     * Copies the select-all box's current state onto every row's leading checkbox. Rows whose
     * first child is not a checkbox, such as rows renderRow left empty, are skipped.
     */
    private void setCheckBox(Checkbox checkbox, Grid grid) {
        List <Row> listRows = grid.getRows().getChildren();
        int rows = listRows.size();
        boolean state = checkbox.isChecked();

        for (int i = 0; i < rows; i++) {
            Row row = listRows.get(i);
            Component child = row.getFirstChild();
            if (child instanceof Checkbox) {
                Checkbox chk = (Checkbox) child;
                chk.setChecked(state);
            }
        }
    }
      
    /**
     * Cancels each ticked row's transaction one at a time, and each row gets its own success or
     * error dialog. A DraritorException on one row is shown in errCommonError and the loop carries on
     * with the rest.
     */
    private void createDeleteData(Grid grid){
        List <Row> listRows = grid.getRows().getChildren();
        for (int i=0;i<listRows.size();i++){
                Row row = listRows.get(i);
                Component child = row.getFirstChild();    
                if (child instanceof Checkbox){
                    Checkbox chk = (Checkbox) child;
                    if (chk.isChecked()) {
                        
                        // The row value is the AVMApplicationData set in renderRow.
                        // Deserialization runs outside the try, so a failure here is not handled
                        // per row: it escapes to confirmDialogDoYes, which shows the notify page
                        // and leaves the remaining rows unprocessed.
                        AVMApplicationData avmData = (AVMApplicationData) row.getValue();
                        InterestBenchmark interestBenchmark = (InterestBenchmark) Serialization
                        .deserializedObject(avmData.getSerializedData());
                        try{
                            InterestBenchmarkEngine engine = (InterestBenchmarkEngine)ContextHelper.getApplicationContext().getBean(ENGINE_ID);
                            ReturnCode returnCode=engine.cancelInterestBenchmark(avmData);
                            if(!returnCode.isError()){
                                showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess",
                                        new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()),
                                        MODULE_NAME, interestBenchmark.getBenchmarkName()}));
                            }else{
                                showErrorDialog(MessageHelper.getMessage(
                                        returnCode.getCode(),
                                        new Object[]{MODULE_NAME,interestBenchmark.getBenchmarkName()}));
                            }
                        } catch (DraritorException e1) {
                            errCommonError.setVisible(true);
                            Clients.scrollIntoView(errCommonError);
                            errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] {}));
                        } 
                    } 
                }
        }
   }
    
    /**
     * Each delete button opens the confirmation only when its own grid has a ticked row. The
     * Action entry tells confirmDialogDoYes which grid to process; for example, Edit selects
     * grdInterestBenchmarkReferenceEdit.
     */
    public void onClick$btnDeleteCreate(Event e) throws Exception{
        if (checkSelectedItem(grdInterestBenchmarkReferenceCreate,errEmptyCreateSelected)){
            Map <String, Object> arg = new HashMap<String, Object>();
            arg.put(Action, Create);
            showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
        }
    }

    public void onClick$btnDeleteEdit(Event e) throws Exception{
        if (checkSelectedItem(grdInterestBenchmarkReferenceEdit,errEmptyEditSelected)){
            Map <String, Object> arg = new HashMap<String, Object>();
            arg.put(Action, Edit);
            showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
        } 
    }

    public void onClick$btnDeleteDelete(Event e) throws Exception{
        if(checkSelectedItem(grdInterestBenchmarkReferenceDelete, errEmptyDeleteSelected)){
            Map <String, Object> arg = new HashMap<String, Object>();
            arg.put(Action, Delete);
            showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
        }
    }

    @Override
    protected void confirmDialogDoYes(Map<String, Object> args) {
        // Reads back the Action value the delete buttons put in the map. Cancelling runs first,
        // then the same grid is reloaded from getRejectedTransactions. Its select-all box is
        // cleared because the rebuilt rows are created unticked.
        String action = args.get(Action).toString();

        try {
            if (action.equals(Create)) {
                createDeleteData(grdInterestBenchmarkReferenceCreate);
                refreshGridInterestBenchmark(TransactionType.CREATE_INTEREST_BENCHMARK,
                        grdInterestBenchmarkReferenceCreate,createModel);
                chkSelectAllCreate.setChecked(false);               
            } else if (action.equals(Edit)) {
                createDeleteData(grdInterestBenchmarkReferenceEdit);
                refreshGridInterestBenchmark(TransactionType.UPDATE_INTEREST_BENCHMARK,
                        grdInterestBenchmarkReferenceEdit,editModel);
                chkSelectAllEdit.setChecked(false);
            } else if (action.equals(Delete)) {
                createDeleteData(grdInterestBenchmarkReferenceDelete);
                refreshGridInterestBenchmark(TransactionType.DELETE_INTEREST_BENCHMARK,
                        grdInterestBenchmarkReferenceDelete,deleteModel);
                chkSelectAllDelete.setChecked(false);
            }
        } catch (Exception e) {
            // Any exception, including one from deserializing a row payload or reloading a grid,
            // sends the user to the notify page with the system-error title and the exception
            // message.
            Map <String, Object> map = new HashMap<String, Object>();
            map.put("title", CommonFns.getLabel("msg.common.systemerror"));
            map.put("Notification", e.getMessage());
            navigateTo(ResourceHelper.getFiResource("zul.Notify"), map,
                    winInterestBenchmarkReferenceRejected);
        }
    }

    


    @Override
    public void doAfterCompose(Component comp)throws Exception {
        super.doAfterCompose(comp);
        // The window's parent must be an AbstractMainWindowRejected, or this cast fails.
        parent = (AbstractMainWindowRejected) winInterestBenchmarkReferenceRejected.getParent();
        parent.setWinRejectedList(winInterestBenchmarkReferenceRejected);
        
        // Renderers are set before the first refresh so that rows built from each new model get
        // their checkbox, link and labels from renderRow.
        grdInterestBenchmarkReferenceCreate.setRowRenderer(getRowRenderer(chkSelectAllCreate));
        grdInterestBenchmarkReferenceEdit.setRowRenderer(getRowRenderer(chkSelectAllEdit));
        grdInterestBenchmarkReferenceDelete.setRowRenderer(getRowRenderer(chkSelectAllDelete));
        
        // All three grids use the same query and differ only in the transaction type passed.
        refreshGridInterestBenchmark(TransactionType.CREATE_INTEREST_BENCHMARK,
                grdInterestBenchmarkReferenceCreate, createModel);
        refreshGridInterestBenchmark(TransactionType.UPDATE_INTEREST_BENCHMARK, 
                grdInterestBenchmarkReferenceEdit, editModel);
        refreshGridInterestBenchmark(TransactionType.DELETE_INTEREST_BENCHMARK,
                grdInterestBenchmarkReferenceDelete, deleteModel);  
        
    }

    /**
     * Asks AVMEngine for rejected transactions whose inputter is the logged-in user's id and whose
     * type matches transactionType's code. It copies them into a new list and sets that list on
     * the grid as a new SimpleListModel, so every row is rendered afresh.
     */
    private void refreshGridInterestBenchmark(TransactionType transactionType, 
            Grid grid, SimpleListModel listModel) throws Exception {
        
        AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

        UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal()
                .getUserId();

        List<AVMApplicationData> resultList = avmEngine
                .getRejectedTransactions(inputterId,
                        transactionType.getCode());
        
        List<AVMApplicationData> list = new ArrayList<AVMApplicationData>();
        for(AVMApplicationData data : resultList){
            list.add(data);
        }
        listModel = new SimpleListModel(list);
        grid.setModel(listModel);
    }

    /**
     * Builds the argument map for the resubmit page from the deserialized benchmark, the AVM
     * record, and its remarks as the rejection note. codedisabled is false only for a rejected
     * create, so the code stays editable there; for a rejected edit it is true. The cast assumes
     * an InterestBenchmark payload, which renderRow checks before calling.
     */
    private Map<String, Object> getArgs(AVMApplicationData data) {
        Object serializedData = Serialization.deserializedObject(data
                .getSerializedData());
        InterestBenchmark interestBenchmark = (InterestBenchmark) serializedData; 

        Map <String, Object> args = new HashMap<String, Object>();

        args.put("interestBenchmarkCode", interestBenchmark.getBenchmarkCode());
        args.put("interestBenchmarkName", interestBenchmark.getBenchmarkName());
        args.put("interestBenchmarkDescription", interestBenchmark.getBenchmarkDescription());
        args.put("interestBenchmarkId", interestBenchmark.getBenchmarkId());
        args.put(AVM_DATA, data);
        args.put("rejectionNote", data.getRemarks());
        if(TransactionType.fromInt(data.getTrxType())==TransactionType.CREATE_INTEREST_BENCHMARK){
            args.put("codedisabled",false);
        }else {
            args.put("codedisabled",true);
        }
        return args;
    }
    
    /**
     * True when every row that starts with a checkbox is ticked. Rows without one are ignored, so
     * an empty list gives true. Example: three rows with two ticked gives false.
     */
    private boolean doCheckAll(List <Row> rows){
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
     * Each grid gets its own renderer instance, so a row's onCheck listener updates that grid's
     * select-all box and no other.
     */
    private SerializableRowRenderer getRowRenderer(Checkbox chkSelectAll) {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 8251504175569052031L;

            public void render(Row arg0, Object arg1)throws Exception {
                renderRow(arg0, (AVMApplicationData) arg1);
            }

            // Rows whose payload is not an InterestBenchmark get no value and no children.
            // Otherwise the row value is the AVM record, which createDeleteData later reads. The
            // columns are, in order: checkbox, code, remarks, rejecter name, action time and
            // hidden AVM transaction id.
            private void renderRow(Row row, AVMApplicationData data)throws Exception {
                Object serializedData = Serialization
                        .deserializedObject(data.getSerializedData());
                if (serializedData instanceof InterestBenchmark) {
                    row.setValue(data);
                    InterestBenchmark interestBenchmark = (InterestBenchmark) serializedData;

                    CredentialManager cManager = (CredentialManager)ContextHelper
                            .getApplicationContext().getBean("CredentialManager");
                    // The name shown as the rejecter is the credential name for the record's
                    // submitter id.
                    String rejectedBy = cManager.getCredential(
                            data.getSubmitterId()).getCredentialName();

                    Map <String, Object > args = getArgs(data);
                    // rejectBy goes into the same map the code link carries, so the resubmit page
                    // receives it.
                    args.put("rejectBy", rejectedBy);

                    if (args != null) {
                        Checkbox chk = new Checkbox();
                        chk.setParent(row);
                        chk.addEventListener("onCheck",
                                new SerializableEventListener() {

                                    private static final long serialVersionUID = -5576039902183619638L;

                                    @Override
                                    public void onEvent(Event event)
                                            throws Exception {
                                        // After any tick change the select-all box follows the
                                        // grid: it is ticked only when doCheckAll finds every row
                                        // ticked. The grid is reached through the row's parent
                                        // (the Rows) and that component's parent.
                                        if (event.getName().equals("onCheck")) {
                                            Grid grid = (Grid) row.getParent()
                                                    .getParent();
                                            List <Row> rows = grid.getRows()
                                                    .getChildren();
                                            if (doCheckAll(rows))
                                                chkSelectAll.setChecked(true);
                                            else
                                                chkSelectAll.setChecked(false);
                                        }
                                    }
                                });
                        // Rejected creates and edits get a link to the resubmit page. Rejected
                        // deletes show a plain label, so they can only be cancelled.
                        if (TransactionType.fromInt(data.getTrxType()) != TransactionType.DELETE_INTEREST_BENCHMARK) {
                            createDataLink(interestBenchmark,ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
                        } else {
                            new Label(interestBenchmark.getBenchmarkCode()).setParent(row);
                        }
                        new Label(data.getRemarks()).setParent(row);
                        new Label(rejectedBy).setParent(row);
                        new Label(format.format(data.getActionTime()))
                                .setParent(row);
                        // The AVM transaction id is kept as a hidden last column.
                        Label lbl = new Label(data.getAvmTrxId().toString());
                        lbl.setParent(row);
                        lbl.setVisible(false);
                    }
                }
            }
        };
    }


    /**
     * Returns a link captioned with the benchmark code. Clicking it clears the three
     * empty-selection warnings and opens zulName in the rejected-list window, passing args, which
     * include the AVM record the resubmit screens need.
     */
    private A createDataLink(final InterestBenchmark interestBenchmark, final String zulName,final Map<String, Object> args) {
        A link = new A(interestBenchmark.getBenchmarkCode());
        link.addEventListener("onClick", new SerializableEventListener() {


            private static final long serialVersionUID = -1674287719316478299L;

            @Override
            public void onEvent(Event arg0) throws Exception {
                errEmptyCreateSelected.setVisible(false);
                errEmptyEditSelected.setVisible(false);
                errEmptyDeleteSelected.setVisible(false);

                String eventName = arg0.getName();
                if (eventName.equals("onClick")) {
                    navigateTo(ResourceHelper.getFiResource(zulName), args,
                        winInterestBenchmarkReferenceRejected);
                }

            }
        });

        return link;
    }
    
    
}
