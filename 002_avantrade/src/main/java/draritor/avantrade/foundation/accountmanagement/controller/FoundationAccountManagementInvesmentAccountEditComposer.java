/*
 * Backs a ZK window that edits one investment account taken from a list held by a parent window,
 * then writes the edited account back into that list. doAfterCompose reads the call arguments,
 * finds the primary holder and the settlement account it maps to, builds the settlement-account
 * list, the radio groups and a grid of the other holders, then hides or shows fields by
 * application type. Holders are added or edited through Search.addSecondaryOwner, which reports
 * back via doAfterAddSecondaryOwner; rows pass their position through the shared indexInvHolder
 * counter. Save validates, rebuilds the holder list with the primary holder last, and returns to
 * the parent window chosen by flagParent.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.InvestmentHolder;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationAccountManagementInvesmentAccountEditComposer extends
		CommonGridComposer implements FoundationAmAddSecondaryOwnerInterface {
	private static final long serialVersionUID = -6775920390495528652L;
	
	private Window winFoundationAccountManagementInvesmentAccountEdit;
	private MainWinFoundationAccountManagementSearch parent;
	private MainWinFoundationAccountManagementRejected parentRejected;
	private Textbox txtInvesmentAccountNumber,txtInvesmentAccountName,txtClientInvestmentAccount;
	private Listbox cmbSettlementAccountNumber;
	private ListModelList settlementModelList;
	private Listbox cmbSellingAgent;
	private Radiogroup rgrStatementAddress,rgrPledgeStatus,rgrJoinAccount;

	private InvestmentAccount investmentAccount;
	private boolean invAccountHasTransactions; //whether this investment account have some transactions
	private SettlementAccount mappedSettlementAccount; //The Mapped Settlement Account with Investment Account (Primary Investor Mapped)
	/**
	 * Running row counter used by the renderer: each rendered row takes its current value as its
	 * index, then increments it; it is reset to 0 whenever the grid is rebuilt.
	 */
	private int indexInvHolder;
	/**
	 * The holder whose primary flag is Yes; it is taken out of the grid list and added back on
	 * save or back.
	 */
	private InvestmentHolder primaryHolder;

	/**
	 * Replaced in doAfterCompose by the list the account returns; on save it is cleared and
	 * refilled from the grid model.
	 */
	private List<InvestmentHolder> investmentHolders=new ArrayList<InvestmentHolder>();
	
	private Label  errSellingAgent, errClientInvestmentAccountEmpty, errInvesmentAccountNameEmpty, errInvesmentAccountNameIlegal, errSettlementAccountNumber2,errSettlementAccountNumber3;
	/**
	 * Filled from the application-type system parameter in applyConditionalAttribute; stays at its
	 * previous value, 0 at first, if that lookup fails, and decides which checks doValidateInvAcc
	 * runs.
	 */
	private short appType;
	private Hbox hboxSellingAgent,hboxClientInvestment;
	/**
	 * Must be "edit" or "resubmit" in the window arguments; it picks which parent window type this
	 * window sits under and returns to.
	 */
	private String flagParent;
	private static final String EDIT = "edit";
	private static final String RESUBMIT = "resubmit";
	private static Logger logger = LogManager.getLogger(FoundationAccountManagementInvesmentAccountEditComposer.class);
	/**
	 * Builds a new renderer each time; the delete link calls this again so the rebuilt grid starts
	 * with a fresh renderer.
	 */
	@Override
	protected SerializableRowRenderer createGridRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 2523093249291047849L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (InvestmentHolder) data);
			}

			// Loads the holder's customer and copies its CIF and name fields onto the holder, so
			// later screens can show them, then adds CIF, customer name, settlement account
			// number, holder name and edit/delete links to the row.
			private void renderDataRow(final Row row,
					final InvestmentHolder investmentHolder) throws DraritorException {
				// Captured before the increment at the end, so after a reset rows rendered in
				// order get 0, 1, 2, and the edit link passes that value as "ind".
				Integer ind = indexInvHolder;
				final SettlementAccount settlementAccount;
				
				AccountEngine accountEngine = (AccountEngine) ContextHelper
				.getApplicationContext().getBean("accountEngine");
				Customer customer=accountEngine.loadCustomerById(investmentHolder.getCustomerId());
				
				investmentHolder.setCifBank(customer.getCifBank());
				investmentHolder.setFirstName(customer.getFirstName());
				investmentHolder.setMiddleName(customer.getMiddleName());
				investmentHolder.setLastName(customer.getLastName());
				investmentHolder.setCustomerType(customer.getCustomerType());
				
				//Cif Bank
				new Label(investmentHolder.getCifBank()).setParent(row);
				new Label(customer.getCustomerName()).setParent(row);
				
//				Settlement Acc No
				settlementAccount = accountEngine.loadSettlementAccount(investmentHolder.getStlAccountId());
				// The MCA number wins over the settlement account number; an empty string is shown
				// when no settlement account loads.
				String accountNo = (settlementAccount != null) ? (settlementAccount.getMcaAcctNo() != null) ?
						settlementAccount.getMcaAcctNo() : settlementAccount.getStlAccountNo() : "";
				new Label(accountNo).setParent(row);
//				Holder Name
				new Label((settlementAccount != null) ? settlementAccount.getHolderName() : "").setParent(row);

//				Action
				Div div = new Div();
				A view = new A(CommonFns.getLabel("lbl.common.edit"));
				view.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 4335991152476898956L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// The arguments carry the holder, its settlement account, edit mode,
							// this composer as the caller that receives doAfterAddSecondaryOwner,
							// and the row index used there to replace the entry.
							Map<String, Object> args = getInvHolderArgs(investmentHolder.getCustomerId(), investmentHolder.getStlAccountId());
							args.put("invHolder", investmentHolder);
							args.put("settAcc", settlementAccount);
							args.put("editStatus",EDIT);
							args.put("caller", FoundationAccountManagementInvesmentAccountEditComposer.this);
							args.put("ind", ind);
							Search.addSecondaryOwner(winFoundationAccountManagementInvesmentAccountEdit, args,investmentHolder);
						}
					}
				});
				view.setParent(div);
				div.appendChild(new Space());
				
				// Removes this holder from the grid model and rebuilds the grid; the counter goes
				// back to 0 so the indices given to rows match the shortened list.
				A edit = new A(CommonFns.getLabel("lbl.common.delete"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -6802246180612049519L;
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							List<InvestmentHolder> investmentHolders = modelList;
							investmentHolders.remove(investmentHolder);
							
							modelList=new ListModelList(investmentHolders);
							
							indexInvHolder = 0;
							gridResult.setModel(modelList);
							gridResult.setRowRenderer(createGridRowRenderer());
						}
					}
				});
				edit.setParent(div);
				div.setParent(row);
				// Incremented after the row is complete so the next row gets the next index.
				indexInvHolder = indexInvHolder + 1;
			}
		};
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

