/*
 * Searches customers for investment account mapping and opens the mapping editor for a chosen
 * customer. Each of the two buttons first sets the filters and the total count, then search loads
 * page one into the result grid and wires the paging bar. Later page changes go through
 * OnPagingEventListener to refreshModel, which reuses the filters stored in fields. The row
 * renderer numbers rows with a running counter and adds an edit link only for users with the
 * update privilege. Clicking edit loads or builds the customer's Account and navigates to the edit
 * page.
 */
package draritor.avantrade.sinvest.web.invaccountmapping.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Account;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.sinvest.model.util.SinvestResourceHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class SinvestAccountManagementSearchComposer extends
		CommonSearchComposer {
	private static final long serialVersionUID = 3427791432295456847L;

	private Window winFoundationAccountManagementSearch;
	private AbstractMainWindowSearch parent;

	private Textbox txtCustomerCif;
	private Textbox txtCustomerName;
	private Textbox txtInvesmentAccountNumber;
	private Textbox txtSettlementAccountNumber;
	private Listbox cmbCustType;

	/**
	 * Row number for the next rendered row; each search or page change resets it, and the renderer
	 * increments it once per row.
	 */
	private int indexSearch;
	/**
	 * Record offset of the page being loaded; always a multiple of limit.
	 */
	private int offSet;
	private int limit;

	private Paging paging;
	/**
	 * Total matches from the last button press, kept so that every page change can restore the
	 * paging size.
	 */
	private int countLookup;
	/**
	 * Account number filters kept from the last button press. The search button clears them and
	 * the detail button takes them from the textboxes, so paging keeps the same filter.
	 */
	private String searchInvesmentAccountNumber;
	private String searchSettlementAccountNumber;
	private final OnPagingEventListener onPagingListener = new OnPagingEventListener();

	private static final Logger logger = LogManager
			.getLogger(SinvestAccountManagementSearchComposer.class);
	
	private static final String ACC_VIEW = "ACCOUNT_MANAGEMENT_VIEW";
	private static final String ACC_UPDATE = "ACCOUNT_MANAGEMENT_UPDATE";
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Page size is read from the system parameter before the superclass compose runs.
		limit = getRecordSize();
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSearch) winFoundationAccountManagementSearch
				.getParent();
		parent.setWinSearch(winFoundationAccountManagementSearch);
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());

		CustomerType[] values = CustomerType.values();

		for (CustomerType type : values) {
			Listitem listitem = new Listitem();
			listitem.setValue(type.getCode());
			listitem.setLabel(type.getValue());
			listitem.setParent(cmbCustType);
		}

		// The first item is selected by default; while index 0 is selected, every query sends the
		// type code -666.
		cmbCustType.setSelectedIndex(0);
	}

	private int getRecordSize() {
		// Only a DraritorException falls back to 10. A non-numeric parameter value still throws.
		int size = 10;
		try {
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext()
					.getBean("ReferenceLookupEngine");
			SysParam sysParam = engineRef
					.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// Example: a parameter value of "25" gives pages of 25 rows.
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}

	/**
	 * Always returns an Account: either the one loaded for the customer or a new one with empty
	 * settlement and investment lists and the customer id. In both cases the CIF is overwritten
	 * with the bank CIF from the search row.
	 */
	private Map<String, Object> getArgs(UUID customerId, String cifBank)
			throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();

		AccountEngine accountEngine = (AccountEngine) ContextHelper
				.getApplicationContext().getBean("accountEngine");

		Account account = accountEngine
				.loadAccountWithoutNormalized(customerId);

		if (account == null) {
			account = new Account();
			List<SettlementAccount> settlementAccounts = new ArrayList<SettlementAccount>();
			account.setSettlementAccounts(settlementAccounts);
			List<InvestmentAccount> investmentAccounts = new ArrayList<InvestmentAccount>();
			account.setInvestmentAccounts(investmentAccounts);
			account.setCustomerId(customerId);
		}
		account.setCif(cifBank);
		args.put("account", account);

		return args;
	}

	/**
	 * Counts matches on name, CIF and customer type only, with no account number filters, then
	 * loads page one.
	 */
	public void onClick$btnSearch(Event e) throws DraritorException {
		indexSearch = 1;
		offSet = 0;
		// -777 is sent when no item counts as selected, and index 0 replaces any value with -666.
		// The same three steps appear in search, refreshModel and onClick$btnDetail and must stay
		// alike, so that the count and every page use one filter.
		Short customerType = -777;
		if (ComponentValidation.isSelected(cmbCustType)) {
			String ct = String.valueOf(cmbCustType.getSelectedItem().getValue());
			customerType = Short.valueOf(ct);
		}
		if (cmbCustType.getSelectedItem().getIndex() == 0) {
			customerType = -666;
		}
		AccountEngine accountEngine = (AccountEngine) ContextHelper
				.getApplicationContext().getBean("accountEngine");
		// Clearing the stored filters here keeps search and paging from reusing numbers typed for
		// an earlier detail search.
		searchInvesmentAccountNumber = null;
		searchSettlementAccountNumber = null;
		countLookup = accountEngine.countCustomerAccount(
				txtCustomerName.getValue(), txtCustomerCif.getValue(),
				null, null, customerType);
		search();
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5366195778034440735L;

			public void render(Row row, Object data) throws Exception {
				Customer customer = (Customer) data;
				renderDataRow(row, customer);
			}

			private void renderDataRow(Row row, final Customer customer)
					throws DraritorException {

				// The post-increment numbers consecutive rows, e.g. 1, 2, 3 on page one,
				// continuing from the value refreshModel set.
				new Label(indexSearch++ + "").setParent(row);
				new Label(customer.getCifBank()).setParent(row);

				// Personal customers show the first name, then the middle and last names when
				// present, each joined by one space; any other type shows the company name.
				if (CustomerType.PERSONAL.getCode() == customer
						.getCustomerType()) {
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
				
				// The branch is looked up once for each rendered row; no branch id, or no branch
				// found, gives an empty cell.
				if(customer.getBranchId() !=null)
				{
					BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext()
							.getBean("branchEngine");
					Branch tmpBranch = branchEngine.loadBranchDetail(customer.getBranchId());
					String branchName = "";
					if(tmpBranch != null)
					{
						branchName = tmpBranch.getBranchName();
					}
					
					new Label(branchName).setParent(row);
				}
				else
				{
					new Label("").setParent(row);
				}
				
				// The div is added even without the update privilege, so every row keeps the same
				// number of cells.
				Div div = new Div();
				if(SecurityContextHelper.checkPrivilege(ACC_UPDATE)){
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener("onClick",
							new SerializableEventListener() {
								private static final long serialVersionUID = 2133589180268253544L;
			
								public void onEvent(Event event) throws Exception {
			
									String eventName = event.getName();
			
									if (eventName.equals("onClick")) {
										// The Account goes in under "account", alongside the
										// customer id and the title, for the edit page.
										Map<String, Object> args = getArgs(
												customer.getCustomerId(),
												customer.getCifBank());
			
										args.put("customerId", customer.getCustomerId());
										args.put("title", CommonFns.getLabel("lbl.sinvest.invaccountmapping.title"));
			
										navigateTo(
												SinvestResourceHelper
														.getSinvestResource("zul.amAccountManagementEdit"),
												args,
												winFoundationAccountManagementSearch);
									}
								}
			
							});
					edit.setParent(div);
				}
				div.setParent(row);
			}
		};
	}

	/**
	 * Loads the first page. Null name and CIF become empty strings, and both account numbers are
	 * sent as empty strings unless the last search filtered on them.
	 */
	protected void search() {
		// Empty strings replace null textbox values and cleared filters before the query.
		String customerName = "";
		String customerCif = "";
		String invesmentAccountNumber = "";
		String settlementAccountNumber = "";
		Short customerType = -777;

		if (txtCustomerName.getValue() != null) {
			customerName = txtCustomerName.getValue();
		}
		if (txtCustomerCif.getValue() != null) {
			customerCif = txtCustomerCif.getValue();
		}
		if (searchInvesmentAccountNumber != null) {
			invesmentAccountNumber = searchInvesmentAccountNumber;
		}
		if (searchSettlementAccountNumber != null) {
			settlementAccountNumber = searchSettlementAccountNumber;
		}
		if (ComponentValidation.isSelected(cmbCustType)) {
			String ct = String.valueOf(cmbCustType.getSelectedItem().getValue());
			customerType = Short.valueOf(ct);
		}
		if (cmbCustType.getSelectedItem().getIndex() == 0) {
			customerType = -666;
		}
		// A DraritorException is only logged, and the paging bar and grid are still updated from
		// the result.
		List<Customer> customerList = null;
		try {

			AccountEngine accountEngine = (AccountEngine) ContextHelper
					.getApplicationContext().getBean("accountEngine");

			customerList = accountEngine.searchCustomerList(customerName,
					customerCif, invesmentAccountNumber,
					settlementAccountNumber, customerType, offSet, limit);

		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		// The paging bar is reset to page one, with the count from the last button press.
		paging.setTotalSize(countLookup);
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", onPagingListener);
		paging.setParent(divSearchResult);// Sets the paging parent

		modelList = new ListModelList(customerList);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}

	/**
	 * Turns the zero-based active page into a record offset. With limit 10, page index 2 gives
	 * offset 20, and refreshModel then numbers the rows from 21.
	 */
	public final class OnPagingEventListener implements
			SerializableEventListener {

		private static final long serialVersionUID = 3044867877538069611L;

		public void onEvent(Event event) throws Exception {

			if (event instanceof PagingEvent) {

				PagingEvent pe = (PagingEvent) event;

				int pageNo = pe.getActivePage(); // Active Page is Zero based.
													// So, Page 1 is denoted with
													// zero and page 2 with one

				offSet = pageNo * limit;
				refreshModel(offSet);
			}
		}
	}

	/**
	 * Set the list model and invoke a new render
	 * 
	 * @param offset
	 * @throws WrongValueException
	 * @throws DraritorException
	 */

	void refreshModel(int offset) throws WrongValueException, DraritorException {
		// Fetches one page using the same type and account number filters as search. Row
		// numbering continues from offset + 1.
		indexSearch = offset + 1;

		// Unlike search, this passes the textbox values and stored account numbers as they are,
		// without turning null into empty strings.
		modelList.clear();
		Short customerType = -777;
		if (ComponentValidation.isSelected(cmbCustType)) {
			String ct = String.valueOf(cmbCustType.getSelectedItem().getValue());
			customerType = Short.valueOf(ct);
		}

		if (cmbCustType.getSelectedItem().getIndex() == 0) {
			customerType = -666;
		}
		AccountEngine accountEngine = (AccountEngine) ContextHelper
				.getApplicationContext().getBean("accountEngine");
		List<Customer> lookupDetails = accountEngine.searchCustomerList(
				txtCustomerName.getValue(), txtCustomerCif.getValue(),
				searchInvesmentAccountNumber, searchSettlementAccountNumber,
				customerType, offset, limit);
		paging.setTotalSize(countLookup);
		modelList = new ListModelList(lookupDetails);
		gridSearchResult.setModel(modelList);

	}

	/**
	 * Works like the search button, but keeps the typed investment and settlement account numbers
	 * as filters and uses them in the count and in every page fetch.
	 */
	public void onClick$btnDetail(Event e) throws WrongValueException,
			DraritorException {
		indexSearch = 1;
		offSet = 0;
		Short customerType = -777;
		if (ComponentValidation.isSelected(cmbCustType)) {
			String ct = String.valueOf(cmbCustType.getSelectedItem().getValue());
			customerType = Short.valueOf(ct);
		}
		if (cmbCustType.getSelectedItem().getIndex() == 0) {
			customerType = -666;
		}
		AccountEngine accountEngine = (AccountEngine) ContextHelper
				.getApplicationContext().getBean("accountEngine");
		searchInvesmentAccountNumber = txtInvesmentAccountNumber.getValue();
		searchSettlementAccountNumber = txtSettlementAccountNumber.getValue();
		countLookup = accountEngine.countCustomerAccount(
				txtCustomerName.getValue(), txtCustomerCif.getValue(),
				txtInvesmentAccountNumber.getValue(),
				txtSettlementAccountNumber.getValue(), customerType);
		search();

	}
}
