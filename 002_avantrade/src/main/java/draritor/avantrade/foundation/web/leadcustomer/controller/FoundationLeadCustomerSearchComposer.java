/*
 * Runs the lead customer search screen. doAfterCompose registers the window with its parent, reads
 * the page size and fills the filter listboxes. The Search button resets the row counter and
 * offset, then calls searchCustomer, which asks LeadCustomerEngine for a count and one page of
 * customers by name and customer type, sets up the pager and binds the grid. Paging events compute
 * a new offset and call refreshModel, which queries again with the same filters. The row renderer
 * numbers rows from the shared indexSearch counter and adds view, edit, delete and serve links
 * according to the user's privileges.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.CustomerMappingType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.LeadSortBy;
import draritor.avantrade.foundation.model.constant.LeadStatus;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.CustomerMapping;
import draritor.avantrade.foundation.model.domain.LeadCustomer;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.CustomerMappingEngine;
import draritor.avantrade.foundation.model.engine.LeadCustomerEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.model.CustomerInfo;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DateFormat;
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
import org.zkoss.zul.A;
import org.zkoss.zul.Column;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * modelList, gridSearchResult, divSearchResult and navigateTo are used here without being declared
 * in this class, so they come from CommonSearchComposer or its ancestors.
 */
public class FoundationLeadCustomerSearchComposer extends CommonSearchComposer {
    private static final long serialVersionUID = -2204647314827256489L;

    private static final Logger logger = LogManager.getLogger(FoundationLeadCustomerSearchComposer.class);

    private Window winCommonLeadCustomerSearch;
    /**
     * Set in doAfterCompose by casting the window's parent component, so the window must sit
     * inside a MainWinFundationLeadCustomerSearch or that cast throws ClassCastException.
     */
    private MainWinFundationLeadCustomerSearch parent;

    /**
     * Privilege codes checked through SecurityContextHelper for each rendered row to decide which
     * links the row gets.
     */
    private static final String CUST_VIEW = "PROSPECTUS_VIEW";
    private static final String CUST_UPDATE = "PROSPECTUS_UPDATE";
    private static final String CUST_DELETE = "PROSPECTUS_DELETE";
    private static final String CUST_SERVE = "CUSTOMER_SERVE";

    /**
     * Running row number shared by the search, paging and renderer code. The renderer
     * pre-increments it, so it holds the number of rows already labelled: 0 for a new search, and
     * the page offset after paging.
     */
    private int indexSearch;

    private Textbox txtCustCif;
    private Textbox txtCustName;
    private Listbox cmbCustType;
    private Column colBranch;
    private Column colSellingAgent;
    private short appType;

    private Paging paging;
    /**
     * Offset of the first record on the current page, equal to pageSize times the zero-based page
     * number.
     */
    private int start;
    private int pageSize;

    private Listbox cmbProspectIdType;
    private Listbox cmbLeadCustSegment;
    private Datebox dtDateFrom;
    private Datebox dtDateTo;
    private Listbox cmbLeadStatus;
    private Listbox cmbLeadSortBy;
    private Textbox txtProspectIdNo;
    private Radiogroup rgrSortBy;

    /**
     * Attribute key that keeps a lookup code on each item built by getLookupCategory, while the
     * item's value holds the lookup detail id.
     */
    private static final String LISTBOX_ATTRIBUTE_VALUE = "listbox_value";

    DateFormat df = new SimpleDateFormat("dd/MM/yyyy"); 


    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // The base composer runs its setup before any of the fields below are used.
        super.doAfterCompose(comp);

        parent = (MainWinFundationLeadCustomerSearch) winCommonLeadCustomerSearch.getParent();

        // Hands this search window to the enclosing main window.
        parent.setWinSearch(winCommonLeadCustomerSearch);

        // Read once here; every later count and page query uses this value.
        pageSize = getRecordSize();

        modelList = new ListModelList();
        gridSearchResult.setRowRenderer(createGridRowRenderer());

