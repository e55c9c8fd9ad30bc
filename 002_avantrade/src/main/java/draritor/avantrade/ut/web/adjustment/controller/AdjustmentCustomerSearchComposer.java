/*
 * Searches customers by CIF, name and investment account number, shows the results in a paged
 * grid, and opens the adjustment customer selection page when a CIF link is clicked.
 * doAfterCompose reads the page size and application type from system parameters.
 * onClick$btnSearch resets the counters and calls searchCustomer, which counts matches, loads the
 * first page, sets up the paging component and binds the grid. Later page changes go through
 * OnPagingEventListener, which computes the offset and calls refreshModel. indexSearch is shared
 * between these methods and the renderer so row numbers continue across pages, and getArgs builds
 * the argument map for the next page.
 */
package draritor.avantrade.ut.web.adjustment.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SalesEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.engine.AdjustmentEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Column;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class AdjustmentCustomerSearchComposer extends CommonSearchComposer {

	private static final Logger logger = LogManager.getLogger(AdjustmentCustomerSearchComposer.class);
	private static final long serialVersionUID = 1L;
	private AbstractMainWindowTransaction parent;
	private Window winAdjustmentCustomerSearch;
	/**
	 * Row counter used by the renderer, which pre-increments it; it is reset to the page offset,
	 * so with a page size of 10 the first row of page index 1 shows 11.
	 */
	private int indexSearch;
	private Textbox txtCustomerCIF, txtCustomerName, txtInvestmentAccountNo;
	
	private Paging paging;
	/**
	 * Offset of the first record of the current page, passed to the engine's search.
	 */
	private int start;
	private int pageSize;
	
	private Column colBranchName;
	private short appType;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowTransaction) winAdjustmentCustomerSearch
				.getParent();
		parent.setWinSearch(winAdjustmentCustomerSearch);
		pageSize = getRecordSize();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sysPar = refEngine
				.getSysParamById(SysParamId.APPLICATION_TYPE);
		// The parameter value must be numeric, otherwise Short.valueOf throws
		// NumberFormatException.
		appType = Short.valueOf(sysPar.getParamValue());
		if(appType== ApplicationType.SELLINGAGENT.getCode())
		{
			colBranchName.setVisible(true);
		}else if(appType== ApplicationType.CUSTODIAN.getCode()){
			colBranchName.setVisible(false);
		}
	}

	
	/**
	 * Builds the argument map for the selection page from the clicked customer, adding engine
	 * lookups for account numbers, the sales branch and the branch.
	 */
	public Map<String, Object> getArgs(Customer CustomerObject) throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("appType", appType);

        args.put("lblCustomerId", CustomerObject.getCustomerId());
        args.put("lblCustomerCIF", ""+CustomerObject.getCifBank());
        
        StringBuffer custName = new StringBuffer();
        
        // The first name is used only for personal customers; the company name is appended only
        // when there is no last name, e.g. first "A", last "B" gives "A B", and a customer with no
        // names but company "X" gives "X".
        if (CustomerObject.getCustomerType().equals(CustomerType.PERSONAL.getCode()) && CustomerObject.getFirstName() != null) 
        {
			custName.append(CustomerObject.getFirstName());
		}
		if (CustomerObject.getMiddleName() != null)
		{
			custName.append(" ").append(CustomerObject.getMiddleName());
		}
		if (CustomerObject.getLastName() != null)
		{
			custName.append(" ").append(CustomerObject.getLastName());
		} else if (CustomerObject.getCompanyName() != null) {
			custName.append(CustomerObject.getCompanyName());
		}
        
		args.put("lblCustomerName", custName.toString());
		
		AdjustmentEngine adjustmentEngine = (AdjustmentEngine) ContextHelper.getApplicationContext().getBean("AdjustmentEngine");
        String invAccountNumbers = null;
		invAccountNumbers = adjustmentEngine.getInvAccountNumbers(CustomerObject.getCustomerId()); 
        args.put("txtInvestmentAccountNo", invAccountNumbers);
        

        args.put("salesId", CustomerObject.getSalesId());
				
		Sales sales = null;
		// The sales record is looked up only when a sales id is set, and salesBranchId is added
		// only when that record is found.
		if(CustomerObject.getSalesId()!=null){
		SalesEngine salesEngine = (SalesEngine) ContextHelper.getApplicationContext().getBean("salesEngine");
		
		sales = salesEngine.getSalesById(CustomerObject.getSalesId());
		}
		
		if(sales!=null){
        args.put("salesBranchId", sales.getBranchId());
		}

		Branch branch = null;
		
		if(CustomerObject.getBranchId()!=null){
			BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
			branch = branchEngine.loadBranchDetail(CustomerObject.getBranchId());
		}
		// Without a branch, only lblBranchName is added, as "-", and there is no branchID key.
		if(branch != null){
			args.put("branchID", branch.getBranchId());
			args.put("lblBranchName", branch.getBranchName());
		}else{
			args.put("lblBranchName", "-");
		}

	return args;
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
	
			
			private static final long serialVersionUID = 3543102066774887215L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Customer) data);
				}

			@SuppressWarnings("deprecation")
			private void renderDataRow(Row row, final Customer cust) throws DraritorException {
				
				AdjustmentEngine adjustmentEngine = (AdjustmentEngine) ContextHelper.getApplicationContext().getBean("AdjustmentEngine");
				
				// String concatenation turns a null CIF into the text "null" instead of failing.
				String strCode = "" + cust.getCifBank();
				A	code	=	new	A(strCode); 
				code.addEventListener("onClick", new SerializableEventListener() {
				
					
					private static final long serialVersionUID = 6861281917016519285L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onClick")){
								
							// getArgs runs at click time, so its engine lookups happen only for
							// the customer that is opened.
							navigateTo(ResourceHelper.getUtResource("zul.adjustmentCustomerSelection"), getArgs(cust), winAdjustmentCustomerSearch);
						}
					}
					});
				
				// Pre-increment makes numbering start at start + 1 on each page.
				new Label(++indexSearch + "").setParent(row);
				code.setParent(row); 
				
				StringBuffer custName = new StringBuffer();
				
				if (cust.getCustomerType().equals(CustomerType.PERSONAL.getCode()) && cust.getFirstName() != null) 
				{
					custName.append(cust.getFirstName());
				}
				if (cust.getMiddleName() != null)
				{
					custName.append(" ").append(cust.getMiddleName());
				}
				if (cust.getLastName() != null)
				{
					custName.append(" ").append(cust.getLastName());
				} else if (cust.getCompanyName() != null) {
					custName.append(cust.getCompanyName());
				}
				
				new Label(custName.toString()).setParent(row);
				
				
				
				String invAccountNumbers = null;
				// The account numbers are fetched once per rendered row, with "-" shown when the
				// engine returns null.
				invAccountNumbers = adjustmentEngine.getInvAccountNumbers(cust.getCustomerId());
				if(invAccountNumbers == null){
					new Label("-").setParent(row);
				}else{
					new Label(invAccountNumbers).setParent(row);
				}

				
				// The last column gets a branch name or "-" only for the two known application
				// types; any other type adds no cell.
				if(appType== ApplicationType.SELLINGAGENT.getCode())
				{
				Branch branch = null;				
				
				if(cust.getBranchId()!=null){
				BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
					
					branch = branchEngine.loadBranchDetail(cust.getBranchId());
				}
					if(branch != null){
						new Label(branch.getBranchName()).setParent(row);
						}
						else{
							new Label("-").setParent(row);
						}
				}
				else if(appType==ApplicationType.CUSTODIAN.getCode())
				{
					new Label("-").setParent(row);
				}
				
				
			}
		};
	}
	
	/**
	 * Returns 10 when the lookup throws DraritorException. A non-numeric value throws
	 * NumberFormatException, which is not caught here.
	 */
	private int getRecordSize() {


		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		int size = 10;

		try {
			SysParam sysParam = refEngine
					.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());

		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}
	
	/**
	 * Runs a fresh search from the first page using the current field values; the count and the
	 * page fetch use the same three filters.
	 */
	protected void searchCustomer() throws DraritorException{
		AdjustmentEngine adjustmentEngine = (AdjustmentEngine) ContextHelper.getApplicationContext().getBean("AdjustmentEngine");
		
		String cifString = null;
		
		if(txtCustomerCIF.getValue() != null){
			cifString = txtCustomerCIF.getValue();
		}
		
		Customer customer = new Customer();
		customer.setCifBank(cifString);
		customer.setFirstName(txtCustomerName.getValue());
		
		
		// The count takes a Customer probe that carries the CIF and the name text in its
		// first-name field, plus the account number.
		int totalSize = (int) adjustmentEngine.countCustomerWithAccNo(customer, txtInvestmentAccountNo.getValue());
		
		List<Customer> customers = adjustmentEngine.searchCustomerWithAccNo(cifString, txtCustomerName.getValue(), txtInvestmentAccountNo.getValue(), start, pageSize);
		
		paging.setTotalSize(totalSize);
		
		paging.setPageSize(pageSize);
		// Jumps back to the first page; this matches start, which onClick$btnSearch has already
		// set to 0.
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		
		paging.setParent(divSearchResult);
		
		modelList = new ListModelList(customers);
		gridSearchResult.setModel(modelList);
		
		divSearchResult.setVisible(true);
				
	}

	public final class OnPagingEventListener implements
			SerializableEventListener {

		private static final long serialVersionUID = 5554262819804487776L;

		@Override
		public void onEvent(Event event) throws Exception {

			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();

			// Offset is page size times page index, e.g. page index 2 with size 10 gives start 20.
			start = pageSize * pageNo;
			refreshModel(start);
		}

	}
	
	
	/**
	 * Reloads one page at the given offset, recounting the total so the pager reflects current
	 * data, and replaces the grid model.
	 */
	void refreshModel(int start) throws DraritorException{
		AdjustmentEngine adjustmentEngine = (AdjustmentEngine) ContextHelper.getApplicationContext().getBean("AdjustmentEngine");
		
		// Sets the row counter to the offset so the renderer's numbers continue from the previous
		// pages.
		indexSearch = start;
		modelList.clear();
		String cifString = null;
		
		if(txtCustomerCIF.getValue() != null){
			cifString = txtCustomerCIF.getValue();
		}
		
		Customer customer = new Customer();
		customer.setCifBank(cifString);
		customer.setFirstName(txtCustomerName.getValue());
		int totalSize = (int) adjustmentEngine.countCustomerWithAccNo(customer, txtInvestmentAccountNo.getValue());
		
		List<Customer> customers = adjustmentEngine.searchCustomerWithAccNo(cifString, txtCustomerName.getValue(), txtInvestmentAccountNo.getValue(), start, pageSize);
		paging.setTotalSize(totalSize);
		modelList = new ListModelList(customers);
		gridSearchResult.setModel(modelList);	
	}
	
	/**
	 * Left empty; results are only loaded through onClick$btnSearch and the paging listener.
	 */
	protected void search(){
		
	}
	
	
	public void onClick$btnSearch(Event e) throws DraritorException{
		// Both counters are reset so a new search starts at offset 0 and row number 1.
		indexSearch = 0;
		start = 0;
		searchCustomer();
	}

}
