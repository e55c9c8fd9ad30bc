/*
 * Shows the current user's rejected exchange-rate transactions in three grids, one each for
 * create, update and delete requests, and lets the user cancel the selected ones or open one for
 * resubmission. doAfterCompose registers the window with its parent, gives each grid a row
 * renderer bound to that grid's select-all checkbox, then loads each grid from the AVM engine by
 * transaction type. Each rendered row holds its AVMApplicationData as the row value and a checkbox
 * as its first child, and the selection helpers, select-all handlers and cancel flow all depend on
 * that layout. Cancelling runs from a button handler to a confirmation dialog, then to
 * confirmDialogDoYes, which calls createDeleteData and reloads the same grid.
 */
package draritor.avantrade.foundation.web.exchangerate.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ExchangeRate;
import draritor.avantrade.foundation.model.engine.ExchangeRateEngine;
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
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FoundationExchangeRateRejectedComposer extends CommonComposer {
    private static final long serialVersionUID = 1L;
    private static final Logger logger           = 
        LogManager.getLogger (FoundationExchangeRateRejectedComposer.class);
    /**
     * Set in doAfterCompose from the window's parent, so the window must sit inside an
     * AbstractMainWindowRejected or the cast fails.
     */
    private AbstractMainWindowRejected parent;

    private Window winExchangeRateRejected;    
    private Grid grdExchangeRateCreate;
    private Grid grdExchangeRateEdit;
    private Grid grdExchangeRateDelete;
    
    private Checkbox chkSelectAllCreate;
    private Checkbox chkSelectAllEdit;
    private Checkbox chkSelectAllDelete;

    private Label errCommonError;
    private Label errEmptyCreateSelected;
    private Label errEmptyEditSelected;
    private Label errEmptyDeleteSelected;
    
    private SimpleListModel createModel;
    private SimpleListModel editModel;
    private SimpleListModel deleteModel;
    
    private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.exchangeRateResubmit";
    
    private static final String ENGINE_ID = "exchangerateEngine";
    private static final String AVM_DATA = "AVMData";
    
    private static final String MODULE_NAME = "ExchangeRate";
    
    /**
     * Date-time pattern, used for the action-time column and the "dateLabel" navigation argument;
     * formatExchangeRate below uses the date-only pattern for the rate-date column.
     */
    private SimpleDateFormat format = new SimpleDateFormat (FormatterUtil
        .getDateTimeFormat ());
    private SimpleDateFormat formatExchangeRate = new SimpleDateFormat(FormatterUtil
        .getDateFormat ());
    
    /**
     * Key and values of the confirmation-dialog argument map: the button handlers store Create,
     * Update or Delete under "Action", and confirmDialogDoYes matches that value to pick the grid
     * to cancel from.
     */
    private static final String Action = "Action";
    private static final String Create = "Create";
    private static final String Update = "Update";
    private static final String Delete = "Delete";
    
    /**
     * Hides the error label first so that an earlier error clears, returns true at the first
     * checked row checkbox, and shows the label only when nothing is checked, which includes an
     * empty grid.
     */
    private boolean checkSelectedItem (Grid grid, Label errLabel) {
        errLabel.setVisible (false); 
        List<Row> rows = grid.getRows ().getChildren (); 
        for (Row row : rows) {   
            Component comp = row.getFirstChild ();
            if (comp instanceof Checkbox) {              
                Checkbox checkbox = (Checkbox) comp;
                if (checkbox.isChecked ()) {
                    return true;
                }
            }
        }
        errLabel.setVisible (true);  
        return false;
    }
    
    public void onClick$chkSelectAllCreate (Event e) {
        setCheckBox (chkSelectAllCreate, grdExchangeRateCreate);
    }
    
    public void onClick$chkSelectAllEdit (Event e) {
        setCheckBox (chkSelectAllEdit, grdExchangeRateEdit);
    }
    
    public void onClick$chkSelectAllDelete (Event e) {
        setCheckBox (chkSelectAllDelete, grdExchangeRateDelete);
    }
    
    /**
     * Copies the select-all box's state to the first-child checkbox of every row; rows whose first
     * child is not a checkbox are left as they are.
     */
    private void setCheckBox (Checkbox checkbox, Grid grid) {
        List<Row> listRows = grid.getRows ().getChildren ();
        int rows = listRows.size ();
        boolean state = checkbox.isChecked ();
        for (int i = 0;  i < rows; i++) {
            Row row = listRows.get (i);
            Component child = row.getFirstChild ();
            if (child instanceof Checkbox) {
                Checkbox chk = (Checkbox) child;
                chk.setChecked (state);
            }
        }
    }
    
    /**
     * True only if no row checkbox is unchecked, so an empty row list also gives true; for
     * example, three rows with one box unchecked give false.
     */
    private boolean doCheckAll (List<Row> rows) {
        boolean checked = true;
        for (Row row: rows) {
            Component child = row.getFirstChild ();
            if (child instanceof Checkbox) {
                Checkbox checkbox = (Checkbox) child;
                if (!checkbox.isChecked ()) {
                    checked = false;
                }
            }
        }
        return checked;
    }
    
    @SuppressWarnings ("unchecked")
    private void createDeleteData (Grid grid) {
        List<Row> listRows = grid.getRows ().getChildren ();
        
        for (int i = 0; i < listRows.size (); i++) {
            Row row = listRows.get (i);
            Component child = row.getFirstChild ();
            if (child instanceof Checkbox) {
                Checkbox chk = (Checkbox) child;
                if (chk.isChecked ()) {
                    ExchangeRateEngine engine = (ExchangeRateEngine) ContextHelper
                            .getApplicationContext ().getBean (ENGINE_ID);
                    AVMApplicationData avmData = (AVMApplicationData) row
                    .getValue ();
                    ExchangeRate exchangeRate = (ExchangeRate) Serialization
                    .deserializedObject (avmData.getSerializedData ());
                    try {
                        ReturnCode returnCode = engine
                                .cancelExchangeRate (avmData);
                        // A non-error return code gives a success message built from the command
                        // description, module name and currency; otherwise the code itself selects
                        // the error message.
                        if (!returnCode.isError ()) {
                            showInformationDialog (CommonFns.getLabel(
                                   "msg.common.cancelsuccess", 
                                   new Object[]{
                                        TransactionType
                                        .getCommandDescription
                                        (avmData.getTrxType ()), 
                                        MODULE_NAME,
                                        exchangeRate.getCurrency () 
                                 })); 
                        } else {
                            showErrorDialog (MessageHelper.getMessage(
                                    returnCode.getCode (),
                                    new Object[] {
                                            MODULE_NAME, 
                                            exchangeRate
                                            .getCurrency ()
                                            }
                           ));
                        }
                    } catch (DraritorException e) {
                        errCommonError.setVisible (true);
                        // Scrolls the label into view so that an error raised by a row lower down
                        // in a long grid is still visible.
                        Clients.scrollIntoView (errCommonError);
                        errCommonError.setValue (MessageHelper.getMessage(e
                                .getCode (), new Object[] {}));
                    }
                }
            }
        }
    }
    
    @Override
    @SuppressWarnings ("unchecked")
    protected void confirmDialogDoYes (Map<String, Object> args) {
        String action = (String) args.get(Action);
        if (action.equals (Create)) {
            createDeleteData (grdExchangeRateCreate);
            refreshGridExchangeRate(TransactionType.CREATE_EXCHANGE_RATE,
                    grdExchangeRateCreate, createModel);
            chkSelectAllCreate.setChecked (false);
        } else if (action.equals (Update)) {
            createDeleteData (grdExchangeRateEdit);
            refreshGridExchangeRate(TransactionType.UPDATE_EXCHANGE_RATE,
                    grdExchangeRateEdit, editModel);
            chkSelectAllEdit.setChecked (false);
        } else if (action.equals (Delete)) {
            createDeleteData (grdExchangeRateDelete);
            refreshGridExchangeRate(TransactionType.DELETE_EXCHANGE_RATE,
                    grdExchangeRateDelete, deleteModel);
            chkSelectAllDelete.setChecked (false);
        }
    }
    
    @SuppressWarnings ("unchecked")
    public void onClick$btnDeleteCreate (Event e) throws Exception {
        if (checkSelectedItem (grdExchangeRateCreate, errEmptyCreateSelected)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put (Action, Create);
            showConfirmDialog (CommonFns.getLabel("msg.common.cancelconfirmation"), map);
        }
    }
    
    @SuppressWarnings ("unchecked")
    public void onClick$btnDeleteEdit (Event e) throws Exception {
        if (checkSelectedItem (grdExchangeRateEdit, errEmptyEditSelected)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put (Action, Update);
            showConfirmDialog (CommonFns.getLabel("msg.common.cancelconfirmation"), map);
        }
    }
    
    @SuppressWarnings ("unchecked")
    public void onClick$btnDeleteDelete (Event e) throws Exception {
        if (checkSelectedItem (grdExchangeRateDelete, errEmptyDeleteSelected)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put (Action, Delete);
            showConfirmDialog (CommonFns.getLabel("msg.common.cancelconfirmation"), map);
        }
    }
    
    @Override
    public void doAfterCompose (Component comp) throws Exception {
        super.doAfterCompose (comp);
        
        parent = (AbstractMainWindowRejected) winExchangeRateRejected
        .getParent();
        // Registers this list window with the parent; the resubmit page's Back button returns here
        // through parent.getWinRejectedList().
        parent.setWinRejectedList(winExchangeRateRejected);
        grdExchangeRateCreate.setRowRenderer(getRowRenderer(chkSelectAllCreate));
        grdExchangeRateEdit.setRowRenderer(getRowRenderer(chkSelectAllEdit));
        grdExchangeRateDelete.setRowRenderer(getRowRenderer(chkSelectAllDelete));
        refreshGridExchangeRate(TransactionType.CREATE_EXCHANGE_RATE,
                grdExchangeRateCreate, createModel);
        refreshGridExchangeRate(TransactionType.UPDATE_EXCHANGE_RATE,
                grdExchangeRateEdit, editModel);
        refreshGridExchangeRate(TransactionType.DELETE_EXCHANGE_RATE,
                grdExchangeRateDelete, deleteModel);
    }
    
    /**
     * Loads the rejected transactions of the logged-in user for one transaction type into the
     * grid. On DraritorException the error is only logged and the grid keeps its previous model.
     */
    @SuppressWarnings ("unchecked")
    private void refreshGridExchangeRate(TransactionType transactionType,
            Grid grid, SimpleListModel listModel) {
        try {
            AVMEngine avmEngine = ContextHelper.getBean (
                    AVMEngine.class);
            // Rejected transactions are fetched by the authenticated user's id as the inputter.
            UUID inputterId = SecurityContextHelper
            .getAuthenticatedPrincipal ().getUserId ();
            List<AVMApplicationData> resultList = avmEngine
                    .getRejectedTransactions (inputterId, transactionType
                                    .getCode ());

            // Copies the engine's result into a new ArrayList before wrapping it in the model.
            List<AVMApplicationData> list = new ArrayList<AVMApplicationData>();
            for (AVMApplicationData data : resultList) {
                list.add (data);
            }
            listModel = new SimpleListModel (list);
            grid.setModel (listModel);
        } catch (DraritorException ex) {
            logger.error (ex.getMessage(), ex);
        }
    }
    
    /**
     * Builds the arguments for the resubmit page: id, raw date, date label in the date-time
     * pattern, currency, value, the AVM record under "AVMData" and its remarks as "rejectionNote".
     * "codedisabled" is false only for create transactions and true for update and delete.
     */
    private Map<String, Object> getArgs (AVMApplicationData data) {
        Object serializedData = Serialization.deserializedObject (data
                .getSerializedData ());
        ExchangeRate exchangeRate = (ExchangeRate) serializedData;
        Map<String, Object> args = new HashMap<String, Object>();
        args.put ("exchangeRateId", exchangeRate.getExchangeRateId ());
        args.put ("date", exchangeRate.getExchangeRateDate ());
        args.put ("dateLabel", format.format (exchangeRate.getExchangeRateDate ()));
        args.put ("currency", exchangeRate.getCurrency ());
        args.put ("value", exchangeRate.getValue ());
        args.put (AVM_DATA, data);
        args.put("rejectionNote", data.getRemarks());
        if (TransactionType.fromInt(data.getTrxType ()) == TransactionType.CREATE_EXCHANGE_RATE) {
            args.put("codedisabled", false);
        } else {
            args.put("codedisabled", true);
        }
            return args;
    }
    
    /**
     * Each grid gets its own renderer, which closes over that grid's select-all box so that row
     * checks can keep it in step.
     */
    private SerializableRowRenderer getRowRenderer (
            final Checkbox chkSelectAll) {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 8530485456579619449L;
            
            public void render(Row row, Object item) throws Exception {
                renderRow (row, (AVMApplicationData) item);
            }

            private void renderRow (Row row, AVMApplicationData data)
                throws Exception {
                
                Object serializedData = Serialization
                        .deserializedObject (data.getSerializedData ());
                // A payload that is not an ExchangeRate leaves the row empty, with no value and no
                // checkbox, so the selection helpers skip it.
                if (serializedData instanceof ExchangeRate) {
                    CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean ("CredentialManager");
                    // This row value is what createDeleteData later reads back to cancel the
                    // transaction.
                    row.setValue (data);
                    ExchangeRate exchangeRate = (ExchangeRate) serializedData;
                    // The "rejected by" name is the credential name looked up from the record's
                    // submitter id.
                    String rejectedBy = cManager.getCredential(data.getSubmitterId ()).getCredentialName();
                    Map<String, Object> args = getArgs (data);
                    if (args != null) {
                        args.put ("rejectBy", rejectedBy);
                        
                        // Added before any other child so that it becomes the row's first child,
                        // which every selection helper tests.
                        Checkbox chk = new Checkbox ();
                        chk.setParent (row);
                        chk.addEventListener ("onCheck",
                            new SerializableEventListener () {
                                private static final long serialVersionUID = 
                                    -4910922905931522362L;
                                public void onEvent (Event event)
                                    throws Exception {
                                    if (event.getName ().equals (
                                        "onCheck")) {                                            
                                        // Goes from row to Rows to Grid, then turns the select-all
                                        // box on only when doCheckAll finds every row checked.
                                        Grid grid = (Grid) row.getParent ().getParent ();
                                        List<Row> rows = grid.getRows ().getChildren ();
                                        if (doCheckAll (rows)) {
                                            chkSelectAll.setChecked (true);
                                        } else {
                                            chkSelectAll.setChecked (false);
                                        }    
                                    }                                                                               
                                }
                            }
                        );
                        // Create and update rejections get a currency link to the resubmit page;
                        // delete rejections show a plain currency label and can only be cancelled.
                        if (TransactionType.fromInt (data.getTrxType ()) != 
                            TransactionType.DELETE_EXCHANGE_RATE) {
                            createDataLink(exchangeRate, ZUL_RESUBMIT_PAGE_NAME ,
                                    args).setParent(row);
                        } else {
                            new Label (exchangeRate.getCurrency()).setParent (row);
                        }
                        // Columns after the checkbox: currency, rate date, remarks, rejecter,
                        // action time, and a hidden transaction id.
                        new Label (formatExchangeRate.format (exchangeRate
                                .getExchangeRateDate ()))
                        .setParent(row);
                        new Label (data.getRemarks ()).setParent(row);
                        new Label (rejectedBy).setParent(row);
                        new Label (format.format (data.getActionTime ()))
                        .setParent(row);
                        /** TRANSACTION ID **/
                        Label lbl = new Label (data.getAvmTrxId ().toString());
                        lbl.setParent (row);
                        lbl.setVisible (false);
                    }
                }
            }
        };
    }
    
    /**
     * The link text is the currency. A click navigates from this window to the page resolved from
     * zulName, passing the args map built when the row was rendered.
     */
    private A createDataLink (final ExchangeRate exchangeRate,
            final String zulName, final Map<String, Object> args) {
        A link = new A (exchangeRate.getCurrency());
        link.addEventListener ("onClick", new SerializableEventListener() {
            private static final long serialVersionUID = 
                -1635699533789702263L;
            public void onEvent (Event event) throws Exception {
                String eventName = event.getName ();
                if (eventName.equals ("onClick")) {
                    navigateTo(ResourceHelper
                            .getFoundationResource(zulName),
                            args, winExchangeRateRejected);
                }
            }
        });
        return link;
    }
}