        // Adds one item per CustomerType, with the short code as the value and the display text as
        // the label. Index 0 is then selected, so a type is chosen from the start and searches do
        // not fall back to the default type 1.
        CustomerType[] values = CustomerType.values();
        for (CustomerType type : values) {
            Listitem listitem = new Listitem();
            listitem.setValue(type.getCode());
            listitem.setLabel(type.getValue());
            listitem.setParent(cmbCustType);
        }
        cmbCustType.setSelectedIndex(0);

        // Both date pickers use the shared display format and start at today's date with the time
        // part removed.
        dtDateFrom.setFormat(FormatterUtil.getDateFormat());
        dtDateFrom.setValue(DateUtil.getDateOnly(new Date()));
        dtDateTo.setFormat(FormatterUtil.getDateFormat());
        dtDateTo.setValue(DateUtil.getDateOnly(new Date()));

        // If a lookup fails, a notification window opens and that listbox is left without items.
        getLookupCategory(LookupCategory.ID_TYPE, cmbProspectIdType);
        getLookupCategory(LookupCategory.CUSTOMER_SEGMENT, cmbLeadCustSegment);

        initLeadStatus(cmbLeadStatus);
        initLeadSort(cmbLeadSortBy);

    }

    /**
     * Builds one grid row per LeadCustomer, with these columns in order: number, name, customer
     * type and a div of action links.
     */
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 323286398524190219L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (LeadCustomer) data);
            }

            private void renderDataRow(Row row, LeadCustomer customer) throws DraritorException {
                
                final LeadCustomer fCustomer = customer;

                // The first row of a new search shows 1. After a move to page 2 with a page size
                // of 10, refreshModel has set indexSearch to 20, so that page's first row shows
                // 21.
                Label numberLabel = new Label(++indexSearch + ""); // No
                numberLabel.setParent(row);

                // With the view privilege the name is a clickable link; without it the name is
                // plain text. A personal name joins first, middle and last name with single spaces
                // and skips a null middle or last name, so first "Ana", middle null and last "Lee"
                // gives "Ana Lee". Other types show the company name.
                if (SecurityContextHelper.checkPrivilege(CUST_VIEW)) {
                    A code = null;
                    if (CustomerType.PERSONAL.getCode() == customer.getCustomerType().shortValue()) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(customer.getFirstName());
                        if (customer.getMiddleName() != null) {
                            sb.append(" ");
                            sb.append(customer.getMiddleName());
                        }
                        if (customer.getLastName() != null) {
                            sb.append(" ");
                            sb.append(customer.getLastName());
                        }
                        code = new A(sb.toString());
                        code.setParent(row);
                    } else {
                        code = new A(customer.getCompanyName());
                        code.setParent(row);
                    }
                    // Passes the customer and its lead id to the view page in a fresh args map,
                    // opened from the search window.
                    code.addEventListener("onClick", new SerializableEventListener() {

                        private static final long serialVersionUID = 6973588898435951832L;

                        @Override
                        public void onEvent(Event event) throws Exception {
                            String eventName = event.getName();
                            if (eventName.equals("onClick")) {
                                Map<String, Object> args = getArgs();
                                // The personal type opens the personal page and every other type opens
                                // the corporate one. Edit and delete below follow the same rule.
                                if (fCustomer.getCustomerType().shortValue() == CustomerType.PERSONAL.getCode()) {
                                    args.put("title", CommonFns.getLabel("lbl.foundation.customer.personal.viewtitle"));
                                    args.put("customerId", fCustomer.getLeadCustId());
                                    args.put("customer", fCustomer);
                                    navigateTo(ResourceHelper.getFoundationResource("zul.foundationLeadCustomerPersonalView"), args, winCommonLeadCustomerSearch);
                                } else {
                                    args.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.viewtitle"));
                                    args.put("customerId", fCustomer.getLeadCustId());
                                    args.put("customer", fCustomer);
                                    navigateTo(ResourceHelper.getFoundationResource("zul.foundationLeadCustomerCorporateView"), args, winCommonLeadCustomerSearch);
                                }
                            }
                        }
                    });
                    code.setParent(row);
                } else {
                    if (CustomerType.PERSONAL.getCode() == customer.getCustomerType().shortValue()) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(customer.getFirstName());
                        if (customer.getMiddleName() != null) {
                            sb.append(" ");
                            sb.append(customer.getMiddleName());
                        }
                        if (customer.getLastName() != null) {
                            sb.append(" ");
                            sb.append(customer.getLastName());
                        }
                        new Label(sb.toString()).setParent(row);
                    } else {
                        new Label(customer.getCompanyName()).setParent(row);
                    }
                }

                // APPLICATION_TYPE is fetched from the engine for each rendered row. Short.valueOf
                // throws NumberFormatException if the parameter value is not numeric.
                ReferenceLookupEngine referenceLookupEngine =
                        (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
                appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

                // Maps the stored short code back to a CustomerType to get its display text.
                Label customerTypeLabel = new Label(CustomerType.getCustomerType(customer.getCustomerType().shortValue()).getValue()); // Customer Type
                customerTypeLabel.setParent(row);

                // Collects the action links the user is allowed to use. Edit and delete are each
                // followed by a Space; serve is added last with no spacer.
                Div div = new Div();
                if (SecurityContextHelper.checkPrivilege(CUST_UPDATE)) {
                    A edit = new A(CommonFns.getLabel("lbl.common.edit"));
                    edit.addEventListener("onClick", new SerializableEventListener() {

                        private static final long serialVersionUID = -1258656514322471338L;

                        @Override
                        public void onEvent(Event event) throws Exception {
                            String eventName = event.getName();
                            if (eventName.equals("onClick")) {
                                Map<String, Object> args = getArgs();
                                if (fCustomer.getCustomerType().shortValue() == CustomerType.PERSONAL.getCode()) {
                                    args.put("title", CommonFns.getLabel("lbl.foundation.customer.personal.edittitle"));
                                    args.put("customerId", fCustomer.getLeadCustId());
                                    args.put("customer", fCustomer);
                                    navigateTo(ResourceHelper.getFoundationResource("zul.foundationLeadCustomerPersonalEdit"), args, winCommonLeadCustomerSearch);
                                } else {
                                    args.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.edittitle"));
                                    args.put("customerId", fCustomer.getLeadCustId());
                                    args.put("customer", fCustomer);
                                    navigateTo(ResourceHelper.getFoundationResource("zul.foundationLeadCustomerCorporateEdit"), args, winCommonLeadCustomerSearch);
                                }
                            }
                        }
                    });
                    edit.setParent(div);
                    div.appendChild(new Space());
                }
                if (SecurityContextHelper.checkPrivilege(CUST_DELETE)) {
                    A delete = new A(CommonFns.getLabel("lbl.common.delete"));
                    delete.addEventListener("onClick", new SerializableEventListener() {

                        private static final long serialVersionUID = -5609139256240658545L;

                        @Override
                        public void onEvent(Event event) throws Exception {
                            String eventName = event.getName();
                            if (eventName.equals("onClick")) {
                                Map<String, Object> args = getArgs();
                                if (fCustomer.getCustomerType().shortValue() == CustomerType.PERSONAL.getCode()) {
                                    args.put("title", CommonFns.getLabel("lbl.leadcustomer.personal.deleteconfirmtitle"));
                                    args.put("customerId", fCustomer.getLeadCustId());
                                    // Delete does not remove anything here. It opens a confirm
                                    // page and passes the class name of the confirm composer, read
                                    // from the foundation resources, for that page to use.
                                    args.put("confirmComposer", ResourceHelper.getFoundationResource("class.FoundationLeadCustomerPersonalDeleteConfirmComposer"));
                                    args.put("customer", fCustomer);
                                    navigateTo(ResourceHelper.getFoundationResource("zul.foundationLeadCustomerPersonalConfirm"), args, winCommonLeadCustomerSearch);
                                } else {
                                    args.put("title", CommonFns.getLabel("lbl.leadcustomer.corporate.deleteconfirmtitle"));
                                    args.put("customerId", fCustomer.getLeadCustId());
                                    args.put("customer", fCustomer);
                                    args.put("confirmComposer", ResourceHelper.getFoundationResource("class.FoundationLeadCustomerCorporateDeleteConfirmComposer"));
                                    navigateTo(ResourceHelper.getFoundationResource("zul.foundationLeadCustomerCorporateConfirm"), args, winCommonLeadCustomerSearch);
                                }
                            }
                        }
                    });
                    delete.setParent(div);
                    div.appendChild(new Space());
                }
                if (SecurityContextHelper.checkPrivilege(CUST_SERVE)) {
                    A delete = new A("Serve");
                    delete.addEventListener("onClick", new SerializableEventListener() {

                        private static final long serialVersionUID = -5609139256240658545L;

                        @Override
                        public void onEvent(Event event) throws Exception {
                            String eventName = event.getName();
                            if (eventName.equals("onClick")) {
                                getArgs();

                                // #1 insert customer mapping
                                CustomerMappingEngine customerMappingEngine =
                                        (CustomerMappingEngine) ContextHelper.getApplicationContext().getBean("CustomerMappingEngine");
                                CustomerMapping customerMapping = new CustomerMapping();
                                // The new mapping gets a random UUID and points at the lead
                                // customer's id with the LEAD_CUSTOMER mapping type.
                                customerMapping.setCustomerMappingId(UUID.randomUUID());
                                customerMapping.setMappingId(fCustomer.getLeadCustId());
                                customerMapping.setType(CustomerMappingType.LEAD_CUSTOMER.getCode());
                                // The object returned by insert replaces the local one, so the
                                // desktop below uses the mapping id as stored by the engine.
                                customerMapping = customerMappingEngine.insert(customerMapping);

                                // #2 change customer desktop
                                CustomerInfo customerInfo = new CustomerInfo();
                                customerInfo.setCustomerName(fCustomer.getCustomerName());
                                customerInfo.setCustomerId(customerMapping.getCustomerMappingId());
                                // The desktop is marked as serving a prospect, and its customer id
                                // is the mapping id rather than the lead id.
                                customerInfo.setProspectusFlag(BooleanStatus.Yes.getCode());
                                customerInfo.setCustomerType(fCustomer.getCustomerType());                                
                                SessionManager.getSessionApplication().changeCustomerDesktop(customerInfo);
                            }
                        }
                    });
                    delete.setParent(div);
                }
                div.setParent(row);
            }
        };
    }

    @Override
    protected void search() {
    }

    /**
     * Resets the row counter and offset so that a new search starts at the first page with row
     * number 1.
     */
    public void onClick$btnSearch(Event e) throws DraritorException {
        indexSearch = 0;
        start = 0;

        searchCustomer();
    }

    /**
     * Closes whichever window is active on the application desktop.
     */
    public void onClick$btnCancel(Event e) {
        ((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
    }

    /**
     * Returns a new map on each call, so arguments from one navigation never carry into the next.
     */
    public Map<String, Object> getArgs() {
        return new HashMap<String, Object>();
    }

    /**
     * Turns a pager event into a new page: for example, active page 3 with a page size of 10 gives
     * start 30, and refreshModel is then called with that offset.
     */
    public final class OnPagingEventListener implements SerializableEventListener {

        private static final long serialVersionUID = -8019582841036473899L;

        @Override
        public void onEvent(Event event) throws Exception {
            if (event instanceof PagingEvent) {
                PagingEvent pe = (PagingEvent) event;
                int pageNo = pe.getActivePage();
                start = pageSize * pageNo;
                refreshModel(start);
            }
        }
    }

    /**
     * Reloads the grid for the given offset using the current name text and selected type, so a
     * filter changed without pressing Search still applies on the next page turn. Setting
     * indexSearch to start keeps row numbers continuous across pages.
     */
    void refreshModel(int start) throws DraritorException {
        LeadCustomerEngine customerEngine = (LeadCustomerEngine) ContextHelper.getApplicationContext().getBean("LeadCustomerEngine");
        indexSearch = start;
        modelList.clear();
        // Type 1 is used when nothing is selected in the type listbox.
        short customerType = 1;
        if (ComponentValidation.isSelected(cmbCustType)) {
            customerType = (Short) cmbCustType.getSelectedItem().getValue();
        }

        // The total count is cast to int for the pager, and the page itself is fetched as pageSize
        // records from start.
        int totalSize = (int) customerEngine.countLeadCustomer(txtCustName.getValue(), customerType);
        List<LeadCustomer> customers = customerEngine.searchLeadCustomers(txtCustName.getValue(), customerType, start, pageSize);
        paging.setTotalSize(totalSize);
        modelList = new ListModelList(customers);
        gridSearchResult.setModel(modelList);
    }

    /**
     * Page size comes from the RECORD_PER_PAGE system parameter. It falls back to 10 only when the
     * lookup throws DraritorException, which is logged.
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

    /**
     * Runs the first query from the current start offset, which the Search button has set to 0. It
     * then sets the pager's total, page size and detailed display, resets it to page 0, registers
     * an OnPagingEventListener, places it in the result div, binds the grid and shows the result
     * area.
     */
    protected void searchCustomer() throws DraritorException {
        LeadCustomerEngine customerEngine = (LeadCustomerEngine) ContextHelper.getApplicationContext().getBean("LeadCustomerEngine");
        short customerType = 1;

        if (ComponentValidation.isSelected(cmbCustType)) {           
            customerType = (Short) cmbCustType.getSelectedItem().getValue();
        }

        Date dateFrom = null;
        Date dateTo = null;
        if (dtDateFrom.getValue() != null) {
            dateFrom = dtDateFrom.getValue();
        }
        if (dtDateTo.getValue() != null) {
            dateTo = dtDateTo.getValue();
        }

        int totalSize = (int) customerEngine.countLeadCustomer(txtCustName.getValue(), customerType);
        List<LeadCustomer> customers = customerEngine.searchLeadCustomers(txtCustName.getValue(), customerType, start, pageSize);
        paging.setTotalSize(totalSize);
        paging.setPageSize(pageSize);
        paging.setActivePage(0);
        paging.setDetailed(true);
        paging.addEventListener("onPaging", new OnPagingEventListener());
        paging.setParent(divSearchResult);

        modelList = new ListModelList(customers);
        gridSearchResult.setModel(modelList);
        divSearchResult.setVisible(true);

    }

    /**
     * Fills the listbox from the reference lookup for the given category. On DraritorException it
     * opens the notify page with a message looked up by the error code, and the loop then runs
     * over the empty list.
     */
    private void getLookupCategory(LookupCategory lookupCategory, Listbox listbox) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
        try {
            lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
        } catch (DraritorException e) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonLeadCustomerSearch);
        }
        for (LookupDetail lookupDetail : lookupDetailList) {
            Listitem listitem = new Listitem();
            listitem.setAttribute(LISTBOX_ATTRIBUTE_VALUE, lookupDetail.getLookupCode());
            listitem.setValue(lookupDetail.getLookupDtlId());
            listitem.setLabel(lookupDetail.getLookupValue());
            listitem.setParent(listbox);
        }
    }

    /**
     * Shows the listbox as a dropdown with one item per LeadStatus and selects the first item. Any
     * exception is printed instead of being thrown.
     */
    private void initLeadStatus(Listbox listbox) {
        int selectedIndex = 0;
        int count = 0;
        listbox.setMold("select");
        try {
            for (LeadStatus leadstatus : LeadStatus.values()) {
                Listitem listitem = new Listitem();
                listitem.setLabel(leadstatus.getLabel());
                listitem.setValue(leadstatus.getCode());
                listitem.setParent(listbox);
                count++;
            }
            listbox.setSelectedIndex(selectedIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as initLeadStatus but lists the LeadSortBy values, with each value's code as the item
     * value.
     */
    private void initLeadSort(Listbox listbox) {
        int selectedIndex = 0;
        int count = 0;
        listbox.setMold("select");
        try {
            for (LeadSortBy leadsort : LeadSortBy.values()) {
                Listitem listitem = new Listitem();
                listitem.setLabel(leadsort.getLabel());
                listitem.setValue(leadsort.getCode());
                listitem.setParent(listbox);
                count++;
            }
            listbox.setSelectedIndex(selectedIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
