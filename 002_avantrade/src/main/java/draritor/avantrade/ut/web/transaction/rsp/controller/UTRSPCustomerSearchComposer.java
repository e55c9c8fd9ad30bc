/*
 * Drives the RSP customer search screen. A button click resets paging and runs a counted, paged
 * query on the CIF, name and investment account number textboxes; each page change re-runs the
 * same query from a new row offset. Results fill gridSearchResult through a row renderer that
 * numbers rows from the shared indexSearch counter, so the offset set by the paging listener
 * carries the numbering across pages. Clicking a customer's CIF link checks the risk profile
 * lookups and the customer's SID before it opens investment selection with the map built by
 * getArgs. doAfterCompose must run first, since it sets the page size, the model and the renderer.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfileHistory;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class UTRSPCustomerSearchComposer extends CommonSearchComposer {

	private static final Logger logger = LogManager.getLogger(UTRSPCustomerSearchComposer.class);

	private static final long serialVersionUID = 1L;
	
    /**
     * Owning main window; doAfterCompose registers this search window with it as its search
     * window.
     */
    private AbstractMainWindowTransaction parent;
	
	private Window winUTRSPCustomerSearch;

    /**
     * Running row counter that the renderer pre-increments. A new search resets it to 0 and
     * refreshModel sets it to the page offset, so with 10 rows per page the first row of page
     * index 2 is numbered 21.
     */
    private int indexSearch;

    private Textbox txtCustomerCIF;

    private Textbox txtCustomerName;
    
    private Textbox txtInvestmentAccountNumber;

    private Paging paging;

    /**
     * Zero-based offset of the first row of the current page, passed to searchCustomerWithAccNo.
     * The paging listener sets it to pageSize times the page index.
     */
    private int start;

    /**
     * Rows per page, read once from the RECORD_PER_PAGE system parameter in doAfterCompose, so a
     * changed parameter takes effect only on the next compose.
     */
    private int pageSize;
    
    /**
     * Code of the CRP_EXPIRY_DATE lookup whose value is the number of days a risk profile stays
     * valid.
     */
    private String lookupCodeRiskExpired = "CRE_2";
    
    /**
     * Inline error label shown when a clicked customer has no SID.
     */
    private Label errSID;
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The search window must sit directly inside an AbstractMainWindowTransaction, otherwise
        // this cast throws ClassCastException.
        parent = (AbstractMainWindowTransaction) winUTRSPCustomerSearch.getParent();
        parent.setWinSearch(winUTRSPCustomerSearch);
        
        pageSize = getRecordSize();

        modelList = new ListModelList();
        // The renderer is installed once here; later searches only replace the model.
        gridSearchResult.setRowRenderer(createGridRowRenderer());
    }

    /**
     * Builds the navigation arguments for investment selection: customer id, CIF bank as text and
     * a display name assembled by the same rules as the grid's name column.
     */
    public Map<String, Object> getArgs(Customer CustomerObject) {
        Map<String, Object> args = new HashMap<String, Object>();

        args.put("lblCustomerId", CustomerObject.getCustomerId());
        args.put("lblCustomerCIF", "" + CustomerObject.getCifBank());
        StringBuffer custName = new StringBuffer();
        // The first name is used only for personal customers. Example: a personal customer Ann
        // with no middle name and last name Lee gives "Ann Lee".
        if (CustomerObject.getCustomerType().equals(CustomerType.PERSONAL.getCode()) && CustomerObject.getFirstName() != null) {
            custName.append(CustomerObject.getFirstName());
        }

        if (CustomerObject.getMiddleName() != null) {
            custName.append(" ").append(CustomerObject.getMiddleName());
        }

        if (CustomerObject.getLastName() != null) {
            custName.append(" ").append(CustomerObject.getLastName());
        } else if (CustomerObject.getCompanyName() != null) {
            custName.append(CustomerObject.getCompanyName());
        }

        args.put("lblCustomerName", custName.toString());

        
        return args;
    }

    /**
     * For each row the renderer fetches the engines from the application context, runs one query
     * for the investment account numbers and, when a branch id is set, one more for branch detail.
     */
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 300399493653897897L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (Customer) data);
            }

            private void renderDataRow(Row row, Customer cust) throws DraritorException {
                TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
                BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");

                // The CIF bank text is both the link label and the value quoted in click-time
                // messages.
                String strCode = "" + cust.getCifBank();
                A code = new A(strCode);
                code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

                    private static final long serialVersionUID = 5320387472367365314L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        ReferenceLookupDAO lookupDAO = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
                        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

                        // Lookup CRE_1 of CUSTOMER_RISK_EXPIRED acts as a switch: only the value
                        // "1" turns the expiry check on.
                        String LookupCode = "CRE_1";
                        LookupDetail lookupDetail = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.CUSTOMER_RISK_EXPIRED, LookupCode);

                        LookupDetail lookupDetailRiskExpired = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.CRP_EXPIRY_DATE, lookupCodeRiskExpired);
                        // The CRP_EXPIRY_DATE lookup must exist even when the switch is off.
                        // Without it, the click ends with the inactive risk profile message and
                        // does not navigate.
                        if(lookupDetailRiskExpired == null) {
                            showInformationDialog(CommonFns.getLabel("msg.ut.bispar.riskprofile.inactive"));
                        	return;
                        }
                        	
                        // Customers with no risk profile history skip the expiry check entirely.
                        CustomerRiskProfileHistory riskProfileHistory = lookupDAO.getRiskProfileIssuedDateById(cust.getCustomerId());
                        if(riskProfileHistory != null) {
                        	String lookupValue = lookupDetail == null ? null : lookupDetail.getLookupValue();
                        	String lookupValueRiskExpired = lookupDetailRiskExpired.getLookupValue();
                            Date issuedDateYear = DateUtil.getDateOnly(riskProfileHistory.getIssuedDate() == null ? null : riskProfileHistory.getIssuedDate());
                            Date now = DateUtil.getDateOnly(new Date());
                            if(lookupValue != null && lookupValue.equals("1")) {
                                // The expiry date is the issue date moved forward by the lookup's
                                // day count, so a value of 30 adds 30 days. A non-numeric value
                                // throws NumberFormatException here.
                                Date expired = DateUtil.addDays(issuedDateYear, Integer.valueOf(lookupValueRiskExpired) == null ? 365 : Integer.valueOf(lookupValueRiskExpired));
                                // Both dates were cut to day precision first, so the time of the
                                // click does not matter. When this holds, the click stops with the
                                // risk profile expired message.
                                if (DateUtil.isAfter(expired, now)) {
                                	showInformationDialog(CommonFns.getLabel("msg.ut.subscription.create.riskprofileexpired", new Object[] { cust.getCifBank() }));
                                	return;
                                }
                            }
                        }

                    	String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                        	// A customer without an SID cannot continue; the message goes to the
                        	// inline errSID label rather than to a dialog.
                        	if(cust.getSid() == null) {
                        		errSID.setVisible(true);
                        		errSID.setValue(CommonFns.getLabel("msg.sinvest.customer.sidnotexist", new Object[] { cust.getCifBank() }));
                        	} else {
                        		// Passes the customer id, CIF and display name from getArgs to the
                        		// investment selection page.
                        		navigateTo(ResourceHelper.getUtResource("zul.utRSPInvestmentSelection"), getArgs(cust), winUTRSPCustomerSearch);
                        	}
                        }
                    }
                });

                // The pre-increment makes each page's numbering start at indexSearch + 1. The
                // columns are number, CIF link, name, investment account numbers and branch.
                new Label(++indexSearch + "").setParent(row);
                code.setParent(row);
                
                // Same name assembly as getArgs.
                StringBuffer custName = new StringBuffer();
                if (cust.getCustomerType().equals(CustomerType.PERSONAL.getCode()) && cust.getFirstName() != null) {
                    custName.append(cust.getFirstName());
                }

                if (cust.getMiddleName() != null) {
                    custName.append(" ").append(cust.getMiddleName());
                }

                if (cust.getLastName() != null) {
                    custName.append(" ").append(cust.getLastName());
                } else if (cust.getCompanyName() != null) {
                    custName.append(cust.getCompanyName());
                }

                new Label(custName.toString()).setParent(row);
                
                // Investment Acc No
                String invAccountNumbers = null;
                invAccountNumbers = transactionEngine.getInvAccountNumbers(cust.getCustomerId());
                new Label(invAccountNumbers).setParent(row);
                
                Branch branch = null;
                // Customers without a branch id, or whose branch detail is not found, show "-" in
                // the branch column.
                if (cust.getBranchId() != null) {
                    branch = branchEngine.loadBranchDetail(cust.getBranchId());
                }
                if (branch != null) {
                    new Label(branch.getBranchName()).setParent(row);
                } else {
                    new Label("-").setParent(row);
                }

            }

        };
    }

    /**
     * Runs a fresh search from the current textbox values: a count for the pager total, then one
     * page of rows starting at offset start.
     */
    protected void searchCustomer() throws DraritorException {
        TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
        List<Customer> customers;

        // cif is always -1 here and goes only into the probe Customer used for counting. The page
        // query takes the CIF bank text directly.
        Long cif = -1L;
        String cifString = null;
        if (txtCustomerCIF.getValue() != null) {
            cifString = txtCustomerCIF.getValue();
        }
        Customer customer = new Customer();
        customer.setCif(cif);
        customer.setCifBank(cifString);
        customer.setFirstName(txtCustomerName.getValue());
        int totalSize = (int) transactionEngine.countCustomerWithAccNo(customer, txtInvestmentAccountNumber.getValue());
        customers = transactionEngine.searchCustomerWithAccNo(cifString, txtCustomerName.getValue(), txtInvestmentAccountNumber.getValue(), this.start, this.pageSize);

        paging.setTotalSize(totalSize);
        paging.setPageSize(pageSize);
        // The pager goes back to the first page to match the start of 0 set by the button handler.
        paging.setActivePage(0);
        paging.setDetailed(true);
        paging.addEventListener("onPaging", new OnPagingEventListener());
        paging.setParent(divSearchResult);

        modelList = new ListModelList(customers);
        gridSearchResult.setModel(modelList);

        divSearchResult.setVisible(true);

    }

	/**
	 * Turns a page change into a row offset and reloads that page; page index 3 with 10 rows per
	 * page gives start 30.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = -4812007877881463141L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent)event;
			int pageNo = pe.getActivePage();
			UTRSPCustomerSearchComposer.this.start = UTRSPCustomerSearchComposer.this.pageSize * pageNo;
			UTRSPCustomerSearchComposer.this.refreshModel(start);
		}
	}

    /**
     * activePage receives the row offset, not the page index, and seeds indexSearch so numbering
     * continues across pages. The total is recounted on every page change, so the pager follows
     * data changes between pages.
     */
    void refreshModel(int activePage) throws DraritorException {
        TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
        List<Customer> customers;

        this.indexSearch = activePage;
        this.modelList.clear();

        
        Long cif = -1L;
        String cifString = null;
        if (txtCustomerCIF.getValue() != null) {
            cifString = txtCustomerCIF.getValue();
        }
        Customer customer = new Customer();
        customer.setCif(cif);
        customer.setCifBank(cifString);
        customer.setFirstName(txtCustomerName.getValue());
        int totalSize = (int) transactionEngine.countCustomerWithAccNo(customer, txtInvestmentAccountNumber.getValue());
        // Uses this.start rather than the parameter; the paging listener sets both to the same
        // value before the call.
        customers = transactionEngine.searchCustomerWithAccNo(cifString, txtCustomerName.getValue(), txtInvestmentAccountNumber.getValue(), this.start, this.pageSize);

        this.paging.setTotalSize(totalSize);

        modelList = new ListModelList(customers);

        gridSearchResult.setModel(modelList);

    }
    
    public void onClick$btnCustomerSearchSearch(Event e) throws DraritorException{
    	// A new search always starts from the first row and from number 1.
    	indexSearch = 0;
        this.start = 0;
        searchCustomer();
    }

    /**
     * Left empty; this screen runs its queries from onClick$btnCustomerSearchSearch and the paging
     * listener instead.
     */
    @Override
    protected void search() {
    }

    /**
     * Falls back to 10 rows only when the lookup throws DraritorException. A non-numeric parameter
     * value still throws NumberFormatException.
     */
    private int getRecordSize() {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        int size = 10;
        try {
            SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
            size = Integer.valueOf(sysParam.getParamValue());
        } catch (DraritorException e) {
            logger.error(e.getMessage(), e);
        }
        return size;
    }
}
