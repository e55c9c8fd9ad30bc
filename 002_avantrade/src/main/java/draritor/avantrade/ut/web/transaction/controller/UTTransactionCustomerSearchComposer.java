/*
 * Drives the customer search screen of a UT transaction window. On compose it registers itself
 * with the parent main window, reads the page size and application type from system parameters,
 * and shows the grid columns for either the selling-agent or the custodian layout. A search click
 * resets the offset and the row counter, then runs a count and a paged query through the
 * transaction engine using CIF, name and the two account-number fields; paging events recompute
 * the offset and re-run the same query. Each result row shows a running number, a clickable CIF
 * link, the composed name, account numbers and branch or selling-agent details. Clicking the CIF
 * opens the investment selection page when the customer has an SID, otherwise it shows an error
 * label.
 */
package draritor.avantrade.ut.web.transaction.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.StringUtils;
import org.zkoss.xel.fn.CommonFns;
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

public class UTTransactionCustomerSearchComposer extends
		CommonSearchComposer {

	private static final Logger logger = LogManager.getLogger(UTTransactionCustomerSearchComposer.class); 
	
	private static final long serialVersionUID = 1L;
	/**
	 * Main window that hosts this search window; set in doAfterCompose from the window's parent.
	 */
	private AbstractMainWindowTransaction parent;
	private Window winUTTransactionCustomerSearch;
	
	/**
	 * Running row number shown in the first grid column; renderDataRow pre-increments it, so it
	 * must be reset before each page is rendered.
	 */
	private int indexSearch;
	
	private Textbox txtCustomerCIF;
	private Textbox txtCustomerName;
	private Textbox txtInvestmentAccountNumber;
	private Textbox txtInvestmentAccountNumberSA;
	
	private Paging paging;
	/**
	 * Offset of the first record on the current page, passed to the paged query; for example page
	 * 2 (zero-based) with pageSize 10 gives 20.
	 */
	private int start;
	private int pageSize;
	
	private Column colBranchName;
	private Column colSellingAgentName;
	private Column colInvAccNoSA;
	
	private Row rowInvAccountNoSA;
	
	private Label errSID;
	
	private Customer customer;
	
	private short appType;
	
	private String LookupCode = "CRE_1";
	private String lookupCodeRiskExpired = "CRE_2";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The window's parent must be an AbstractMainWindowTransaction or the cast throws
		// ClassCastException; registering the window lets the parent know its search screen.
		this.parent = (AbstractMainWindowTransaction) this.winUTTransactionCustomerSearch.getParent();
		parent.setWinSearch(winUTTransactionCustomerSearch);
		
		// Page size is read once here and then reused by every search and paging call.
		pageSize = getRecordSize();
		modelList = new ListModelList();
		
		gridSearchResult.setRowRenderer(createGridRowRenderer());

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		// The parameter value is parsed as a short, so a non-numeric value throws
		// NumberFormatException during compose.
		this.appType = Short.valueOf(sysPar.getParamValue());
		 
		// Only the two known application types change column visibility; any other code leaves the
		// grid as declared in the page.
		if (this.appType == ApplicationType.SELLINGAGENT.getCode()){
			colBranchName.setVisible(true);
			
			colSellingAgentName.setVisible(false);
			rowInvAccountNoSA.setVisible(false);
			colInvAccNoSA.setVisible(false);
			
		} else if (this.appType == ApplicationType.CUSTODIAN.getCode()){
			colBranchName.setVisible(false);
			
			colSellingAgentName.setVisible(true);
			rowInvAccountNoSA.setVisible(true);
			colInvAccNoSA.setVisible(true);
		}
	}
	
	/**
	 * Builds the label values for the investment selection page. For a PERSONAL customer the name
	 * is first, middle and last joined by spaces. For other types the middle and last names are
	 * still appended when present, and the company name is used only when the last name is null.
	 */
	public Map<String, Object> getArgs(Customer CustomerObject) throws DraritorException{
		Map<String, Object> args = new HashMap<String, Object>();
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		args.put("appType", this.appType);
		args.put("lblCustomerId", CustomerObject.getCustomerId());
		args.put("lblCustomerCIF", CustomerObject.getCifBank()+"");
		args.put("lblCustomerRiskProfile", refEngine.getScoreById(CustomerObject.getRiskProfileId()).getScoreName());
		args.put("lblSid", CustomerObject.getSid());

		StringBuffer custName = new StringBuffer();
		if (CustomerObject.getCustomerType().equals(CustomerType.PERSONAL.getCode())){
			if (CustomerObject.getFirstName() != null){
				custName.append(CustomerObject.getFirstName());
			}
		}

		if (CustomerObject.getMiddleName() != null){
			custName.append(" ").append(CustomerObject.getMiddleName());
		}

		if (CustomerObject.getLastName() != null){
			custName.append(" ").append(CustomerObject.getLastName());
		} else if (CustomerObject.getCompanyName() != null){
			custName.append(CustomerObject.getCompanyName());
		}
		
		args.put("lblCustomerName", custName.toString());
		
		return args;
	}

	@SuppressWarnings("serial")
	protected SerializableRowRenderer createGridRowRenderer() {
		// Renders one Customer per grid row; cells are added in column order: number, CIF link,
		// name, investment accounts, then the branch or selling-agent cells.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3543102066774887215L;

			public void render(Row row, Object data) throws Exception {
				Customer cust = (Customer) data;
				renderDataRow(row, cust);
			}

			private void renderDataRow(Row row, final Customer cust) throws DraritorException {
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
						.getBean("UTTransactionEngine");
				BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				
				// Re-reads the application type for every rendered row and overwrites the field
				// set in doAfterCompose.
				appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
				
				String strCode = cust.getCifBank() + "";
				A code = new A(strCode);

				code.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 6861281917016519285L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							Map<String, Object> arg = getArgs(cust);
							// put returns the value getArgs already stored under lblSid, so
							// navigation happens only when the customer's SID is non-null.
							if(arg.put("lblSid", cust.getSid()) != null){
								// Navigates with a freshly built argument map rather than the arg
								// map above.
								navigateTo(ResourceHelper.getUtResource("zul.UTInvestmentSelection"), getArgs(cust),
										winUTTransactionCustomerSearch);
							}
								else{
									// A customer without an SID shows an error that names its CIF;
									// the next search hides it again.
									errSID.setVisible(true);
									errSID.setValue(CommonFns.getLabel(
											"msg.sinvest.customer.sidnotexist",
											new Object[] { cust.getCifBank() }));
								}
						}
					}
				});

				// With start 10 from paging, refreshModel sets indexSearch to 10, so the first row
				// on that page shows 11.
				new Label(++indexSearch + "").setParent(row);
				code.setParent(row);
				
				StringBuffer custName = new StringBuffer();
				if (cust.getCustomerType().equals(CustomerType.PERSONAL.getCode())){
					if (cust.getFirstName() != null){
						custName.append(cust.getFirstName());
					}
					
					if (cust.getMiddleName() != null){
						custName.append(" ").append(cust.getMiddleName());
					}
					
					if (cust.getLastName() != null){
						custName.append(" ").append(cust.getLastName());
					}
				} else {
					if (cust.getCompanyName() != null){
						custName.append(cust.getCompanyName());
					}
				}

				new Label(custName.toString()).setParent(row);

				String invAccountNumbers = null;
				invAccountNumbers = transactionEngine.getInvAccountNumbers(cust.getCustomerId());
				
				// A customer with no investment account numbers gets a dash placeholder, so the
				// cell count per row stays fixed.
				if (invAccountNumbers == null){
					new Label("-").setParent(row);
				} else {
					new Label(invAccountNumbers).setParent(row);
				}
				
				// In selling-agent mode a single branch cell is added, or a dash when the customer
				// has no branch or no branch is found.
				if (appType == ApplicationType.SELLINGAGENT.getCode()){
					Branch branch = null;
					if (cust.getBranchId() != null)
						branch = branchEngine.loadBranchDetail(cust.getBranchId());
					
					if (branch != null)
						new Label(branch.getBranchName()).setParent(row);
					else
						new Label("-").setParent(row);
				} else if (appType == ApplicationType.CUSTODIAN.getCode()){
					// Dash fills the hidden branch column so that the later cells line up with the
					// custodian columns.
					new Label("-").setParent(row);
					
					String invAccountNumbersSA = null;
					invAccountNumbersSA = transactionEngine.getInvAccountNumbersSA(cust.getCustomerId());
					if (null == invAccountNumbersSA){
	                    new Label("-").setParent(row);
					} else {
						logger.debug("before: \""+invAccountNumbersSA+"\"");
			            // Collapses a comma, any spaces and a comma into one comma; for example "
			            // ,A, ,B, " becomes " ,A,B, ", and the trims below turn it into "A,B".
			            invAccountNumbersSA = invAccountNumbersSA.replaceAll(", *+,", ",");
			            invAccountNumbersSA = StringUtils.trimLeadingCharacter(invAccountNumbersSA, ' ');
			            invAccountNumbersSA = StringUtils.trimTrailingCharacter(invAccountNumbersSA, ' ');
			            invAccountNumbersSA = StringUtils.trimLeadingCharacter(invAccountNumbersSA, ',');
			            invAccountNumbersSA = StringUtils.trimTrailingCharacter(invAccountNumbersSA, ',');
			            logger.debug("after: \""+invAccountNumbersSA+"\"");
						// A value that was only commas and spaces ends up empty and shows as a
						// dash.
						if (invAccountNumbersSA.equals("")){
		                    new Label("-").setParent(row);
						} else{
		                    new Label(invAccountNumbersSA).setParent(row);
						}
							
					}
					
					SellingAgent sellingAgent = null;
					if (cust.getSellingAgentId() != null){
						SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper.getApplicationContext()
								.getBean("sellingAgentEngine");
						sellingAgent = sellingAgentEngine.getSellingAgentById(cust.getSellingAgentId());
					}
					
					if (sellingAgent != null)
						new Label(sellingAgent.getDisplayName()).setParent(row);
					else
						new Label("-").setParent(row);
				}
				

			}
		};
	}
	
	protected void searchCustomer() throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");

		/** total size */
		String cifString = null;
		if (txtCustomerCIF.getValue() != null){
			cifString = txtCustomerCIF.getValue();
		}
		// This Customer carries the criteria only for the count call; the page query takes the raw
		// field values instead.
		Customer customer = new Customer();
		customer.setCifBank(cifString);
		customer.setFirstName(txtCustomerName.getValue());
		
		// The long count is cast to int and sets the total on the pager below.
		int totalSize = (int) transactionEngine.countCustomerWithAccNo(customer, txtInvestmentAccountNumber.getValue(), txtInvestmentAccountNumberSA.getValue());
		/** fetch customers by CIF, name and investment account numbers */
		List<Customer> customers = transactionEngine.searchCustomerWithAccNo(
				cifString,
				txtCustomerName.getValue(),
				txtInvestmentAccountNumber.getValue(),
				txtInvestmentAccountNumberSA.getValue(),
				start, pageSize);

		/** paging */
		paging.setTotalSize(totalSize);
		paging.setPageSize(pageSize);
		// A new search always shows the first page, matching the start of 0 set by the button
		// handler.
		paging.setActivePage(0);
		paging.setDetailed(true);
		// The listener recomputes start from the selected page and reloads the rows through
		// refreshModel.
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divSearchResult);

		/** refresh model. set data to grid */
		modelList = new ListModelList(customers);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
		
		// Hides any SID error left from an earlier link click.
		errSID.setVisible(false);
	}

	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = 5554262819804487776L;

		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			start = pageSize * pageNo;
			refreshModel(start);
		}
	}

	/**
	 * Re-runs the count and the paged query at the given offset and replaces the grid model. The
	 * active page and other pager settings are left as they were. It sets indexSearch to start
	 * first, so the row numbers continue across pages.
	 */
	void refreshModel(int start) throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");

		this.indexSearch = start;
		modelList.clear();

		/** total size */
		
		String cifString = null;
		if (txtCustomerCIF.getValue() != null){
			cifString = txtCustomerCIF.getValue();
		}
		Customer customer = new Customer();
		customer.setCifBank(cifString);
		customer.setFirstName(txtCustomerName.getValue());
		
		int totalSize = (int) transactionEngine.countCustomerWithAccNo(customer, txtInvestmentAccountNumber.getValue(), txtInvestmentAccountNumberSA.getValue());

		/** fetch customers by CIF, name and investment account numbers */
		List<Customer> customers = transactionEngine.searchCustomerWithAccNo(
				cifString,
				txtCustomerName.getValue(),
				txtInvestmentAccountNumber.getValue(),
				txtInvestmentAccountNumberSA.getValue(),
				start, pageSize);

		/** paging */
		paging.setTotalSize(totalSize);

		/** refresh model. set data to grid */
		modelList = new ListModelList(customers);
		gridSearchResult.setModel(modelList);
	}
	
	public void onClick$btnCustomerSearchSearch(Event e) throws DraritorException {
		// Both counters go back to zero so that a new search starts on the first record with row
		// number 1.
		indexSearch = 0;
		start = 0;
		searchCustomer();
	}

	/**
	 * Left empty; searching runs through the button handler and searchCustomer instead.
	 */
	@Override
	protected void search() {
	}
	
	/**
	 * Falls back to 10 rows when reading the parameter throws DraritorException; only that
	 * exception is caught, so a non-numeric value still throws.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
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
	 * Loads the lookup details for the category into a local list; a DraritorException is logged
	 * at debug level and the list stays empty.
	 */
	private void getLookupCategory(LookupCategory lookupCategory) {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {
			logger.debug(e.getMessage());
		}
	}
}
