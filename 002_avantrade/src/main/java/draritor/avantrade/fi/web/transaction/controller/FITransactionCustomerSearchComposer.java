/*
 * Drives a paged customer search for the FI transaction flow and lists each match with a row
 * number, a CIF link, the name, its investment account numbers and its branch. A search button
 * click resets the offset to zero and calls searchCustomer, which counts the matches, fetches the
 * first page and sets up the paging bar. Each paging event then works out a new offset and calls
 * refreshModel to fetch that page. The row counter indexSearch and the offset start are shared by
 * these calls, so row numbers carry on from page to page. Clicking a CIF link opens the selection
 * page and passes it the chosen customer.
 */
package draritor.avantrade.fi.web.transaction.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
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
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FITransactionCustomerSearchComposer extends CommonSearchComposer {
	private static final Logger logger = LogManager.getLogger(FITransactionCustomerSearchComposer.class);
	private static final long serialVersionUID = 1L;
	private AbstractMainWindowTransaction parent;
	private Window winFITransactionCustomerSearch;
	/**
	 * Running row number for the first column; it goes up by one per rendered row and is set to
	 * the page offset before each fetch.
	 */
	private int indexSearch;
	// search param
	private Textbox txtCustomerCIF;
	private Textbox txtCustomerName;
	private Textbox txtInvestmentAccountNumber;
	private Paging paging;
	/**
	 * Offset of the first record of the current page; pageSize is the number of records per page,
	 * read once from getRecordSize.
	 */
	private int start;
	private int pageSize;

	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowTransaction or this cast throws;
		// registering the window lets the selection page's back button return here.
		parent = (AbstractMainWindowTransaction) winFITransactionCustomerSearch.getParent();
		parent.setWinSearch(winFITransactionCustomerSearch);
		pageSize = getRecordSize();
		this.modelList = new ListModelList();
		// The renderer is set once here, so it applies to every model the search methods put on
		// the grid later.
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}
	
	/**
	 * The "customer" key is read back by the selection composer's doAfterCompose.
	 */
	public Map<String, Object> getArgs(Customer CustomerObject) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("customer", CustomerObject);
		return args;
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5173611470645297442L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Customer) data);
			}

			private void renderDataRow(final Row row, final Customer cust) throws DraritorException {
				// Both engines are fetched from the application context on every row render.
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("FITransactionEngine"); 
				BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");

				//Cif Code 
				String strCode = cust.getCifBank() + "";
				// The CIF text is built by concatenating with "", so a null value shows as the
				// text null.
				A code = new A(strCode);
				code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 285355948468834277L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)){
							navigateTo(ResourceHelper.getFiResource("zul.fiTransactionSelection"), 
									getArgs(cust), 
									winFITransactionCustomerSearch);
						}
					}
				});
				
				//No
				new Label(++indexSearch + "").setParent(row);
				//Client CIF
				code.setParent(row);
				
				// Example: a personal customer with first name Ana, no middle name and last name
				// Lee gives "Ana Lee"; a customer with only a company name set gives just the
				// company name, because it is appended only when the last name is null.
				StringBuffer custName = new StringBuffer();
				if (cust.getCustomerType().equals(CustomerType.PERSONAL.getCode())
						&& cust.getFirstName() != null)
					custName.append(cust.getFirstName());
				if (cust.getMiddleName() != null)
					custName.append(" ").append(cust.getMiddleName());
				if (cust.getLastName() != null)
					custName.append(" ").append(cust.getLastName());
				else if (cust.getCompanyName() != null)
					custName.append(cust.getCompanyName());
				//Name of Customer
				new Label(custName.toString()).setParent(row);
				
				//Investment Number
				String invAccountNumbers = null;
				// Shows "-" when the engine returns null for this customer's account numbers.
				invAccountNumbers = transactionEngine.getInvAccountNumbers(cust.getCustomerId());
				
				
				if (invAccountNumbers == null){
					new Label("-").setParent(row);
				} else {
					new Label(invAccountNumbers).setParent(row);
				}
				
				//Branch Name
				Branch branch = null;
				// The branch lookup is skipped when the customer has no branch id, and "-" is
				// shown when no branch is found.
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

	
	
	protected void searchCustomer() throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("FITransactionEngine");
		String cifString = null;
		
		// cifString stays null when the textbox value is null, and both the count and the search
		// get that null.
		if ( this.txtCustomerCIF.getValue() != null){
			cifString = this.txtCustomerCIF.getValue();
		}
		
		Customer customer = new Customer();
		customer.setCifBank(cifString);
		customer.setFirstName(this.txtCustomerName.getValue());
		
		
		// The count gets its CIF and name filters through a Customer probe, while the page query
		// takes the same values as plain strings; the long result is cast to int for the paging
		// bar.
		int totalSize = (int) transactionEngine.countCustomerWithAccNo(customer ,  this.txtInvestmentAccountNumber.getValue());
		List<Customer> customers = transactionEngine.searchCustomerWithAccNo(cifString,
																				 this.txtCustomerName.getValue(),
																				 this.txtInvestmentAccountNumber.getValue(),
																				 start,
																				 pageSize);
		
		paging.setTotalSize(totalSize);
		paging.setPageSize(pageSize);
		// A new search always fetches from offset 0, so the paging bar is put back to its first
		// page.
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divSearchResult);
		
		// Replacing the model makes the grid render the new page through the row renderer.
		modelList = new ListModelList(customers);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}
	
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = 5167982792730222896L;
		
		public void onEvent(Event event) throws Exception {
			Object inst = (Object) event;
			// Only PagingEvent instances change the offset; any other event is ignored.
			if ( inst instanceof PagingEvent ){
		        PagingEvent pe = (PagingEvent) inst;
		        int pageNo = pe.getActivePage();
		        // Example: with pageSize 10, moving to page index 2 gives start 20, so records 21
		        // to 30 are fetched.
		        start = pageSize * pageNo;
		        refreshModel(start);
			}
		}
	}
	
	void refreshModel(int start) throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("FITransactionEngine");

		// Setting the counter to the offset makes numbering continue across pages; with pageSize
		// 10, page index 1 shows rows 11 to 20.
		indexSearch = start;
		modelList.clear();
		
		String cifString = null;
		if ( this.txtCustomerCIF.getValue() != null){
			cifString = this.txtCustomerCIF.getValue();
		}
		
		Customer customer = new Customer();
		customer.setCifBank(cifString);
		customer.setFirstName(txtCustomerName.getValue());
		
		// The count is run again with the same filters so the paging bar's total matches the
		// current data.
		int totalSize = (int) transactionEngine.countCustomerWithAccNo(customer ,txtInvestmentAccountNumber.getValue());
		List<Customer> customers = transactionEngine.searchCustomerWithAccNo(cifString,
																			this.txtCustomerName.getValue(),
																			this.txtInvestmentAccountNumber.getValue(), 
																		 start,
																		 pageSize);
		
		paging.setTotalSize(totalSize);
		modelList = new ListModelList(customers);
		gridSearchResult.setModel(modelList);
	}
	
	protected void search() {
		List<Customer> list = new ArrayList<Customer>();
		Customer c = new Customer();
		c.setCif(123456789L);
		c.setFirstName("Abu baba");
		list.add(c);
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}
	
	/**
	 * Handles the search button click and resets both the row counter and the offset, so each new
	 * search starts on the first page at row 1.
	 */
	public void onClick$btnCustomerSearchSearch(Event e) throws DraritorException {
		this.indexSearch = 0;
		this.start = 0;
		searchCustomer();
	}

	// =========== setting record per page ================
	private int getRecordSize(){
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Falls back to 10 rows per page when the parameter lookup throws DraritorException.
		int size = 10;
		try {
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// The parameter's value is parsed as an integer and becomes the page size.
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}
}
