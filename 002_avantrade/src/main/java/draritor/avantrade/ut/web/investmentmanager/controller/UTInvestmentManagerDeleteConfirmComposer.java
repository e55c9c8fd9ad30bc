package draritor.avantrade.ut.web.investmentmanager.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.InvmgrContact;
import draritor.avantrade.ut.model.engine.InvestmentManagerEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**This class implements confirm page of Investment Manager Delete Confirmation
 */
public class UTInvestmentManagerDeleteConfirmComposer extends CommonComposer {
	
	/**
	 * Definition to Investment Manager Delete Confirmation page 
	 */
	private Window winUTInvestmentManagerConfirm;
	
	/**
	 * Definition to parent class of componser
	 */
	private AbstractMainWindowSearch parent;

	/**
	 * Textbok for selected investment manager ID  (hidden)
	 */
	private Textbox txtInvMgrId;
	
	/**
	 * Definition to parent serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 *  Module name 
	 */
	private static final String MODULE_NAME = "Investment Manager";

	/**
	 * Label for displaying common error
	 */
	private Label errCommonError;
	
	/**
	 * This method is executed after all UI components has been created
	 * @param comp - Component 
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires this window to sit directly under an AbstractMainWindowSearch. The
		// parent supplies the create page and the search window used by the button handlers.
		parent = (AbstractMainWindowSearch) winUTInvestmentManagerConfirm.getParent();
	}
	
	/**
	 * This method will load the selected Investment Manager and mark it as deleted
	 * @return loaded Investment Manager object marked for deletion
	 * @exception DraritorException
	 */
	private InvestmentManager getInvestmentManagerObject() throws DraritorException{
		InvestmentManagerEngine invEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean("invEngine");
		// Throws IllegalArgumentException if the hidden textbox does not hold a UUID string. That
		// is not a DraritorException, so the confirm handler does not catch it.
		UUID invMgrId = UUID.fromString(txtInvMgrId.getValue());		
		//Load the undeleted Attribute 
		InvestmentManager invMgr = invEngine.loadInvestmentManagerdetail(invMgrId); 		
		//Address of the Investment Manager
		 Address address = invMgr.getAddress();
		//Deletion of Investment Manager information
		 invMgr.setDeleteStatus(BooleanStatus.Yes.getCode());		
		 // The address carries its own delete flag, so it is marked separately from the manager.
		 address.setDeleteStatus(BooleanStatus.Yes.getCode()); 
		 invMgr.setAddress(address);
		 //Deletion of contact information
	      List<InvmgrContact> lst = invMgr.getInvmgrContacts();
	        //Primary Contact
	    	InvmgrContact invmgrContact = lst.get(0);
	    	// The first contact is treated as primary. An empty contact list makes get(0) throw
	    	// IndexOutOfBoundsException, which the DraritorException handler in onClick$btnConfirm
	    	// does not catch.
	    	invmgrContact.setDeleteStatus(BooleanStatus.Yes.getCode());
	        // Only the first two contacts are marked deleted. Entries after index 1 keep their
	        // status.
	        if(lst.size()>1){
	            //it means there is a 2nd contact
	        	InvmgrContact secondaryContact = lst.get(1);
	    		secondaryContact.setDeleteStatus(BooleanStatus.Yes.getCode());
	        }
	    invMgr.setInvmgrContacts(lst);	
		return invMgr;		
	}
	
	/**
	 *  Execute various process for Investment Manager Delete
	 * @throws DraritorException 
	 * @return return the return code
	 * @exception DraritorException
	 */
	public ReturnCode doDelete() throws DraritorException{
		InvestmentManagerEngine invEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean("invEngine");
		// The record is loaded again at confirm time, so the delete is built from stored data
		// keyed only by the hidden ID.
		InvestmentManager investmentManager = getInvestmentManagerObject();
		return invEngine.submitInvestmentManager(TransactionType.DELETE_INVESTMENT_MANAGER, investmentManager, null, investmentManager);
	}
	
	/**
	 * Click event for "Confirm" button
	 * @param e - event
	 */
	public void onClick$btnConfirm(Event e) {
		
		// Hides any error left from an earlier attempt, so a successful retry shows no stale
		// message.
		errCommonError.setVisible(false);
		
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.investmentmanager.deletenotifytitle"));
				
		try{//delete notification
			ReturnCode result = doDelete();
			
			// On an error return code the user stays on this page with the message shown inline
			// instead of navigating away.
			if (!result.isError()){//check whether the return code having error
				
				args.put("Notification", CommonFns.getLabel(
						"lbl.ut.investmentmanager.delete.success.notif", new Object[] {MessageHelper.getMessage(result)}));
				
				navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, winUTInvestmentManagerConfirm);
			}else{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.ut.investmentmanager.delete.fail.notif", 
						new Object[] {MessageHelper.getMessage(result)}));
			}			
		}catch(DraritorException e1){
			    errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.ut.investmentmanager.delete.fail.notif",
						new Object[] {MessageHelper.getMessage(e1.getCode(), new Object[]{MODULE_NAME, arg.get("txtFullName")})}));
		}
		
	}

	/**
	 * Click even for "Back" button
	 * @param e event
	 */
	public void onClick$btnBack(Event e) {		
		backTo(parent.getWinSearch(), winUTInvestmentManagerConfirm);
	}	
}
