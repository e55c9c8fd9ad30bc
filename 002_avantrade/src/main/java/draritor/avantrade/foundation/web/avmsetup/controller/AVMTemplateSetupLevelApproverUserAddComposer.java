/*
 * A dialog for adding one user approver: the user picks a branch, then a user of that branch, and
 * on save a USER-type approver with EQUAL priority is appended to a list model handed in by the
 * opener. doAfterCompose fills the branch list, and selecting a branch rebuilds the user list from
 * that branch's users. Save validates both lists, builds the approver from the two selected items,
 * tells the optional caller and closes the window. Both the list model ("approverUserList") and
 * the caller ("caller") come from the arg map the opener supplies.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.adapter.AVMApproverBranch;
import draritor.avantrade.foundation.model.constant.AVMApproverType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMApproverPriorityLevel;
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
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

public class AVMTemplateSetupLevelApproverUserAddComposer
		extends CommonComposer {
	private static final long serialVersionUID = -3743443210254545149L;
	private Window winAVMTemplateSetupLevelApproverUserAdd;
	private Listbox cmbBranch;
	private Listbox cmbUser;
	private Label lblPriority;
	private Label errBranchEmpty;
	private Label errUserEmpty;
	private Label errPriorityEmpty;
	
	private static final Logger logger = LogManager
            .getLogger(AVMTemplateSetupLevelApproverAddComposer.class);
	
	/**
	 * Label key shown in lblPriority and used as the priority text in getUserSettup; the saved
	 * approver always gets EQUAL priority, whatever this label says.
	 */
	private static final String EQUAL_KEY = "lbl.foundation.avmtemplate.priority.equal";