//		get Caller Parent
		flagParent = (String) arg.get("flagParent");
		// An edit parent is also given this window through setWinInvAccEdit; a resubmit parent is
		// only kept for the return path.
		if(flagParent.equals(EDIT)){
			parent = (MainWinFoundationAccountManagementSearch) winFoundationAccountManagementInvesmentAccountEdit.getParent();
			parent.setWinInvAccEdit(winFoundationAccountManagementInvesmentAccountEdit);	
		} else if(flagParent.equals(RESUBMIT)){
			parentRejected = (MainWinFoundationAccountManagementRejected) winFoundationAccountManagementInvesmentAccountEdit.getParent();
		}
		
		investmentAccount 		= (InvestmentAccount) arg.get("investmentAccount");
		
		// The number box is left as the page defined it when the account has no number yet.
		if(investmentAccount.getInvAccountNo() != null)
			txtInvesmentAccountNumber.setValue(investmentAccount.getInvAccountNo());
		
		txtInvesmentAccountName.setValue(investmentAccount.getInvAccountName());
		txtClientInvestmentAccount.setValue(investmentAccount.getClientInvestmentAccount());
		investmentHolders		= investmentAccount.getInvestmentHolders();
		
		settlementModelList		= (ListModelList) arg.get("settlementModelList");
		
		// These three must run before initSettlementAccountListItem, which reads the transaction
		// flag and the mapped settlement account to decide which items to disable.
		checkInvAccountHasTransactions();
		seekPrimaryInvestmentHolder();
		seekMappedSettlementAccount();

		initSettlementAccountListItem();
		// Runs after the items exist, since it selects among them.
		setDefaultSelectedSettlementAccountListItem();
		
