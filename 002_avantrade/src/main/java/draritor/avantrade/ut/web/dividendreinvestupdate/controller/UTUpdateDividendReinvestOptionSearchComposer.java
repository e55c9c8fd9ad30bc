/*
 * Runs a customer search whose result rows link to the page under the UT resource key
 * zul.UTUpdateDividendReinvestedOptionCreate. On compose it registers its window with the
 * enclosing MainWinUTUpdateDividendReinvestOptionSearch, reads the page size, installs the row
 * renderer and fills the customer-type list from CustomerType. The search button resets numbering
 * and offset and calls search(), which counts and fetches one page of customers by CIF, name and
 * type. The paging listener then calls refreshModel for other pages. The running row counter
 * indexSearch and the offset are shared by the renderer, search() and refreshModel.
 */
package draritor.avantrade.ut.web.dividendreinvestupdate.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class UTUpdateDividendReinvestOptionSearchComposer extends CommonSearchComposer {
	
	private static final long serialVersionUID = -9138260429419739195L;
	private static final Logger logger = LogManager.getLogger(UTUpdateDividendReinvestOptionSearchComposer.class);
	
	/*
	 * Main Search
	 */
	
	private Window winUDROSearch;
	private MainWinUTUpdateDividendReinvestOptionSearch parent;
	/**
	 * Running row number that the renderer increments before drawing each row, so after rendering
	 * it holds the number of the last row drawn.
	 */
	private int indexSearch;
	
	private Textbox txtCustCif;
	private Textbox txtCustName;
	private Listbox cmbCustType;
	private Paging paging;
	
	/**
	 * offset is the index of the first customer on the shown page, and pageSize is how many
	 * customers one fetch returns; pageSize is read once in doAfterCompose.
	 */
	private int offset, pageSize;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires the window's parent to be a
		// MainWinUTUpdateDividendReinvestOptionSearch; any other parent throws ClassCastException
		// here.
		this.parent = (MainWinUTUpdateDividendReinvestOptionSearch) winUDROSearch.getParent();
        this.parent.setWinSearch(winUDROSearch);
        pageSize = getRecordSize();
        modelList = new ListModelList();
        gridSearchResult.setRowRenderer(createGridRowRenderer());
        
        // Adds one list item per CustomerType constant in declaration order, storing the numeric
        // code as the item value that search() later casts to Short.
        CustomerType[] values = CustomerType.values();
        for(CustomerType type : values) {
        	Listitem item = new Listitem();
        	item.setValue(type.getCode());
        	item.setLabel(type.getValue());
        	item.setParent(cmbCustType);
        }
        // Preselecting the first item means search() normally reads a selected type instead of its
        // fallback.
        cmbCustType.setSelectedIndex(0);
	}
	
	/**
	 * Starting from 0 makes the first rendered row show 1, because the renderer increments before
	 * printing, and makes the query start at the first record.
	 */
	public void onClick$btnSearch(Event e) throws DraritorException{
		this.indexSearch = 0;
		this.offset = 0;
		search();
	}
	
	public void onClick$btnCancel(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
            
	        private static final long serialVersionUID = -6347023534444519739L;

			public void render(final Row row, Object data) throws Exception {
                Customer customer = (Customer) data;
                renderDataRow(row, customer);
            }
            
            private void renderDataRow(final Row row, final Customer customer) throws DraritorException {
            	// strCode and argCust are final so the click listener below can capture them; a
            	// null CIF would throw NullPointerException while the row renders.
            	final String strCode = customer.getCif().toString();
            	final Customer argCust = customer;
            	 // index
                new Label(++UTUpdateDividendReinvestOptionSearchComposer.this.indexSearch + "").setParent(row);

                // The link shows the bank CIF, while the value handed on click comes from
                // getCif().
                A code = new A(customer.getCifBank());
                code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

	                private static final long serialVersionUID = 5521740903859259183L;

					@Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();

                        if (eventName.equals(Events.ON_CLICK)) {

                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("txtCif", strCode);
                            args.put("customerId",argCust.getCustomerId());
                            args.put("customer", argCust);
                            // Hands the CIF string, the customer id and the whole customer to the
                            // create page, navigating from this search window.
                            navigateTo(ResourceHelper.getUtResource("zul.UTUpdateDividendReinvestedOptionCreate"), args, winUDROSearch);
                        }

                    }
                });
                code.setParent(row);

                // customer name
                if (CustomerType.PERSONAL.getCode() == customer.getCustomerType().shortValue()) {
                    // Personal customers show the first name, then the middle and last names, each
                    // preceded by one space only when non-null, so a null middle name leaves a
                    // single space between the first and last names.
                    StringBuffer sb = new StringBuffer();
                    sb.append(customer.getFirstName());
                    if (customer.getMiddleName() != null) {
                        sb.append(' ');
                        sb.append(customer.getMiddleName());
                    }
                    if (customer.getLastName() != null) {
                        sb.append(' ');
                        sb.append(customer.getLastName());
                    }

                    new Label(sb.toString()).setParent(row);
                } else {
                    // Every other customer type shows the company name instead.
                    new Label(customer.getCompanyName()).setParent(row);
                }

                // sales 
                SellingAgent sa = null;
                // The selling agent is looked up once per rendered row; when there is no agent id,
                // or the lookup returns null, the column shows a dash.
                if (customer.getSellingAgentId() != null) {
                    SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
                    sa = saEngine.getSellingAgentById(customer.getSellingAgentId());
                }

                if(sa != null) {
                	new Label(sa.getDisplayName()).setParent(row);
                } else {
                	new Label("-").setParent(row);
                }

                // customer type
                new Label(CustomerType.getCustomerType(customer.getCustomerType().shortValue()).getValue()).setParent(row);
            }
        };
	}
	
	/**
	 * Counts and fetches with the same CIF, name and type filters, using offset and pageSize; the
	 * count sizes the pager and the fetched page becomes the grid model. A DraritorException from
	 * either call is logged and leaves the grid and pager unchanged.
	 */
	protected void search() {
		try {
	        CustomerEngine custEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
	        
	        // Type code 1 is used when nothing is selected in cmbCustType.
	        short customerType = 1;
	        if (ComponentValidation.isSelected(cmbCustType)) {
	        	customerType = ((Short)cmbCustType.getSelectedItem().getValue()).shortValue();
	        }
	        
	        int totalSize = (int)custEngine.countCustomer(txtCustCif.getValue(), txtCustName.getValue(), customerType);
	        List<Customer> customers = custEngine.searchCustomer(txtCustCif.getValue(), txtCustName.getValue(), customerType, offset, pageSize);
	        
	        // paging
	        paging.setTotalSize(totalSize);
            paging.setPageSize(pageSize);
            // Each new search shows the pager on its first page, matching the offset of 0 set by
            // the search button.
            paging.setActivePage(0);
            paging.setDetailed(true);
            paging.addEventListener("onPaging", new OnPagingEventListener());
            paging.setParent(divSearchResult);
	        
	        modelList = new ListModelList(customers);
	        gridSearchResult.setModel(modelList);
	        divSearchResult.setVisible(true);
        } catch (DraritorException ex) {
        	logger.error(ex.getMessage(), ex);
        }
	}

	 /**
     * <p>
     * Paging Event Listener
     * </p>
     */
    public final class OnPagingEventListener implements SerializableEventListener {

        private static final long serialVersionUID = -281598187838366222L;

		public void onEvent(Event event) throws Exception {
            if (event instanceof PagingEvent) {
                PagingEvent pe = (PagingEvent) event;
                int pageNo = pe.getActivePage();
                // For example, with pageSize 10, moving to active page 2 gives offset 20, so the
                // fetch starts at record 20 and the rows are numbered 21 to 30.
                offset = pageSize*pageNo;
                refreshModel(offset);
            }
        }
    }
    
    /**
     * Unlike search(), lets a DraritorException reach the paging listener, and it re-reads the
     * filters from the textboxes and type list as they stand when the page changes.
     */
    void refreshModel(int offset) throws DraritorException {
        CustomerEngine custEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
        // Seeding the counter with the offset carries the numbering across pages, because the
        // renderer adds one before each row.
        this.indexSearch = offset;
        modelList.clear();
        
        short customerType = 1;
        if (ComponentValidation.isSelected(cmbCustType)) {
        	customerType = ((Short)cmbCustType.getSelectedItem().getValue()).shortValue();
        }
        
        int totalSize = (int)custEngine.countCustomer(txtCustCif.getValue(), txtCustName.getValue(), customerType);
        List<Customer> customers = custEngine.searchCustomer(txtCustCif.getValue(), txtCustName.getValue(), customerType, offset, pageSize);
        
        // The count is taken again so the pager total reflects the data at the time of the page
        // change.
        paging.setTotalSize(totalSize);
        modelList = new ListModelList(customers);
		gridSearchResult.setModel(modelList);
    }
	
	/**
	 * Reads the RECORD_PER_PAGE system parameter as the number of customers per page.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Falls back to 10 only when the lookup throws DraritorException. A non-numeric value throws
		// NumberFormatException out to the caller.
		int size = 10;
    	try {
    		SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
    		size = Integer.valueOf(sysParam.getParamValue());
    	} catch (DraritorException ex) {
    		logger.error(ex.getMessage(), ex);
    	}
    	return size;
	}

}