public AVMTemplateSetupLevelApproverUserAddComposer() {
		
	}
	
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		// Runs before any selection can happen, so cmbBranch already holds the branch items when
		// the user opens it.
		getBranch();
		lblPriority.setValue(Labels.getLabel(EQUAL_KEY));

	}
	
	/**
	 * Fills cmbBranch, after the page's placeholder item, with one item per branch node of the
	 * principal's context. On failure the error is logged and the list may be partly filled.
	 */
	private void getBranch() {
		try {
			NodeManager nodeManager = (NodeManager)ContextHelper.getApplicationContext().getBean("NodeManager");
			List<Node> subBranchList = nodeManager.getBranchList(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			for (Node node : subBranchList) {
				String nodeName = node.getNodeName();
				// Keeps only the text after the last dot: "x.y.North" gives "North". With no dot,
				// lastIndexOf returns -1, so the start is 0 and the whole name is kept.
				int startIndex = nodeName.lastIndexOf(".")+1;
				String branchName = nodeName.substring(startIndex);
				Listitem listitem  = new Listitem();
				listitem.setLabel(branchName);
				listitem.setValue(node.getNodeId());
				listitem.setParent(cmbBranch);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	public void onSelect$cmbBranch(Event e) {
		// The item's value is the node id that getBranch stored, so it is cast back to UUID.
		Listitem listitem = cmbBranch.getSelectedItem();
		NodeManager nodeManager = (NodeManager)ContextHelper.getApplicationContext().getBean("NodeManager");
		try {
			UUID branchId = (UUID)listitem.getValue();
			List<Node> userList = nodeManager.getBranchUsers(branchId);
			// The clearing happens only after getBranchUsers returns, so a failed lookup leaves
			// the previous user list in place. The placeholder is then re-added at index 0, ahead
			// of the users.
			cmbUser.getChildren().clear();
			Listitem listitemMsg = new Listitem();
			listitemMsg.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
			listitemMsg.setParent(cmbUser);
			for (Node node : userList) {
				Listitem listUser = new Listitem();
				String nodeName = node.getNodeName();
				int startIndex = nodeName.lastIndexOf(".")+1;
				String userName = nodeName.substring(startIndex);
				listUser.setValue(node.getNodeId());
				listUser.setLabel(userName);
				listUser.setParent(cmbUser);
			}
		} catch (Exception e1) {
			logger.error(e1.getMessage(), e1);
		}
	}
	
	public boolean doValidate()
	{
		// Both checks always run, with no early return, so each empty list gets its own error
		// label in a single pass.
		boolean flag = true;
		if (ComponentValidation.isEmptyCombobox(cmbBranch, errBranchEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbUser, errUserEmpty)) {
			flag = false;
		}
		return flag;
		
	}
	
	@SuppressWarnings("unchecked")
	private void addNewApproverUser() {
		// The new approver is added to this model object from the opener, so the opener's view
		// receives it without any return value.
		ListModelList approverUserModelList = (ListModelList) arg.get("approverUserList");
		
		Listitem userItem = cmbUser.getSelectedItem();
		Listitem branchItem = cmbBranch.getSelectedItem();
		
		AVMApproverBranch avmApproverBranch = new AVMApproverBranch();
		// The id and label come from the item built in onSelect$cmbBranch, where the label is the
		// last dot segment of the node name.
		avmApproverBranch.setApproverId((UUID)userItem.getValue());
		avmApproverBranch.setApproverName(userItem.getLabel());
		avmApproverBranch.setApproverType((short)AVMApproverType.USER.getCode());
		avmApproverBranch.setBranchId((UUID)branchItem.getValue());
		// The list label is a fallback: if loading the branch detail fails, the error is logged
		// and this short name is stored instead.
		String branchName = branchItem.getLabel();
		try {
			BranchEngine branchEngine = (BranchEngine)ContextHelper.getApplicationContext().getBean("branchEngine");
			Branch branch = branchEngine.loadBranchDetail((UUID)branchItem.getValue());
			branchName = branch.getBranchName();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		avmApproverBranch.setBranchName(branchName);	
		avmApproverBranch.setPriorityLevel(AVMApproverPriorityLevel.EQUAL.getCode());
		approverUserModelList.add(avmApproverBranch);
	}
	
	public void onClick$btnCancel(Event e) {
		winAVMTemplateSetupLevelApproverUserAdd.onClose();
	}
	
	public void onClick$btnSave(Event e) {
		// On failed validation nothing is added and the dialog stays open.
		if(doValidate()) {
			addNewApproverUser();
			// The caller is told only after the add, so doAfterSelectApprover sees the new entry
			// in the list.
			AVMTemplateSetupLevelApproverUserAddCallerInterface caller = (AVMTemplateSetupLevelApproverUserAddCallerInterface) arg
					.get("caller");
			if (caller != null)
			{
				caller.doAfterSelectApprover();
			}
			winAVMTemplateSetupLevelApproverUserAdd.onClose();
		}
	}
	
	/**
	 * Only selections above index 0 (the placeholder) are put in the map, so the keys are absent
	 * when nothing is chosen.
	 */
	private Map<String,Object> getUserSettup() {
		List<Object> objects = new ArrayList<Object>();
		Map<String,Object> parameterMap = new HashMap<String,Object>();
		
		UUID userId = null;
		String userName = "";
		
		UUID branchId = null;
		String branchName = "";

		String labelBranch = "";
		if (cmbBranch.getSelectedIndex() > 0) {
			labelBranch = cmbBranch.getItemAtIndex(cmbBranch
					.getSelectedIndex()).getLabel();
			Listitem branchItem = cmbBranch.getItemAtIndex(cmbBranch.getSelectedIndex());
			branchId = (UUID)branchItem.getValue();
			branchName = branchItem.getLabel();
			parameterMap.put("branchId", branchId);
			parameterMap.put("branchName", branchName);
			
		}
		objects.add(labelBranch);
		
		String labelUser = "";
		if (cmbUser.getSelectedIndex() > 0) {
			labelUser = cmbUser.getItemAtIndex(cmbUser
					.getSelectedIndex()).getLabel();
			Listitem userItem = cmbUser.getItemAtIndex(cmbUser.getSelectedIndex());
			userId = (UUID)userItem.getValue();
			userName = userItem.getLabel();
			parameterMap.put("userId", userId);
			parameterMap.put("userName", userName);
		}
		objects.add(labelUser);
		
		// Always the EQUAL label, matching the fixed priority set in addNewApproverUser.
		String labelPriority = Labels.getLabel(EQUAL_KEY);
		objects.add(labelPriority);
		return parameterMap;
}
	
}