//		Statement Address
		Radio legalAddress = new Radio(CommonFns.getLabel("lbl.foundation.accountmanagement.legaladdress"));	
		// The values "0", "1" and "2" are parsed with Short.valueOf on save and stored as the
		// statement address; if the stored address matches none of the three codes below, no radio
		// is preselected.
		legalAddress.setValue("0");
		legalAddress.setParent(rgrStatementAddress);
		
		Radio homeAddress = new Radio(CommonFns.getLabel("lbl.foundation.accountmanagement.homeaddress"));	
		homeAddress.setValue("1");
		homeAddress.setParent(rgrStatementAddress);
		
		Radio mailingAddress = new Radio(CommonFns.getLabel("lbl.foundation.accountmanagement.mailingaddress"));	
		mailingAddress.setValue("2");
		mailingAddress.setParent(rgrStatementAddress);
		
		if(investmentAccount.getStatementAddress() == AddressType.LEGAL_ADDRESS.getCode())
			rgrStatementAddress.setSelectedItem(legalAddress);
		else if(investmentAccount.getStatementAddress() == AddressType.HOME_ADDRESS.getCode())
			rgrStatementAddress.setSelectedItem(homeAddress);
		else if(investmentAccount.getStatementAddress() == AddressType.MAILING_ADDRESS.getCode())
			rgrStatementAddress.setSelectedItem(mailingAddress);
		
		
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		
		try {
			// A corporate customer gets no home-address choice; a failed lookup is only logged and
			// all three choices stay visible.
			Customer cust = engineRef.getCustomerById((UUID) arg.get("customerId"));
			
			if(cust!= null){
				if(cust.getCustomerType() == CustomerType.CORPORATE.getCode()){
					homeAddress.setVisible(false);
				}
			}
					
		} catch (DraritorException e1) {
			logger.error(e1.getMessage(),e1);
		}
		
		
//		Pledge Status
		Radio pledgStatusYes = new Radio(BooleanStatus.Yes.getDescription());	
		// The code is stored as text so save can parse it back into the pledge status.
		pledgStatusYes.setValue(BooleanStatus.Yes.getCode()+"");
		pledgStatusYes.setParent(rgrPledgeStatus);
		
		Radio pledgStatusNo = new Radio(BooleanStatus.No.getDescription());	
		pledgStatusNo.setValue(BooleanStatus.No.getCode()+"");
		pledgStatusNo.setParent(rgrPledgeStatus);
		
		if(investmentAccount.getPledgeStatus() == BooleanStatus.Yes.getCode())
			rgrPledgeStatus.setSelectedItem(pledgStatusYes);
		else
			rgrPledgeStatus.setSelectedItem(pledgStatusNo);
		

