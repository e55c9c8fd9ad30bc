/*
 * Lists the current user's pending sell-transaction approvals in a paged ZK grid, shows page
 * totals, and sends the checked rows for authorization. doAfterCompose registers the window with
 * its parent and calls refreshGrid. refreshGrid loads every pending AVMApplicationData once into
 * resultList and renders only the slice from offset to offset plus limit. Paging events call
 * refreshModel to rebuild that slice from the same list. Each rendered row's first child is a
 * checkbox, and the select-all handler, validation and confirmDialogDoYes all use it to find
 * selected rows; approval deserializes each checked Transaction into one Order for the transaction
 * engine.
 */
package draritor.avantrade.fi.web.transactionauthorization.deviationauthorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FIDeviationAuthorizationSellComposer extends CommonComposer {

    private static final long serialVersionUID = 2401245534571145769L;

    private Window winFIDeviationAuthorization;
    private AbstractMainWindowApproval parent;
    private Grid gridResult;
    /**
     * Model of the page currently shown; refreshGrid and refreshModel each replace it with a new
     * ListModelList built from the current slice.
     */
    private ListModelList editModel;
    private Checkbox chkSelectAllCreate;
    private Label lblTotalFaceValue;
    private Label lblTotalProceed;
    private Label errCommonMessage;
    /**
     * Running row number shown in the second column. Only refreshGrid resets it to 1, and each
     * rendered row increments it by one.
     */
    private int indexNo;
    private Label errEmptySelected;

    /**
     * Sums of face value and settlement amount for the rows on the current page only, not for the
     * whole of resultList; refreshModel resets both to zero before summing.
     */
    private BigDecimal totalFaceValue = BigDecimal.ZERO;
    private BigDecimal totalProceed = BigDecimal.ZERO;

    private static final String MODULE_NAME = "FI Transaction";
    private static final String ZUL_APPROVE_PAGE_NAME = "zul.fiDeviationAuthorizationSellDetail";

    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";

    private static final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper
            .getFiResource(PERCENT_FORMAT_PROPERTIES));

    private static final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper
            .getFiResource(NOMINAL_FORMAT_PROPERTIES));

    private static final Logger log = LogManager.getLogger(FIDeviationAuthorizationSellComposer.class);

    /**
     * Instance-level formatter used by the renderer for each row's action time column.
     */
    private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

    private Paging paging;
    /**
     * Index into resultList of the first row on the current page, always a multiple of limit as
     * computed by the paging listener.
     */
    private int offset;
    /**
     * Page size read from the record-per-page system parameter in refreshGrid.
     */
    private int limit;

    /**
     * Full list of pending approvals, fetched once; paging slices this list and does not query
     * again.
     */
    List<AVMApplicationData> resultList;

    /**
     * Applies the select-all box's new state to the row checkboxes on the current page.
     */
    public void onClick$chkSelectAllCreate(Event e) {
        setCheckBox(chkSelectAllCreate, gridResult);

    }

    /**
     * Only rows whose first child is a Checkbox are touched. Disabled boxes are forced unchecked
     * rather than set to the select-all state, so rows from another day are never selected this
     * way.
     */
    private void setCheckBox(Checkbox checkbox, Grid grid) {
        List<Row> listRows = grid.getRows().getChildren();

        int rows = listRows.size();
        boolean state = checkbox.isChecked();
        for (int i = 0; i < rows; i++) {
            Row row = listRows.get(i);
            Component child = row.getFirstChild();

            if (child instanceof Checkbox) {
                Checkbox chk = (Checkbox) child;
                if (chk.isDisabled()) {
                    chk.setChecked(false);
                } else {
                    chk.setChecked(state);
                }
            }

        }
    }

    /**
     * Returns true at the first checked row checkbox and hides the empty-selection error; it shows
     * that error only when no row on the page is checked, including when the grid has no rows.
     */
    private boolean doValidateCheckbox(Grid grid) {
        errEmptySelected.setVisible(false);
        List<Row> rows = grid.getRows().getChildren();
        for (Row row : rows) {
            Component child = row.getFirstChild();
            if (child instanceof Checkbox) {
                Checkbox checkbox = (Checkbox) child;
                if (checkbox.isChecked()) {
                    errEmptySelected.setVisible(false);
                    return true;
                }
            }

        }
        errEmptySelected.setVisible(true);
        return false;
    }

    public void doAfterCompose(Component comp) throws Exception {
        // super.doAfterCompose must run first, because it wires the window, grid, labels and
        // paging fields used below.
        super.doAfterCompose(comp);
        // The window must sit directly under an AbstractMainWindowApproval, otherwise this cast
        // throws ClassCastException and the grid is never filled.
        parent = (AbstractMainWindowApproval) winFIDeviationAuthorization.getParent();
        parent.setWinSummary(winFIDeviationAuthorization);
        refreshGrid();

        log.info("start compose sell");
    }

    private void refreshGrid() {

        try {

            AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

            indexNo = 1;
            UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
            // Fetches all pending approvals for the authenticated user with the sell-transaction
            // type code; the whole result is held in memory for paging.
            resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, TransactionType.CREATE_FI_SELL_TRANSACTION.getCode());

            limit = getRecordSize();
            offset = 0;

            paging.setTotalSize(resultList.size());
            paging.setPageSize(limit);
            paging.setActivePage(0);
            paging.setDetailed(true);
            // Adds a new paging listener on each call; in this class only doAfterCompose calls
            // refreshGrid.
            paging.addEventListener("onPaging", new OnPagingEventListener());

            List<AVMApplicationData> displayedTrx = new ArrayList<AVMApplicationData>();
            // Bounded by both the page end and the list size. For example, with 23 pending items,
            // limit 10 and offset 0, indexes 0 to 9 are shown, and the totals add those ten face
            // values and settlement amounts.
            for (int i = offset; i < offset + limit && i < resultList.size(); ++i) {
                displayedTrx.add(resultList.get(i));
                // Each entry is cast to Transaction here; the totals therefore need every entry's
                // data to deserialize to a Transaction.
                Transaction transaction = (Transaction) Serialization.deserializedObject(resultList.get(i).getSerializedData());
                totalFaceValue = totalFaceValue.add(transaction.getFaceValue());
                totalProceed = totalProceed.add(transaction.getSettlementAmount());
            }
            lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));
            lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));

            editModel = new ListModelList(displayedTrx);
            gridResult.setModel(editModel);
            gridResult.setRowRenderer(createGridRowRenderer());
        } catch (DraritorException ex) {
            log.error(ex.getMessage(), ex);
        }

    }

    /**
     * Builds the transaction-number link for a row; clicking it resolves the zul name through the
     * resource bundle and navigates there with the given args, using this window as the source.
     */
    private A createDataLink(final Transaction transaction, final String zulName, final Map<String, Object> args) {
        A link = new A(transaction.getTrxNo());
        link.addEventListener("onClick", new SerializableEventListener() {
            private static final long serialVersionUID = -7932128562197519418L;

            @Override
            public void onEvent(Event arg0) throws Exception {
                String eventName = arg0.getName();
                if ("onClick".equals(eventName)) {
                    navigateTo(ResourceHelper.getFiResource(zulName), args, winFIDeviationAuthorization);
                }

            }
        });
        return link;
    }

    /**
     * Shows the customer's bank CIF; when the lookup returns no customer, the label is created
     * with a null value.
     */
    private Label bindCIF(Transaction transaction) throws DraritorException {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
        Customer customer = fiReferenceLookupEngine.getCustomerById(transaction.getCustomerId());
        if (customer != null) {
            return new Label(customer.getCifBank());
        }
        return new Label(null);
    }

    /**
     * Same pattern as bindCIF for the product code; a missing product gives a null-valued label.
     */
    private Label bindProductCode(Transaction transaction) throws DraritorException {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
        Product product = fiReferenceLookupEngine.getProductById(transaction.getProductId());
        if (product != null) {
            return new Label(product.getProductCode());
        }
        return new Label(null);
    }

    /**
     * True only when every row checkbox is checked. A disabled row is left unchecked by
     * setCheckBox, so any such row on the page keeps select-all off; an empty row list returns
     * true.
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
     * Renders one AVMApplicationData per row. The order in which children are added matters,
     * because the other handlers expect the checkbox to be the row's first child.
     */
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 8637360583406792699L;

            public void render(Row row, Object data) throws Exception {

                renderDataRow(row, (AVMApplicationData) data);

            }

            private void renderDataRow(Row row, AVMApplicationData data) throws DraritorException {
                Object serializedData = Serialization.deserializedObject(data.getSerializedData());
                if (serializedData instanceof Transaction) {
                    // Stores the approval data on the row; confirmDialogDoYes reads it back from
                    // here to rebuild the Transaction.
                    row.setValue(data);
                    Transaction transaction = (Transaction) serializedData;

                    Checkbox chk = new Checkbox();
                    chk.setParent(row);
                    // Uses the transaction id as the component id, so it depends on trxId being
                    // unique among the rows rendered in this window.
                    chk.setId(transaction.getTrxId().toString());
                    chk.addEventListener("onCheck", new SerializableEventListener() {

                        private static final long serialVersionUID = 4586491533825870312L;

                        @Override
                        public void onEvent(Event event) throws Exception {
                            if (event.getName().equals("onCheck")) {
                                List<Row> rows = gridResult.getRows().getChildren();
                                // Keeps the select-all box in step after each single check: it
                                // turns on only when doCheckAll finds every row checked.
                                if (doCheckAll(rows)) {
                                    chkSelectAllCreate.setChecked(true);
                                } else {
                                    chkSelectAllCreate.setChecked(false);
                                }

                            }
                        }
                    });

                    // Uses the shared counter, so row numbers follow render order.
                    new Label((indexNo++) + "").setParent(row);
                    // The link passes the whole AVMApplicationData under the key AVMData to the
                    // detail page.
                    createDataLink(transaction, ZUL_APPROVE_PAGE_NAME, getArgs(data)).setParent(row);
                    bindCIF(transaction).setParent(row);
                    bindProductCode(transaction).setParent(row);
                    // Final price is scaled by BondsConstant.ONE_HUNDREDS before it is formatted
                    // with the percent pattern.
                    new Label(numberFormatPercentage.format(transaction.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS))).setParent(row);
                    new Label(numberFormatDecimal.format(transaction.getFaceValue())).setParent(row);
                    new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
                    new Label(transaction.getCreatedBy()).setParent(row);
                    new Label(format.format(data.getActionTime())).setParent(row);

                    // set checkbox disable if another day transaction
                    Date transDate = transaction.getTrxDate();
                    // Today's date with the time part removed, so only same-day transactions get
                    // an enabled checkbox; older ones are shown but cannot be selected.
                    Date currDate = DateUtil.getDateOnly(new java.util.Date());
                    if (DateUtil.isEqual(transDate, currDate)) {
                        chk.setDisabled(false);
                    } else {
                        chk.setDisabled(true);
                    }

                } else {
                    // Data that does not deserialize to a Transaction gets no cells, and its row
                    // is detached from the grid.
                    row.setParent(null);
                    row = null;
                }

            }

        };
    }

    /**
     * Wraps the row data in the argument map that the detail page reads.
     */
    private Map<String, Object> getArgs(AVMApplicationData data) {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("AVMData", data);
        return args;
    }

    /**
     * Clears any earlier error and asks for confirmation only when at least one row is checked;
     * the work happens in confirmDialogDoYes when the user confirms.
     */
    public void onClick$btnApprove(Event event) throws DraritorException {
        errCommonMessage.setVisible(false);
        if (doValidateCheckbox(gridResult)) {
            showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), new HashMap<String, Object>());
        }
    }

    /**
     * Collects the checked rows on the current page only, because grid rows exist only for the
     * displayed slice. It then sends them together as one Order.
     */
    protected void confirmDialogDoYes(Map<String, Object> map) {
        try {
            List<Row> listRows = gridResult.getRows().getChildren();
            List<Transaction> transactions = new ArrayList<Transaction>();
            for (int i = 0; i < listRows.size(); i++) {
                Row row = listRows.get(i);
                Component child = row.getFirstChild();
                if (child instanceof Checkbox) {
                    Checkbox chk = (Checkbox) child;
                    if (chk.isChecked()) {
                        AVMApplicationData avmData = (AVMApplicationData) row.getValue();
                        Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
                        transactions.add(transaction);
                    }
                }
            }
            // When nothing is checked at this point, no engine call or navigation happens.
            if (transactions.size() > 0) {
                Order order = new Order();
                order.setTransactions(transactions);
                TransactionEngine engine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("FITransactionEngine");
                TransactionType type = TransactionType.CREATE_FI_SELL_TRANSACTION;

                // All selected transactions are authorized in one call; the result code decides
                // between showing the error and moving to the notification page.
                ReturnCode returnCode = engine.authorizeTransaction(type, order);
                if (returnCode.isError()) {
                    errCommonMessage.setVisible(true);
                    Clients.scrollIntoView(errCommonMessage);
                    errCommonMessage.setValue(MessageHelper.getMessage(returnCode));
                } else {
                    // On success the notification page gets the parent's create page, a title,
                    // this composer's class name from resources, a type label, and a message built
                    // from the command description and module name.
                    Map<String, Object> args = new HashMap<String, Object>();
                    args.put("zul", parent.getCreateZul());
                    args.put("title", CommonFns.getLabel("lbl.fi.transaction.approvenotify"));
                    args.put("composer", ResourceHelper.getFiResource("class.FIDeviationAuthorizationSellComposer"));
                    args.put("type", CommonFns.getLabel("lbl.fi.deviationauthorization.sell"));
                    args.put(
                            "Notification",
                            CommonFns.getLabel("msg.common.multipleapprovesuccess",
                                    new Object[] { TransactionType.getCommandDescription(TransactionType.CREATE_FI_SELL_TRANSACTION.getCode()), MODULE_NAME }));
                    navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFIDeviationAuthorization);

                }
            }
        } catch (Exception e) {
            // Any exception, including deserialization or navigation failures, is shown as its
            // message text in the common error label instead of propagating.
            errCommonMessage.setVisible(true);
            Clients.scrollIntoView(errCommonMessage);
            errCommonMessage.setValue(e.getMessage());
        }

    }

    /**
     * Falls back to 10 rows only when the lookup throws DraritorException. A parameter value that is
     * not numeric throws NumberFormatException out of this method.
     */
    private int getRecordSize() {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        int size = 10;
        try {
            SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
            size = Integer.valueOf(sysParam.getParamValue());
        } catch (DraritorException e) {
            log.error(e.getMessage(), e);
        }
        return size;
    }

    /**
     * Turns the selected page index into an offset; for example, page 2 with limit 10 gives offset
     * 20, so rows 20 to 29 of resultList are shown.
     */
    public final class OnPagingEventListener implements SerializableEventListener {

        private static final long serialVersionUID = 7571797255564424789L;

        @Override
        public void onEvent(Event event) throws Exception {
            PagingEvent pe = (PagingEvent) event;
            int pageNo = pe.getActivePage();
            offset = pageNo * limit;
            refreshModel(offset);
        }

    }

    /**
     * Rebuilds the grid for a new page from the cached resultList. The row renderer set in
     * refreshGrid stays on the grid, so new rows render the same way, and the totals are
     * recomputed for the new slice only.
     */
    void refreshModel(int offset) {
        editModel.clear();
        totalFaceValue = BigDecimal.ZERO;
        totalProceed = BigDecimal.ZERO;
        this.offset = offset;
        List<AVMApplicationData> displayedTrx = new ArrayList<AVMApplicationData>();
        for (int i = offset; i < offset + limit && i < resultList.size(); ++i) {
            displayedTrx.add(resultList.get(i));
            Transaction transaction = (Transaction) Serialization.deserializedObject(resultList.get(i).getSerializedData());
            totalFaceValue = totalFaceValue.add(transaction.getFaceValue());
            totalProceed = totalProceed.add(transaction.getSettlementAmount());
        }
        lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));
        lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));
        // The total size is set again even though resultList is not refetched here, so the page
        // count does not change between pages.
        paging.setTotalSize(resultList.size());
        editModel = new ListModelList(displayedTrx);

        gridResult.setModel(editModel);

    }

}
