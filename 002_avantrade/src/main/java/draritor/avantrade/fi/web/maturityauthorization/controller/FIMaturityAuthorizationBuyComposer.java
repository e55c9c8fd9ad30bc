/*
 * Drives a ZK grid that lists maturity transactions awaiting authorization, one page at a time.
 * show() loads the full list once from the settlement engine into transactionList. Both show() and
 * refreshModel(offset) copy the current page slice into modelList and sum that slice's face values
 * into the total label. Each selectable row gets a checkbox with the id "chk_" plus the
 * transaction id, and the select-all handlers, validation and selection lookup all find the box
 * again by that id among the grid's fellows. Settle and reject only check that some box is ticked,
 * then pass the ticked transactions to a shared confirmation page.
 */
package draritor.avantrade.fi.web.maturityauthorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.SettlementEngine;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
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
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FIMaturityAuthorizationBuyComposer extends CommonGridComposer {
    private static final long serialVersionUID = 1891332408291498173L;
    private static Logger log = LogManager.getLogger(FIMaturityAuthorizationBuyComposer.class);
    private Window winFIMaturityAuthorization;
	private AbstractMainWindowFIAuthorizeAndSettle parent;
	private Label errEmptySelected;
    private final static String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    /**
     * The pattern comes from the FI resource key at class load, and this one formatter is shared
     * by every instance of the composer.
     */
    private final static NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
    private Checkbox selectAll;
    /**
     * Running row number, incremented once per rendered row; as a field it counts every row this
     * composer has rendered so far.
     */
    private int index = 0;
	private Label lblTotalFaceValueSettlement;
    /**
     * Holds the sum of face values for the rows on the current page only, not for the whole
     * transactionList.
     */
    private BigDecimal totalFaceValueSettlement = BigDecimal.ZERO;
    private Paging paging;
	/**
	 * offset is the index in transactionList of the first row on the active page; limit is the
	 * page size read from the record-per-page system parameter.
	 */
	private int offset;
	private int limit;
	/**
	 * The full unpaged result from the settlement engine; modelList holds only the slice for the
	 * current page.
	 */
	List<Transaction> transactionList;
	
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The window must sit directly inside an AbstractMainWindowFIAuthorizeAndSettle.
        // Registering it as winParent lets the detail screen's back button return to this window.
        parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIMaturityAuthorization.getParent();
        parent.setWinParent(winFIMaturityAuthorization);
        // Runs after parent is set, so the grid is filled only once the window is registered.
        show();
    }
    
    @Override
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 7903834789583379778L;
            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (Transaction) data);
            }
            
            private void renderDataRow(Row row, Transaction transaction) throws DraritorException {
                // The lookup engine is fetched from the application context on every row render,
                // not cached.
                ReferenceLookupEngine referenceLookupEngine =
                        (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
                                "ReferenceLookupEngine");
                
                Checkbox chk = new Checkbox();
                // Rows in a file-processing stage get a disabled box with a "file" id prefix, so
                // every "chk_" lookup elsewhere skips them.
                if (isListOfFile(transaction)) {
                    chk.setDisabled(true);
                    chk.setId("file" + transaction.getTrxId().toString());
                } else {
                    chk.setDisabled(false);
                    chk.setId("chk_" + transaction.getTrxId());
                }
                // Each row box shares one listener that recomputes the select-all state after any
                // single tick changes.
                chk.addEventListener("onCheck", eventListenerOnCheckGrid());
                chk.setParent(row);
                
                new Label(++index + "").setParent(row);

                // File-stage rows show the contract number as plain text; other rows get a link
                // that opens the detail screen.
                if (isListOfFile(transaction)) {
                    new Label(transaction.getContractNo()).setParent(row);
                } else {
                    createDataLink(transaction).setParent(row);
                }
                
                // getCustomerById returns null when the lookup throws, after logging the error.
                Customer customer = getCustomerById(transaction.getCustomerId());
                new Label(customer.getCifBank()).setParent(row);
                new Label(customer.getCustomerName()).setParent(row);

                Product product = getProductById(transaction.getProductId());
                new Label(product.getProductName()).setParent(row);

                new Label(numberFormatDecimal.format(transaction.getFaceValue())).setParent(row);
                
                // The status cell reads the maturity settlement of this transaction and builds a
                // label key from "enum.ut.settlement." plus the enum value.
                Settlement stl = referenceLookupEngine.loadSettlementByTrxType(transaction.getTrxId(), TrxType.MATURITY.getCode());
                new Label(CommonFns.getLabel("enum.ut.settlement."
                    + SettlementStatus.fromShort(stl.getSettlementStatus()).getValue())).setParent(row);
                
            }
        };
    }

    private SerializableEventListener eventListenerOnCheckGrid() {
        return new SerializableEventListener() {
            private static final long serialVersionUID = 5931941343364136929L;

            @Override
            public void onEvent(Event event) throws Exception {
                // isSelectAll starts true and is ANDed with each non-file row's box, so it ends
                // true only if every such box on the page is ticked. For example, with three rows
                // and two ticked it ends false. If the page has no such rows it stays true.
                if (event.getName().equals("onCheck")) {
                    boolean isSelectAll = true;
                    Checkbox chk = null;
                    for (Object object : modelList) {
                        Transaction transaction = (Transaction) object;
                        if (!isListOfFile(transaction)) {
                            chk = (Checkbox) gridResult.getFellowIfAny("chk_" + transaction.getTrxId());
                            if (chk != null) {
                                isSelectAll = isSelectAll && chk.isChecked();
                            }
                        }
                    }
                    selectAll.setChecked(isSelectAll);
                }
            }
        };
    }

    /**
     * ZK calls this for the onCheck event of the component with id selectAll. It copies that state
     * to the box of every non-file row in modelList, and the disabled file rows are left as they
     * are.
     */
    public void onCheck$selectAll() {
        Checkbox chk = null;
        for (Object object : modelList) {
            Transaction transaction = (Transaction) object;
            if (!isListOfFile(transaction)) {
                chk = (Checkbox) gridResult.getFellowIfAny("chk_" + transaction.getTrxId());
                if (chk != null) {
                    chk.setChecked(selectAll.isChecked());
                }
            }
        }
    }
    
    private A createDataLink(final Transaction transaction) {
        A link = new A();

        link.setLabel(transaction.getContractNo());

        link.addEventListener("onClick", new SerializableEventListener() {

            private static final long serialVersionUID = 2921112837293768703L;

            public void onEvent(Event event) throws Exception {
                String eventName = event.getName();
                if (eventName.equals("onClick")) {
                    // The transaction is passed under the key "transaction", which the detail
                    // composer reads back with arg.get("transaction").
                    navigateTo(ResourceHelper.getFiResource("zul.fiMaturityAuthorizationBuyDetail"),
                        getArgs(transaction), winFIMaturityAuthorization);
                }
            }
        });
        return link;
    }
    
    private Map<String, Object> getArgs(Transaction transaction) {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("transaction", transaction);
        return args;
    }
    
    /**
     * Returns null if the lookup throws DraritorException; the exception is logged, not rethrown.
     */
    private Customer getCustomerById(UUID customerId) {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("FIReferenceLookupEngine");
        Customer customer = null;
        try {
            customer = fiReferenceLookupEngine.getCustomerById(customerId);
        } catch (DraritorException e) {
            log.error(e);
        }
        return customer;
    }

    /**
     * Like getCustomerById, this gives null on a failed lookup, after logging.
     */
    private Product getProductById(UUID productId) {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("FIReferenceLookupEngine");
        Product product = null;
        try {
            product = fiReferenceLookupEngine.getProductById(productId);
        } catch (DraritorException e) {
            log.error(e);
        }
        return product;
    }
	
	private void show() {
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean(
				"FISettlementEngine");
		// Hides any leftover "nothing selected" error each time the list is reloaded.
		errEmptySelected.setVisible(false);
		
        try {
            // Loads the transactions for the authenticated principal's context id, filtered by the
            // MATURITY transaction type code.
            transactionList = settlementEngine.getAllTransactionListForSettlementSell(
            		SecurityContextHelper.getAuthenticatedPrincipal().getContextId(), TrxType.MATURITY.getCode());
        } catch (DraritorException e) {
            log.error(e);
        }

        // The total is reset so a reload does not add onto the previous page's sum.
        totalFaceValueSettlement = BigDecimal.ZERO;
        limit = getRecordSize();
        offset = 0;
        // The total size is the whole list, not the page, so the paging bar can offer every page.
        paging.setTotalSize(transactionList.size());
        paging.setPageSize(limit);
        paging.setActivePage(0);
        paging.setDetailed(true);
        // Page changes go to OnPagingEventListener, which works out the new offset and calls
        // refreshModel.
        paging.addEventListener("onPaging", new OnPagingEventListener());

        List<Transaction> displayedTrx = new ArrayList<Transaction>();
        if (transactionList != null && transactionList.size() > 0) {
        	// The loop stops at whichever comes first, the end of the page or the end of the list.
        	// With limit 10 and 25 transactions, page 0 takes rows 0 to 9 and the total is their
        	// ten face values.
        	for (int i = offset; (i < offset + limit) && (i < transactionList.size()); i++) {
        		displayedTrx.add(transactionList.get(i));
        		totalFaceValueSettlement = totalFaceValueSettlement.add(transactionList.get(i).getFaceValue());
        	}
        	// The total label is set only when the list is non-empty; otherwise it keeps the value
        	// it had.
        	lblTotalFaceValueSettlement.setValue(numberFormatDecimal.format(totalFaceValueSettlement));
        }
        
        modelList = new ListModelList(displayedTrx);
        gridResult.setModel(modelList);

        // The row renderer is set after the model, and rows draw their cells from the page's
        // Transaction objects.
        gridResult.setRowRenderer(createGridRowRenderer());
	}
	
    /**
     * Opens the shared list-confirm page only when doValidate finds a ticked box. The confirm
     * composer's class name and the title are looked up from resources.
     */
    public void onClick$btnSettle(Event e) {
        log.debug("onClick$btnAuthorize");
        if (doValidate()) {
            Map<String, Object> args = getArgs();
            args.put("composer",
                    ResourceHelper.getFiResource("class.FIMaturityAuthorizationBuyAuthorizeListConfirmComposer"));
            args.put("title", CommonFns.getLabel("lbl.fi.maturityauthorization.settle.title"));
            navigateTo(ResourceHelper.getFiResource("zul.fiMaturityAuthorizationListConfirm"),
                    args, winFIMaturityAuthorization);
        }
    }
    
    public void onClick$btnReject(Event e) {
        log.debug("onClick$btnReject");
        if (doValidate()) {
            // Same flow as settle, but with the reject confirm composer and the reject title.
            Map<String, Object> args = getArgs();
            args.put("composer",
                    ResourceHelper.getFiResource("class.FIMaturityAuthorizationBuyRejectListConfirmComposer"));
            args.put("title", CommonFns.getLabel("lbl.fi.maturityauthorization.reject.title"));
            navigateTo(ResourceHelper.getFiResource("zul.fiMaturityAuthorizationListConfirm"),
                    args, winFIMaturityAuthorization);
        }
    }
    
    /**
     * Builds the navigation args with the ticked transactions under the key "transactionList".
     */
    private Map<String, Object> getArgs() {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("transactionList", getTransactionSelectedList());
        return args;
    }
    
    /**
     * Scans only modelList, so only ticked rows on the currently displayed page are returned. The
     * local list shadows the transactionList field.
     */
    private List<Transaction> getTransactionSelectedList() {
        Checkbox chk = null;
        List<Transaction> transactionList = new ArrayList<Transaction>();
        for (Object object : modelList) {
            Transaction transaction = (Transaction) object;
            if (!isListOfFile(transaction)) {
                chk = (Checkbox) gridResult.getFellowIfAny("chk_" + transaction.getTrxId());
                if (chk != null && chk.isChecked()) {
                    transactionList.add(transaction);
                }
            }
        }
        return transactionList;
    }
    
    /**
     * Returns true if at least one non-file row on the current page is ticked. It also shows the
     * error label when none is ticked and hides it otherwise.
     */
    public boolean doValidate() {
        Checkbox chk = null;
        boolean flag = false;
        for (Object object : modelList) {
            Transaction transaction = (Transaction) object;
            if (!isListOfFile(transaction)) {
                chk = (Checkbox) gridResult.getFellowIfAny("chk_" + transaction.getTrxId());
                if (chk != null && chk.isChecked()) {
                    flag = true;
                }
            }
        }

        errEmptySelected.setVisible(!flag);
        log.debug("doValidate : " + flag);
        return flag;
    }

    /**
     * Returns true when the transaction's process status equals the code of PRE_FILE_GENERATION,
     * PRE_FILE_POSTING or PRE_UPDATE_STATUS. Such rows cannot be selected or opened.
     */
    public boolean isListOfFile(Transaction transaction) {
        boolean result = false;
        List<String> processStatuses = new ArrayList<String>();
        processStatuses.add(ProcessStatus.PRE_FILE_GENERATION.getCode());
        processStatuses.add(ProcessStatus.PRE_FILE_POSTING.getCode());
        processStatuses.add(ProcessStatus.PRE_UPDATE_STATUS.getCode());
        
        for (String processStatus : processStatuses) {
            if (processStatus.equals(transaction.getProcessStatus())) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Falls back to 10 rows per page when reading the RECORD_PER_PAGE parameter throws
     * DraritorException.
     */
    private int getRecordSize() {
        ReferenceLookupEngine referenceLookupEngine =
                (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
                        "ReferenceLookupEngine");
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
     * Turns the active page number into a row offset. For example, page 2 with limit 10 gives
     * offset 20, so refreshModel shows rows 20 to 29, or fewer if the list is shorter.
     */
    public final class OnPagingEventListener implements SerializableEventListener {

        private static final long serialVersionUID = -8142401672926338054L;

        @Override
        public void onEvent(Event event) throws Exception {
            PagingEvent pe = (PagingEvent) (Object) event;
            int pageNo = pe.getActivePage();
            offset = pageNo * limit;
            refreshModel(offset);
        }
    }
    
    /**
     * Rebuilds the page slice and its face-value total from the cached transactionList without
     * querying the engine again.
     */
    void refreshModel(int offset) {
        // The old model is cleared before a new ListModelList replaces it on the grid.
        modelList.clear();
        totalFaceValueSettlement = BigDecimal.ZERO;
        this.offset = offset;

        List<Transaction> displayedTrx = new ArrayList<Transaction>();
        for (int i = offset; (i < offset + limit) && (i < transactionList.size()); i++) {
    		displayedTrx.add(transactionList.get(i));
    		totalFaceValueSettlement = totalFaceValueSettlement.add(transactionList.get(i).getFaceValue());
    	}
        lblTotalFaceValueSettlement.setValue(numberFormatDecimal.format(totalFaceValueSettlement));
        
        // The total size is set again from the cached list, which does not change between pages.
        paging.setTotalSize(transactionList.size());
        modelList = new ListModelList(displayedTrx);
        gridResult.setModel(modelList);
    }
}
