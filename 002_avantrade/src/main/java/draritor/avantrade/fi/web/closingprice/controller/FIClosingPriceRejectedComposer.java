/*
 * Lists the logged-in user's rejected closing-price creation transactions and lets the user cancel
 * or resubmit them. After composing, it registers its window as the rejected-list window and
 * installs a renderer tied to the select-all checkbox. It then loads the rejected transactions.
 * Each row holds a checkbox, a price-date link to the resubmit page, the remarks, the rejecter
 * name, the action time and a hidden transaction id. The row also carries the AVM record as its
 * value. Delete asks for confirmation, and confirmDialogDoYes then cancels every checked row
 * through the closing-price engine, reloads the grid and clears select-all. Every method that
 * walks rows relies on the checkbox being each row's first child.
 */
package draritor.avantrade.fi.web.closingprice.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.ClosingPriceGroup;
import draritor.avantrade.fi.model.engine.ClosingPriceEngine;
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

@SuppressWarnings({ "unchecked", "unused" })
public class FIClosingPriceRejectedComposer extends CommonComposer {

    /**
     * Auto generated ID
     */
    private static final long serialVersionUID = 1L;

    // The parent is set in doAfterCompose and is used there to register this window as the
    // rejected list.
    private AbstractMainWindowRejected parent;

    private Window winFoundationClosingPriceRejected;
    private Grid grdClosingPriceCreate;
    private Checkbox chkSelectAllCreate;

    private Label errCommonError;
    private Label errEmptyCreateSelected;

    private SimpleListModel createModel;

    // This is the page key for the resubmit page that each row's price-date link opens.
    private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.fiClosingPriceResubmit";

    private static final String AVM_DATA = "AVMData";

    private static final String MODULE_NAME = "Closing Price";

    private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

