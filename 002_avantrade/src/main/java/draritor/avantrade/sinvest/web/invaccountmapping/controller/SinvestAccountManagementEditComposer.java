/*
 * Lets a user review and edit an account's investment account mappings before confirming them.
 * doAfterCompose loads the mappings for the given customer id into a model shown in a grid. Each
 * row's edit link opens a modal popup and passes the mapping, its index and this composer as
 * "caller". The popup reports back through doAfterEditInvestmentAccount, which replaces that model
 * entry. Save copies the model into the account, checks every fund unit account against stored
 * mappings and against duplicates in the list, and goes to the confirm page only when both checks
 * pass.
 */
package draritor.avantrade.sinvest.web.invaccountmapping.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.domain.Account;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountMapping;
import draritor.avantrade.sinvest.model.engine.InvestmentAccountMappingEngine;
import draritor.avantrade.sinvest.model.util.SinvestResourceHelper;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.infinity.web.util.LayoutUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.StringUtils;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.SuspendNotAllowedException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Implementing the interface lets the edit popup, which receives this object as "caller", call
 * doAfterEditInvestmentAccount.
 */
public class SinvestAccountManagementEditComposer extends CommonComposer implements SinvestEditInvestmentAccountInterface  {
	private static final Logger logger = LogManager.getLogger(SinvestAccountManagementEditComposer.class);
	
	private static final long serialVersionUID = 6941358897394047695L;

	private Window winSinvestAccountManagementEdit;
	private MainWinSinvestAccountManagementSearch parent;
	private int indexTable;
	private int indexSetTable;
	private int indexInvHolder;
	
	private ListModelList secondaryOwnerModelList;
	private Account account;
	/**
	 * Filled only when the account already has a non-null investment account list.
	 */
	private List<InvestmentAccountMapping> invAccountMapping;
	 
	private InvestmentAccountMappingEngine investmentAccountMappingEngine;
	 
	private Grid grInvesmentAccount;
	private ListModelList investmentModelList;

	private Label errInvFundUnitAccountExist;
	private Label errInvFundUnitAccountSame;
	
	private long seq;
	/**
	 * This class never sets it to true. It is forwarded to the confirm page under "create".
	 */
	private boolean create = false;
	private boolean secondaryOwnerFlag = false;
    /**
     * Sent to the popup as "flagParent" to mark the edit path.
     */
    private static final String EDIT = "edit";
    private Label errDuplicateFundUnitAcc;
    private short appType;

    private Customer customer;
    
    private Map<String,String> settlementAccountMap = new HashMap<String,String>();
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (MainWinSinvestAccountManagementSearch)
				winSinvestAccountManagementEdit.getParent();
		parent.setWinEdit(winSinvestAccountManagementEdit);
		
		// "account" and "customerId" are required arguments. A null account throws
		// NullPointerException on the log line below.
		account = (Account) arg.get("account");
		UUID customerId = (UUID) arg.get("customerId");
		logger.info("inv account size"+(account.getInvestmentAccounts() != null ? account.getInvestmentAccounts().size() : 0));
		// The account's own list only decides whether anything is loaded. The rows themselves come
		// from the engine, looked up by customer id.
		if(account.getInvestmentAccounts() != null){
			InvestmentAccountMappingEngine invAccountMapppingEngine =
					(InvestmentAccountMappingEngine) ContextHelper.getApplicationContext().getBean("investmentAccountMappingEngine");
		 	invAccountMapping = invAccountMapppingEngine.getInvestmentAccountMapping(customerId);
		 	investmentModelList = new ListModelList(invAccountMapping);
		}else{
			investmentModelList = new ListModelList(); 
		}
		
