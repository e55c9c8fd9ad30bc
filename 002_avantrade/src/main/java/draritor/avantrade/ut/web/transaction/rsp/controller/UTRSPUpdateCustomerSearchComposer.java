/*
 * Customer search page for updating an RSP. The search button queries customers by CIF, name and
 * investment account number one page at a time, and the paging bar reloads other pages. Each grid
 * row shows a running number, a CIF link, the composed name, the customer's investment account
 * numbers and branch name. Clicking the CIF runs a risk-profile check and, if it passes, opens the
 * investment selection page with the customer's id, CIF and name. The search, paging and rendering
 * code share start, pageSize and indexSearch.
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

public class UTRSPUpdateCustomerSearchComposer extends CommonSearchComposer{
	private static final Logger logger = LogManager.getLogger(UTRSPUpdateCustomerSearchComposer.class);
	private static final long serialVersionUID = 1L;
	/**
	 * doAfterCompose registers this page as the parent's search window.
	 */
	private AbstractMainWindowTransaction parent;
	
	private Window winUTRSPUpdateCustomerSearch;
	private int indexSearch; // untuk sequence numbering di grid
	//Search
	private Textbox txtCustomerCIF;
	private Textbox txtCustomerName;
	private Textbox txtInvestmentAccountNumber;
	//Paging
	private Paging paging;
	/**
	 * Offset of the current page's first row; the search button sets it to 0 and the paging
	 * listener recomputes it.
	 */
	private int start;
	/**
	 * Rows per page from the RECORD_PER_PAGE system parameter, read once at compose time.
	 */
	private int pageSize;
	/**
	 * Lookup code in category CRP_EXPIRY_DATE whose value is read as the number of days a risk
	 * profile stays valid.
	 */
	private String lookupCodeRiskExpired = "CRE_2";
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowTransaction) winUTRSPUpdateCustomerSearch.getParent();
		parent.setWinSearch(winUTRSPUpdateCustomerSearch);
		
		pageSize = getRecordSize();
		
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}
	
	/**
	 * Builds the navigation args for the investment selection page. The name is the first name
	 * (personal customers only), then the middle and last names, each prefixed by a space; the
	 * company name is appended only when the last name is null. A personal customer "Ana" with
	 * last name "Lim" gives "Ana Lim", and a non-personal customer with only a company name gives
	 * that name.
	 */
	public Map<String, Object> getArgs(Customer CustomerObject){
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("lblCustomerId", CustomerObject.getCustomerId());
		args.put("lblCustomerCIF", ""+CustomerObject.getCifBank());
		StringBuffer custName = new StringBuffer();
		if(CustomerObject.getCustomerType().equals(CustomerType.PERSONAL.getCode()) && CustomerObject.getFirstName() != null)
			custName.append(CustomerObject.getFirstName());
		if(CustomerObject.getMiddleName() != null)
			custName.append(" ").append(CustomerObject.getMiddleName());
		if(CustomerObject.getLastName() != null)
			custName.append(" ").append(CustomerObject.getLastName());
		else if(CustomerObject.getCompanyName() != null)
			custName.append(CustomerObject.getCompanyName());
		args.put("lblCustomerName", custName.toString());
		return args;
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 2399612593187551451L;
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Customer) data);
			}
			// Runs once per displayed customer, and the investment account numbers and the branch
			// each cost one engine call per row.
			private void renderDataRow(Row row, Customer cust) throws DraritorException {
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
				BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
				
				String strCode = ""+cust.getCifBank();
				A code = new A(strCode);
				code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 5326100505984818115L;
					@Override
					public void onEvent(Event event) throws Exception {
						// The check reads two lookups: CRE_1 in CUSTOMER_RISK_EXPIRED turns it on
						// when its value is "1", and lookupCodeRiskExpired gives the day count.
						// Without the day-count lookup the user is told risk profiles are inactive
						// and nothing opens.
						ReferenceLookupDAO lookupDAO = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
						ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
						String LookupCode = "CRE_1";
						LookupDetail lookupDetail = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.CUSTOMER_RISK_EXPIRED, LookupCode);
						LookupDetail lookupDetailRiskExpired = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.CRP_EXPIRY_DATE, lookupCodeRiskExpired);
						if (lookupDetailRiskExpired == null) {
							showInformationDialog(CommonFns.getLabel("msg.ut.bispar.riskprofile.inactive"));
							return;
						}
						// Customers with no risk profile history skip the check and go straight to
						// navigation.
						CustomerRiskProfileHistory riskProfileHistory =
							lookupDAO.getRiskProfileIssuedDateById(cust.getCustomerId());
						if(riskProfileHistory != null){	
							String lookupValue = lookupDetail == null ? null : lookupDetail.getLookupValue();
							String lookupValueRiskExpired = lookupDetailRiskExpired.getLookupValue();
							Date issuedDateYear = DateUtil.getDateOnly((riskProfileHistory.getIssuedDate() == null? null: riskProfileHistory.getIssuedDate()));
							Date now = DateUtil.getDateOnly(new Date());
							if(lookupValue!=null && lookupValue.equals("1")){
								
								// The limit is the issue date plus the lookup value in days, so
								// "365" means 365 days after issue. When DateUtil.isAfter(expired,
								// now) holds, the message is shown and navigation stops, and a
								// non-numeric value throws NumberFormatException.
								Date expired = DateUtil.addDays(issuedDateYear , ((Integer.valueOf(lookupValueRiskExpired) != null?
										Integer.valueOf(lookupValueRiskExpired):365)));
								if(DateUtil.isAfter(expired, now)){
									showInformationDialog(CommonFns.getLabel("msg.ut.subscription.create.riskprofileexpired",  new Object[]{cust.getCifBank()}));
									return;
								}
							}
						}
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)){
							navigateTo(
									ResourceHelper.getUtResource("zul.utRSPUpdateInvestmentSelection"),
									getArgs(cust),
									winUTRSPUpdateCustomerSearch);
						}
					}
				});
				// The pre-increment numbers rows from indexSearch + 1, so a page that starts at
				// offset 20 shows 21, 22 and so on.
				new Label((++indexSearch)+"").setParent(row); //untuk sequence numbering di grid
				code.setParent(row);
				StringBuffer custName = new StringBuffer();
				if(cust.getCustomerType().equals(CustomerType.PERSONAL.getCode()) && cust.getFirstName() != null)
					custName.append(cust.getFirstName());
				if(cust.getMiddleName() != null)
					custName.append(" ").append(cust.getMiddleName());
				if(cust.getLastName() != null)
					custName.append(" ").append(cust.getLastName());
				else if(cust.getCompanyName() != null)
					custName.append(cust.getCompanyName());
				new Label(custName.toString()).setParent(row);
				String invAccountNumbers = null;
				invAccountNumbers = transactionEngine.getInvAccountNumbers(cust.getCustomerId());
				new Label(invAccountNumbers).setParent(row);
				Branch branch = null;
				if (cust.getBranchId() != null) {
					branch = branchEngine.loadBranchDetail(cust.getBranchId());
				}
				// Customers without a branch id, or whose branch lookup returns null, show "-".
				if (branch != null) {
					new Label(branch.getBranchName()).setParent(row);
				} else {
					new Label("-").setParent(row);
				}
			}
		};
	}
	
	/**
	 * Runs a new query: it counts the matching customers for the paging total, fetches up to
	 * pageSize rows from start, and shows the result area.
	 */
	protected void searchCustomer() throws DraritorException{
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");

		// query with name and investment account number
		Long cif = -1L;
		String cifString = null;
		if (txtCustomerCIF.getValue() != null) {
			cifString = txtCustomerCIF.getValue();
		}
		// The count takes a Customer probe (cif -1, the CIF text and the name), while the row
		// query takes the raw box values. Both use the same three inputs.
		Customer customer = new Customer();
		customer.setCif(cif);
		customer.setCifBank(cifString);
		customer.setFirstName(txtCustomerName.getValue());
		int totalSize = (int) transactionEngine.countCustomerWithAccNo(customer, txtInvestmentAccountNumber.getValue());
		List<Customer> customers = transactionEngine.searchCustomerWithAccNo(cifString,
				txtCustomerName.getValue(), txtInvestmentAccountNumber.getValue(), start, pageSize);
		paging.setTotalSize(totalSize);
		paging.setPageSize(pageSize);
		// Shows the first page, since a search from the button always starts at offset 0.
		paging.setActivePage(0);	
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divSearchResult);
		
		modelList = new ListModelList(customers);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}
	/**
	 * Turns a page click into an offset: pageSize 10 and active page 2 give start 20, and
	 * refreshModel reloads from there.
	 */
	public final class OnPagingEventListener implements SerializableEventListener{
		private static final long serialVersionUID = -3248127193364027066L;
		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) (Object) event;
			int pageNo = pe.getActivePage();
			start = pageSize * pageNo;
			refreshModel(start);
		}
	}
	/**
	 * Reloads one page for the current search box values. It resets the row counter to start,
	 * re-counts so the total follows data changes, and swaps in a new model.
	 */
	void refreshModel(int start) throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");

		indexSearch = start;
		modelList.clear();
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
		List<Customer> customers = transactionEngine.searchCustomerWithAccNo(cifString,
				txtCustomerName.getValue(), txtInvestmentAccountNumber.getValue(), start, pageSize);
		paging.setTotalSize(totalSize);

		modelList = new ListModelList(customers);
		gridSearchResult.setModel(modelList);
}

	/**
	 * Resets row numbering and the offset so a new search starts from the first page.
	 */
	public void onClick$btnCustomerSearchSearch(Event e) throws DraritorException{
		indexSearch = 0;
		start = 0;
		this.searchCustomer();
	}
	
	/**
	 * Left empty; searching goes through onClick$btnCustomerSearchSearch.
	 */
	@Override
	protected void search() {}
	
	private int getRecordSize() { // return page size
		ReferenceLookupEngine refEngine = 
				(ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Only DraritorException falls back to 10. A non-numeric parameter value throws
		// NumberFormatException to the caller.
		int size = 10;//set default to 10
		try {
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}
}
