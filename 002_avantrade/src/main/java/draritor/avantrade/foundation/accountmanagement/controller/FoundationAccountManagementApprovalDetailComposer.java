/*
 * Shows the detail page of one pending account-management request and lets a checker approve or
 * reject it. doAfterCompose registers the window with its parent approval window and fills two
 * grids from the Account passed in arg: one for settlement accounts and one for investment
 * accounts. Each grid gets its own row renderer, which also links each row to a read-only view
 * page. The Approve and Reject buttons only open a confirmation dialog. The actual work runs in
 * confirmDialogDoYes, which picks the branch from the Action entry in the map the button stored
 * and calls AccountEngine to authorize or reject the AVM transaction.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Account;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.InvestmentHolder;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationAccountManagementApprovalDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	/**
	 * Root window of this page. Its parent is the approval main window, and it is the window that
	 * backTo and navigateTo replace.
	 */
	private Window winFoundationAccountManagementApprovalDetail;
	/**
	 * Set once in doAfterCompose. It is used later to find the summary window to return to.
	 */
	private AbstractMainWindowApproval parent;
	private Grid grSettlementAccount;
	private Grid grInvesmentAccount;
	/**
	 * Sent as flagParent to the settlement and investment view pages, so those pages can tell they
	 * were opened from an approval screen.
	 */
	private static final String APPROVAL = "approval";
	
	private static final Logger log 
	= LogManager.getLogger(FoundationAccountManagementApprovalDetailComposer.class);
	
	/**
	 * Key of the map entry that carries the chosen button from onClick$btnApprove and
	 * onClick$btnReject through showConfirmDialog to confirmDialogDoYes.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	
	
	
	/**
	 * Runs once when the page is built. The parent cast and the "account" lookup both assume the
	 * opener passed the expected objects. If not, a ClassCastException or NullPointerException
	 * stops the page from building.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = 
		(MainWinFoundationAccountManagementApproval) winFoundationAccountManagementApprovalDetail.getParent();
		// Registers this window as the parent's current detail window, so the parent can refer to
		// it later.
		parent.setWinDetail(winFoundationAccountManagementApprovalDetail);
		
		Account account = (Account) arg.get("account");
		
		// Each grid is backed by the Account's own list. Each element is handed to the matching
		// renderer below, one Row per element.
		ListModelList  settlementModelList = new ListModelList(account.getSettlementAccounts());
		grSettlementAccount.setModel(settlementModelList);
		grSettlementAccount.setRowRenderer(createGridSettlementRowRenderer());
		
		
		ListModelList  investmentModelList = new ListModelList(account.getInvestmentAccounts());
		grInvesmentAccount.setModel(investmentModelList);
		grInvesmentAccount.setRowRenderer(createGridInvestmentRowRenderer());
		
	}
	
	// Back Button
	public void onClick$btnBack(Event e) {
		// Returns to the summary window held by the parent and leaves this detail window.
		backTo(parent.getWinSummary(), winFoundationAccountManagementApprovalDetail);
	}

	/**
	 * Called after the user answers yes in the dialog opened by one of the two button handlers.
	 * Both branches read the approver id from the hidden hdnApproverId textbox, so that fellow
	 * must exist and hold valid UUID text, or UUID.fromString throws IllegalArgumentException. An
	 * Action value other than Approve or Reject does nothing.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String)  args.get(Action);
		
		// Action comes only from the two button handlers, so here it is always one of the two
		// constants.
		if(action.equals(Approve)){
			
			AVMApplicationData avmData = (AVMApplicationData)arg.get("AVMData");
			UUID trxId = avmData.getAvmTrxId();
			
			Textbox txtApproverId = (Textbox) winFoundationAccountManagementApprovalDetail.getFellowIfAny("hdnApproverId",true);
			UUID approverId = UUID.fromString(txtApproverId.getValue());
			
			Map<String, Object> parameterMapforApproval = new HashMap<String, Object>();
			parameterMapforApproval.put("TRX_ID", trxId);
			parameterMapforApproval.put("APPROVER_ID",approverId);
			
			// approve action
			MessageHeader userHeader = new MessageHeader();
			userHeader.setApproverId(approverId);
			userHeader.setTrxId(trxId);
			userHeader.setRemarks("approved");	
			
			// Rebuilds the object submitted for approval from the serialized bytes stored on the
			// AVM record.
			Object applicationData = 
		  		       Serialization.deserializedObject(((AVMApplicationData)arg.get("AVMData")).getSerializedData());
			AVMApplicationData appData = (AVMApplicationData)arg.get("AVMData");
			
			// User Header Object
		    switch(TransactionType.fromInt(appData.getTrxType())){
			// A new account has nothing before it, so only the current object is set.
			case CREATE_ACCOUNT:
				// for create header merupakan object baru
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(applicationData);
			break;
				
			// For an update, the stored account is loaded by the submitted account's customer id
			// to serve as the previous object. If the load throws, the exception is ignored and
			// the previous object stays null.
			case UPDATE_ACCOUNT:
				// for update object previous berasal dari database sedangkan current dari serialize data
				
				Account oldAccount = null;
				try {
				 AccountEngine accountEngine = 
				(AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
				 oldAccount = accountEngine.loadAccount(((Account)applicationData).getCustomerId());
			
				} catch (DraritorException e) {
				}
				// set User Header
				userHeader.setPreviousObject(oldAccount);
				userHeader.setCurrentObject(applicationData);
				
			break;
		   }
		    
		    userHeader.setRemarks("approve remarks");
		    
			// Authorization is decided by the engine from the AVM record alone. The returned
			// ReturnCode picks which message box the user sees.
			try {
				AccountEngine acctEngine 
				= (AccountEngine)  ContextHelper.getBean("accountEngine");
				ReturnCode result = acctEngine.authorizeAccount(appData);
				
				if(!result.isError()){
					Messagebox.show("Successfully approve data");
				}else{
					Messagebox.show("Failed approve data");
				}
			} catch (DraritorException e) {
				log.error(e.getMessage(), e);
			} catch (InterruptedException e1) {
				log.error(e1.getMessage(), e1);
			}
			
		}else if(action.equals(Reject)){
			AVMApplicationData avmData = (AVMApplicationData)arg.get("AVMData");

			UUID trxId = avmData.getAvmTrxId();
			Textbox txtApproverId = (Textbox) winFoundationAccountManagementApprovalDetail.getFellowIfAny("hdnApproverId",true);
			UUID approverId = UUID.fromString(txtApproverId.getValue());
			
			Map<String, Object> parameterMapforApproval = new HashMap<String, Object>();
			parameterMapforApproval.put("TRX_ID", trxId);
			parameterMapforApproval.put("APPROVER_ID",approverId);
			
			// reject action
			MessageHeader userHeader = new MessageHeader();
			userHeader.setApproverId(approverId);
			userHeader.setTrxId(trxId);
			userHeader.setRemarks("reject remarks");	
			
			// The payload is cast straight to Account, so a reject only works for transactions
			// whose serialized data is an Account.
			Account account = 
			       (Account)Serialization.deserializedObject(avmData.getSerializedData());
			
			try {
				AccountEngine acctEngine 
				= (AccountEngine) ContextHelper.getBean("accountEngine");
				// The remark text passed here is fixed, and the engine also receives the
				// deserialized account.
				ReturnCode result = acctEngine.rejectAccount(avmData, "reject remarks", account);
				if(!result.isError()){
					Messagebox.show("Successfully reject data");
				}else{
					Messagebox.show("Failed reject data");
				}
			} catch (InterruptedException e1) {
				log.error(e1.getMessage(), e1);
			} catch (DraritorException e) {
				log.error(e.getMessage(), e);
			}
		}
	
	}
	/**
	 * Stores Action=Approve and asks for confirmation. Nothing changes until confirmDialogDoYes
	 * runs.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}	

	/**
	 * Works the same way as approve, but stores Action=Reject and uses the reject confirmation
	 * label.
	 */
	public void onClick$btnReject(Event e) throws DraritorException{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Reject);
		showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
	}	
	
	/**
	 * Builds the settlement grid row. The cells are, in order: a link with the account number,
	 * holder name, currency, the account type's lookup value, and a YES/NO cell that depends on
	 * holderType.
	 */
	protected SerializableRowRenderer createGridSettlementRowRenderer() {
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer()  {
			
			private static final long serialVersionUID = -2957707872866802442L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SettlementAccount) data);
				
			}
			
			private void renderDataRow(Row row,
					final SettlementAccount settlementAccount) {
				 A view = new A(settlementAccount.getStlAccountNo());
				 view.setParent(row);
				 
						// The listener keeps a reference to this row's settlementAccount. When
						// clicked, it calls getSettlementArgs, which loads that id through the
						// engine, and then navigates to the settlement view.
						view.addEventListener("onClick", new SerializableEventListener() {
							private static final long serialVersionUID = -2556984842181996123L;
						
							@Override
							public void onEvent(Event event) throws Exception {
								
								String eventName = event.getName();
				            	if(eventName.equals("onClick"))
				            	{            		
				            		Map<String, Object> args = 
				      				getSettlementArgs(settlementAccount.getStlAccountId());
									args.put("settlementAccount", settlementAccount);
									args.put("flagParent",APPROVAL);
									args.put("title", CommonFns.getLabel("lbl.foundation.accountmanagement.viewtitle"));							
									
									// navigate to settlement account view
									navigateTo(ResourceHelper.getFoundationResource("zul.amAccountManagementSattlementAccountView"),
											args,winFoundationAccountManagementApprovalDetail);	
									
				            	 
				            	}	
							}
						});
						
						new Label(settlementAccount.getHolderName()).setParent(row);
						new Label(settlementAccount.getCurrencyCode()).setParent(row);
						LookupDetail lookupDetail = null;
						// Resolves the account type code to its display value through
						// ReferenceLookupEngine. If the lookup fails, a notification page opens,
						// but the row still gets an empty cell below, so the columns stay aligned.
						try {
							// look up account type for description
							ReferenceLookupEngine engineRef 
							= (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
							lookupDetail = engineRef.getLookupById(settlementAccount.getAccountType());
						} catch (DraritorException e) {
							Map<String,  Object> argError = new HashMap<String, Object>();
							argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
							argError.put("Notification", MessageHelper.getMessage(e.getCode()));			
							navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winFoundationAccountManagementApprovalDetail);
						}
						
						if(lookupDetail!=null){
							new Label(lookupDetail.getLookupValue()).setParent(row);
						}else{
							new Label().setParent(row);
						}
						
						if(settlementAccount.getHolderType() == BooleanStatus.No.getCode()){
							new Label("YES").setParent(row);
						}else{
							new Label("NO").setParent(row);
						}
						
			}
		};
		
		
		return rowRenderer;
	}

	/**
	 * Builds the investment grid row. The cells are, in order: the account-number link, the
	 * account name, the settlement number of each primary holder, the statement address type, and
	 * then the holder-type and pledge YES/NO cells.
	 */
	protected SerializableRowRenderer createGridInvestmentRowRenderer() {
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer()  {
			
			private static final long serialVersionUID = -3466946369139664133L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (InvestmentAccount) data);
				
			}
			
			private void renderDataRow(Row row,
					final InvestmentAccount investmentAccount) throws DraritorException {
				
				// If there is no account number, an empty label takes the link's place, so the
				// later cells stay in their columns.
				if(investmentAccount.getInvAccountNo()!=null){
					 A view = new A(investmentAccount.getInvAccountNo());
					 view.addEventListener("onClick", new SerializableEventListener() {
					
						private static final long serialVersionUID = 5760852048181270992L;

						@Override
						public void onEvent(Event event) throws Exception {
							
							String eventName = event.getName();
			            	if(eventName.equals("onClick"))
			            	{            		
			            		Map<String, Object> args = new HashMap<String, Object>();
								args.put("investmentAccount", investmentAccount);
								args.put("flagParent",APPROVAL);
								args.put("title", CommonFns.getLabel("lbl.foundation.accountmanagement.invesmentaccountviewtitle"));							
								
								// navigate to new window 
								navigateTo(ResourceHelper.getFoundationResource("zul.amAccountManagementInvestmentAccountView"),
										args,winFoundationAccountManagementApprovalDetail);	
								
			            	 
			            	}	
						}
					});
					 
					 // The link is attached only after its listener is added. Clicking it opens
					 // the investment view with the in-memory investmentAccount; the account is
					 // not reloaded.
					 view.setParent(row);
				}else{
					 new Label("").setParent(row);
				}
				
				new Label(investmentAccount.getInvAccountName()).setParent(row);
					
					List<InvestmentHolder> investmentHolders = investmentAccount.getInvestmentHolders();
					
					AccountEngine accountEngine 
					= (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
					
					// Adds one cell for each holder flagged as primary. With no primary holder the
					// cell is missing, and with two there are two cells. Either way the cells
					// after it shift.
					for(Iterator<InvestmentHolder> iterator = investmentHolders.iterator(); iterator.hasNext();){
						InvestmentHolder investmentHolder = iterator.next();
						if(investmentHolder.getPrimaryHolderFlag() == BooleanStatus.Yes.getCode()){
							SettlementAccount settlementAccount = 
							accountEngine.loadSettlementAccount(investmentHolder.getStlAccountId());
								
							// Prefers the MCA account number, then the settlement account number.
							// For example, mcaAcctNo "null" and stlAccountNo "S1" show "S1", and a
							// settlement account that is not found shows "".
							String accountNo = settlementAccount!=null?(settlementAccount.getMcaAcctNo()!=null?settlementAccount.getMcaAcctNo():settlementAccount.getStlAccountNo()):"";
							new Label(accountNo).setParent(row);
						}
					}
					// Only the three known AddressType codes produce a cell. Any other code adds
					// nothing here.
					if(investmentAccount.getStatementAddress() == AddressType.LEGAL_ADDRESS.getCode()){
						new Label(AddressType.LEGAL_ADDRESS.getValue()).setParent(row);
					}else if(investmentAccount.getStatementAddress() == AddressType.HOME_ADDRESS.getCode()){
						new Label(AddressType.HOME_ADDRESS.getValue()).setParent(row);
					}else if(investmentAccount.getStatementAddress() == AddressType.MAILING_ADDRESS.getCode()){
						new Label(AddressType.MAILING_ADDRESS.getValue()).setParent(row);
					}
					
					
					if(investmentAccount.getHolderType() == BooleanStatus.No.getCode()){
						new Label(BooleanStatus.Yes.getDescription()).setParent(row);
					}else{
						new Label(BooleanStatus.No.getDescription()).setParent(row);
					}
					// The pledge cell reads No when the pledge status equals BooleanStatus.No's
					// code and Yes for any other value.
					if(investmentAccount.getPledgeStatus() == BooleanStatus.No.getCode()){
						new Label(BooleanStatus.No.getDescription()).setParent(row);
					}else{
						new Label(BooleanStatus.Yes.getDescription()).setParent(row);
					}
				}
					
					
			
	
		};
		return rowRenderer;
	}

	/**
	 * Loads the settlement account by id through AccountEngine and returns it in a new map under
	 * "settlementAccount". The caller then replaces that entry with the row's own object. A load
	 * failure throws DraritorException out of the click listener.
	 */
	private Map<String, Object> getSettlementArgs(UUID settlementUUID) throws DraritorException{
		Map<String, Object> args = new HashMap<String, Object>();
		AccountEngine accountEngine = 
		(AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
		SettlementAccount settlementAccount = accountEngine.loadSettlementAccount(settlementUUID);
		
		args.put("settlementAccount", settlementAccount);
		
		return args;
	}
}
