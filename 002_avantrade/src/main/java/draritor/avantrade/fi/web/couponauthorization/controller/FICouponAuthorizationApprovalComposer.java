/*
 * Builds the approval screen where the signed-in user reviews pending FI coupon settlement and
 * coupon reject-settlement applications, shown in two paged grids with face-value and
 * coupon-amount totals. When the screen is composed, both pending lists are fetched from the AVM
 * engine and kept in fields, and the paging listeners later cut each page out of those lists and
 * recompute the totals for that page. Each rendered row carries a checkbox, an order link and a
 * note box, each with an id built from the transaction id, so the select-all, validation and
 * action code can find them again. The approve and reject buttons validate the current page and
 * open a confirmation dialog. The chosen action comes back to confirmDialogDoYes, which sends the
 * checked transactions to the settlement engine and then shows either a notification page or an
 * inline error.
 */
package draritor.avantrade.fi.web.couponauthorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.SettlementEngine;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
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
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Separator;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * The component fields below are never assigned in this class, so the base composer must inject
 * them by matching component ids before doAfterCompose continues past its super call.
 */
public class FICouponAuthorizationApprovalComposer extends CommonComposer {

    private static final long serialVersionUID = -2079500811520262726L;

    private static final Logger log = LogManager.getLogger(FICouponAuthorizationApprovalComposer.class);

    /**
     * Its parent component must be an AbstractMainWindowApproval, because doAfterCompose casts it
     * to that type and would fail with a ClassCastException otherwise.
     */
    private Window winFICouponAuthorizationApproval;

    /**
     * Supplies the create page that every successful action puts into the notification arguments,
     * and receives this window as its summary window.
     */
    private AbstractMainWindowApproval parent;

    /**
     * Map key under which the clicked row's AVMApplicationData is passed to the detail page, next
     * to the key "transaction".
     */
    private String AVM_DATA = "AVMData";

    /**
     * Kept in step with the settlement rows: the row checkbox listeners set it, and ticking it
     * sets every row checkbox on the current page.
     */
    private Checkbox chkSelectAllSettlement;

    private Checkbox chkSelectAllCancel;

    /**
     * Read once, when the class loads, and used as the pattern for the action-time column.
     */
    private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateTimeFormat();

    /**
     * Combined with a transaction id, this prefix gives each row's note box its own id, for
     * example "txtNote" plus the id, so that validation and rejection can look the box up with
     * getFellowIfAny.
     */
    private static final String TXT_NOTE_ID = "txtNote";

    /**
     * Same scheme as the note prefix, used for the hidden error label that sits under each note.
     */
    private static final String LBL_ERR_MSG_ID = "errMsg";

    private static final String TXT_NOTE_STYLE = "word-wrap:break-word;";

    private static final int TXT_NOTE_MAX_LENGTH = 255;

    private static final String TXT_NOTE_SIZE = "90px";

    private static final String VBOX_SIZE = "99%";

    /**
     * Key of the single entry in the map given to showConfirmDialog; its value is one of the four
     * action names below and chooses the branch in confirmDialogDoYes.
     */
    private static final String Action = "Action";

    private static final String ApproveSettle = "ApproveSettle";

    private static final String RejectSettle = "RejectSettle";

    private static final String ApproveReject = "ApproveReject";

    private static final String RejectReject = "RejectReject";

    /**
     * Each composer instance has its own formatter, used only to render the action time of each
     * row.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);

    /**
     * Resource key that resolves to the detail page opened from the order-number link.
     */
    private static String zulName = "zul.fiCouponAuthorizationApprovalDetail";

    /**
     * After show, this holds only the rows of the settlement page now displayed, so validation
     * sees only that page.
     */
    private ListModelList modelListSettlement;

    private ListModelList modelListCancel;

    private Grid grdResult;

    private Grid grdResultCancel;

    /**
     * Running row number for the settlement grid. The shown code only increments it on each render
     * and never sets it back, so the numbers continue across re-renders and page changes.
     */
    private int indexSettlement;

    /**
     * Running row number for the cancel grid, kept the same way as the settlement counter.
     */
    private int indexCancel;

    private Label lblTotalFaceValueSettlement;

    private Label lblTotalCouponAmountSettlement;

    private Label lblTotalFaceValueCancel;

    private Label lblTotalCouponAmountCancel;

    private Label errCommonError;

    private Label errEmptySelected;

    /**
     * Decimal pattern read from the FI resource bundle and used for all totals and for the
     * face-value and settlement-amount columns.
     */
    private final NumberFormat nomFormat = new DecimalFormat(
            ResourceHelper.getFiResource("format.decimal.nom"));

    /**
     * Each of these totals is set back to zero and then summed over the rows of the current page
     * only, before its label is updated.
     */
    private BigDecimal totalFaceValueSettlement = BigDecimal.ZERO;

    private BigDecimal totalFaceValueCancel = BigDecimal.ZERO;

    private BigDecimal totalCouponAmountSettlement = BigDecimal.ZERO;

    private BigDecimal totalCouponAmountCancel = BigDecimal.ZERO;

    private Paging pagingSettle;

    // counter the row offset
    private int offsetSettle;

    // how many rows in a page
    private int limitSettle;

    /**
     * Full list of pending settlement applications for this approver; every page is a slice of it
     * taken by offset and limit.
     */
    private List<AVMApplicationData> settlementList;