//		Joint Account
		Radio jointAccount = new Radio("Yes");	
		// Save stores the selected value, -1 for joint or 0 for single, directly as the holder
		// type; preselection instead compares the stored holder type with the BooleanStatus codes.
		jointAccount.setValue("-1");
		jointAccount.setParent(rgrJoinAccount);
		
		Radio single = new Radio("No");	
		single.setValue("0");
		single.setParent(rgrJoinAccount);

		if(investmentAccount.getHolderType() == BooleanStatus.Yes.getCode())
			rgrJoinAccount.setSelectedItem(jointAccount);
		if(investmentAccount.getHolderType() == BooleanStatus.No.getCode())
			rgrJoinAccount.setSelectedItem(single);
		
		// The grid lists only the other holders; save appends a copy of the primary holder and
		// back appends the original.
		investmentHolders.remove(primaryHolder);
		modelList = new ListModelList(investmentHolders);
		gridResult.setRowRenderer(createGridRowRenderer());
		gridResult.setModel(modelList);
		
		applyConditionalAttribute();
	}

	/**
	 * For a selling-agent installation it lists every selling agent, selects the account's one,
	 * hides the agent and client-account boxes and sets the client account to "-"; for a custodian
	 * installation it lists only the account's own agent, selected, and shows both boxes. Any
	 * other type leaves the combo empty, and errors are only logged.
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
		.getApplicationContext().getBean("ReferenceLookupEngine");
		
		try {
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			if(appType == ApplicationType.SELLINGAGENT.getCode()){
				List<SellingAgent> sellingAgents = referenceLookupEngine.getSellingAgents();
				for(SellingAgent sa : sellingAgents){
					Listitem item = new Listitem(sa.getDisplayName(), sa.getSellingAgentId());
					item.setParent(cmbSellingAgent);
					if(investmentAccount.getSellingAgentId() != null 
							&& investmentAccount.getSellingAgentId().equals(sa.getSellingAgentId()))
						item.setSelected(true);
				}
				hboxSellingAgent.setVisible(false);
				txtClientInvestmentAccount.setValue("-");
				hboxClientInvestment.setVisible(false);
			} else if(appType == ApplicationType.CUSTODIAN.getCode()){
				SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper
				.getApplicationContext().getBean("sellingAgentEngine");
				SellingAgent sa = saEngine.getSellingAgentById(investmentAccount.getSellingAgentId());
				Listitem item = new Listitem(sa.getDisplayName(), sa.getSellingAgentId());
				item.setParent(cmbSellingAgent);
				item.setSelected(true);
				hboxSellingAgent.setVisible(true);
				hboxClientInvestment.setVisible(true);	
			}
		} catch (NumberFormatException e) {
			logger.error(e.getMessage(),e);
		} catch (DraritorException e) {
			logger.error(e.getMessage(),e);
		}	
	}
	
	/**
	 * Runs only when doValidateInvAcc passes; otherwise the error labels it set stay on screen and
	 * nothing is written.
	 */
	public void onClick$btnSave(Event e) {
		if(doValidateInvAcc()){
			InvestmentHolder localPrimaryHolder = new InvestmentHolder();
			// Spring's copyProperties copies from the first argument into the second, so the
			// primary holder is copied, and the copy gets the settlement account chosen in the
			// combo.
			BeanUtils.copyProperties(primaryHolder,localPrimaryHolder);
			localPrimaryHolder.setStlAccountId((UUID) cmbSettlementAccountNumber.getSelectedItem().getValue());
			
			// The list is refilled from the grid model and the other holders get seq 1..n in grid
			// order; the primary copy is appended last and keeps the seq copied from the original.
			// With two other holders, they get 1 and 2 and the primary comes third.
			investmentHolders.clear();
			long seq=1;
			investmentHolders.addAll(modelList);
			for (Iterator<InvestmentHolder> iterator = investmentHolders
					.iterator(); iterator.hasNext();) {
				InvestmentHolder investmentHolder = iterator
						.next();
				investmentHolder.setSeq(seq);
				seq++;
			}
			
			investmentHolders.add(localPrimaryHolder);
			
//			Investment Account
			investmentAccount.setInvestmentHolders(investmentHolders);
			investmentAccount.setInvAccountName(txtInvesmentAccountName.getValue());
			investmentAccount.setClientInvestmentAccount(txtClientInvestmentAccount.getValue());
			// Each radio group needs a selected item here, since its value is parsed into a short.
			investmentAccount.setStatementAddress(Short.valueOf(rgrStatementAddress.getSelectedItem().getValue()));
			investmentAccount.setPledgeStatus(Short.valueOf(rgrPledgeStatus.getSelectedItem().getValue()));
			investmentAccount.setHolderType(Short.valueOf(rgrJoinAccount.getSelectedItem().getValue()));
			
			((ListModelList) arg.get("investmentAccountList")).set((Integer) arg.get("ind"), investmentAccount);
			((Grid) arg.get("grInvesmentAccount")).setModel((ListModelList) arg.get("investmentAccountList"));
			
			if(flagParent.equals(EDIT)){
				backTo(parent.getWinEdit(), winFoundationAccountManagementInvesmentAccountEdit);	
			} else if(flagParent.equals(RESUBMIT)){
				backTo(parentRejected.getWinResubmit(), winFoundationAccountManagementInvesmentAccountEdit);
			}
		}
		
	}
	
	/**
	 * Closes the window without writing anything back to the account or the caller's list.
	 */
	public void onClick$btnCancel(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();

		
	}
	
	/**
	 * Puts the primary holder back into the list it was removed from in doAfterCompose; grid edits
	 * are not written to the account.
	 */
	public void onClick$btnBack(Event e) {
		investmentHolders.add(primaryHolder);
		if(flagParent.equals(EDIT)){
			backTo(parent.getWinEdit(), winFoundationAccountManagementInvesmentAccountEdit);	
		} else if(flagParent.equals(RESUBMIT)){
			backTo(parentRejected.getWinResubmit(), winFoundationAccountManagementInvesmentAccountEdit);
		}
	}
	
	/**
	 * A blank holder and index -1 tell doAfterAddSecondaryOwner to append rather than replace.
	 */
	public void onClick$btnAddSecondaryOwner(Event e) {
		Map<String, Object> arg = new HashMap<String, Object>();
		InvestmentHolder investmentHolder = new InvestmentHolder();
		indexInvHolder = 0;
		arg.put("caller", this);
		arg.put("ind", -1);
		Search.addSecondaryOwner( winFoundationAccountManagementInvesmentAccountEdit, arg,investmentHolder);
	}

	/**
	 * A null index is ignored. With -1 the holder is appended as a non-primary holder only if a
	 * customer was chosen, and the grid is made visible. Any other index replaces that grid entry,
	 * and the counter is set to it so the row drawn again for this entry takes the same index.
	 */
	@Override
	public void doAfterAddSecondaryOwner(Integer ind,
			InvestmentHolder investmentHolder) {
		if (ind == null)
			return;
		if(ind == -1){
			if (investmentHolder.getCustomerId() != null) {
				investmentHolder.setPrimaryHolderFlag(BooleanStatus.No.getCode());
				modelList.add(investmentHolder);
				gridResult.setModel(modelList);
				gridResult.setVisible(true);
			}
		} else {
			modelList.set(ind, investmentHolder);
			indexInvHolder = ind;
		}
	}
	
	/**
	 * Choosing a settlement account fills the account name with that account's holder name, or
	 * clears it when the account cannot be loaded.
	 */
	public void onSelect$cmbSettlementAccountNumber(Event e){
		if(ComponentValidation.isSelected(cmbSettlementAccountNumber)) {
			UUID settlementAccountId = (UUID)cmbSettlementAccountNumber.getSelectedItem().getValue();
			
			if (ComponentValidation.isSelected(cmbSettlementAccountNumber)){
				SettlementAccount settlementAccount = getSettlementAccountById(settlementAccountId);
				
				if(settlementAccount != null){
					txtInvesmentAccountName.setValue(settlementAccount.getHolderName());
				}else{
					txtInvesmentAccountName.setValue(null);
				}
			}else{
				SettlementAccount settlementAccount = getSettlementAccountById(settlementAccountId);
				txtInvesmentAccountName.setValue((settlementAccount != null) ? settlementAccount.getHolderName() : null);
			}
		}
	}
	
	/**
	 * Returns a new empty map each time; the edit link adds its own entries to it.
	 */
	private Map<String, Object> getInvHolderArgs(UUID  customerID, UUID settlementID) {
		return new HashMap<String, Object>();
	}
	
	/**
	 * Runs every check so each failing field shows its error label, and returns false if any
	 * fails. The currency check against the chosen settlement account runs only when a settlement
	 * account is chosen and all earlier checks passed; an engine error there also counts as a
	 * failure. Custodian installations also need a client account and a selling agent.
	 */
	public boolean doValidateInvAcc(){
		boolean flag = true;
		
		if(ComponentValidation.isEmptyTextbox(txtInvesmentAccountName, errInvesmentAccountNameEmpty))
			flag = false;
		if(!ComponentValidation.isTextOnly(txtInvesmentAccountName, errInvesmentAccountNameIlegal))
			flag = false;
		if(appType == ApplicationType.CUSTODIAN.getCode()){
			if(ComponentValidation.isEmptyTextbox(txtClientInvestmentAccount, errClientInvestmentAccountEmpty))
				flag = false;
		}
			//cmbSettlementAccountNumber
			errSettlementAccountNumber3.setVisible(false);
			if(ComponentValidation.isEmptyCombobox(cmbSettlementAccountNumber, errSettlementAccountNumber2))
				flag = false;
			else if(flag){
				//cek currency
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
				try {
					if(!accountEngine.checkInvAccountCurrency(txtInvesmentAccountNumber.getValue(), (UUID)cmbSettlementAccountNumber.getSelectedItem().getValue())){
						errSettlementAccountNumber3.setVisible(true);
						flag = false;
					}
						
					
				} catch (DraritorException e) {
					logger.error(e.getMessage(),e);
					flag= false;
				}
				
			}
		if(appType == ApplicationType.CUSTODIAN.getCode()){
			//cmbSellingAgent
			if(ComponentValidation.isEmptyCombobox(cmbSellingAgent, errSellingAgent))
				flag = false;
		}

		return flag;
	}
	
	private SettlementAccount getSettlementAccountById(UUID settlementAccountId) { //return null if not found or error
		SettlementAccount settlementAccount = null;
		
		try{
			AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
			settlementAccount = accountEngine.loadSettlementAccount(settlementAccountId);
		}catch(DraritorException e){
			logger.error(e);
		}
		
		return settlementAccount;
	}
	
	/**
	 * First selects the disabled items after the placeholder, then, when the primary holder maps
	 * to a settlement account, selects the item whose value equals that account's id. The cast at
	 * the id comparison relies on each item value being a UUID, which
	 * initSettlementAccountListItem guarantees, the placeholder included.
	 */
	private void setDefaultSelectedSettlementAccountListItem() {
		/* first, make default selected listitem with default value */
		for(Listitem listitem: (List<Listitem>) cmbSettlementAccountNumber.getItems()){
			// listitem has been disabled in 'initSettlementAccountListItem'
			
			if(listitem.getIndex() > 0 && listitem.isDisabled()){ // first index number is label ('Pleaseselect..') above
				listitem.setSelected(true);
			}
		}
		
		//set investment account mapped to settlement account
		if(invAccountHasMappedSettlementAccount()){
			for(Listitem listitem: (List<Listitem>) cmbSettlementAccountNumber.getItems()){
				UUID stlAccountId = (UUID)listitem.getValue();
				
				if(stlAccountId.equals(mappedSettlementAccount.getStlAccountId())){
					listitem.setSelected(true);
				}
			}
		}
	}
	
	/**
	 * Rebuilds the combo from scratch: a placeholder first, then one item per settlement account
	 * labelled with its number and currency, for example "123 [USD]". Inactive accounts get the
	 * inactive label appended and are disabled; when the account has transactions and a mapped
	 * settlement account, accounts in any other currency are disabled too.
	 */
	@SuppressWarnings("unchecked")
	private void initSettlementAccountListItem() {
		/* Convert the settlement accounts to Listitems */
		
		cmbSettlementAccountNumber.getChildren().clear();
	  	
		// initial selection on settlement acc. combo box
		Listitem listitem0 = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"),UUID.fromString("00000000-0000-0000-0000-000000000000"));
		listitem0.setParent(cmbSettlementAccountNumber);
		
		for(SettlementAccount thisSettlementAccount: (List<SettlementAccount>) settlementModelList){
			Listitem listitem = new Listitem();
			
			String accountNo = thisSettlementAccount.getMcaAcctNo() != null ? thisSettlementAccount.getMcaAcctNo() : thisSettlementAccount.getStlAccountNo();
			
			String listItemLabel = accountNo.concat(" [").concat(thisSettlementAccount.getCurrencyCode()).concat("]");
			UUID listItemValue = thisSettlementAccount.getStlAccountId();

			if(thisSettlementAccount.getAccountStatus().equals(Status.Inactive.getCode())){
				listItemLabel = listItemLabel.concat(" [").concat(Status.Inactive.getLabel()).concat("]");
				listitem.setDisabled(true);
			}
			
			listitem.setValue(listItemValue);
			listitem.setLabel(listItemLabel);
			
			/* check settlement account list, other currency different with mapped acc. currency should be make disable (can't be selected), 
			 * if mapped settlement account is not empty and investment account have transactions */
			if(invAccountHasTransactions() && invAccountHasMappedSettlementAccount()){
				if(mappedSettlementAccountHasDifferentCurrencyWith(thisSettlementAccount)){
					listitem.setDisabled(true);
				}
			}
			
			listitem.setParent(cmbSettlementAccountNumber);
		}
	}

	/**
	 * True when the given account's currency code differs from the mapped account's.
	 */
	private boolean mappedSettlementAccountHasDifferentCurrencyWith(SettlementAccount settlementAccount) {
		return !settlementAccount.getCurrencyCode().equals(mappedSettlementAccount.getCurrencyCode());
	}

	/**
	 * The last holder flagged Yes wins; primaryHolder stays null when no holder is flagged.
	 */
	private void seekPrimaryInvestmentHolder() {
		for(Iterator<InvestmentHolder> iterator = investmentHolders.iterator(); iterator.hasNext();){
			InvestmentHolder hld = iterator.next();
			if(hld.getPrimaryHolderFlag() == BooleanStatus.Yes.getCode()) 
				primaryHolder = hld;
		}
	}
	
	/**
	 * Reset to null first, so it stays null when no primary holder's settlement account id is in
	 * the settlement list passed by the caller.
	 */
	private void seekMappedSettlementAccount() {
		mappedSettlementAccount = null;
		
		for(Iterator<InvestmentHolder> iterator = investmentHolders.iterator(); iterator.hasNext();){
			InvestmentHolder hld = iterator.next();
			if(hld.getPrimaryHolderFlag() == BooleanStatus.Yes.getCode()){
				for(Iterator<SettlementAccount> iterator2 = settlementModelList.getInnerList().iterator(); iterator2.hasNext();){
					SettlementAccount sta = iterator2.next();
					if(sta.getStlAccountId().equals(hld.getStlAccountId()))
						mappedSettlementAccount = sta;
				}
			}
		}
		
	}
	
	private boolean invAccountHasMappedSettlementAccount() {
		return mappedSettlementAccount != null ? true : false;
	}
	
	/**
	 * Any positive transaction count sets the flag; an engine failure propagates to
	 * doAfterCompose.
	 */
	private void checkInvAccountHasTransactions() throws DraritorException {
		AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
		invAccountHasTransactions = (accountEngine.countTransaction(investmentAccount.getInvAccountId()) > 0l) ? true : false;
	}
	
	private boolean invAccountHasTransactions() {
		return invAccountHasTransactions;
	}

	
	
}
