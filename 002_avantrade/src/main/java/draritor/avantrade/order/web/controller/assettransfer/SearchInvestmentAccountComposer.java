/*
 * Runs an investment-account search window from which the user starts an asset transfer.
 * doAfterCompose fetches the engines from the Spring context, registers the window with its parent
 * and labels the branch or selling agent column from the application-type system parameter. The
 * search button builds the criteria object, stores the total match count and calls search() for
 * the first page. The paging listener then calls refreshModel for later pages, reusing the stored
 * criteria, count and page size. Each rendered row looks up its customer, branch and selling
 * agent, and adds a transfer button that opens the creation page with the map built by getArgs.
 */
package draritor.avantrade.order.web.controller.assettransfer;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.order.model.engine.AssetTransferEngine;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Column;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class SearchInvestmentAccountComposer extends CommonSearchComposer {

	private static final long serialVersionUID = -6601920780254715621L;
	private static final Logger logger = LogManager.getLogger(SearchInvestmentAccountComposer.class);

	private Window winSearchInvestmentAccount;
	private AbstractMainWindowSearch parent;
	
	private Textbox txtCIF;
	private Textbox txtCustomerName;
	private Textbox txtInvestmentAccountNo;
	private Textbox txtInvestmentAccountName;
	private Column colBranchOrSellingAgentName;
	/**
	 * Code read from the application-type system parameter at compose time; it picks the column
	 * label, which name each row shows, and is passed on to the transfer page.
	 */
	private short appType;

	private Paging paging;

	/**
	 * Running row number shown in the first column: reset to 1 on a new search, to offset + 1 on a
	 * page change, and incremented once per rendered row.
	 */
	private int indexSearch;
	/**
	 * Index of the first record on the current page; limit is the page size from getRecordSize,
	 * and countProduct is the total match count from the last search click.
	 */
	private int offset;
	private int limit;
	private int countProduct;
	/**
	 * Criteria built on each search click and reused unchanged by paging; the CIF and
	 * customer-name filters, by contrast, are reread from their textboxes on every page load.
	 */
	private InvestmentAccountExt inv;

	private CustomerEngine custEngine;
	private BranchEngine branchEngine;
	private SellingAgentEngine sellingAgentEngine;
	private ReferenceLookupEngine referenceLookupEngine;
	private AssetTransferEngine assetTransferEngine;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		custEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
		branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		sellingAgentEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
		referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		assetTransferEngine = (AssetTransferEngine) ContextHelper.getApplicationContext().getBean("AssetTransferEngine");
		
		// The window's parent must be an AbstractMainWindowSearch, otherwise the cast throws
		// ClassCastException during composition.
		parent = (AbstractMainWindowSearch) winSearchInvestmentAccount.getParent();
		parent.setWinSearch(winSearchInvestmentAccount);
		
		// A missing parameter falls back to code 1; a non-numeric value makes Short.valueOf throw
		// and aborts composition.
		SysParam sysParamAppType = referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		if (sysParamAppType != null) {
			appType = Short.valueOf(sysParamAppType.getParamValue());
		} else {
			appType = 1;
		}
		
		// Codes other than these two leave the column label as declared in the page.
		if (appType == ApplicationType.CUSTODIAN.getCode()) {
			colBranchOrSellingAgentName.setLabel(CommonFns.getLabel("lbl.order.assettransfer.search.sellingagentname"));
		} else if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			colBranchOrSellingAgentName.setLabel(CommonFns.getLabel("lbl.order.assettransfer.search.branchname"));
		}

		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		limit = getRecordSize();

	}

	public void onClick$btnCancel(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}

	public void onClick$btnSearch(Event e) {
		// Reset before counting so the new result starts at the first page and numbers its rows
		// from 1.
		indexSearch = 1;
		offset = 0;

		try {
			inv = new InvestmentAccountExt();

			inv.setInvAccountNo(txtInvestmentAccountNo.getValue());
			inv.setInvAccountName(txtInvestmentAccountName.getValue());

			// The count is fetched once per search click, not on paging. Invalid textbox input or
			// an engine failure is only logged at debug level, so the previous result stays on
			// screen.
			countProduct = (int) assetTransferEngine.getCountInvestmentAccount(
					inv, txtCIF.getValue(), txtCustomerName.getValue());

			search();

		} catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException el) {
			logger.debug(el);
		}
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 112257226428925146L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (InvestmentAccountExt) data);
			}

			private void renderDataRow(final Row row,
					final InvestmentAccountExt inv) {
				try {
					// Each row costs three engine lookups: the customer, then the branch and
					// selling agent through the customer's ids.
					Customer cust = custEngine.getCustomerById(inv.getCustomerId());
					final Branch branch = branchEngine.loadBranchDetail(cust.getBranchId());
					final SellingAgent sellingAgent = sellingAgentEngine.getSellingAgentById(cust.getSellingAgentId());
					
					// Personal customers get first, middle and last names joined by single spaces,
					// with null parts treated as empty; for example "Ana", null, "Lee" gives "Ana
					// Lee" with two spaces. Other customer types use the company name.
					String customerName = cust.getCustomerType().equals(Short.valueOf(CustomerType.PERSONAL.getCode())) ?  
							(cust.getFirstName() == null ? "" : cust.getFirstName()) + " "
					        + (cust.getMiddleName() == null ? "" : cust.getMiddleName()) + " "
							+ (cust.getLastName() == null ? "" : cust.getLastName()) : 
							cust.getCompanyName();

					// Post-increment shows the current number and then advances it, so numbering
					// depends on rows rendering in order after indexSearch is reset.
					new Label(indexSearch++ + "").setParent(row);
					new Label(inv.getCifBank()).setParent(row);
					new Label(customerName).setParent(row);
					new Label(inv.getInvAccountNo()).setParent(row);
					new Label(inv.getInvAccountName()).setParent(row);
					
					// The row has as many cells as the header only when appType is one of these
					// two codes.
					if (appType == ApplicationType.CUSTODIAN.getCode()) {
						new Label(sellingAgent.getDisplayName()).setParent(row);
					} else if (appType == ApplicationType.SELLINGAGENT.getCode()) {
						new Label(branch.getBranchName()).setParent(row);
					}
					
					Button button = new Button(CommonFns.getLabel("btn.common.transfer"));
			    	button.setParent(row);
			    	
			    	// Final copies so the anonymous listener can capture the values computed for
			    	// this row.
			    	final String customerNameFinal = customerName;
			    	final Customer customerFix = cust;
			    	button.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 4354792252688672235L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals("onClick")) {
								// Opens the transfer creation page with this row's account,
								// customer, name, branch and selling agent, passing this window as
								// the window being navigated from.
								navigateTo(ResourceHelper.getOrderResource("zul.accountTransferCreate"), getArgs(inv, customerFix, customerNameFinal, branch, sellingAgent), winSearchInvestmentAccount);
							}
						}
					});
				} catch (Exception e) {
					// Any failure while rendering is logged, and the row keeps whatever cells were
					// already added.
					logger.error(e.getMessage(), e);
				}
			}
		};
	}
	
	/**
	 * The map keys are the names the transfer creation page reads; the inv parameter shadows the
	 * criteria field.
	 */
	public Map<String, Object> getArgs(InvestmentAccountExt inv, Customer customer, String customerName, Branch branch, SellingAgent sellingAgent) throws Exception {
		Map<String, Object> args = new HashMap<>();
		args.put("appType", appType);
		args.put("invAcc", inv);
		args.put("customer", customer);
		args.put("customerName", customerName);
		args.put("branch", branch);
		args.put("sellingAgent", sellingAgent);
		
		return args;
	}

	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -8125552194305537782L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Pages are zero-based: page 2 with limit 10 gives offset 20, so the rows are
				// numbered from 21.
				offset = pageNo * limit;

				refreshModel(offset);
			}
		}
	}

	@SuppressWarnings("unchecked")
	void refreshModel(int offset) {
		// Keeps row numbering continuous across pages.
		indexSearch = offset + 1;
		modelList.clear();
		List<InvestmentAccountExt> list = null;
		try {
			list = assetTransferEngine.getListInvestmentAccount(inv,
					txtCIF.getValue(), txtCustomerName.getValue(), offset, limit);
		} catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException je) {
			logger.debug(je);
		}

		// The total comes from the count stored at the last search click and is not re-queried.
		paging.setTotalSize(countProduct);
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
	}

	@SuppressWarnings("unchecked")
	protected void search() {
		List<InvestmentAccountExt> list = null;
		try {
			list = assetTransferEngine.getListInvestmentAccount(inv,
					txtCIF.getValue(), txtCustomerName.getValue(), offset, limit);
		} catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException je) {
			logger.debug(je);
		}
		paging.setTotalSize(countProduct);
		paging.setPageSize(limit);
		// A new search always jumps back to the first page.
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divSearchResult);

		logger.debug("result list : " + list);
		modelList = new ListModelList();
		// A null or empty result leaves the model empty, but the result area is still shown.
		if (!(list == null)) {
			if (list.size() > 0) {
				modelList.addAll(list);
			}
		}

		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
	}

	/**
	 * Only a DraritorException falls back to 10 rows per page.
	 */
	private int getRecordSize() {
		// The parameter is parsed as a decimal integer; for example "25" gives 25 rows per page.
		int size = 10;
		try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		return size;

	}
}
