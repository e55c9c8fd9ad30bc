/*
 * Searches customers for account management and shows them in a paged grid with view and edit
 * links. The page size comes from a system parameter, read before the parent composer runs. Both
 * search buttons set the total count and the account-number filters, then search() runs the first
 * page and wires the paging bar. Page changes go through OnPagingEventListener to refreshModel,
 * which reruns the query for that offset with the same stored filters. Each row's links load the
 * customer's account through getArgs and open the view or edit page.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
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
import draritor.avantrade.foundation.web.sales.controller.FoundationSalesSearchComposer;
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
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FoundationAccountManagementSearchComposer extends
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
	 * Running row number shown in the first column. The renderer increments it per row; it is
	 * reset to 1 by a new search and to offset+1 on a page change.
	 */
	private int indexSearch;
	/**
	 * Start index of the current page, set as page number times limit by the paging listener.
	 */
	private int offSet;
	/**
	 * Page size used for both the query limit and the paging bar.
	 */
	private int limit;
	private Paging paging;
	private final OnPagingEventListener pagingListener = new OnPagingEventListener();
	/**
	 * Total matching customers from countCustomerAccount, set by the search buttons and reused
	 * unchanged as the paging total on every page.
	 */
	private int countLookup;
	/**
	 * The account-number filters are null after a plain search and the text box values after a
	 * detail search. They are kept so later pages repeat the same filters.
	 */
	private String invesmentAccountFilter;
	private String settlementAccountFilter;

	private static final Logger logger = LogManager
			.getLogger(FoundationSalesSearchComposer.class);
	private static final String ACC_VIEW = "ACCOUNT_MANAGEMENT_VIEW";
	private static final String ACC_UPDATE = "ACCOUNT_MANAGEMENT_UPDATE";

	// Overriding method
	public void doAfterCompose(Component comp) throws Exception {
		// Page size is resolved before the parent composer's doAfterCompose runs.
		limit = getRecordSize();

		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSearch) winFoundationAccountManagementSearch
				.getParent();
		parent.setWinSearch(winFoundationAccountManagementSearch);

		// Starts empty; the grid gets its model only when a search runs.
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());

		CustomerType[] values = CustomerType.values();

		// One list item per CustomerType, with the code as a Short value and the type's text as
		// label.
		for (CustomerType type : values) {
			Listitem listitem = new Listitem();
			listitem.setValue(Short.valueOf(type.getCode()));
			listitem.setLabel(type.getValue());
			listitem.setParent(cmbCustType);
		}

		// Selects the first item; index 0 later makes every query use -666 as the customer type.
		cmbCustType.setSelectedIndex(0);
	}

	// Get record size
	private int getRecordSize() {
		// 10 is kept when the lookup throws DraritorException. A stored value of "25" gives 25,
		// but a non-numeric value throws NumberFormatException, which is not caught here.
		int size = 10;

		try {
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam sysParam = engineRef
					.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue()).intValue();

		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		return size;
	}

	// Build the window arguments holding the customer's account
	private Map<String, Object> getArgs(UUID customerId, String cifBank)
			throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		AccountEngine accountEngine = (AccountEngine) ContextHelper
				.getApplicationContext().getBean("accountEngine");
		// When no account exists, an empty one is built with empty lists and the customer id, so
		// the view and edit pages always get lists. The CIF is overwritten with the row's value in
		// both cases.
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

	// When search is clicked
	public void onClick$btnSearch(Event e) throws DraritorException {
		this.indexSearch = 1;
		this.offSet = 0;

		// Stays -777 unless isSelected reports a selection, in which case it is the item's value.
		// Index 0 then overrides either to -666.
		Short customerType = Short.valueOf((short) -777);

		if (ComponentValidation.isSelected(cmbCustType)) {
			String ct = String.valueOf(cmbCustType.getSelectedItem().getValue());
			customerType = Short.valueOf(ct);
		}

		if (cmbCustType.getSelectedItem().getIndex() == 0) {
			customerType = Short.valueOf((short) -666);
		}

		AccountEngine accountEngine = (AccountEngine) ContextHelper
				.getApplicationContext().getBean("accountEngine");
		// The count ignores account numbers, and the stored filters are cleared so search() and
		// paging don't reuse those from an earlier detail search.
		this.countLookup = accountEngine.countCustomerAccount(
				txtCustomerName.getValue(), txtCustomerCif.getValue(), null,
				null, customerType);
		this.invesmentAccountFilter = null;
		this.settlementAccountFilter = null;
		search();
	}

	// Rendering grid
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5366195778034440735L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Customer) data);
			}

			private void renderDataRow(Row row, final Customer customer)
					throws DraritorException {
				// Numbers rows continuously across pages: refreshModel sets indexSearch to
				// offset+1, so with limit 10 the second page shows 11 to 20.
				new Label(indexSearch++ + "").setParent(row);

				new Label(customer.getCifBank()).setParent(row);

				// Personal customers show first, middle and last names joined by single spaces,
				// skipping null middle or last names; for example first "X" and last "Z" give "X
				// Z". Other types show the company name.
				if (CustomerType.PERSONAL.getCode() == customer
						.getCustomerType().shortValue()) {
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

				// Branch name is looked up per row; the cell is blank when the customer has no
				// branch id or no branch is found.
				if (customer.getBranchId() != null) {
					BranchEngine branchEngine = (BranchEngine) ContextHelper
							.getApplicationContext().getBean("branchEngine");
					Branch tmpBranch = branchEngine.loadBranchDetail(customer
							.getBranchId());

					String branchName = "";

					if (tmpBranch != null) {
						branchName = tmpBranch.getBranchName();
					}

					new Label(branchName).setParent(row);
				} else {
					new Label("").setParent(row);
				}

				Div div = new Div();

				// The View link appears only with the view privilege, followed by a Space that
				// separates it from the Edit link.
				if (SecurityContextHelper.checkPrivilege("ACCOUNT_MANAGEMENT_VIEW")) {
					A view = new A(CommonFns.getLabel("lbl.common.view"));
					view.addEventListener("onClick",
							new SerializableEventListener() {
								private static final long serialVersionUID = -3112109871381077958L;

								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();

									if (eventName.equals("onClick")) {
										// Arguments are built at click time, so the account is
										// loaded when the link is clicked, not when the row
										// renders.
										Map<String, Object> args = getArgs(
												customer.getCustomerId(),
												customer.getCifBank());
										args.put("title",
												CommonFns
														.getLabel("lbl.foundation.accountmanagement.viewtitle"));

										navigateTo(
												ResourceHelper
														.getFoundationResource("zul.amAccountManagementView"),
												args,
												winFoundationAccountManagementSearch);
									}
								}
							});

					view.setParent(div);
					div.appendChild(new Space());
				}

				if (SecurityContextHelper.checkPrivilege("ACCOUNT_MANAGEMENT_UPDATE")) {
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener("onClick",
							new SerializableEventListener() {
								private static final long serialVersionUID = 2133589180268253544L;

								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();

									if (eventName.equals("onClick")) {
										Map<String, Object> args = getArgs(
												customer.getCustomerId(),
												customer.getCifBank());
										// Edit also passes the customer id and the CIF as a
										// string, beyond the account built by getArgs.
										args.put("customerId",
												customer.getCustomerId());
										args.put("cifBank",
												customer.getCifBank().toString());
										args.put("title",
												CommonFns
														.getLabel("lbl.foundation.accountmanagement.edittitle"));

										navigateTo(
												ResourceHelper
														.getFoundationResource("zul.amAccountManagementEdit"),
												args,
												winFoundationAccountManagementSearch);
									}
								}
							});

					edit.setParent(div);
				}

				// The link container is added to the row even when neither privilege is held,
				// keeping the column count fixed.
				div.setParent(row);
			}
		};
	}

	/**
	 * Sends the account-number filters kept by the caller (empty when none) and starts from the
	 * current offSet; the total
	 * comes from countLookup set by the caller.
	 */
	protected void search() {
		// Null text box values and absent filters are sent as empty strings here, while
		// refreshModel passes them unchanged.
		String customerName = "";
		String customerCif = "";
		String invesmentAccountNumber = "";
		String settlementAccountNumber = "";
		Short customerType = Short.valueOf((short) -777);

		if (txtCustomerName.getValue() != null) {
			customerName = txtCustomerName.getValue();
		}
		if (txtCustomerCif.getValue() != null) {
			customerCif = txtCustomerCif.getValue();
		}
		if (invesmentAccountFilter != null) {
			invesmentAccountNumber = invesmentAccountFilter;
		}
		if (settlementAccountFilter != null) {
			settlementAccountNumber = settlementAccountFilter;
		}

		if (ComponentValidation.isSelected(cmbCustType)) {
			String ct = String.valueOf(cmbCustType.getSelectedItem().getValue());
			customerType = Short.valueOf(ct);
		}

		if (cmbCustType.getSelectedItem().getIndex() == 0) {
			customerType = Short.valueOf((short) -666);
		}

		List<Customer> customerList = null;
		try {
			AccountEngine accountEngine = (AccountEngine) ContextHelper
					.getApplicationContext().getBean("accountEngine");
			// A DraritorException is only logged; the paging bar and grid are still set up
			// afterwards.
			customerList = accountEngine.searchCustomerList(customerName,
					customerCif, invesmentAccountNumber,
					settlementAccountNumber, customerType, offSet, limit);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		// Every search starts the paging bar at the first page, with countLookup as the total.
		paging.setTotalSize(countLookup);
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		// The same listener instance is added on every search.
		paging.addEventListener("onPaging", pagingListener);

		paging.setParent(divSearchResult);
		modelList = new ListModelList(customerList);

		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}

	/**
	 * Converts a page change into a row offset: with limit 10, zero-based page 2 gives offSet 20.
	 */
	public final class OnPagingEventListener implements
			SerializableEventListener {
		private static final long serialVersionUID = 3044867877538069611L;

		public void onEvent(Event event) throws Exception {
			if ((event instanceof PagingEvent)) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();

				offSet = (pageNo * limit);

				refreshModel(offSet);
			}
		}
	}

	void refreshModel(int offset) throws WrongValueException, DraritorException {
		// Row numbering resumes at offset+1, for example 21 for offset 20.
		indexSearch = (offset + 1);
		modelList.clear();

		Short customerType = Short.valueOf((short) -777);

		if (ComponentValidation.isSelected(cmbCustType)) {
			String ct = String.valueOf(cmbCustType.getSelectedItem().getValue());
			customerType = Short.valueOf(ct);
		}

		if (cmbCustType.getSelectedItem().getIndex() == 0) {
			customerType = Short.valueOf((short) -666);
		}

		AccountEngine accountEngine = (AccountEngine) ContextHelper
				.getApplicationContext().getBean("accountEngine");
		// Repeats the original query with the stored filters and the current text boxes and
		// customer type, fetching limit rows from the offset.
		List<Customer> lookupDetails = accountEngine.searchCustomerList(
				txtCustomerName.getValue(), txtCustomerCif.getValue(),
				invesmentAccountFilter, settlementAccountFilter, customerType,
				offset, limit);

		paging.setTotalSize(countLookup);
		modelList = new ListModelList(lookupDetails);
		gridSearchResult.setModel(modelList);
	}

	/**
	 * Detail search includes both account-number text boxes in the count and stores them as
	 * filters, so search() and later pages use them too.
	 */
	public void onClick$btnDetail(Event e) throws WrongValueException,
			DraritorException {
		this.indexSearch = 1;
		this.offSet = 0;
		Short customerType = Short.valueOf((short) -777);

		if (ComponentValidation.isSelected(cmbCustType)) {
			String ct = String.valueOf(cmbCustType.getSelectedItem().getValue());
			customerType = Short.valueOf(ct);
		}

		if (cmbCustType.getSelectedItem().getIndex() == 0) {
			customerType = Short.valueOf((short) -666);
		}

		AccountEngine accountEngine = (AccountEngine) ContextHelper
				.getApplicationContext().getBean("accountEngine");

		this.countLookup = accountEngine.countCustomerAccount(
				txtCustomerName.getValue(), txtCustomerCif.getValue(),
				txtInvesmentAccountNumber.getValue(),
				txtSettlementAccountNumber.getValue(), customerType);
		this.invesmentAccountFilter = txtInvesmentAccountNumber.getValue();
		this.settlementAccountFilter = txtSettlementAccountNumber.getValue();
		search();
	}
}