    private static final String Action="Action";
    private static final String Create="Create";
    /**
     * To Delete all Data which Marked as Delete.
     *
     * @param grid Model
     */
    private void createDeleteData(Grid grid) {
        // Relies on the renderer's layout: a row's first child is its checkbox, and its value is
        // the AVMApplicationData. Each checked row is cancelled on its own and shows its own
        // dialog, so three checked rows give three dialogs. A DraritorException on one row shows the
        // common error label, and the loop carries on with the next row.
        ClosingPriceEngine engine = (ClosingPriceEngine) ContextHelper.getApplicationContext().getBean(ClosingPriceEngine.class.getSimpleName());
        // The error label is hidden before the loop, so only an exception during this run shows it
        // again.
        errCommonError.setVisible(false);
        List<Row> listRows = grid.getRows().getChildren();

        for (int i = 0; i < listRows.size(); i++) {
            Row row = listRows.get(i);
            Component child = row.getFirstChild();

            if (child instanceof Checkbox) {
                Checkbox chk = (Checkbox) child;
                if (chk.isChecked()) {
                    ReturnCode returnCode;

                    // The row value is the AVM record that renderRow stores with row.setValue, so
                    // rows drawn by another renderer would not work here.
                    AVMApplicationData avmData = (AVMApplicationData) row.getValue();
                    ClosingPriceGroup closingPriceGroup = (ClosingPriceGroup)Serialization.deserializedObject(avmData.getSerializedData());

                    try {

                        // Do Cancel process in Engine
                        returnCode = engine.cancelClosingPrice(avmData);

                        // If Cancel process is success
                        if (!returnCode.isError()) {
                            // The success text is filled with the command description of the
                            // transaction type, the module name and the group's price date.
                            showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess",
                                    new Object[] {TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, sdf.format(closingPriceGroup.getPriceDate())}));
                        } else {
                            // The error text is looked up by the engine's return code, with the
                            // module name and the price date as arguments.
                            showErrorDialog( MessageHelper.getMessage(returnCode.getCode(), new Object[] {
                                    MODULE_NAME, sdf.format(closingPriceGroup.getPriceDate())}) );
                        }
                    } catch (DraritorException e) {
                        errCommonError.setVisible(true);
                        Clients.scrollIntoView(errCommonError);
                        errCommonError.setValue(CommonFns.getLabel("msg.common.systemerror"));
                    }
                }
            }
        }
    }

    // Returns true at the first checked row checkbox. With no rows, or with none checked, it shows
    // the given error label and returns false.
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

    /**
     * To perform Delete Process at Closing Price Create
     *
     * @param e event
     * @throws Exception
     */
    public void onClick$btnDeleteCreate(Event e) throws Exception {
        if (checkSelectedItem(grdClosingPriceCreate, errEmptyCreateSelected)) {
            Map<String,Object> arg = new HashMap<String, Object>();
            // The Action/Create pair is what confirmDialogDoYes checks to decide that the yes
            // answer means cancelling from the create grid.
            arg.put(Action, Create);
            showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"),arg);
        }
    }
    @Override
    protected void confirmDialogDoYes(Map<String,Object> args){
        // The args map must contain the Action key; without it toString is called on null and
        // throws.
        String action = args.get(Action).toString();
        if(action.equals(Create)){
            try {
                // The cancellation runs first, the reload runs next so cancelled transactions
                // leave the list, and select-all is cleared last because the rows are redrawn
                // unchecked.
                createDeleteData(grdClosingPriceCreate);
                refreshGridClosingPrice(TransactionType.CREATE_FI_CLOSING_PRICE, grdClosingPriceCreate, createModel);
                chkSelectAllCreate.setChecked(false);
            } catch (Exception e) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", CommonFns.getLabel("msg.common.systemerror"));
                map.put("Notification", e.getMessage());
                navigateTo(ResourceHelper.getFiResource("zul.Notify"), map, winFoundationClosingPriceRejected);
            }
        }
    }

    public void onClick$chkSelectAllCreate(Event e) {
        setCheckBox(chkSelectAllCreate, grdClosingPriceCreate);
    }

    // Copies the select-all state to the checkbox at the front of every row; rows without a
    // leading checkbox are left as they are.
    private void setCheckBox(Checkbox checkbox, Grid grid) {
        List<Row> listRows = grid.getRows().getChildren();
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

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        parent = (AbstractMainWindowRejected) winFoundationClosingPriceRejected.getParent();
        parent.setWinRejectedList(winFoundationClosingPriceRejected);

        // The select-all checkbox is passed in so each row checkbox can update it when checked or
        // unchecked.
        grdClosingPriceCreate.setRowRenderer(getRowRenderer(chkSelectAllCreate));

        refreshGridClosingPrice(TransactionType.CREATE_FI_CLOSING_PRICE, grdClosingPriceCreate, createModel);
    }

    @SuppressWarnings("rawtypes")
    private void refreshGridClosingPrice(TransactionType transactionType, Grid grid, SimpleListModel listModel) throws Exception {
        AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
        UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId, transactionType.getCode());

        List<AVMApplicationData> list = new ArrayList<AVMApplicationData>();
        for (AVMApplicationData data : resultList) {
            list.add(data);
        }

        listModel = new SimpleListModel(list);
        grid.setModel(listModel);
    }

    private Map<String, Object> getArgs(AVMApplicationData data) {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put(AVM_DATA, data);
        args.put("rejectionNote", data.getRemarks());

        return args;
    }

    // Returns true only when every row's leading checkbox is checked. Rows without one are
    // ignored, so an empty list also gives true.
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

    @SuppressWarnings({  "rawtypes" })
    private SerializableRowRenderer getRowRenderer(final Checkbox chkSelectAll) {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -6660060879864017025L;

            public void render(Row row, Object data) throws Exception {
                renderRow(row, (AVMApplicationData)data);
            }

            private void renderRow(Row row, AVMApplicationData data) throws Exception {
                // The credential manager is looked up again for every rendered row.
                CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean(CredentialManager.class.getSimpleName());
                Object serializedData = Serialization.deserializedObject(data.getSerializedData());

                if (serializedData instanceof ClosingPriceGroup) {
                    // Storing the AVM record on the row is what lets createDeleteData find the
                    // transaction to cancel.
                    row.setValue(data);
                    ClosingPriceGroup closingPriceGroup = (ClosingPriceGroup) serializedData;

                    // The name shown as the rejecter is the credential name of the record's
                    // submitter id.
                    String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
                    Map<String, Object> args = getArgs(data);
                    if(args != null){
                        args.put("rejectBy", rejectedBy);
                        // The checkbox must be the first child of the row, because selection,
                        // select-all and delete all read row.getFirstChild().
                        Checkbox chk = new Checkbox();
                        chk.setParent(row);
                        chk.addEventListener("onCheck", new SerializableEventListener() {
                            /**
                             * Auto generated ID
                             */
                            private static final long serialVersionUID = -8942571229437218564L;

                            @SuppressWarnings({ "unchecked"  })
                            public void onEvent(Event event) throws Exception {
                                if (event.getName().equals("onCheck")) {
                                    // A row's parent is the grid's Rows component, and its parent
                                    // is the Grid itself.
                                    Grid grid = (Grid) row.getParent().getParent();
                                    List<Row> rows = grid.getRows().getChildren();
                                    // Select-all is turned on only when every row is checked. For
                                    // example, with 3 rows and 2 checked, it is turned off.
                                    if (doCheckAll(rows)) {
                                        chkSelectAll.setChecked(true);
                                    } else {
                                        chkSelectAll.setChecked(false);
                                    }
                                }
                            }
                        });

                        // The resubmit page receives the AVM record under "AVMData", the remarks
                        // under "rejectionNote" and the rejecter name under "rejectBy".
                        createDataLink(closingPriceGroup, ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
                        new Label(data.getRemarks()).setParent(row);
                        new Label(rejectedBy).setParent(row);
                        new Label(format.format(data.getActionTime())).setParent(row);

                        // The transaction id is added as an invisible label, so it is part of the
                        // row without being shown.
                        Label lbl = new Label(data.getAvmTrxId().toString());
                        lbl.setParent(row);
                        lbl.setVisible(false);
                    }
                }
            }
        };
    }

    // Works like the outgoing list's link: the price date is the text, and a click opens the given
    // page with the args captured at render time, with this window as the source.
    private A createDataLink(final ClosingPriceGroup closingPriceGroup, final String zulName, final Map<String, Object> args) {
        A link = new A(sdf.format(closingPriceGroup.getPriceDate()));
        link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
            private static final long serialVersionUID = -4549786192878185271L;

            @SuppressWarnings("rawtypes")
            public void onEvent(Event event) throws Exception {
                String eventName = event.getName();
                if (eventName.equals(Events.ON_CLICK)) {
                    navigateTo(ResourceHelper.getFiResource(zulName),
                            args, winFoundationClosingPriceRejected);
                }
            }
        });
        return link;
    }
}
