/*
 * Shows a pending account change for approval next to its prior state, and approves or rejects it
 * through the account engine. The "account" and "oldAccount" arguments feed two pairs of grids.
 * The settlement renderer fills a shared map of settlement ids to account numbers, which the
 * investment rows later pass to their detail view. Approve runs validate() and reject runs
 * doValidate() before showing the confirm dialog. The dialog's Yes then reaches
 * confirmDialogDoYes, which reads the stored "Action" key and calls the engine with the AVM data.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.HolderType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Account;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.InvestmentHolder;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationAccountManagementApprovalEditDetailComposer extends CommonComposer{

	private static final long serialVersionUID = 1L;
	private Window winFoundationAccountManagementApprovalEditDetail;
	private AbstractMainWindowApproval parent;
	private Grid grSettlementAccount;
	private Grid grInvesmentAccount;
	private Grid grSettlementAccountOld;
	private Grid grInvesmentAccountOld;
	private static final String APPROVAL = "approval";	
	private static final String AVM_DATA = "AVMData";
	private static final String ACCOUNT = "Account";
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Account account;
	private Account oldAccount;
	/**
	 * Keyed by settlement account id as text and filled only while settlement rows render, so it
	 * holds only accounts from grids already drawn; investment row links pass this same instance
	 * to their view page.
	 */
	private Map<String, String> settlementAccountMap = new HashMap<String, String>();
	private Label errHasTransaction;
	
	
	/**
	 * Key and values of the map handed to showConfirmDialog; confirmDialogDoYes reads the key back
	 * to choose between approving and rejecting.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception 
	{
		super.doAfterCompose(comp);

        // The detail window is registered with the parent approval window, whose summary window
        // the back button returns to and whose create zul the notify page receives.
        parent	 = (AbstractMainWindowApproval)winFoundationAccountManagementApprovalEditDetail.getParent();
        parent.setWinDetail(winFoundationAccountManagementApprovalEditDetail);
		      
        account = (Account) arg.get("account");
        // oldAccount may be null; then the old grids are left without models and validate() skips
        // its deletion check.
        oldAccount = (Account) arg.get("oldAccount");

        // Settlement grids are bound before investment grids, so the settlement renderer can fill
        // settlementAccountMap before investment rows pass it to their views.
        ListModelList settlementModelList = new ListModelList(account.getSettlementAccounts()); 
        grSettlementAccount.setModel(settlementModelList);
		grSettlementAccount.setRowRenderer(createGridSettlementRowRenderer());
		
		
		ListModelList investmentModelList = new ListModelList(account.getInvestmentAccounts()); 
		grInvesmentAccount.setModel(investmentModelList);
		grInvesmentAccount.setRowRenderer(createGridInvestmentRowRenderer());
		
		if(oldAccount!=null)
        {
        	ListModelList settlementModelListOld = new ListModelList(oldAccount.getSettlementAccounts()); 
            grSettlementAccountOld.setModel(settlementModelListOld);
    		grSettlementAccountOld.setRowRenderer(createGridSettlementRowRenderer());
    		
    		
    		ListModelList investmentModelListOld = new ListModelList(oldAccount.getInvestmentAccounts()); 
    		grInvesmentAccountOld.setModel(investmentModelListOld);
    		grInvesmentAccountOld.setRowRenderer(createGridInvestmentRowRenderer());
        }
		
	}


	public void onClick$btnBack(Event e) 
	{
		backTo(parent.getWinSummary(), winFoundationAccountManagementApprovalEditDetail);
	}
	
	
	/*
	 * ***********************************************************************************************************************
	 * confirm dialog action
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args)
	{
		// The args map must carry the Action key, which both button handlers set; the two ifs
		// below are independent but at most one can match.
		String action = (String) args.get(Action);
		
		if(action.equals(Approve))
		{
	        // Get AVM Application Data
	        AVMApplicationData avmData	= (AVMApplicationData) arg.get(AVM_DATA);
	        Map<String, Object> approveArgs	= new HashMap<String, Object>();
	        
	        approveArgs.put("zul", parent.getCreateZul());
	        approveArgs.put("title", CommonFns.getLabel("lbl.foundation.accountmanagement.approvenotify"));
	        
	        // With no AVM data in the window arguments, neither approval nor navigation takes
	        // place and the dialog simply closes.
	        if (avmData != null)
	        {
	            
	            
	            try {
	            	Account account = (Account)Serialization.deserializedObject(avmData.getSerializedData());
	            	
	            	// The literal text "null" is used as the CIF in the notification when the
	            	// deserialized account has none.
	            	String cif = "null";
	            	if(account.getCif()!=null)
	            		cif = account.getCif();
		            
	            	AccountEngine accountEngine	= (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
	            	
	            	
	            	//cek unique
	            	List<InvestmentAccount> listInvAccUI = account.getInvestmentAccounts();
	            	List<InvestmentAccount> listInvAccExisting = new ArrayList<>();
	            	
	            	
	            	// The customer id comes from a second deserialization of the same AVM data
	            	// rather than from the account decoded above.
	            	Object applicationData = Serialization.deserializedObject(((AVMApplicationData) arg.get(AVM_DATA)).getSerializedData());
	            	try {
						// If this lookup throws, the error is only printed and the existing list
						// stays empty, so the duplicate check finds nothing and approval goes on.
						listInvAccExisting = accountEngine.selectAllInvAccountByCustomerIdForCheckDuplicate(((Account)applicationData).getCustomerId());
					} catch (DraritorException ex) {
						ex.printStackTrace();
					}
	            	
	            	for(InvestmentAccount invUi : listInvAccUI)
	            	{
	            		for(InvestmentAccount invExisting : listInvAccExisting)
	            		{
	            			// For example, a new account "ab12" matches an existing "AB12", so the
	            			// warning names "ab12".
	            			if(invUi.isFlagNewInvAccount() && invUi.getInvAccountNo().equalsIgnoreCase(invExisting.getInvAccountNo()))
	            			{
	            				try {
	            					Messagebox.show(CommonFns.getLabel("msg.accountmanagement.failed.create", new Object[] {invUi.getInvAccountNo()}),
									         CommonFns.getLabel("common.warning"), Messagebox.OK, Messagebox.EXCLAMATION);
	            					
	            					// Returning here leaves the user on the detail window with no
	            					// authorization and no navigation.
	            					return;
	            				} catch (InterruptedException e) {
	            					// An interrupted message box is only printed; the return is
	            					// skipped and the loops keep checking, so authorization can
	            					// still run.
	            					e.printStackTrace();
	            				}
	            			}
	            		}
	            	}
	            	
	            	// Authorize
		            ReturnCode returnCode		= accountEngine.authorizeAccount(avmData);
		            
		            // On success, the message combines the transaction type's command description,
		            // the word "Account" and the CIF; on error, the return code picks the message
		            // text.
		            if (!returnCode.isError())
		            {
		            	approveArgs.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[] {TransactionType.getCommandDescription(avmData.getTrxType()), ACCOUNT, cif}));
		            }
		            else
		            {
		                approveArgs.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[] {ACCOUNT, cif}));
		            }
	            	
	            }catch(DraritorException ex) 
	            {
	                // Exceptions from deserialization, lookup or authorization all end here, and
	                // the message gets no arguments.
	                approveArgs.put("Notification", MessageHelper.getMessage(ex.getCode(), new Object[] {}));
	            }
	            
	            // Navigation to the notify page happens for every outcome except the duplicate
	            // warning.
	            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), approveArgs, winFoundationAccountManagementApprovalEditDetail);
	        }
	    
		}
		if(action.equals(Reject))
		{
			AVMApplicationData avmData	= (AVMApplicationData) arg.get(AVM_DATA);
	        Map<String, Object> rejectArgs	= new HashMap<String, Object>();
			
			rejectArgs.put("zul", parent.getCreateZul());
            rejectArgs.put("title", CommonFns.getLabel("lbl.foundation.accountmanagement.rejectnotify"));
            
            if (avmData != null)
            {
                
                
                try {
                	Account account = (Account)Serialization.deserializedObject(avmData.getSerializedData());
	            	
	            	String cif = "null";
	            	if(account.getCif()!=null)
	            		cif = account.getCif();
	            	
	            	AccountEngine accountEngine	= (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
	                
	            	// The rejection note typed on screen goes to the engine together with the
	            	// deserialized account; doValidate has already ensured it is not empty.
	            	ReturnCode returnCode = accountEngine.rejectAccount(avmData, txtRejectionNote.getValue(), account);
	            	
	            	if (!returnCode.isError())
	            	{
	            		// On success the code-specific message is nested inside the generic
	            		// reject-success label.
	            		rejectArgs.put("Notification", CommonFns.getLabel("msg.common.reject.success", new Object[] {MessageHelper.getMessage(returnCode.getCode(), new Object[]{ACCOUNT, cif})}));
	            	}
	            	else
	            	{
	            		rejectArgs.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[] {ACCOUNT, cif}));
	            	}
	            	
	                
                }
                catch(DraritorException ex) {
                	
                    rejectArgs.put("Notification", MessageHelper.getMessage(ex.getCode(), new Object[] {}));
                    
                }
                
                navigateTo(ResourceHelper.getFoundationResource("zul.notify"), rejectArgs, winFoundationAccountManagementApprovalEditDetail);
            }
			
		}
			
	}
	
	public void onClick$btnApprove(Event e) throws DraritorException
	{
		// validate() returns false when any removed account still has transactions, and in that
		// case the error label appears instead of a confirm dialog.
		if (validate()) {
			errHasTransaction.setVisible(false);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Approve);
			// The map is handed back unchanged to confirmDialogDoYes when the user confirms.
			showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
		} else {
			errHasTransaction.setVisible(true);
		}
	}
	
	
	public void onClick$btnReject(Event e) throws DraritorException 
	{
		// Rejection needs a rejection note, and the empty-field error label is handled by
		// ComponentValidation.
		if (doValidate())
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map); 
		}
	}
	
	/**
	 * Returns false when the rejection note textbox is empty.
	 */
	public boolean doValidate()
	{
		boolean flag = true;
		
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty))
		{
			flag = false;
		}
		
		return flag;
	}
	
	
	/*
	 * ***********************************************************************************************************************
	 * Row Renderer Method
	 */
	protected SerializableRowRenderer createGridSettlementRowRenderer() 
    {
        // One renderer instance is created per grid, and both fill the same settlementAccountMap
        // as their rows render.
        SerializableRowRenderer renderer = new SerializableRowRenderer()
        {
            private static final long serialVersionUID = 7943840686745007609L;

            @Override
            public void render(Row row, Object data) throws Exception
            {
                renderDataRow(row, (SettlementAccount) data);
            }
            
            private void renderDataRow(Row row, final SettlementAccount settlementAccount) 
            {
            	A view = null;
            	
            	
            	// The link shows the MCA number when one is set and falls back to the settlement
            	// account number otherwise.
            	if(settlementAccount.getMcaAcctNo()!=null)
            		view = new A(settlementAccount.getMcaAcctNo());
            	else
            		view = new A(settlementAccount.getStlAccountNo());
            	
                
                view.setParent(row);
                view.addEventListener(Events.ON_CLICK, new SerializableEventListener() 
                {
					private static final long serialVersionUID = 8383259803685825185L;

					public void onEvent(Event event)throws Exception 
					{
						String eventName = event.getName();
						
						if(eventName.equals(Events.ON_CLICK))
						{
							// getSettlementArgs loads the stored account by id, and the next line
							// replaces it under the same key with the row's own object, so the
							// view shows the pending values; the load can still throw and end the
							// handler.
							Map<String, Object> args	= getSettlementArgs(settlementAccount.getStlAccountId());
							args.put("settlementAccount", settlementAccount);
			                // flagParent tells the view page it was opened from approval.
			                args.put("flagParent", APPROVAL);
			                args.put("title", CommonFns.getLabel("lbl.foundation.accountmanagement.viewtitle"));
			                
			                navigateTo(ResourceHelper.getFoundationResource("zul.amAccountManagementSattlementAccountView"), args, winFoundationAccountManagementApprovalEditDetail);
						}
					}
                });
                
                new Label(settlementAccount.getHolderName()).setParent(row);
                new Label(settlementAccount.getCurrencyCode()).setParent(row);
                
                LookupDetail lookupDetail = null;
                try {
					ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
					
					// The account type holds a lookup id and is shown as the lookup's value.
					lookupDetail = engineRef.getLookupById(settlementAccount.getAccountType());
					
					
				} catch (DraritorException e) {
					
					// A lookup failure sends the window to the system error notify page, but
					// rendering continues and this row gets an empty type label.
					Map<String, Object> args = new HashMap<String, Object>();
	    			
	    			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
	    			
	    			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
	    	
	    			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationAccountManagementApprovalEditDetail);
				}
                
                // An empty label is added even when the lookup fails, so the row keeps one cell
                // per column.
                if(lookupDetail !=null)
                	new Label(lookupDetail.getLookupValue()).setParent(row);
                else
                	new Label().setParent(row);
                
                
                // The holder type column shows YES only when the holder type code equals
                // BooleanStatus.Yes's code and NO for any other value.
                if(settlementAccount.getHolderType().shortValue() == BooleanStatus.Yes.getCode())
                	new Label("YES").setParent(row);
                else
                	new Label("NO").setParent(row);
                
                // The map stores the settlement account number, never the MCA number, even when
                // the link shows MCA.
                settlementAccountMap.put(settlementAccount.getStlAccountId().toString(), settlementAccount.getStlAccountNo());
            }
        };
        
        return renderer;
    }
	
	protected SerializableRowRenderer createGridInvestmentRowRenderer() 
    {
        SerializableRowRenderer renderer = new SerializableRowRenderer()
        {
			private static final long serialVersionUID = -6445705459422627341L;

			@Override
            public void render(Row row, Object data) throws Exception
            {
                renderDataRow(row, (InvestmentAccount) data);
            }
            
            private void renderDataRow(Row row, final InvestmentAccount investmentAccount) throws DraritorException 
            {
            	// With no investment account number, an empty label takes the link's place so the
            	// columns stay aligned.
            	if(investmentAccount.getInvAccountNo()!=null)
            	{
            		A view = null;          	
                	view = new A(investmentAccount.getInvAccountNo());
                	view.addEventListener(Events.ON_CLICK, new SerializableEventListener() 
	                {
						private static final long serialVersionUID = -1233285133303459183L;

						public void onEvent(Event event)throws Exception 
						{
							String eventName = event.getName();
							
							if(eventName.equals(Events.ON_CLICK))
							{
								Map<String, Object> args = new HashMap<String, Object>();
					    		args.put("investmentAccount", investmentAccount);
					            args.put("flagParent", APPROVAL);
					            // The shared map is passed as a live object, so it holds whatever
					            // settlement rows had rendered when the link is clicked.
					            args.put("settlementAccountMap", settlementAccountMap);
					            args.put("title", CommonFns.getLabel("lbl.foundation.accountmanagement.invesmentaccountviewtitle"));
					            
					            navigateTo(ResourceHelper.getFoundationResource("zul.amAccountManagementInvestmentAccountView"), args, winFoundationAccountManagementApprovalEditDetail);
							}
						}
	                });
	                
	                view.setParent(row);
            	}
            	else
            	{
            		new Label("").setParent(row);
            	}
                
                new Label(investmentAccount.getInvAccountName()).setParent(row);
                
                List<InvestmentHolder> investmentHolders = investmentAccount.getInvestmentHolders();
                
                AccountEngine accountEngine = (AccountEngine)ContextHelper.getApplicationContext().getBean("accountEngine");
                
                String accountNo;
                
                SettlementAccount settlementAccount;
                
                // A label is added for each holder flagged primary, so this column gets one cell
                // per primary holder.
                for(InvestmentHolder investmentHolder : investmentHolders)
	    		{
	    			if(investmentHolder.getPrimaryHolderFlag().shortValue() == BooleanStatus.Yes.getCode())
	    			{
	    				// The engine returns null for a settlement account not yet stored, such as
	    				// one added in this pending change.
	    				settlementAccount = accountEngine.loadSettlementAccount(investmentHolder.getStlAccountId());
	    				
	    				if(settlementAccount == null)
	    				{
	    					// not stored yet: look it up among the account's pending settlement accounts
	    					List<SettlementAccount> settList = account.getSettlementAccounts();
	    					accountNo="";
	    					for(Iterator<SettlementAccount> settIterator = settList.iterator(); settIterator.hasNext();)
		    				{
		    					settlementAccount = settIterator.next();
		    					if(settlementAccount.getStlAccountId().equals(investmentHolder.getStlAccountId()))
		    					{
		    						accountNo = (settlementAccount.getMcaAcctNo() != null ? settlementAccount.getMcaAcctNo() : settlementAccount.getStlAccountNo());
		    						
		    					}
		    				}
		    				new Label(accountNo).setParent(row);
	    					
	    				}
	    				else{
		    				accountNo	= (settlementAccount.getMcaAcctNo() != null ? settlementAccount.getMcaAcctNo() : settlementAccount.getStlAccountNo());
		    				new Label(accountNo).setParent(row);
	    				}
	    			}
	    		}
                
                // The statement address, pledge status and holder type codes are turned into
                // display text through their constant classes.
                new Label(AddressType.getAddressType(investmentAccount.getStatementAddress().shortValue()).getValue()).setParent(row);
                
                new Label(BooleanStatus.fromInt(investmentAccount.getPledgeStatus().shortValue()).getDescription()).setParent(row);
                
                new Label(HolderType.getHolderType(investmentAccount.getHolderType().shortValue()).getJointStatus().toUpperCase()).setParent(row);
                
            }
        };
        
        return renderer;
    }

	/**
	 * Loads the stored settlement account for the id and returns it under the key
	 * "settlementAccount", in a new mutable map that callers add to.
	 */
	private Map<String, Object> getSettlementArgs(UUID settlementUUID) throws DraritorException 
	{
		Map<String, Object> args = new HashMap<String, Object>();

		AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
		
		SettlementAccount settlementAccount = accountEngine.loadSettlementAccount(settlementUUID);
		
		args.put("settlementAccount", settlementAccount);

		return args;
	}
	
	/**
	 * Compares the old and new account by id to find investment and settlement accounts removed in
	 * this change, then asks the engine how many transactions they still have; any count above
	 * zero blocks approval.
	 */
	public boolean validate() throws DraritorException
	{
		long count = 0;
		// With no old account nothing can have been removed, so count stays zero and the result is
		// true.
		if (oldAccount != null) 
		{
		AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
		List<UUID> deletedInvAcc = new ArrayList<UUID>();
		List<UUID> deletedStlAcc = new ArrayList<UUID>();
		for(InvestmentAccount invAcc: oldAccount.getInvestmentAccounts())
		{
			boolean i = false;
			for(InvestmentAccount invAcc2: account.getInvestmentAccounts())
			{
				// An old account counts as kept if any new account has the same id; for example,
				// old ids A and B against new id A leave only B as deleted.
				if(invAcc.getInvAccountId().compareTo(invAcc2.getInvAccountId()) == 0)
				{
					i = true;
				}
			}
			if(i == false)
			{
				deletedInvAcc.add(invAcc.getInvAccountId());
			}
		}
		
		// The engine is queried only when something was removed; the settlement check below uses a
		// separate count method.
		if (deletedInvAcc.size() > 0) {
			count += accountEngine.countTransaction(deletedInvAcc);
		}
		
		for(SettlementAccount stlAcc: oldAccount.getSettlementAccounts())
		{
			boolean i = false;
			for(SettlementAccount stlAcc2: account.getSettlementAccounts())
			{
				if(stlAcc.getStlAccountId().compareTo(stlAcc2.getStlAccountId()) == 0)
				{
					i = true;
				}
			}
			if(i == false)
			{
				deletedStlAcc.add(stlAcc.getStlAccountId());
			}
		}
		
		if (deletedStlAcc.size() > 0) {
			count += accountEngine.countStlTransaction(deletedStlAcc);
		}		
		}
		
		// For example, one deleted investment account with two transactions and none on settlement
		// accounts gives a count of 2, so the result is false.
		if (count > 0) {
			return false;
		}
		
		return true;
			
	}
}
