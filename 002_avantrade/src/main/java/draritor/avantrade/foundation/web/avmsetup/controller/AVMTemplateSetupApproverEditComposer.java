/*
 * A ZK composer that edits the approvers of one approval level in an AVM template. On compose it
 * fills the level listbox from the passed level list and sorts the incoming group and user
 * approvers into maps by level sequence. Picking a level loads the active groups of the user's
 * branch into a checkbox grid and that level's user approvers into a second grid. A modal add
 * window shares the user model and calls back through doAfterSelectApprover. Save runs doValidate,
 * which merges the edited level with the saved entries of the other levels, and then navigates to
 * the parent page with those lists.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAVMCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.adapter.AVMApproverBranch;
import draritor.avantrade.foundation.model.adapter.AVMLevelDomain;
import draritor.avantrade.foundation.model.constant.AVMApproverType;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.GroupEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMApproverPriorityLevel;
import draritor.entity.api.manager.GroupManager;
import draritor.entity.api.manager.NodeManager;
import draritor.entity.model.domain.Node;
import draritor.entity.model.domain.NodeGroup;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zhtml.Messagebox;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Implements the caller interface so the user-add window can reach doAfterSelectApprover after it
 * changes the shared user model.
 */
public class AVMTemplateSetupApproverEditComposer extends CommonComposer
		implements AVMTemplateSetupLevelApproverUserAddCallerInterface {
	
	private static final long serialVersionUID = -3743443210254545149L;

	private org.zkoss.zul.Window winAVMTemplateSetupApproverEdit;
	
	/**
	 * The enclosing window, used to register this window at compose time and as the target of
	 * cancel.
	 */
	private AbstractMainWindowAVMCreate parent;

	/**
	 * Host for the modal user-add window created in onClick$btnAddUser.
	 */
	private org.zkoss.zul.Div divUser;
		
	// zk components
	private Listbox cmbApprovalLevel;
	/**
	 * Shown when save or add-user is attempted with no level selected.
	 */
	private Label errApprovalLevelNotSelected;
	private Label errApproverNotSelected;
	/**
	 * Shown by doValidate when a chosen user belongs to a checked group, and hidden again whenever
	 * a user row's delete link is clicked.
	 */
	private Label errUserAlreadyInGroup;
	/**
	 * Candidate groups for the selected level, rebuilt on each selection; doValidate walks it to
	 * read each row's checkbox.
	 */
	private ListModelList approverGroupModelList;
	private Grid gridApproverGroup;
	/**
	 * Row counter for the group grid; it must be reset to 0 before a model is set because the
	 * renderer increments it before display.
	 */
	private int indexForGridApproverGroup;
	/**
	 * Users at the selected level; the same instance is passed to the add window, so its additions
	 * and the grid's deletions both reach doValidate.
	 */
	private ListModelList approverUserModelList;
	private Grid gridApproverUser;
	private int indexForGridApproverUser;
	
	// data properties
	private ListModelList approvalLevelList;
	private ListModelList approverList;
	private ListModelList approverGroupList;
	private ListModelList approverUserList;
	private ListModelList selectedApproverList;
	private ListModelList selectedApproverGroupList;
	private ListModelList selectedApproverUserList;	
	/**
	 * Incoming group approvers keyed by level sequence as a string; entries at levels other than
	 * the edited one are re-added on save so they are not lost.
	 */
	private Map<String, List<AVMApproverBranch>> approverGroupPerLevelMap;
	private Map<String,List<AVMApproverBranch>> approverUserPerLevelMap;

	public static AVMTemplateSetupApproverEditComposer mainWinApproverAdd;

	private static final Logger logger = LogManager.getLogger(
			AVMTemplateSetupApproverEditComposer.class);

	/**
	 * Label key for the fixed equal priority shown on every group row.
	 */
	private static final String EQUAL_KEY = "lbl.foundation.avmtemplate.priority.equal";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		
		// The super call must come first because it binds the components and arg used by the
		// loaders below.
		super.doAfterCompose(comp);
		
		// The enclosing window is cast to the search window and given this window through
		// setWinTemplateApprover.
		this.parent = (MainWinAVMTemplateSearch)
				winAVMTemplateSetupApproverEdit.getParent();
		this.parent.setWinTemplateApprover(this.winAVMTemplateSetupApproverEdit);
		
		// Levels must be loaded first, because both grid loaders read approvalLevelList and need a
		// selected listitem.
		getApprovalLevels();
		getApproverGroupsPerLevelSequence();
		getApproverUsersPerLevelSequence();
	}
	
	/**
	 * Fills the user grid with the incoming users whose level sequence matches the selected level;
	 * for users at levels 1, 2, 1 with level 1 selected, the model gets two rows. Requires a
	 * selected level, which onSelect$cmbApprovalLevel checks.
	 */
	private void getApproverUsers() {
		
		// init
		approverList = new ListModelList();
		approverList.addAll((ListModelList)arg.get("approverList"));
		
		approverUserList = new ListModelList();
		approverUserList.addAll((ListModelList)arg.get("approverUserList"));
		
		approverUserModelList = new ListModelList();
		
		// The value is the level sequence stored by getApprovalLevels, unboxed to int.
		int selectedLevelSequence = (int) cmbApprovalLevel.getSelectedItem().getValue();
		
		for (Object object : approverUserList) {
			AVMApproverBranch approverUser = (AVMApproverBranch) object;			
			if (approverUser.getLevelSequence() == selectedLevelSequence) {				
				approverUserModelList.add(approverUser);
			}
		}
				
		// With no levels the grid is left unbound.
		if (approvalLevelList.size() > 0) {
			indexForGridApproverUser = 0;
			gridApproverUser.setModel(approverUserModelList);
			gridApproverUser.setRowRenderer(createGridRowRendererApproverUser());
		}
	}
	
	/**
	 * Each user row shows a running number, approver name, branch name, the priority looked up
	 * through AVMApproverPriorityLevel, and a delete link.
	 */
	private SerializableRowRenderer createGridRowRendererApproverUser() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -2819149937604761306L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (AVMApproverBranch)data);
				
			}
			
			private void renderDataRow(final Row row, final AVMApproverBranch user){
				
				// Pre-increment, so a counter reset to 0 numbers the first row 1.
				Label num = new Label(++indexForGridApproverUser + "");
				num.setParent(row);
				
				Label userName = new Label(user.getApproverName());
				userName.setParent(row);
				
				Label userBranch = new Label(user.getBranchName());
				userBranch.setParent(row);
				
				Label userPriority = new Label(String.valueOf(AVMApproverPriorityLevel
						.getPriorityLevel(user.getPriorityLevel())));
				userPriority.setParent(row);
				
				Div div = new Div();
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, 
						new SerializableEventListener() {
							
							private static final long serialVersionUID = -6189604897607282717L;

							@SuppressWarnings({ "unchecked", "unused" })
							@Override
							public void onEvent(Event event) throws Exception {
								
								final String eventName = event.getName();
								errUserAlreadyInGroup.setVisible(false);
								
								if (eventName.equals(Events.ON_CLICK)) {
									
									// The row is removed only when the user answers YES; any other
									// answer does nothing.
									Messagebox.show("Delete ?", "Prompt", Messagebox.NO | Messagebox.YES, 
											"z-msgbox z-msgbox-question", 
											new SerializableEventListener() {
										
										private static final long serialVersionUID = 2720353777894497079L;

										@Override
										public void onEvent(Event event) throws Exception {
											
											int data = (int) event.getData();
											
											switch (data) {
											
											case Messagebox.YES: 												
												// Removes from the grid's current model, which is
												// approverUserModelList, so the removal also changes
												// what doValidate saves.
												ListModelList lml = 
														(ListModelList) gridApproverUser.getModel();
												lml.remove(user);
												break;
												
											default: break;
											}
										}
									});
								}
								
								
							}
				});
				delete.setParent(div);
				div.setParent(row);
				
			}
		};
	}
	
	/**
	 * Groups the incoming users by level sequence; users at levels 1, 1, 2 give {"1": [a, b], "2":
	 * [c]}. A missing argument leaves the map empty.
	 */
	@SuppressWarnings("unchecked")
	private void getApproverUsersPerLevelSequence(){

		approverUserPerLevelMap = new HashMap<String, List<AVMApproverBranch>>();

		if(arg.get("approverUserList")!=null){

			ListModelList userList = new ListModelList();
			userList.addAll((ListModelList)arg.get("approverUserList"));

			for (Object object : userList) {

				AVMApproverBranch approverUser = (AVMApproverBranch) object;

				// The first user of a level creates its list; later users at that level are
				// appended to it.
				if(!approverUserPerLevelMap.containsKey(String.valueOf(approverUser.getLevelSequence()))){
					List<AVMApproverBranch> usersPerLevel = new ArrayList<AVMApproverBranch>();
					usersPerLevel.add(approverUser);
					approverUserPerLevelMap.put(String.valueOf(approverUser.getLevelSequence()), 
							usersPerLevel);
				}else{
					List<AVMApproverBranch> usersPerLevel = approverUserPerLevelMap.get(
							String.valueOf(approverUser.getLevelSequence()));
					usersPerLevel.add(approverUser);
				}
			}
		}
	}

	/**
	 * Same bucketing as for users, applied to the incoming group approvers.
	 */
	@SuppressWarnings("unchecked")
	private void getApproverGroupsPerLevelSequence(){

		approverGroupPerLevelMap = new HashMap<String, List<AVMApproverBranch>>();

		if(arg.get("approverGroupList")!=null){

			ListModelList groupList = new ListModelList();
			groupList.addAll((ListModelList)arg.get("approverGroupList"));

			for (Object object : groupList) {

				AVMApproverBranch approverGroup = (AVMApproverBranch) object;

				if(!approverGroupPerLevelMap.containsKey(String.valueOf(approverGroup.getLevelSequence()))){
					List<AVMApproverBranch> groupsPerLevel = new ArrayList<AVMApproverBranch>();
					groupsPerLevel.add(approverGroup);
					approverGroupPerLevelMap.put(String.valueOf(approverGroup.getLevelSequence()), groupsPerLevel);
				}else{
					List<AVMApproverBranch> groupsPerLevel = approverGroupPerLevelMap.get(String.valueOf(approverGroup.getLevelSequence()));
					groupsPerLevel.add(approverGroup);
				}
			}
		}
	}
	
	/**
	 * Builds the candidate groups from the active groups of one branch, adds the branch's id and
	 * name to each, and binds the group grid. Any exception is logged and leaves the model null
	 * without binding the grid.
	 */
	private void getApproverGroups() {
		
		Branch branch = null;
		
		// init
		approverList = new ListModelList();
		approverList.addAll((ListModelList)arg.get("approverList"));
		
		approverGroupList = new ListModelList();
		approverGroupList.addAll((ListModelList)arg.get("approverGroupList"));
		
		approverGroupModelList = new ListModelList();
		
		if (approvalLevelList.size() > 0) {

			GroupManager groupManager =(GroupManager) 
					ContextHelper.getApplicationContext().getBean("GroupManager");
			NodeManager nodeManager =(NodeManager) 
					ContextHelper.getApplicationContext().getBean("NodeManager");
			
			List<NodeGroup> nodeGroups = null;
			try{
				UUID userContextId = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();
				List<Node> parentNodes = nodeManager.getAllParentNodes(userContextId);
				
				UUID branchId = userContextId;
				// With more than one parent node, the element at size - 2 is used; for three
				// parent nodes that is index 1. Otherwise the user's own context id is kept.
				if(parentNodes.size()>1){
					Node rootBranch = parentNodes.get(parentNodes.size() - 2);
					branchId = rootBranch.getNodeId();
				}
				
				nodeGroups = groupManager.
						getActiveGroupList(branchId);
				
				BranchEngine branchEngine = (BranchEngine)ContextHelper.
						getApplicationContext().getBean("branchEngine");
				
				branch = branchEngine.loadBranchDetail(branchId);
				
				Map<String, Object> approverGroupMap = new HashMap<String, Object>();
		
				for(NodeGroup nodeGroup : nodeGroups){
					
					AVMApproverBranch avmApproverBranch = new AVMApproverBranch();
					avmApproverBranch.setApproverId(nodeGroup.getGroupId());
					avmApproverBranch.setApproverName(nodeGroup.getGroupName());
					// Every row gets the same branch, loaded once for branchId.
					avmApproverBranch.setBranchId(branch.getBranchId());
					avmApproverBranch.setBranchName(branch.getBranchName());
					
					// Groups with an id already seen are skipped, so each group id appears once in
					// the grid.
					if(!approverGroupMap.containsKey(avmApproverBranch.
							getApproverId().toString())){

						approverGroupMap.put(avmApproverBranch.
								getApproverId().toString(), 
								avmApproverBranch.getApproverName());		

						approverGroupModelList.add(avmApproverBranch);
					}
				}

				// Counter reset so the new rows are numbered from 1.
				indexForGridApproverGroup = 0;
				gridApproverGroup.setModel(approverGroupModelList);
				gridApproverGroup.setRowRenderer(createGridRowRendererApproverGroup());
			
			}catch(Exception e){
				logger.error(e.getMessage(), e);
				approverGroupModelList = null;
				
			}
			
		}
	}
	
	/**
	 * Each group row shows a number, the group name, the equal-priority label and a checkbox,
	 * added in that column order.
	 */
	private SerializableRowRenderer createGridRowRendererApproverGroup() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -2336340062613015269L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (AVMApproverBranch)data);
				
			}
			
			private void renderDataRow(final Row row, final AVMApproverBranch group){

				Label num = new Label(++indexForGridApproverGroup + "");
				num.setParent(row);
				
				Label groupName = new Label(group.getApproverName());
				groupName.setParent(row);

				final int selectedLevelSequence = 
						(int) cmbApprovalLevel.getSelectedItem().getValue();
				
				Checkbox chkbox = new Checkbox();
				// The id pattern "chk-<level>-<groupId>" is rebuilt in doValidate to find this
				// checkbox; for level 2 and group g the id is "chk-2-g".
				chkbox.setId("chk-" 
						+ (int) cmbApprovalLevel.getSelectedItem().getValue()
						+ "-" +  group.getApproverId().toString());
				logger.info("chkbox : "+chkbox.getId());
				
				Label groupPriority = new Label(Labels.getLabel(EQUAL_KEY));
				groupPriority.setParent(row);

				// The check state comes from the list passed in when the window opened, so a group
				// is pre-checked only if it was already an approver at the selected level.
				ListModelList appGrpList = 
						(ListModelList)arg.get("approverGroupList");

				for(Object obj : appGrpList){
					if(obj instanceof AVMApproverBranch){
						AVMApproverBranch app = ((AVMApproverBranch)obj);
						if(group.getApproverId().equals(app.getApproverId()) 
								&& selectedLevelSequence == app.getLevelSequence()){
							chkbox.setChecked(true);
							break;
						}
					}
				}
				
				
				chkbox.setParent(row);
				
			}
		};
	}

	/**
	 * Each level becomes a listitem labelled "Level - " plus its name, with the level sequence as
	 * its value; a level named "A" with sequence 1 shows "Level - A" and yields 1.
	 */
	private void getApprovalLevels() {
		
		approvalLevelList = (ListModelList)arg.get("approvalLevelList");
		
		for (Object object : approvalLevelList) {			
			AVMLevelDomain avmLevelDomain = (AVMLevelDomain) object;			
			String displayedLevelName = ("Level - " + avmLevelDomain.getLevelName());			
			Listitem listitem = new Listitem();
			listitem.setLabel(displayedLevelName);
			listitem.setValue(avmLevelDomain.getLevelSequence());
			listitem.setParent(cmbApprovalLevel);			
		}
	}
	
	/**
	 * Passes the context arguments through unchanged and replaces the approver lists with those
	 * built by doValidate, so it must be called after a successful doValidate.
	 */
	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		
		args.put("avm", arg.get("avm"));
		args.put("avmName", arg.get("avmName"));
		args.put("branch", arg.get("branch"));
		args.put("functionList", arg.get("functionList"));
		args.put("originalFunctionList", arg.get("originalFunctionList"));
		args.put("approvalLevelList", arg.get("approvalLevelList"));
		args.put("approverList", selectedApproverList);	
		args.put("approverGroupList", selectedApproverGroupList);
		args.put("approverUserList", selectedApproverUserList);
				
		return args;
	}
	
	@SuppressWarnings("unchecked")
	// on select
	public void onSelect$cmbApprovalLevel(Event e) {
		
		// A real selection loads both grids; otherwise the lists are cleared and bound as the grid
		// models.
		if (cmbApprovalLevel.getSelectedItem() != null &&
			cmbApprovalLevel.getSelectedItem().getValue() != null) {

			getApproverGroups();
			getApproverUsers();
						
		} else {
			
			approverGroupList.clear();
			approverUserList.clear();
			approverList.clear();
			
			gridApproverGroup.setModel(approverGroupList);
			gridApproverUser.setModel(approverUserList);
			
		}
	}
	
	// on click 
	public void onClick$btnAddUser(Event e) {
		
		// validation
		boolean isSelected = ComponentValidation.isSelected(cmbApprovalLevel);
		// A level is required because the user list passed to the add window belongs to the
		// selected level.
		if (!isSelected) {
			errApprovalLevelNotSelected.setVisible(true);
			return;
		}
		
		// body
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("processName", ProcessName.CREATE);
		// The shared model and this composer as caller let the add window add users directly and
		// then request a refresh.
		args.put("approverUserList", approverUserModelList);
		args.put("avmId", this.arg.get("avmId"));
		args.put("caller", this);
		
		errApprovalLevelNotSelected.setVisible(false);
		
		// The add window is created under divUser and shown modal; an error from doModal is only
		// logged.
		Window win = (Window) Executions.createComponents(
				ResourceHelper.getFoundationResource("zul.avmTemplateSetupLevelApproverUserAdd"), 
				divUser, args);
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");
		
		try {
			win.doModal();
		} catch (Exception e2) {
			logger.error(e2.getMessage());
		}
		
	}

	/**
	 * Resets the counter and rebinds the shared model so the grid re-renders with the users added
	 * by the add window.
	 */
	@Override
	public void doAfterSelectApprover() {
				
		indexForGridApproverUser = 0;
		gridApproverUser.setModel(approverUserModelList);
	}
	
	/**
	 * Returns true only when a level is selected, neither engine lookup throws, no chosen user
	 * belongs to a checked group, and at least one approver remains overall. As side effects it
	 * builds the selected lists read by getArgs and sets level, priority and type on checked
	 * groups.
	 */
	public boolean doValidate(){

		boolean flag = true;

		if (cmbApprovalLevel.getSelectedItem() != null &&
				cmbApprovalLevel.getSelectedItem().getValue() != null) {

			errApprovalLevelNotSelected.setVisible(false);

			int selectedLevelSequence =
					(int) cmbApprovalLevel.getSelectedItem().getValue();
			
			selectedApproverList = new ListModelList();

			selectedApproverGroupList = new ListModelList();

			selectedApproverUserList = new ListModelList();
			
			ArrayList<String> userAlreadyInGroup = new ArrayList<String>();
			
			HashSet<UUID> avmGroupUUID = new HashSet<UUID>();

			try{

				GroupEngine groupEngine = (GroupEngine) ContextHelper.
						getApplicationContext().getBean("GroupEngine");
				
				for (Object object : approverGroupModelList) {
					AVMApproverBranch avmApproverBranch = (AVMApproverBranch) object;					

					// The same id pattern the group renderer used, with the level currently
					// selected.
					Checkbox chk = (Checkbox) gridApproverGroup.getFellowIfAny("chk-" + 
							selectedLevelSequence+"-" + avmApproverBranch.getApproverId().toString());				

					if (chk.isChecked()) {
						// Checked groups are stamped with the selected level, EQUAL priority and
						// the GROUP approver type.
						avmApproverBranch.setLevelSequence(selectedLevelSequence);
						AVMApproverPriorityLevel priorityLevel = AVMApproverPriorityLevel.EQUAL;
						avmApproverBranch.setPriorityLevel(priorityLevel.getCode());			
						avmApproverBranch.setApproverType((short) AVMApproverType.GROUP.getCode());
						avmApproverBranch.setLevelSequence(selectedLevelSequence);
						
						selectedApproverGroupList.add(avmApproverBranch);
						
						// The mapped group's id is collected so it can be compared with each
						// user's group id below.
						UUID gUUID = groupEngine.getMappedGroup(avmApproverBranch.getApproverId()).getGroupId();
						
						logger.debug("checked groupName and Id and avmid: "
								+ gUUID + " "
								+ avmApproverBranch.getApproverName());
						
						avmGroupUUID.add(gUUID);
					}

				}

			} catch (Exception ex){
				logger.error(ex.getMessage(),ex);
				flag = false;
			}
			
			try{
				
				UserEngine userEngine = (UserEngine) ContextHelper.
						getApplicationContext().getBean("userEngine");
				
				// Every user in the model is kept; a group clash only marks the result invalid.
				for (Object object : approverUserModelList) {
					AVMApproverBranch avmApproverBranch = (AVMApproverBranch) object;
					
					avmApproverBranch.setLevelSequence(selectedLevelSequence);
					selectedApproverUserList.add(avmApproverBranch);
					
					UUID groupId = userEngine.getUserGroupIdByUserId(avmApproverBranch.getApproverId());
					
					// A user whose group id matches a checked group's mapped id is reported by
					// name.
					if(avmGroupUUID.contains(groupId)){
						userAlreadyInGroup.add(avmApproverBranch.getApproverName());
					}

				}

			} catch (Exception ex) {
				logger.error(ex.getMessage(),ex);
				flag = false;
			}

			// show error msg if user already in the group
			if(userAlreadyInGroup.size()>0){
				
				errUserAlreadyInGroup.setVisible(true);
				String errMessage = CommonFns.getLabel(
						"msg.foundation.avmtemplate.useralreadyingroup");
				// Names are appended in the list's toString form, such as "[u1, u2]".
				errMessage = errMessage + " for user: " + userAlreadyInGroup.toString();
				errUserAlreadyInGroup.setValue(errMessage);
				flag= false;
			}else{
				errUserAlreadyInGroup.setVisible(false);
			}
			
				// Levels other than the edited one come back unchanged from the incoming maps;
				// when editing level 2 of levels 1, 2, 3, levels 1 and 3 are copied and level 2
				// comes from the grids.
				for(String key : this.approverGroupPerLevelMap.keySet()){
					int levelSequence = Integer.parseInt(key);
					if(levelSequence != selectedLevelSequence){
						List<AVMApproverBranch> preservedApproverGroup = this.approverGroupPerLevelMap.get(key);
						this.selectedApproverGroupList.addAll(preservedApproverGroup);
					}
				}
				
				for(String key : this.approverUserPerLevelMap.keySet()){
					int levelSequence = Integer.parseInt(key);
					if(levelSequence != selectedLevelSequence){
						List<AVMApproverBranch> preservedApproverUser = this.approverUserPerLevelMap.get(key);
						this.selectedApproverUserList.addAll(preservedApproverUser);
					}
				}

			// The combined list holds the groups first, then the users.
			selectedApproverList.addAll(selectedApproverGroupList);
			selectedApproverList.addAll(selectedApproverUserList);	

			// An empty result across all levels shows the no-approver error.
			if (selectedApproverList.isEmpty()) {
				flag= false;
				errApproverNotSelected.setVisible(true);
			}

		} else {
			// With no level selected, only the level error is shown.
			flag= false;
			errApprovalLevelNotSelected.setVisible(true);
			errApproverNotSelected.setVisible(false);
		}

		return flag;
	}
	
	public void onClick$btnSave(Event e) {
		
		String parentZul = (String) arg.get("parentZul");		
		
		// Navigation to parentZul with the new lists happens only when validation passes;
		// otherwise the error labels stay shown.
		if(doValidate()){
			navigateTo(ResourceHelper.getFoundationResource(parentZul), 
					this.getArgs(), winAVMTemplateSetupApproverEdit);
		}
	}
	
	public void onClick$btnCancel(Event e) {
		// Cancel returns to the parent's template edit window without building or passing any
		// approver lists.
		backTo(this.parent.getWinTemplateEdit(), this.winAVMTemplateSetupApproverEdit);
	}
	
}
