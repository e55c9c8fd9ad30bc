/*
 * Runs a customer search window in ZK and builds each result row with the links the user's
 * privileges allow. The search button and the paging listener both query the customer engine with
 * the same filters: one call counts the matches and another loads one page into the grid model.
 * The anonymous row renderer reads the shared fields indexSearch, start and pageSize, and it also
 * switches the branch, selling-agent and suspension columns on or off. Which of those columns
 * appear depends on the application type system parameter, which the renderer reads on every row.
 * doAfterCompose must run before any search, because it sets pageSize, the model, the renderer and
 * the customer-type items.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.CustomerMappingType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerMapping;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SuspensionType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.CustomerMappingEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.model.CustomerInfo;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Column;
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

public class FoundationCustomerSearchComposer extends CommonSearchComposer
{
	private static final Logger logger = LogManager.getLogger(FoundationCustomerSearchComposer.class);

	private static final long			serialVersionUID	= -8844301558037750729L;

	/**
	 * This field is not assigned in this class, so doAfterCompose expects super.doAfterCompose to
	 * have set it. Its parent must be a MainWinFundationCustomerSearch, or the cast throws
	 * ClassCastException.
	 */
	private Window						winCommonCustomerSearch;

	private MainWinFundationCustomerSearch		parent;

	/**
	 * These are privilege codes. Each one is checked once per rendered row to decide whether the
	 * CIF link and the edit, delete and serve links appear.
	 */
	private static final String			CUST_VIEW			= "CUSTOMER_VIEW";
	private static final String			CUST_UPDATE			= "CUSTOMER_UPDATE";
	private static final String			CUST_DELETE			= "CUSTOMER_DELETE";
	private static final String			CUST_SERVE			= "CUSTOMER_SERVE";

	/**
	 * Holds the running row number shown in the first cell. A new search resets it to 0 and paging
	 * sets it to start, and the renderer pre-increments it. For example, with start 20 the rows
	 * show 21, 22 and so on.
	 */
	private	int						indexSearch;	

	private Textbox txtCustCif;
	private Textbox txtCustName;
	private Listbox cmbCustType;

	/**
	 * The renderer changes the visibility of these three columns while it draws rows, based on the
	 * application type.
	 */
	private Column colBranch;
	private Column colSellingAgent;
	private Column ifuaSuspension;
	
	/**
	 * Reloaded from the APPLICATION_TYPE system parameter each time a row is rendered.
	 */
	private short appType;
	
	private Paging paging;
	/**
	 * start is the zero-based record offset passed to the engine. pageSize is fixed once, at
	 * compose time.
	 */
	private int start, pageSize;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);

		// Gives the main window a reference to this search window.
		parent = (MainWinFundationCustomerSearch)winCommonCustomerSearch.getParent();
		parent.setWinSearch(winCommonCustomerSearch);
		
		// page size is taken from the RECORD_PER_PAGE system parameter
		pageSize = getRecordSize();
		
		// Starts as an empty model. Each search or page change replaces it with a new one.
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
		// Adds one item per CustomerType constant, with the code as the item value and the text as
		// the label. Selecting index 0 means a type is chosen before the first search.
		for (CustomerType type : CustomerType.values())
		{
			Listitem listitem = new Listitem();
			listitem.setValue(type.getCode());
			listitem.setLabel(type.getValue());
			listitem.setParent(cmbCustType);
		}
		
		cmbCustType.setSelectedIndex(0);
		
	}
	
	@Override
	protected void search()
	{

            
	}
	
	/**
	 * Resetting both counters makes a new search start at the first record with numbering from 1.
	 */
	public void onClick$btnSearch(Event e) throws DraritorException
	{
		indexSearch = 0;
		start = 0;
		searchCustomer();
	}
	
	public void onClick$btnCancel(Event e)
	{
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}
	
	/**
	 * Builds the base argument map with the CIF under "txtCif". The view, edit and delete
	 * listeners then add the title, customerId and customer to it.
	 */
	public Map<String, Object> getArgs(String code)
	{
		Map<String, Object> args = new HashMap<String, Object>();
		
		args.put("txtCif", code);
		
		return args;
	}
	/**
	 * Same as getArgs, but it also passes the class name of a confirm composer under
	 * "confirmComposer".
	 */
	public Map<String, Object> getArgsDelete(String code)
	{
		Map<String, Object> args = new HashMap<String, Object>();
		
		args.put("txtCif", code);
		args.put("confirmComposer", "draritor.avantrade.foundation.web.customer.controller.FoundationSalesEditConfirmComposer");
		
		return args;
	}

	/**
	 * Each row gets its cells in this order: number, CIF, name, then the branch and selling-agent
	 * cells (added only in selling-agent or custodian mode), type, suspension (only while that
	 * column is visible) and an actions div.
	 */
	protected SerializableRowRenderer createGridRowRenderer()
	{
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 323286398524190219L;

			public void render(Row row, Object data) throws Exception 
			{
				renderDataRow(row, (Customer) data);
			}

			private void renderDataRow(Row row, Customer customer) throws DraritorException {
				// The CIF is expected to be non-null here, since toString is called on it
				// directly.
				final Long Code = customer.getCif();
				
				final String strCode = Code.toString();
				
				// Final copies so the click listeners below can capture the row's customer and
				// CIF.
				final Customer fCustomer = customer;
				
				 new Label(++indexSearch + "").setParent(row);
				// With view privilege, the cell is a link showing getCifBank that opens the view
				// page. Without it, the cell is a plain label showing the internal CIF number.
				if (SecurityContextHelper.checkPrivilege(CUST_VIEW)) {
					A code = new A(customer.getCifBank());
					
					code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long	serialVersionUID	= 6973588898435951832L;

						public void onEvent(Event event) throws Exception 
						{
							String eventName = event.getName();

							// The listener is registered only for ON_CLICK, so this name check
							// always passes for the events it receives.
							if (eventName.equals("onClick")) 
							{
								Map<String, Object> args = getArgs(strCode);
								// A personal customer opens the personal pages. Any other type opens
								// the corporate pages.
								if (fCustomer.getCustomerType() == CustomerType.PERSONAL.getCode()) {
									args.put("title", CommonFns.getLabel("lbl.foundation.customer.personal.viewtitle"));
									args.put("customerId", fCustomer.getCustomerId());
									args.put("customer", fCustomer);
									navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerPersonalView"), args, winCommonCustomerSearch);
								} else {
									args.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.viewtitle"));
									args.put("customerId", fCustomer.getCustomerId());
									args.put("customer", fCustomer);
									navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerCorporateView"), args, winCommonCustomerSearch);
								}
							}
						}
					});
					code.setParent(row);
				} else {
					new Label(strCode).setParent(row);
				}
				
				//nama
				if(CustomerType.PERSONAL.getCode() == customer.getCustomerType()) {
					StringBuffer sb = new StringBuffer();
					
					sb.append(customer.getFirstName());
					if(customer.getMiddleName() != null) {
						sb.append(" ");
						sb.append(customer.getMiddleName());
					}
					if (customer.getLastName() != null) {
						sb.append(" ");
						sb.append(customer.getLastName());
					}
					new Label(sb.toString()).setParent(row);
				}
				else 
					new Label(customer.getCompanyName()).setParent(row);

				// The parameter is read again for every row. Short.valueOf throws
				// NumberFormatException if the stored value is not numeric.
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
				
				// Selling-agent mode shows the suspension column and the branch name, or "-" when
				// there is no branch id or no branch is found. The selling-agent cell is still
				// added as "-" while its column is hidden.
				if (appType == ApplicationType.SELLINGAGENT.getCode())
				{
					ifuaSuspension.setVisible(true);
					
					Branch branch = null;
					if (customer.getBranchId() != null)
					{
						BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
						branch = branchEngine.loadBranchDetail(customer.getBranchId());
					}
					
					if (branch != null)
						new Label(branch.getBranchName()).setParent(row);
					else
						new Label("-").setParent(row);
					
					new Label("-").setParent(row);
					colSellingAgent.setVisible(false);
				}
				else if (appType == ApplicationType.CUSTODIAN.getCode())
				{
					ifuaSuspension.setVisible(false);

					new Label("-").setParent(row);
					
					SellingAgent sellingAgent = null;
					if (customer.getSellingAgentId() != null)
					{
						SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
						sellingAgent = sellingAgentEngine.getSellingAgentById(customer.getSellingAgentId());
						logger.info(customer.getSellingAgentId());
					}
					
					if (sellingAgent != null)
						new Label(sellingAgent.getDisplayName()).setParent(row);
					else
						new Label("-").setParent(row);
					
					colBranch.setVisible(false);
				}
								
				new Label(CustomerType.getCustomerType(customer.getCustomerType()).getValue()).setParent(row);
				
				// Whether this cell is added depends on the column state that the current
				// application type set above.
				if (ifuaSuspension.isVisible())
				{
					CustomerEngine ce = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
					SuspensionType st = null;
					String suspension = null;
					
					// The effective-status check is called before the suspension status is read,
					// and the displayed value comes from that later read.
					ce.checkCustomerEffectiveSuspensionStatus(customer.getCustomerId());
					st = ce.getCustomerSuspensionStatus(customer.getCustomerId());
					
					if (st != null)
					{
						// A value of -1 marks a suspended side. Both at -1 gives "Subscription,
						// Redemption", only redemption gives "Redemption", and none, or no status
						// row, gives "-".
						if (st.getSubscription() == -1)
						{
							if (st.getRedemption() == -1)
								suspension = "Subscription, Redemption";
							else
								suspension = "Subscription";
						}
						else
						{
							if (st.getRedemption() == -1)
								suspension = "Redemption";
							else
								suspension = "-";
						}
					}
					else
						suspension = "-";
					
					new Label(suspension).setParent(row);
				}
				
				// The actions div holds one link per granted privilege. A Space follows the edit
				// and delete links so they do not run together.
				Div div = new Div();
				if (SecurityContextHelper.checkPrivilege(CUST_UPDATE))
				{
					A edit = new A(CommonFns.getLabel("lbl.common.edit"));
					edit.addEventListener(Events.ON_CLICK, new SerializableEventListener()
					{
	
						private static final long	serialVersionUID	= -1258656514322471338L;
	
						public void onEvent(Event event) throws Exception
						{
							String eventName = event.getName();
	
							if (eventName.equals("onClick"))
							{
								Map<String, Object> args = getArgs(strCode);
								// Personal customers go to the personal edit page, and all other
								// types go to the corporate edit page.
								if (fCustomer.getCustomerType() == CustomerType.PERSONAL.getCode()) {
									args.put("title", CommonFns.getLabel("lbl.foundation.customer.personal.edittitle"));
									args.put("customerId", fCustomer.getCustomerId());
									args.put("customer", fCustomer);
									navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerPersonalEdit"), args, winCommonCustomerSearch);
								} else {
									args.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.edittitle"));
									args.put("customerId", fCustomer.getCustomerId());
									args.put("customer", fCustomer);
									
									navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerCorporateEdit"), args, winCommonCustomerSearch);
								}
	
							}
	
						}
	
					});
					edit.setParent(div);
					div.appendChild(new Space());
				}

				if (SecurityContextHelper.checkPrivilege(CUST_DELETE))
				{
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener(Events.ON_CLICK, new SerializableEventListener()
					{
						private static final long	serialVersionUID	= -5609139256240658545L;
	
						public void onEvent(Event event) throws Exception
						{
							String eventName = event.getName();
	
							if (eventName.equals("onClick"))
							{
								Map<String, Object> args = getArgs(strCode);
								// Opens a confirm page instead of deleting directly. The confirm
								// composer class passed depends on whether the customer is
								// personal or corporate.
								if (fCustomer.getCustomerType() == CustomerType.PERSONAL.getCode()) {
									args.put("title", CommonFns.getLabel("lbl.foundation.customer.personal.deleteconfirmtitle"));
									args.put("customerId", fCustomer.getCustomerId());
									args.put("confirmComposer", "draritor.avantrade.foundation.web.customer.controller.FoundationCustomerPersonalDeleteConfirmComposer");
									args.put("customer", fCustomer);
									navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerPersonalConfirm"), args, winCommonCustomerSearch);
								} else {
									args.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.deleteconfirmtitle"));
									args.put("customerId", fCustomer.getCustomerId());
									args.put("customer", fCustomer);
									args.put("confirmComposer", "draritor.avantrade.foundation.web.customer.controller.FoundationCustomerCorporateDeleteConfirmComposer");
									navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerCorporateConfirm"), args, winCommonCustomerSearch);
								}
	
							}
						}
					});
				
					delete.setParent(div);
					div.appendChild(new Space());
				}
				
				// Serve inserts a new customer mapping on every click, then switches the session's
				// customer desktop to that customer.
				if (SecurityContextHelper.checkPrivilege(CUST_SERVE))
				{
					A delete = new A("Serve");
					delete.addEventListener(Events.ON_CLICK, new SerializableEventListener()
					{
						private static final long	serialVersionUID	= -5609139256240658545L;
	
						public void onEvent(Event event) throws Exception
						{
							String eventName = event.getName();
	
							if (eventName.equals("onClick"))
							{
								getArgs(strCode);
								
								CustomerMappingEngine customerMappingEngine = (CustomerMappingEngine) ContextHelper.getApplicationContext().getBean("CustomerMappingEngine");
								CustomerMapping cm = new CustomerMapping();
								// The mapping gets a fresh random id, points at the customer id
								// and is typed CUSTOMER.
								cm.setCustomerMappingId(UUID.randomUUID());
								cm.setMappingId(fCustomer.getCustomerId());
								cm.setType(CustomerMappingType.CUSTOMER.getCode());
								
								// The returned mapping is kept because its id becomes the
								// CustomerInfo customerId below, in place of the customer's own
								// id.
								cm = customerMappingEngine.insert(cm);
								
								CustomerInfo customerInfo = new CustomerInfo();
								customerInfo.setCIF(fCustomer.getCifBank());
								customerInfo.setCustomerName(fCustomer.getCustomerName());
								customerInfo.setCustomerId(cm.getCustomerMappingId());
								customerInfo.setProspectusFlag(BooleanStatus.No.getCode());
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
	
	/**
	 * Runs a fresh search from the current start offset. The paging control is set to page 0 with
	 * the new total and placed inside divSearchResult, then the result list is bound to the grid.
	 */
	protected void searchCustomer() throws DraritorException
	{
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
		List<Customer> customers;
		
		int totalSize;
		// Defaults to 1 when nothing is selected. Otherwise it uses the selected item's value,
		// which doAfterCompose set from CustomerType.getCode() and which is cast to Short here.
		short customerType = 1;
		
		if (ComponentValidation.isSelected(cmbCustType))
			customerType = (Short) (cmbCustType.getSelectedItem()).getValue();
		
		// The count and the page query use the same three filters, so the paging total matches the
		// rows that can be paged through.
		totalSize = (int) customerEngine.countCustomer(txtCustCif.getValue(), txtCustName.getValue(), customerType);
		customers = customerEngine.searchCustomer(txtCustCif.getValue(), txtCustName.getValue(), customerType, start, pageSize);
		
		paging.setTotalSize(totalSize);
		paging.setPageSize(pageSize);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(this.divSearchResult);
		
		modelList = new ListModelList(customers);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);
		
	}

	/**
	 * Turns a paging event's zero-based page number into a record offset. For example, pageSize 10
	 * and page 3 give start 30, so records 31 to 40 are loaded.
	 */
	public final class OnPagingEventListener implements SerializableEventListener 
	{

		/**
		 * @note serial of onPagingEventListener
		 */
		private static final long		serialVersionUID		= -8019582841036473899L;

		public void onEvent(Event event) throws Exception
		{

			if (event instanceof PagingEvent) 
			{
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				
				start = pageSize * pageNo;
				refreshModel(start);
			}
		}
	}
	
	/**
	 * Reloads one page at the given offset with the current filter values. It sets indexSearch to
	 * start so numbering continues across pages, and it updates only the total size, leaving the
	 * paging control on the page the user picked.
	 */
	void refreshModel(int start) throws DraritorException 
	{
		CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
		List<Customer> customers;
		
		indexSearch = start;
		
		modelList.clear();

		int totalSize;
		short customerType = 1;
		
		if (ComponentValidation.isSelected(cmbCustType))
			customerType = (Short) (cmbCustType.getSelectedItem()).getValue();
		
		totalSize = (int) customerEngine.countCustomer(txtCustCif.getValue(), txtCustName.getValue(), customerType);
		customers = customerEngine.searchCustomer(txtCustCif.getValue(), txtCustName.getValue(), customerType, start, pageSize);
		
		paging.setTotalSize(totalSize);
		
		modelList = new ListModelList(customers);
		gridSearchResult.setModel(modelList);
	}
	
	/**
	 * Returns the page size from RECORD_PER_PAGE, or 10 if the lookup throws DraritorException. A
	 * non-numeric value is not caught and throws NumberFormatException.
	 */
	private int getRecordSize()
	{
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// 10 is the fallback page size if the lookup fails.
		int size = 10;
		
		try
		{
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		}
		catch (DraritorException e)
		{
			logger.error(e.getMessage(), e);
		}

		return size;
	}
}