		grInvesmentAccount.setModel(investmentModelList);
		grInvesmentAccount.setRowRenderer(createGridInvestmentRowRenderer());
	}
	
	/**
	 * Opens the settlement-account search with a new SettlementAccount stamped with the current
	 * time, and passes this composer as "caller".
	 */
	public void onClick$btnAddSettlement(Event e){
		Map<String, Object> arg = new HashMap<String, Object>();
		SettlementAccount settlementAccount = new SettlementAccount();
		
		settlementAccount.setCreatedDate(new Date());
	
		arg.put("caller", this);
		
		Search.addSettlementAccount(winSinvestAccountManagementEdit, arg, settlementAccount);
	}
	
	protected SerializableRowRenderer createGridInvestmentRowRenderer() {
		// Captured so the anonymous listener can pass the composer, typed as the callback
		// interface, to the popup.
		final SinvestEditInvestmentAccountInterface self = this;
		
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -3920504477697505347L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (InvestmentAccountMapping) data);
			}

			private void renderDataRow(Row row,
					final InvestmentAccountMapping investmentAccountMapping) throws DraritorException 
			{
				
				// No. Account
				// Jika panjang No account kurang dari sama dengan 5 (auto generate)
				if (investmentAccountMapping.getInvAccountNo()!=null) {
					String invno = "<Auto Generated>";
					if (investmentAccountMapping.getInvAccountNo().length()>5) {
						invno = investmentAccountMapping.getInvAccountNo();
					}
					new Label(invno).setParent(row);
				} else {
					new Label("").setParent(row);
				}
		
				// Nama Account
				new Label(investmentAccountMapping.getInvAccountName()).setParent(row);
				// Unit Account Dana Investasi Inv Fund Unit Account
				new Label(investmentAccountMapping.getInvFundUnitAccount()).setParent(row);

						
				// The edit link goes in a Div that forms the row's fourth cell, after number, name
				// and fund unit account.
				Div div = new Div();
				A view = new A(CommonFns.getLabel("lbl.common.edit"));
				view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -4751988961581300200L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
					
						if (eventName.equals(Events.ON_CLICK)) {
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("investmentAccountMapping", investmentAccountMapping);
							args.put("investmentAccountMappingList", investmentModelList);
							args.put("flagParent", EDIT);
							args.put("grInvesmentAccount", grInvesmentAccount);
							// The row's position in the model at click time goes to the popup;
							// doAfterEditInvestmentAccount uses it as the index for investmentModelList.set.
							args.put("ind", investmentModelList.indexOf(investmentAccountMapping));
							// Reads the customer id from the map this composer received, not from
							// the args map built here.
							args.put("customerId", arg.get("customerId"));
							args.put("title", CommonFns.getLabel("lbl.sinvest.invaccountmapping.edit.title"));
							args.put("caller",self);
							
							// doPopup also stores the mapping under "object" before creating the
							// popup.
							doPopup(winSinvestAccountManagementEdit, args,
									investmentAccountMapping);
							indexTable=0;
						
						}
					}
				});
				view.setParent(div);
				div.setParent(row);
				indexTable++;
				
			}
		};
	}

	
	public void onClick$btnSave(Event e) throws DraritorException {
		// The account's list is cleared and refilled from the model before validation, so the
		// account reflects the edited rows even when validation fails.
		if (account.getInvestmentAccounts() != null) {
			account.getInvestmentAccounts().clear();
			account.getInvestmentAccounts().addAll(investmentModelList);
		}
		
		if(doValidate()){
			// The model itself is passed on as the list, so later model changes remain visible
			// through it.
			List<InvestmentAccountMapping> invAccountMappingList = investmentModelList; 
			
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("account", account);
			args.put("create", create);
			args.put("invAccountMappingList", invAccountMappingList);
			
			logger.info("invAccountMappingList : "+invAccountMappingList);
			
			navigateTo(SinvestResourceHelper.getSinvestResource("zul.amAccountManagementConfirm"), 
					 args, 
					 winSinvestAccountManagementEdit);
		}
		
	}
	
	
	/**
	 * Runs two checks over every row. The first asks the engine how many stored mappings use the
	 * same fund unit account, passing the ids of all listed mappings. The second catches repeats
	 * within the list itself. For unit accounts "A", "B", "A", the third row finds "A" already
	 * seen, checkSame becomes [A], and the method returns false.
	 */
	public boolean doValidate(){
		InvestmentAccountMappingEngine invAccountMapppingEngine =
				(InvestmentAccountMappingEngine) ContextHelper.getApplicationContext().getBean("investmentAccountMappingEngine");
		
		boolean flag = true;
		
		List<InvestmentAccountMapping> invAccountMappingList = investmentModelList; 
		
		// Collected before the loop, so every engine query receives the full id list rather than
		// only the current row's id.
		List<UUID> invAccountIdList = new ArrayList<UUID>();
	    List<String> checkExist = new ArrayList<String>();
	    
	    List<String> checkSame = new ArrayList<String>();
		
		for (InvestmentAccountMapping invAccountMapping : invAccountMappingList) {
			invAccountIdList.add(invAccountMapping.getInvAccountId());
		}
	    
	    Set<String> temp = new HashSet<String>();

		for (InvestmentAccountMapping invAccountMapping : invAccountMappingList) {
			long count = 0;
			String invFundUnitAccount = invAccountMapping.getInvFundUnitAccount();
			
			
			try {
				count = invAccountMapppingEngine.getInvAccountMappingByInvFundUnitAccount(invFundUnitAccount, invAccountIdList);
			} catch (DraritorException e) {
				// A failed lookup leaves count at 0, so that row counts as not already existing.
				e.printStackTrace();
			}
			
			if(count>0)
			{
				if(!checkExist.contains(invFundUnitAccount)){
					checkExist.add(invFundUnitAccount);
				}
				flag=false;
			}
			
			if(temp.contains(invFundUnitAccount)){
        		if(!checkSame.contains(invFundUnitAccount)){
        			checkSame.add(invFundUnitAccount);
        		}
        		flag=false;
        	}
        	temp.add(invFundUnitAccount);
		}
		
		if(!flag){
        	 if(checkExist.size() > 0) {
    			 // Each account appears once in checkExist, so two clashing rows for "A" and one
    			 // for "B" produce "A,B" in the message.
    			 String check = StringUtils.collectionToDelimitedString(checkExist, ",");
        		 errInvFundUnitAccountExist.setVisible(true);
        		 Clients.scrollIntoView(errInvFundUnitAccountExist);
        		 errInvFundUnitAccountExist.setValue(CommonFns.getLabel("msg.sinvest.invaccountmapping.invfundunitexist", new Object[] {check}));
        	 }
        	 
        	 if(checkSame.size() > 0) {
        		 // Both error labels can be shown together, and each is scrolled into view when
        		 // its check fails.
        		 errInvFundUnitAccountSame.setVisible(true);
        		 Clients.scrollIntoView(errInvFundUnitAccountSame);
        		 errInvFundUnitAccountSame.setValue(CommonFns.getLabel("msg.sinvest.invaccountmapping.invfundunitsame"));
        	 }
		}
		
		return flag;
	}
			
	
	 public void onClick$btnCancel(Event e){
    	DefaultDesktop desktop = (DefaultDesktop) SessionManager.getAppDesktop();
		desktop.closeActiveWindow();
    }
    
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winSinvestAccountManagementEdit);
	}
	
	/**
	 * Static, and it adds "object" to the caller's own map before the popup page is created as a
	 * child of parent and raised as a modal. Interruption or suspend failures are only logged.
	 */
	public static void doPopup(Component parent,Map<String, Object> args,Object obj){
		args.put("object", obj);
		Component c = Executions.createComponents(
				SinvestResourceHelper.getSinvestResource("zul.amAccountManagementInvestmentAccountEdit"), parent, args);
		try {
			LayoutUtils.onModalToTop((Window) c);
		} catch (SuspendNotAllowedException e) {
			logger.error(e.getMessage(), e);
		} catch (InterruptedException e) {
			logger.error(e.getMessage(), e);
		}
	}

	@Override
	public void doAfterEditInvestmentAccount(Integer ind, InvestmentAccountMapping investmentAccountMapping) {
		logger.info("investmentAccountMapping : "+investmentAccountMapping);
		logger.info("fundUnitAccount : "+investmentAccountMapping.getInvFundUnitAccount());
		// ind is the index sent as "ind" when the edit link was clicked, so the mapping returned
		// by the popup replaces that position in the grid's model.
		investmentModelList.set(ind, investmentAccountMapping);
		indexSetTable = ind;
		
	}
	
}
