/*
 * Backs a modal window that picks one user from a branch for the approver-add window that opened
 * it. On compose it lists the branches under the logged-in principal's context. Choosing a branch
 * reloads the user dropdown with that branch's users behind a please-select item. Save validates
 * both dropdowns, builds a map of branch and user ids and names, hands it to the caller's getUser,
 * then closes.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.entity.api.manager.NodeManager;
import draritor.entity.model.domain.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

public class AVMTemplateApproverAddUserComposer extends CommonComposer {

	private static final long serialVersionUID = -3743443210254545149L;

	private Window winAVMTemplateApproverAddUser;
	
    private Listbox cmbBranch;
    private Listbox cmbUser;
    private Label lblPriority;
	
	private Label errBranchEmpty;
    private Label errUserEmpty;
     
	/**
     * Logging Constants
     */
    private final static Logger logger = LogManager.getLogger(AVMTemplateApproverAddUserComposer.class);
    private static final String EQUAL_KEY = "lbl.foundation.avmtemplate.priority.equal";

    /**
     * do After Compose
     */
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        getBranch();
        // The priority label is always set from EQUAL_KEY; this window offers no other priority.
        lblPriority.setValue(Labels.getLabel(EQUAL_KEY));
    }
    
    /**
     * get User 1 For dummy
     */
    
    @SuppressWarnings("unused")
	private void getUser1() {
      	List<User> users = new ArrayList<User>();
      	
   		cmbUser.getChildren().clear();
   		
   		Listitem listitemMsg = new Listitem();
   		listitemMsg.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
   		listitemMsg.setParent(cmbUser);
   		
		User user1 = new User();
		user1.setUserName("User1");
      	User user2 = new User();
      	user2.setUserName("User2");
      	users.add(user1);
      	users.add(user2);
      	
      	for (User user : users) {
      		Listitem listitem = new Listitem();
      		listitem.setLabel(user.getUserName());
      		listitem.setParent(cmbUser);
      	}
       }
    
    /**
     * get User 2 For dummy
     */
    @SuppressWarnings("unused")
	private void getUser2() {
      	List<User> users = new ArrayList<User>();
      	
   		cmbUser.getChildren().clear();
   		
   		Listitem listitemMsg = new Listitem();
   		listitemMsg.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
   		listitemMsg.setParent(cmbUser);
   		
		User user3 = new User();
		user3.setUserName("User3");
      	User user4 = new User();
      	user4.setUserName("User4");
      	users.add(user3);
      	users.add(user4);
      	
      	for (User user : users) {
      		Listitem listitem = new Listitem();
      		listitem.setLabel(user.getUserName());
      		listitem.setParent(cmbUser);
      	}
       }
    
    /**
     * get Branch For ListBox Use NodeManager
     */
    
    private void getBranch () {
    	try {
	    	NodeManager nodeManager = ContextHelper.getBean(NodeManager.class);
			List<Node> subBranchList = nodeManager.getBranchList(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			
			for(Node node: subBranchList){
				String nodeName = node.getNodeName();
				// Only the part after the last dot is shown. For example "a.b.c" gives "c", and a
				// name with no dot is shown whole, since -1 + 1 = 0.
				int startIndex = nodeName.lastIndexOf(".") + 1;
				String branchName = nodeName.substring(startIndex);
				
				Listitem listitem = new Listitem();
		  		listitem.setLabel(branchName);
		  		// The node id is kept as a UUID value, which onSelect$cmbBranch and
		  		// getApproverUser cast back.
		  		listitem.setValue(node.getNodeId());
		  		listitem.setParent(cmbBranch);
    	   	}

    	 } catch (Exception e) {
             logger.error(e.getMessage(), e);
         }
    }
    
    /**
     * events on Select ListBox Branch get user from user list to combobox
     * @param e
     */
    
    public void onSelect$cmbBranch(Event e) {
    	// Every branch item is checked, and users are loaded only for the selected one.
    	List<Listitem> listitems = cmbBranch.getChildren();
    	NodeManager nodeManager=ContextHelper.getBean(NodeManager.class);
    	for(Listitem listitem : listitems) {
    		if (listitem.isSelected() ){
    			try {
    				UUID branchId = (UUID)listitem.getValue();
    	    		
    				List<Node> userList = nodeManager.getBranchUsers(branchId);
	    
	    		   	// Clearing and then adding the placeholder first keeps it at index 0, which
	    		   	// getApproverUser skips through its index-above-0 check.
	    		   	cmbUser.getChildren().clear();
	    		   	
	    		   	Listitem listitemMsg = new Listitem();
	    			listitemMsg.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
	    			listitemMsg.setParent(cmbUser);
	    		   	
	    	   	  	for (Node node : userList) {
	    	   	  		Listitem listUser = new Listitem();
	    	   	  		String nodeName = node.getNodeName();
	    				int startIndex = nodeName.lastIndexOf(".") + 1;
	    				String userName = nodeName.substring(startIndex);
	    	   	  		listUser.setValue(node.getNodeId());
	    	   	  		// The label is the name after the last dot plus the node description, and
	    	   	  		// this whole label later becomes the userName.
	    	   	  		listUser.setLabel(userName+" - "+node.getNodeDescription());
	    	   	  		listUser.setParent(cmbUser);
	    	   	  	}
    			} catch (Exception ex) {
    				// A failed lookup is only logged, so the user combo can be left cleared or
    				// partly filled.
    				logger.error(ex.getMessage(), ex);
    			}
    		}
    	}
        
    }
    
    /**
     * validate branch and user selection
     * @return True/False
     */
    
    public boolean doValidate() {
    	// Both checks always run, so missing branch and missing user errors can show together.
    	boolean flag = true;
    	
    	if (ComponentValidation.isEmptyCombobox(cmbBranch, errBranchEmpty)) {
			flag = false;
    	}	
    	
    	if (ComponentValidation.isEmptyCombobox(cmbUser, errUserEmpty)) {
    		flag = false;
    	}
   	 	 
    	return flag; 	
    }
    
    /**
     * button Cancel pressged
     * @param e
     */
    
    public void onClick$btnCancel(Event e) {
    	winAVMTemplateApproverAddUser.onClose();
    }
    
    /**
     * button Save pressged
     * @param e
     */
    
    public void onClick$btnSave(Event e) {
     	 if (doValidate()) {
     		Map<String, Object> resultMap = getApproverUser();
     		// The map goes to the add window that opened this one (arg "caller") before this window closes.
     		((AVMTemplateApproverAddComposer) arg.get("caller")).getUser(resultMap);
     	 	winAVMTemplateApproverAddUser.onClose();
     	 }
    }
    
    /**
     * get approved user
     * @return selected user and branch
     */
    
    private Map<String, Object> getApproverUser() {	
		List<Object> objects = new ArrayList<Object>();
		
		Map<String,Object> parameterMap = new HashMap<String,Object>();
		
		UUID userId = null;
		String userName = "";
		UUID branchId = null;
		String branchName = "";
		
		String labelBranch = "";
		// Only a selection above index 0 is taken. If nothing qualifies, the branch keys are left
		// out of the map, and likewise the user keys below.
		if(cmbBranch.getSelectedIndex() > 0){
			labelBranch = cmbBranch.getItemAtIndex(cmbBranch.getSelectedIndex()).getLabel();
			
			Listitem branchItem = cmbBranch.getItemAtIndex(cmbBranch.getSelectedIndex());
			branchId = (UUID) branchItem.getValue();
			branchName = branchItem.getLabel();
			try {
				BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
	    		Branch selectedUserBranch = branchEngine.loadBranchDetail(branchId);
	    		// The stripped label is replaced by the branch name from the loaded branch detail;
	    		// if loading fails, the label is kept and the error only logged.
	    		branchName = selectedUserBranch.getBranchName();
			} catch (Exception e) {
	        	logger.error(e.getMessage(), e);
			}
			parameterMap.put("branchId", branchId);
			parameterMap.put("branchName", branchName);
		}
		objects.add(labelBranch);
		
		String labelUser = "";
		if(cmbUser.getSelectedIndex() > 0){
			labelUser = cmbUser.getItemAtIndex(cmbUser.getSelectedIndex()).getLabel();
			
			Listitem userItem = cmbUser.getItemAtIndex(cmbUser.getSelectedIndex());
        	userId = (UUID) userItem.getValue();
        	userName = userItem.getLabel();
			// userId is the node id stored on the item, and userName is the full "name -
			// description" label that the caller's grid displays.
			parameterMap.put("userId", userId);
			parameterMap.put("userName", userName);
		}
		objects.add(labelUser);
		
		String labelPriority = "EQUAL";
		objects.add(labelPriority);
    	
    	return parameterMap;
	}
}
