/*
 * Shows the logged-in approver the IPO orders waiting for approval, one page at a time, and lets
 * them tick rows and approve the ticked ones together. doAfterCompose loads every pending record
 * into editList and totals them, then refreshGrid copies one page of editList into the grid model
 * and the renderer builds each row's checkbox, link and labels. The paging listener re-slices
 * editList for the chosen page. Checkbox events keep the select-all box in step with the rows. The
 * approve button checks that at least one row is ticked, and confirmDialogDoYes then sends the
 * ticked orders to the order engine as one batch.
 */
package draritor.avantrade.fi.web.transactionauthorization.deviationauthorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.OrderIPO;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.IPOOrderEngine;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FIDeviationAuthorizationIPOComposer extends CommonComposer {

    private static final long serialVersionUID = 1891332408291498173L;
    /**
     * Wired ZK window; its parent must be an AbstractMainWindowApproval, because doAfterCompose
     * casts it.
     */
    private Window winFIDeviationAuthorization;
    private AbstractMainWindowApproval parent;
    private Grid gridResult;
    private Paging paging;
    /**
     * Model holding only the current page's records, rebuilt on every refreshGrid call.
     */
    private SimpleListModel editModel;
    private Checkbox chkSelectAllCreate;
    private Label lblTotalFaceValue;
    private Label lblTotalProceed;
    private Label errCommonMessage;
    /**
     * Running row number shown in the No column: refreshGrid sets it to the page offset and the
     * renderer increments it once per row.
     */
    private int indexNo;
    private Label errEmptySelected;
    /**
     * Turns the fractional final price into a percentage for display, e.g. 0.995 × 100 = 99.5.
     */
    private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);
    /**
     * Totals cover all pending records, not only the page shown.
     */
    private BigDecimal totalFaceValue = BigDecimal.ZERO;
    private BigDecimal totalProceed = BigDecimal.ZERO;
    /**
     * Rows per page, read from a system parameter in initFields; while it is 0, refreshGrid adds
     * no rows.
     */
    private int pageSize = 0;
    private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
    private static final String MODULE_NAME = "FI Transaction";
    private static final String ZUL_APPROVE_PAGE_NAME = "zul.fiDeviationAuthorizationIPODetail";
    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
    /**
     * Shared number formats, built once when the class loads from patterns in the FI resource
     * file.
     */
    private final static NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
    private final static NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
    private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
    private static final Logger log = LogManager.getLogger(FIDeviationAuthorizationIPOComposer.class);
    /**
     * Every pending record for this approver, across all pages; refreshGrid and the paging total
     * both read from it.
     */
    private List<AVMApplicationData> editList = new ArrayList<>();

    public void onClick$chkSelectAllCreate(Event e) {
        setCheckBox(chkSelectAllCreate, gridResult);
    }

    /**
     * Sets each row's checkbox to the select-all state, but leaves disabled ones (allotment date
     * still ahead) unchanged. Only a row whose first child is a Checkbox is touched, which matches
     * the column order the renderer builds.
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
                if (!chk.isDisabled()) {
                    chk.setChecked(state);
                }
            }
        }
    }

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // Registers this window as the parent's summary window.
        parent = (AbstractMainWindowApproval) winFIDeviationAuthorization.getParent();
        parent.setWinSummary(winFIDeviationAuthorization);
        indexNo = 1;
        // initFields must run first: it fills pageSize and editList, which both refreshGrid and
        // initPaging read.
        initFields();
        refreshGrid(0);
        initPaging();
    }

    /**
     * Fetches this approver's pending IPO transactions, keeps all of them in editList, and sums
     * face value and settlement amount by deserializing each record's payload. A DraritorException
     * is only logged, so the grid and totals stay at whatever had been loaded until then.
     */
    private void initFields() {
        try {
            UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
            // get record per page
            ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
            SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
            // Integer.valueOf throws NumberFormatException on a non-numeric value, and that
            // exception is not caught by the handler below.
            pageSize = Integer.valueOf(sysParam.getParamValue());
            List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, TransactionType.CREATE_FI_IPO_TRANSACTION.getCode());
            totalFaceValue = BigDecimal.ZERO;
            totalProceed = BigDecimal.ZERO;
            for (AVMApplicationData data : resultList) {
                // To get all record, not per page
                editList.add(data);
                // get total
                IPOOrder transaction = (IPOOrder) Serialization.deserializedObject(data.getSerializedData());
                totalFaceValue = totalFaceValue.add(transaction.getFaceValue());
                totalProceed = totalProceed.add(transaction.getSettlementAmount());
            }
            lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));
            lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));
        } catch (DraritorException ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * Copies the slice of editList for the page into a new model. Example: 25 records, pageSize
     * 10, page 2 gives offset 20, so records 20–24 are added and the loop stops at i = 5, when the
     * index reaches the list size.
     */
    private void refreshGrid(int pageNumber) {
        List<AVMApplicationData> list = new ArrayList<AVMApplicationData>();
        indexNo = pageNumber * pageSize;
        for (int i = 0; i < pageSize; i++) {

            if (editList.size() != i + indexNo) {
                list.add(editList.get(i + indexNo));
            } else {
                break;
            }
        }
        editModel = new SimpleListModel(list);
        gridResult.setModel(editModel);
        // The renderer is replaced together with the model, so rows are built from the new page's
        // data.
        gridResult.setRowRenderer(createGridRowRenderer());
    }

    /**
     * Configures the pager from pageSize and the full record count. On each page change it
     * re-renders that page and clears select-all, because the new rows' checkboxes start
     * unchecked.
     */
    private void initPaging() {
        SerializableEventListener pagingEventLstnr = new SerializableEventListener() {

            private static final long serialVersionUID = -5682384432511938377L;

            @Override
            public void onEvent(Event event) throws Exception {
                if (event instanceof PagingEvent) {
                    PagingEvent pagingEvent = (PagingEvent) event;
                    int activePage = pagingEvent.getActivePage();
                    refreshGrid(activePage);
                    chkSelectAllCreate.setChecked(false);
                }
            }
        };
        paging.setActivePage(0);
        paging.setPageSize(pageSize);
        paging.setTotalSize(editList.size());
        paging.setDetailed(true);
        paging.addEventListener("onPaging", pagingEventLstnr);
    }

    /**
     * Builds a link labelled with the transaction number. Clicking it opens the page whose path is
     * stored under the given resource key and passes args, which carry the AVM record, to that
     * page.
     */
    private A createDataLink(IPOOrder transaction, final String zulName, final Map<String, Object> args) {
        A link = new A(transaction.getTrxNo());
        link.addEventListener("onClick", new SerializableEventListener() {

            private static final long serialVersionUID = -2704135473006722251L;

            @Override
            public void onEvent(Event arg0) throws Exception {
                String eventName = arg0.getName();
                if (eventName.equals("onClick")) {
                    navigateTo(ResourceHelper.getFiResource(zulName), args, winFIDeviationAuthorization);
                }
            }
        });
        return link;
    }

    /**
     * Looks up the customer by the order's customer id and shows its bank CIF, or a label with a
     * null value when no customer is found.
     */
    private Label bindCIF(IPOOrder transaction) throws DraritorException {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
        Customer customer = fiReferenceLookupEngine.getCustomerById(transaction.getCustomerId());
        if (customer != null) {
            return new Label(customer.getCifBank());
        } else {
            return new Label(null);
        }
    }

    /**
     * Same lookup pattern as bindCIF, but for the product code.
     */
    private Label bindProductCode(IPOOrder transaction) throws DraritorException {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
        Product product = fiReferenceLookupEngine.getProductById(transaction.getProductId());
        if (product != null) {
            return new Label(product.getProductCode());
        } else {
            return new Label(null);
        }
    }

    /**
     * Returns true only when every row checkbox is ticked, disabled ones included; a list with no
     * checkbox rows yields true.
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

    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 4274904703414918006L;

            // Called by the grid for each record in the current page model.
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (AVMApplicationData) data);
            }

            // Builds the row's ten cells in column order; the checkbox must be the first child,
            // because every row scan in this class reads getFirstChild. Records whose payload is
            // not an IPOOrder are detached from the grid instead of being shown.
            private void renderDataRow(Row row, AVMApplicationData data) throws DraritorException {
                Object serializedData = Serialization.deserializedObject(data.getSerializedData());
                if (serializedData instanceof IPOOrder) {
                    //bind row value
                    row.setValue(data);
                    //<row> column 1: checkbox
                    final Checkbox chk = new Checkbox();
                    chk.setParent(row);
                    // After any tick or untick, re-scans the current page's rows and sets
                    // select-all to match.
                    chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {

                        private static final long serialVersionUID = 7835957590387933320L;

                        @Override
                        public void onEvent(Event event) throws Exception {
                            if (event.getName().equals(Events.ON_CHECK)) {
                                List<Row> rows = gridResult.getRows().getChildren();
                                if (doCheckAll(rows)) {
                                    chkSelectAllCreate.setChecked(true);
                                } else {
                                    chkSelectAllCreate.setChecked(false);
                                }
                            }
                        }
                    });
                    //<row> column 2: No
                    new Label(indexNo++ + "").setParent(row);
                    //<row> column 3: Transaction Number
                    IPOOrder transaction = (IPOOrder) serializedData;
                    createDataLink(transaction, ZUL_APPROVE_PAGE_NAME, getArgs(data)).setParent(row);
                    //<row> column 4: CIF
                    bindCIF(transaction).setParent(row);
                    //<row> column 5: Product code
                    bindProductCode(transaction).setParent(row);
                    //<row> column 6: Price%
                    new Label(numberFormatPercentage.format(transaction.getFinalPrice().multiply(ONE_HUNDREDS))).setParent(row);
                    //<row> column 7: Face Value
                    new Label(numberFormatDecimal.format(transaction.getFaceValue())).setParent(row);
                    //<row> column 8: Proceed
                    new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
                    //<row> column 9: user input
                    new Label(transaction.getCreatedBy()).setParent(row);
                    //<row> column 10: input date
                    new Label(format.format(data.getActionTime())).setParent(row);
                    //disable checkbox when allotment date is after today
                    FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
                    Product product = fiReferenceLookupEngine.getProductById(transaction.getProductId());
                    Date allotmentDate = product.getAllotmentDate();
                    Date currDate = DateUtil.getDateOnly(new Date());
                    chk.setDisabled(DateUtil.isAfter(allotmentDate, currDate));
                } else {
                    row.setParent(null);
                    row = null;
                }
            }

        };
    }

    /**
     * Argument map for the detail page; the key "AVMData" is how that page receives the record.
     */
    private Map<String, Object> getArgs(AVMApplicationData data) {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("AVMData", data);
        return args;
    }

    /**
     * Succeeds as soon as one ticked checkbox is found on the current page; otherwise it shows the
     * empty-selection error and returns false.
     */
    private boolean doValidateCheckbox(Grid grid) {
        this.errEmptySelected.setVisible(false);
        List<Row> rows = grid.getRows().getChildren();
        for (Row row : rows) {
            Component child = row.getFirstChild();
            if (child instanceof Checkbox) {
                Checkbox checkbox = (Checkbox) child;
                if (checkbox.isChecked()) {
                    this.errEmptySelected.setVisible(false);
                    return true;
                }
            }
        }
        this.errEmptySelected.setVisible(true);
        return false;
    }

    /**
     * Clears any earlier error, then asks for confirmation only when something is ticked; the
     * approval itself runs in confirmDialogDoYes.
     */
    public void onClick$btnApprove(Event event) throws DraritorException {
        errCommonMessage.setVisible(false);
        if (doValidateCheckbox(gridResult)) {
            showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), new HashMap<String, Object>());
        }
    }

    @Override
    protected void confirmDialogDoYes(Map<String, Object> map) {
        try {
            List<Row> listRows = gridResult.getRows().getChildren();
            List<IPOOrder> transactions = new ArrayList<>();
            for (int i = 0; i < listRows.size(); i++) {
                Row row = listRows.get(i);
                Component child = row.getFirstChild();
                if (child instanceof Checkbox) {
                    Checkbox chk = (Checkbox) child;
                    if (chk.isChecked()) {
                        AVMApplicationData avmData = (AVMApplicationData) row.getValue();
                        IPOOrder transaction = (IPOOrder) Serialization.deserializedObject(avmData.getSerializedData());
                        transactions.add(transaction);
                    }
                }
            }
            // If nothing ticked is found, no engine call is made and the screen stays as it is.
            if (transactions.size() > 0) {
                IPOOrderEngine engine = (IPOOrderEngine) ContextHelper.getApplicationContext().getBean("IPOOrderEngine");
                OrderIPO order = new OrderIPO();
                order.setIPOOrders(transactions);
                ReturnCode returnCode = engine.authorizeTransaction(TransactionType.CREATE_FI_IPO_TRANSACTION, order);
                if (returnCode.isError()) {
                    errCommonMessage.setVisible(true);
                    Clients.scrollIntoView(errCommonMessage);
                    errCommonMessage.setValue(MessageHelper.getMessage(returnCode));
                } else {
                    Map<String, Object> args = new HashMap<>();
                    // The notification page is given the parent's create zul and this composer's
                    // class name, for returning to this screen.
                    args.put("zul", parent.getCreateZul());
                    args.put("composer", ResourceHelper.getFiResource("class.FIDeviationAuthorizationIPOComposer"));
                    args.put("title", CommonFns.getLabel("lbl.fi.transaction.approvenotify"));
                    args.put("type", CommonFns.getLabel("lbl.fi.deviationauthorization.ipo"));
                    args.put("Notification", CommonFns.getLabel("msg.common.multipleapprovesuccess", new Object[]{TransactionType.getCommandDescription(TransactionType.CREATE_FI_BUY_TRANSACTION.getCode()), MODULE_NAME}));
                    navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFIDeviationAuthorization);
                }
            }
        } catch (Exception e) {
            errCommonMessage.setVisible(true);
            Clients.scrollIntoView(errCommonMessage);
            errCommonMessage.setValue(e.getMessage());
        }
    }
}