    private Paging pagingCancel;

    // counter the row offset
    private int offsetCancel;

    // how many rows in a page
    private int limitCancel;

    /**
     * Full list of pending reject-settlement applications, paged the same way through offsetCancel
     * and limitCancel.
     */
    private List<AVMApplicationData> cancelList;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // Must run first so that the injected components, including the window and the grids, are
        // present before they are used below.
        super.doAfterCompose(comp);
        parent = (AbstractMainWindowApproval) this.winFICouponAuthorizationApproval.getParent();
        // Registers this window with the parent so that the parent can manage it as its summary
        // view.
        parent.setWinSummary(this.winFICouponAuthorizationApproval);
        log.debug("doAfterCompose");

        // Loads the data only after the parent link is set, because show fills grids and labels
        // that the super call wired.
        show();
    }

    /**
     * Loads both pending lists, sets up paging for both grids and shows the first page of each
     * with page totals. A DraritorException is logged and stops the rest of the setup, leaving
     * whatever had already been set on the screen.
     */
    private void show() {
        try {
            // Only applications waiting for this user as approver are fetched, one list for each
            // transaction type.
            UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
            AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
            List<AVMApplicationData> resultListCreate = avmEngine.getPendingApprovalByApproverIdAndTrxType(userId,
                    TransactionType.CREATE_FI_COUPON_SETTLEMENT.getCode());
            List<AVMApplicationData> resultListCancel = avmEngine.getPendingApprovalByApproverIdAndTrxType(userId,
                    TransactionType.CREATE_FI_COUPON_REJECT_SETTLEMENT.getCode());
            modelListSettlement = new ListModelList();
            modelListCancel = new ListModelList();
            // A null result leaves that model empty and its totals at zero.
            if (resultListCreate != null) {
                modelListSettlement.addAll(resultListCreate);
                for (AVMApplicationData data : resultListCreate) {
                    // The stored bytes are deserialized and cast straight to Transaction here,
                    // unlike the page loops below, which check the type first.
                    Transaction transaction = (Transaction) Serialization
                            .deserializedObject(data.getSerializedData());
                    totalFaceValueSettlement = totalFaceValueSettlement.add(transaction.getFaceValue());
                    totalCouponAmountSettlement = totalCouponAmountSettlement
                            .add(transaction.getSettlementAmount());
                }
            }
            if (resultListCancel != null) {
                modelListCancel.addAll(resultListCancel);
                for (AVMApplicationData data : resultListCancel) {
                    Transaction transaction = (Transaction) Serialization
                            .deserializedObject(data.getSerializedData());
                    totalFaceValueCancel = totalFaceValueCancel.add(transaction.getFaceValue());
                    totalCouponAmountCancel = totalCouponAmountCancel.add(transaction.getSettlementAmount());
                }
            }
            // At this point the labels show totals over the whole lists; the page totals computed
            // further down overwrite them.
            lblTotalFaceValueSettlement.setValue(nomFormat.format(totalFaceValueSettlement));
            lblTotalCouponAmountSettlement.setValue(nomFormat.format(totalCouponAmountSettlement));
            lblTotalFaceValueCancel.setValue(nomFormat.format(totalFaceValueCancel));
            lblTotalCouponAmountCancel.setValue(nomFormat.format(totalCouponAmountCancel));
            // The grids are bound to the full lists for now and are rebound to the first-page
            // slices at the end of this method.
            grdResult.setModel(modelListSettlement);
            grdResult.setRowRenderer(createGridRowRenderer());
            grdResultCancel.setModel(modelListCancel);
            grdResultCancel.setRowRenderer(createGridCancelRowRenderer());

            // paging implementation for settlement
            // get settlement data & recrod per page where it's a parameter
            // stored in database
            settlementList = avmEngine.getPendingApprovalByApproverIdAndTrxType(userId,
                    TransactionType.CREATE_FI_COUPON_SETTLEMENT.getCode());
            // get cancel data & recrod per page where it's a parameter
            // stored in database

            cancelList = avmEngine.getPendingApprovalByApproverIdAndTrxType(userId,
                    TransactionType.CREATE_FI_COUPON_REJECT_SETTLEMENT.getCode());

            // One record-per-page value, read from the system parameter, is shared by both grids.
            int limit = getRecordSize();
            limitSettle = limit;
            offsetSettle = 0;
            // The total size drives how many pages the paging control offers; for example, 23
            // applications with a limit of 10 give three pages.
            pagingSettle.setTotalSize(settlementList.size());
            pagingSettle.setPageSize(limitSettle);
            pagingSettle.setActivePage(0);
            pagingSettle.setDetailed(true);
            // Each page change is handled by recomputing the slice and the totals, not by the grid
            // paging by itself.
            pagingSettle.addEventListener("onPaging", new OnPagingEventListenerSettle());

            // initialize pagination for Cancel
            limitCancel = limit;
            offsetCancel = 0;
            pagingCancel.setTotalSize(cancelList.size());
            pagingCancel.setPageSize(limitCancel);
            pagingCancel.setActivePage(0);
            pagingCancel.setDetailed(true);
            pagingCancel.addEventListener("onPaging", new OnPagingEventListenerCancel());

            // Both lists are fetched once more, and the first-page slice below is taken from these
            // results.
            settlementList = avmEngine.getPendingApprovalByApproverIdAndTrxType(userId,
                    TransactionType.CREATE_FI_COUPON_SETTLEMENT.getCode());
            cancelList = avmEngine.getPendingApprovalByApproverIdAndTrxType(userId,
                    TransactionType.CREATE_FI_COUPON_REJECT_SETTLEMENT.getCode());

            // The totals are set back to zero because the loops near the top have already added
            // every row; without this reset the page totals would include those sums.
            totalFaceValueSettlement = BigDecimal.ZERO;
            totalCouponAmountSettlement = BigDecimal.ZERO;
            totalFaceValueCancel = BigDecimal.ZERO;
            totalCouponAmountCancel = BigDecimal.ZERO;

            // showing the total face value & coupon amount settlement
            List<AVMApplicationData> displayedSettleTrx = new ArrayList<AVMApplicationData>();
            if (settlementList != null && settlementList.size() > 0) {
                // Takes rows from offset up to offset plus limit, cut off at the list size. With
                // offset 0, limit 10 and 23 rows, this takes indices 0 to 9.
                for (int i = offsetSettle; i < offsetSettle + limitSettle && i < settlementList.size(); i++) {
                    displayedSettleTrx.add(settlementList.get(i));
                    Object obj = Serialization.deserializedObject(settlementList.get(i).getSerializedData());
                    // Entries that do not deserialize to a Transaction are still shown but add
                    // nothing to the totals.
                    if (obj instanceof Transaction) {
                        Transaction transaction = (Transaction) obj;
                        totalFaceValueSettlement = totalFaceValueSettlement.add(transaction.getFaceValue());
                        totalCouponAmountSettlement = totalCouponAmountSettlement
                                .add(transaction.getSettlementAmount());
                    }
                }
            }

            // showing the total face value & coupon amount cancel
            List<AVMApplicationData> displayedCancelTrx = new ArrayList<AVMApplicationData>();
            if (cancelList != null && cancelList.size() > 0) {
                for (int i = offsetCancel; i < offsetCancel + limitCancel && i < cancelList.size(); i++) {
                    displayedCancelTrx.add(cancelList.get(i));
                    Object obj = Serialization.deserializedObject(cancelList.get(i).getSerializedData());
                    if (obj instanceof Transaction) {
                        Transaction transaction = (Transaction) obj;
                        totalFaceValueCancel = totalFaceValueCancel.add(transaction.getFaceValue());
                        totalCouponAmountCancel = totalCouponAmountCancel.add(transaction.getSettlementAmount());
                    }
                }
            }

            lblTotalCouponAmountSettlement.setValue(nomFormat.format(totalCouponAmountSettlement));
            lblTotalFaceValueSettlement.setValue(nomFormat.format(totalFaceValueSettlement));
            lblTotalCouponAmountCancel.setValue(nomFormat.format(totalCouponAmountCancel));
            lblTotalFaceValueCancel.setValue(nomFormat.format(totalFaceValueCancel));

            // show only the first page of each list
            modelListSettlement = new ListModelList(displayedSettleTrx);
            modelListCancel = new ListModelList(displayedCancelTrx);
            grdResult.setModel(modelListSettlement);
            // The renderer is set again for the new model; it builds the cells each time a row is
            // rendered.
            grdResult.setRowRenderer(createGridRowRenderer());
            grdResultCancel.setModel(modelListCancel);
            grdResultCancel.setRowRenderer(createGridCancelRowRenderer());
        } catch (DraritorException ex) {
            // Only DraritorException is caught here; any other exception leaves this method.
            log.error(ex.getMessage(), ex);
        }

    }

    /**
     * Builds the settlement grid rows. The checkbox must stay the first child of each row, because
     * select-all, doCheckAll and confirmDialogDoYes each find it through row.getFirstChild.
     */
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 2247341331542376320L;

            @Override
            public void render(final Row row, final Object data) throws Exception {
                renderRow(row, (AVMApplicationData) data);
            }

            private void renderRow(Row row, final AVMApplicationData data) throws DraritorException {

                Object serializedData = Serialization.deserializedObject(data.getSerializedData());
                // The row keeps its AVMApplicationData so that confirmDialogDoYes can read the
                // transaction back from the checked row.
                row.setValue(data);

                // A row whose data is not a Transaction gets no cells and no checkbox, so all
                // checkbox-based handling passes over it.
                if (serializedData instanceof Transaction) {
                    final Transaction transaction = (Transaction) serializedData;

                    Checkbox chk = new Checkbox();
                    // The checkbox id is the transaction id, which doValidateCheckbox and
                    // doValidateRejectSettlement use to find it. The ids must be unique within the
                    // grid's id space, so one transaction id can appear only once per grid.
                    chk.setId(transaction.getTrxId().toString());
                    chk.setParent(row);
                    chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
                        private static final long serialVersionUID = -4735590323062422587L;

                        @Override
                        public void onEvent(Event event) throws Exception {
                            // After any row is ticked or cleared, all rows of the page are checked
                            // again, and the select-all box is ticked only if every row checkbox
                            // is ticked.
                            if (event.getName().equals(Events.ON_CHECK)) {
                                List<Row> rows = grdResult.getRows().getChildren();
                                if (doCheckAll(rows))
                                    chkSelectAllSettlement.setChecked(true);
                                else
                                    chkSelectAllSettlement.setChecked(false);
                            }
                        }
                    });

                    // The pre-increment makes the first rendered row show 1.
                    new Label((++indexSettlement) + "").setParent(row);
                    createDataLink(data).setParent(row);
                    // Customer and product are looked up once per rendered row, and their fields
                    // are read without a null check.
                    Customer customer = getCustomerById(transaction.getCustomerId());
                    Product product = getProductById(transaction.getProductId());

                    new Label(customer.getCifBank()).setParent(row);
                    new Label(customer.getCustomerName()).setParent(row);
                    new Label(product.getProductName()).setParent(row);

                    new Label(nomFormat.format(transaction.getFaceValue())).setParent(row);
                    new Label(nomFormat.format(transaction.getSettlementAmount())).setParent(row);
                    // The settlement grid shows who last approved the transaction, while the
                    // cancel grid shows who created it.
                    new Label(transaction.getLastApprovedBy()).setParent(row);
                    new Label(sdf.format(data.getActionTime())).setParent(row);
                    // The Vbox holds the rejection note and its error label, which together form
                    // the last cell of the row.
                    Vbox hbx = new Vbox();
                    hbx.setWidth(VBOX_SIZE);
                    hbx.setParent(row);
                    Textbox txtNote = new Textbox();
                    txtNote.setMaxlength(TXT_NOTE_MAX_LENGTH);
                    txtNote.setStyle(TXT_NOTE_STYLE);
                    txtNote.setWidth(TXT_NOTE_SIZE);
                    // The id carries the transaction id, so the reject paths read the note of
                    // exactly this row.
                    txtNote.setId(TXT_NOTE_ID + transaction.getTrxId().toString());
                    txtNote.setMultiline(true);
                    txtNote.setRows(4);
                    txtNote.setCols(10);
                    txtNote.setParent(hbx);
                    // The label starts hidden, and its id lets the reject validation pass it to
                    // ComponentValidation.isEmptyTextbox together with this row's note box.
                    Label errMsg = new Label(Labels.getLabel("msg.fi.settlement.rejectionnoteempty"));
                    errMsg.setId(LBL_ERR_MSG_ID + transaction.getTrxId().toString());
                    errMsg.setStyle("color:red");
                    errMsg.setParent(hbx);
                    errMsg.setVisible(false);
                    hbx.setParent(row);
                }
            }

        };
    }

    /**
     * Builds the cancel grid rows with the same cell order as the settlement renderer, with a
     * creator column, a separator under the note and no fixed Vbox width or column count.
     */
    protected SerializableRowRenderer createGridCancelRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 6691980192669037035L;

            @Override
            public void render(final Row row, final Object data) throws Exception {
                renderRow(row, (AVMApplicationData) data);
            }

            private void renderRow(Row row, final AVMApplicationData data) throws DraritorException {

                Object serializedData = Serialization.deserializedObject(data.getSerializedData());
                row.setValue(data);

                if (serializedData instanceof Transaction) {
                    final Transaction transaction = (Transaction) serializedData;

                    Checkbox chk = new Checkbox();
                    chk.setId(transaction.getTrxId().toString());
                    chk.setParent(row);
                    chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {

                        private static final long serialVersionUID = -6151865225765651614L;

                        @Override
                        public void onEvent(Event event) throws Exception {
                            if (event.getName().equals(Events.ON_CHECK)) {
                                // Ticking a row here updates only the cancel select-all box, based
                                // on the cancel grid's rows.
                                List<Row> rows = grdResultCancel.getRows().getChildren();
                                if (doCheckAll(rows))
                                    chkSelectAllCancel.setChecked(true);
                                else
                                    chkSelectAllCancel.setChecked(false);
                            }
                        }
                    });

                    new Label((++indexCancel) + "").setParent(row);
                    createDataLink(data).setParent(row);

                    Customer customer = getCustomerById(transaction.getCustomerId());
                    Product product = getProductById(transaction.getProductId());

                    new Label(customer.getCifBank()).setParent(row);
                    new Label(customer.getCustomerName()).setParent(row);
                    new Label(product.getProductName()).setParent(row);

                    new Label(nomFormat.format(transaction.getFaceValue())).setParent(row);
                    new Label(nomFormat.format(transaction.getSettlementAmount())).setParent(row);
                    // Shows the creator of the transaction where the settlement grid shows the
                    // last approver.
                    new Label(transaction.getCreatedBy()).setParent(row);
                    new Label(sdf.format(data.getActionTime())).setParent(row);
                    Vbox hbx = new Vbox();
                    Textbox txtNote = new Textbox();
                    txtNote.setMaxlength(TXT_NOTE_MAX_LENGTH);
                    txtNote.setStyle(TXT_NOTE_STYLE);
                    txtNote.setWidth(TXT_NOTE_SIZE);
                    txtNote.setId(TXT_NOTE_ID + transaction.getTrxId().toString());
                    txtNote.setParent(hbx);
                    txtNote.setMultiline(true);
                    txtNote.setRows(4);
                    // The separator adds space between the note box and its error label.
                    new Separator().setParent(hbx);
                    Label errMsg = new Label(Labels.getLabel("msg.fi.settlement.rejectionnoteempty"));
                    errMsg.setId(LBL_ERR_MSG_ID + transaction.getTrxId().toString());
                    errMsg.setStyle("color:red");
                    errMsg.setParent(hbx);
                    errMsg.setVisible(false);
                    hbx.setParent(row);

                }
            }

        };
    }

    /**
     * Makes the order-number link of a row. Clicking it opens the detail page with the transaction
     * and its AVM data. If the data is not a Transaction, the link has no label and no listener.
     */
    private A createDataLink(final AVMApplicationData data) {
        A link = new A();
        Object serializedData = Serialization.deserializedObject(data.getSerializedData());
        if (serializedData instanceof Transaction) {
            final Transaction transaction = (Transaction) serializedData;
            link.setLabel(transaction.getOrderNo());
            link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                private static final long serialVersionUID = -2487888576100963745L;

                @Override
                public void onEvent(Event event) throws Exception {
                    if (event.getName().equals(Events.ON_CLICK)) {
                        Map<String, Object> args = new HashMap<String, Object>();
                        // The detail page receives the deserialized transaction under
                        // "transaction" and the raw application data under AVM_DATA.
                        args.put("transaction", transaction);
                        args.put(AVM_DATA, data);
                        // Navigation is given this window, and the resource key is resolved to the
                        // detail page path on every click.
                        navigateTo(ResourceHelper.getFiResource(zulName), args, winFICouponAuthorizationApproval);
                    }
                }
            });
        }

        return link;
    }

    /**
     * method to get Customer
     *
     * @param customerId customer ID
     * @return
     * @throws DraritorException
     */
    private Customer getCustomerById(UUID customerId) throws DraritorException {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("FIReferenceLookupEngine");

        // Any DraritorException from the lookup passes to the renderer and then out of the render
        // call.
        return fiReferenceLookupEngine.getCustomerById(customerId);
    }

    /**
     * method to get Product
     *
     * @param productId productId
     * @return
     * @throws DraritorException
     */
    private Product getProductById(UUID productId) throws DraritorException {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("FIReferenceLookupEngine");

        return fiReferenceLookupEngine.getProductById(productId);
    }

    // method to get record per page
    private int getRecordSize() {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
        // Ten rows per page is used when the system parameter cannot be read. Only a
        // DraritorException falls back to ten. A value that is not a whole number throws
        // NumberFormatException out of this method.
        int size = 10;
        try {
            SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
            // A stored value such as "25" becomes a page size of 25 for both grids.
            size = Integer.valueOf(sysParam.getParamValue());
        } catch (DraritorException e) {
            log.error(e.getMessage(), e);
        }

        return size;
    }

    // handle event onPaging
    public final class OnPagingEventListenerSettle implements SerializableEventListener {
        private static final long serialVersionUID = 8746093210833088451L;

        /**
         * Handle event when pagination change page
         */
        @Override
        public void onEvent(Event event) throws Exception {
            if (event instanceof PagingEvent) {
                PagingEvent pe = (PagingEvent) event;
                int pageNo = pe.getActivePage();
                offsetSettle = pageNo * limitSettle;
                // The offset is passed as an argument and also stored, so refreshModelSettle and
                // later paging read the same value.
                refreshModelSettle(offsetSettle);
            }
        }
    }

    /**
     * Rebuilds the settlement page at the given offset. It clears the current model, sets the
     * totals to zero, takes the slice from settlementList, updates the two total labels and binds
     * a new model that the existing renderer draws.
     */
    void refreshModelSettle(int offset) {
        // Clearing the model still bound to the grid empties the grid before the new slice is
        // attached.
        modelListSettlement.clear();
        totalFaceValueSettlement = BigDecimal.ZERO;
        totalCouponAmountSettlement = BigDecimal.ZERO;
        offsetSettle = offset;

        List<AVMApplicationData> displayedSettleTrx = new ArrayList<AVMApplicationData>();
        if (settlementList != null && settlementList.size() > 0) {
            // Same bounds as the first-page slice. For example, offset 20, limit 10 and 23 rows
            // take indices 20 to 22.
            for (int i = offsetSettle; i < offsetSettle + limitSettle && i < settlementList.size(); i++) {
                displayedSettleTrx.add(settlementList.get(i));
                Object obj = Serialization.deserializedObject(settlementList.get(i).getSerializedData());
                if (obj instanceof Transaction) {
                    Transaction transaction = (Transaction) obj;
                    totalFaceValueSettlement = totalFaceValueSettlement.add(transaction.getFaceValue());
                    totalCouponAmountSettlement = totalCouponAmountSettlement.add(transaction.getSettlementAmount());
                }
            }
        }

        lblTotalFaceValueSettlement.setValue(nomFormat.format(totalFaceValueSettlement));
        lblTotalCouponAmountSettlement.setValue(nomFormat.format(totalCouponAmountSettlement));

        // A new model is created rather than refilled, and validation later reads this field, so
        // it must point to the displayed slice.
        modelListSettlement = new ListModelList(displayedSettleTrx);
        grdResult.setModel(modelListSettlement);
    }

    // handle event onPaging
    public final class OnPagingEventListenerCancel implements SerializableEventListener {
        private static final long serialVersionUID = 4151257242088331017L;

        /**
         * Handle event when pagination change page
         */
        @Override
        public void onEvent(Event event) throws Exception {
            if (event instanceof PagingEvent) {
                PagingEvent pe = (PagingEvent) event;
                int pageNo = pe.getActivePage();
                offsetCancel = pageNo * limitCancel;
                refreshModelCancel(offsetCancel);
            }
        }
    }

    /**
     * Rebuilds the cancel page at the given offset in the same steps as refreshModelSettle, using
     * cancelList and the cancel labels.
     */
    void refreshModelCancel(int offset) {
        modelListCancel.clear();
        totalFaceValueCancel = BigDecimal.ZERO;
        totalCouponAmountCancel = BigDecimal.ZERO;
        offsetCancel = offset;

        List<AVMApplicationData> displayedCancelTrx = new ArrayList<AVMApplicationData>();
        if (cancelList != null && cancelList.size() > 0) {
            for (int i = offsetCancel; i < offsetCancel + limitCancel && i < cancelList.size(); i++) {
                displayedCancelTrx.add(cancelList.get(i));
                Object obj = Serialization.deserializedObject(cancelList.get(i).getSerializedData());
                if (obj instanceof Transaction) {
                    Transaction transaction = (Transaction) obj;
                    totalFaceValueCancel = totalFaceValueCancel.add(transaction.getFaceValue());
                    totalCouponAmountCancel = totalCouponAmountCancel.add(transaction.getSettlementAmount());
                }
            }
        }

        lblTotalFaceValueCancel.setValue(nomFormat.format(totalFaceValueCancel));
        lblTotalCouponAmountCancel.setValue(nomFormat.format(totalCouponAmountCancel));

        // The field must point to the shown slice, because doValidateCheckbox and
        // doValidateRejectCancel iterate over it.
        modelListCancel = new ListModelList(displayedCancelTrx);
        grdResultCancel.setModel(modelListCancel);
    }

    /**
     * Copies the select-all state onto the checkbox of every rendered row on the current
     * settlement page, and skips rows whose first child is not a checkbox.
     */
    public void onCheck$chkSelectAllSettlement(Event e) {
        List<Row> rowList = grdResult.getRows().getChildren();
        Iterator<Row> iterator = rowList.iterator();
        while (iterator.hasNext()) {
            Row row = iterator.next();
            Component child = row.getFirstChild();
            if (child instanceof Checkbox) {
                Checkbox checkbox = (Checkbox) child;
                if (chkSelectAllSettlement.isChecked())
                    checkbox.setChecked(true);
                else
                    checkbox.setChecked(false);

            }
        }
    }

    /**
     * Copies the cancel select-all state onto the row checkboxes of the current cancel page in the
     * same way.
     */
    public void onCheck$chkSelectAllCancel(Event e) {
        List<Row> rowList = grdResultCancel.getRows().getChildren();
        Iterator<Row> iterator = rowList.iterator();
        while (iterator.hasNext()) {
            Row row = iterator.next();
            Component child = row.getFirstChild();
            if (child instanceof Checkbox) {
                Checkbox checkbox = (Checkbox) child;
                if (chkSelectAllCancel.isChecked())
                    checkbox.setChecked(true);
                else
                    checkbox.setChecked(false);

            }
        }
    }

    /**
     * Returns true only when every row that has a checkbox is ticked. Rows without one are
     * ignored, so an empty grid also returns true.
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
     * Hides any earlier error, then opens the confirmation dialog only if at least one row on the
     * page is ticked.
     */
    public void onClick$btnApproveSettlement(Event e) {
        this.errCommonError.setVisible(false);
        if (doValidateCheckbox(this.grdResult, this.modelListSettlement)) {
            Map<String, Object> arg = new HashMap<String, Object>();
            arg.put(Action, ApproveSettle);
            showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
        }
    }

    /**
     * Does the same checks for the cancel grid and marks the action as approval of rejections.
     */
    public void onClick$btnApproveCancel(Event e) {
        this.errCommonError.setVisible(false);
        if (doValidateCheckbox(this.grdResultCancel, this.modelListCancel)) {
            Map<String, Object> arg = new HashMap<String, Object>();
            arg.put(Action, ApproveReject);
            showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
        }
    }

    /**
     * Rejection also requires a note on every ticked row. Because of the short-circuit, notes are
     * checked only when something is ticked.
     */
    public void onClick$btnRejectSettlement(Event e) {
        this.errCommonError.setVisible(false);
        if (doValidateCheckbox(this.grdResult, this.modelListSettlement) && doValidateRejectSettlement()) {
            Map<String, Object> arg = new HashMap<String, Object>();
            arg.put(Action, RejectSettle);
            showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
        }
    }

    /**
     * Applies the same selection and note checks to the cancel grid before asking for
     * confirmation.
     */
    public void onClick$btnRejectCancel(Event e) {
        this.errCommonError.setVisible(false);
        if (doValidateCheckbox(this.grdResultCancel, this.modelListCancel) && doValidateRejectCancel()) {
            Map<String, Object> arg = new HashMap<String, Object>();
            arg.put(Action, RejectReject);
            showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
        }
    }

    // validation method

    /**
     * To validate whether all check box not checked
     *
     * @param grid      target grid
     * @param modelList target model list
     * @return status check or not
     */
    private boolean doValidateCheckbox(Grid grid, ListModelList modelList) {
        // Walks the current page model, finds each row's checkbox by transaction id and returns
        // true if any is ticked. The empty-selection message is shown exactly when none is ticked.
        boolean check = false;
        List<AVMApplicationData> transactionList = (List<AVMApplicationData>) modelList;
        for (AVMApplicationData avmData : transactionList) {
            Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
            Checkbox chk = (Checkbox) grid.getFellowIfAny(transaction.getTrxId().toString());
            if (chk != null && chk.isChecked()) {
                check = true;
            }
        }
        this.errEmptySelected.setVisible(!check);
        return check;
    }

    private boolean doValidateRejectSettlement() {
        // Checks every ticked settlement row rather than stopping at the first empty note, so
        // every empty note gets its check in one pass.
        List<AVMApplicationData> transactionList = (List<AVMApplicationData>) modelListSettlement;
        boolean flag = true;
        for (AVMApplicationData avmData : transactionList) {
            Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
            Checkbox chk = (Checkbox) grdResult.getFellowIfAny(transaction.getTrxId().toString());
            if (chk != null && chk.isChecked()) {
                Textbox txtNote = (Textbox) grdResult.getFellowIfAny(TXT_NOTE_ID + transaction.getTrxId().toString());
                Label errMsg = (Label) grdResult.getFellowIfAny(LBL_ERR_MSG_ID + transaction.getTrxId().toString());
                // A missing note box is skipped, and a found one fails the check when
                // ComponentValidation.isEmptyTextbox reports it empty.
                if (txtNote != null && ComponentValidation.isEmptyTextbox(txtNote, errMsg)) {
                    flag = false;
                }
            }

        }
        return flag;
    }

    private boolean doValidateRejectCancel() {
        // Applies the same note check as the settlement version to the ticked rows of the cancel
        // grid.
        List<AVMApplicationData> transactionList = (List<AVMApplicationData>) modelListCancel;
        boolean flag = true;
        for (AVMApplicationData avmData : transactionList) {
            Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
            Checkbox chk = (Checkbox) grdResultCancel.getFellowIfAny(transaction.getTrxId().toString());
            if (chk != null && chk.isChecked()) {
                Textbox txtNote = (Textbox) grdResultCancel
                        .getFellowIfAny(TXT_NOTE_ID + transaction.getTrxId().toString());
                Label errMsg = (Label) grdResultCancel.getFellowIfAny(LBL_ERR_MSG_ID + transaction.getTrxId().toString());
                if (txtNote != null && ComponentValidation.isEmptyTextbox(txtNote, errMsg)) {
                    flag = false;
                }
            }
        }
        return flag;
    }

    @Override
    protected void confirmDialogDoYes(Map<String, Object> map) {
        SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext()
                .getBean("FISettlementEngine");

        // The action is read back under the same key, and each branch returns once it has run.
        String action = map.get(Action).toString();

        if (action.equals(ApproveSettle)) {
            // All ticked settlement rows are collected into a single Order, so the engine
            // authorizes them in one call.
            Order order = new Order();
            List<Transaction> transactions = new ArrayList<Transaction>();
            order.setTransactions(transactions);
            ReturnCode returnCode = null;
            List<Row> rowList = grdResult.getRows().getChildren();
            Iterator<Row> iterator = rowList.iterator();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                Component child = row.getFirstChild();
                if (child instanceof Checkbox) {
                    Checkbox chk = (Checkbox) child;
                    if (chk.isChecked()) {
                        // The transaction is read back from the application data stored on the row
                        // by the renderer, not from the model.
                        AVMApplicationData avmData = (AVMApplicationData) row.getValue();
                        Transaction transaction = (Transaction) Serialization
                                .deserializedObject(avmData.getSerializedData());
                        transactions.add(transaction);
                    }
                }
            }

            try {
                returnCode = settlementEngine.authorizeSettlement(TransactionType.CREATE_FI_COUPON_SETTLEMENT, order,
                        Module.FI_COUPON_SETTLEMENT);
                log.debug("returnCode : " + returnCode);
                // error code check
                if (!returnCode.isError()) {
                    Map<String, Object> args = new HashMap<String, Object>();
                    args.put("zul", parent.getCreateZul());
                    args.put("title", Labels.getLabel("lbl.fi.couponauthorization.notify"));
                    args.put("Notification", MessageHelper.getMessage(returnCode));
                    navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                            winFICouponAuthorizationApproval);
                } else {
                    this.errCommonError.setVisible(true);
                    Clients.scrollIntoView(this.errCommonError);
                    this.errCommonError.setValue(MessageHelper.getMessage(returnCode));
                }
            } catch (DraritorException e1) {
                this.errCommonError.setVisible(true);
                Clients.scrollIntoView(this.errCommonError);
                this.errCommonError.setValue(MessageHelper.getMessage(e1.getCode()));
            }
            return;
        }

        // Mirrors the settlement approval on the cancel grid, authorizing the ticked
        // reject-settlement applications in one Order.
        if (action.equals(ApproveReject)) {
            Order order = new Order();
            List<Transaction> transactions = new ArrayList<Transaction>();
            order.setTransactions(transactions);
            ReturnCode returnCode = null;
            List<Row> rowList = grdResultCancel.getRows().getChildren();
            Iterator<Row> iterator = rowList.iterator();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                Component child = row.getFirstChild();
                if (child instanceof Checkbox) {
                    Checkbox chk = (Checkbox) child;
                    if (chk.isChecked()) {
                        AVMApplicationData avmData = (AVMApplicationData) row.getValue();
                        Transaction transaction = (Transaction) Serialization
                                .deserializedObject(avmData.getSerializedData());
                        transactions.add(transaction);
                    }
                }
            }
            try {
                returnCode = settlementEngine.authorizeSettlement(TransactionType.CREATE_FI_COUPON_REJECT_SETTLEMENT,
                        order, Module.FI_COUPON_SETTLEMENT);
                // error code check
                if (!returnCode.isError()) {
                    Map<String, Object> args = new HashMap<String, Object>();
                    args.put("zul", parent.getCreateZul());
                    args.put("title", Labels.getLabel("lbl.fi.couponauthorization.notify"));
                    args.put("Notification", MessageHelper.getMessage(returnCode));
                    navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFICouponAuthorizationApproval);
                } else {
                    this.errCommonError.setVisible(true);
                    Clients.scrollIntoView(this.errCommonError);
                    this.errCommonError.setValue(MessageHelper.getMessage(returnCode));
                }
            } catch (DraritorException e1) {
                this.errCommonError.setVisible(true);
                Clients.scrollIntoView(this.errCommonError);
                this.errCommonError.setValue(MessageHelper.getMessage(e1.getCode()));
            }

            return;
        }

        // Rejects each ticked settlement row separately, passing that row's note to the engine. An
        // exception shows its message and returns at once; an error return code stops the loop.
        // Calls already made are not undone here.
        if (action.equals(RejectSettle)) {
            ReturnCode returnCode = null;
            List<Row> rowList = grdResult.getRows().getChildren();
            Iterator<Row> iterator = rowList.iterator();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                Component child = row.getFirstChild();
                if (child instanceof Checkbox) {
                    Checkbox chk = (Checkbox) child;
                    if (chk.isChecked()) {
                        AVMApplicationData avmData = (AVMApplicationData) row.getValue();
                        Transaction transaction = (Transaction) Serialization
                                .deserializedObject(avmData.getSerializedData());
                        Textbox txtNote = (Textbox) grdResult
                                .getFellowIfAny(TXT_NOTE_ID + transaction.getTrxId().toString());
                        try {
                            returnCode = settlementEngine.rejectSettlement(TransactionType.CREATE_FI_COUPON_SETTLEMENT,
                                    txtNote.getValue(), transaction, Module.FI_COUPON_SETTLEMENT);
                        } catch (DraritorException e1) {
                            this.errCommonError.setVisible(true);
                            Clients.scrollIntoView(this.errCommonError);
                            this.errCommonError.setValue(MessageHelper.getMessage(e1.getCode()));
                            return;
                        }
                        // error code check
                        if (returnCode.isError()) {
                            break;
                        }
                    }
                }
            }

            // The outcome shown depends only on the return code of the last call made.
            if (!returnCode.isError()) {
                Map<String, Object> args = new HashMap<String, Object>();
                args.put("zul", parent.getCreateZul());
                args.put("title", Labels.getLabel("lbl.fi.couponauthorization.notify"));
                args.put("Notification", MessageHelper.getMessage(returnCode));
                navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFICouponAuthorizationApproval);
            } else {
                this.errCommonError.setVisible(true);
                Clients.scrollIntoView(this.errCommonError);
                this.errCommonError.setValue(MessageHelper.getMessage(returnCode));
            }

            return;
        }

        // Does the same per-row rejection on the cancel grid with the reject-settlement
        // transaction type, reading each note from the cancel grid.
        if (action.equals(RejectReject)) {
            ReturnCode returnCode = null;
            List<Row> rowList = grdResultCancel.getRows().getChildren();
            Iterator<Row> iterator = rowList.iterator();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                Component child = row.getFirstChild();
                if (child instanceof Checkbox) {
                    Checkbox chk = (Checkbox) child;
                    if (chk.isChecked()) {
                        AVMApplicationData avmData = (AVMApplicationData) row.getValue();
                        Transaction transaction = (Transaction) Serialization
                                .deserializedObject(avmData.getSerializedData());
                        Textbox txtNote = (Textbox) grdResultCancel
                                .getFellowIfAny(TXT_NOTE_ID + transaction.getTrxId().toString());
                        try {
                            returnCode = settlementEngine.rejectSettlement(
                                    TransactionType.CREATE_FI_COUPON_REJECT_SETTLEMENT, txtNote.getValue(),
                                    transaction, Module.FI_COUPON_SETTLEMENT);
                        } catch (DraritorException e1) {
                            this.errCommonError.setVisible(true);
                            Clients.scrollIntoView(this.errCommonError);
                            this.errCommonError.setValue(MessageHelper.getMessage(e1.getCode()));
                            return;
                        }
                        // error code check
                        if (returnCode.isError()) {
                            break;
                        }
                    }
                }
            }

            // As in the settlement branch, the last return code alone chooses between the
            // notification page and the inline error.
            if (!returnCode.isError()) {
                Map<String, Object> args = new HashMap<String, Object>();
                args.put("zul", parent.getCreateZul());
                args.put("title", Labels.getLabel("lbl.fi.couponauthorization.notify"));
                args.put("Notification", MessageHelper.getMessage(returnCode));
                navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFICouponAuthorizationApproval);
            } else {
                this.errCommonError.setVisible(true);
                Clients.scrollIntoView(this.errCommonError);
                this.errCommonError.setValue(MessageHelper.getMessage(returnCode));
            }

            return;
        }
    }
}
