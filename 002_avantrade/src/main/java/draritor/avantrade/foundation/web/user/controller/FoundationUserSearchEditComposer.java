/*
 * Shows an edit form for one user picked in a search window and hands the edited values to a
 * confirmation page. On compose it registers its window with the parent search window and records
 * the branch id box's starting value. It then loads the user named by the "nodeId" argument, fills
 * the fields and builds the role list for the user's branch. The branch popup calls back
 * doAfterSelectBranch, which rebuilds the role list. Submit runs doValidate, which compares the
 * role and branch with the values captured at load and blocks a change while the user has pending
 * tasks.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.common.util.TimeboxRefined;
import draritor.avantrade.foundation.model.adapter.AVMAdapter;
import draritor.avantrade.foundation.model.constant.ModuleGroup;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.domain.WorkspaceTask;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.entity.api.manager.GroupManager;
import draritor.entity.model.domain.NodeGroup;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Implements the branch-search callback so the branch popup opened by
 * onClick$btnSearchPrimaryBranch can hand the chosen branch back through doAfterSelectBranch.
 */
public class FoundationUserSearchEditComposer extends CommonComposer implements FoundationSearchBranchCallerInterface{
	private static final long serialVersionUID = 1L;
	/**
	 * The search window that holds this edit window; it is used to register the edit window and to
	 * return to the search view.
	 */
	private AbstractMainWindowSearch parent;
	private Window winUserSearchEdit;
	
	private static final Logger logger = LogManager.getLogger(FoundationUserSearchEditComposer.class);
	private Listbox cmbAssignedRole;
	protected ListModelList modelListAssignedRole;
	
	private TimeboxRefined tbStartMonday;
	private TimeboxRefined tbEndMonday;
	private TimeboxRefined tbStartTuesday;
	private TimeboxRefined tbEndTuesday;
	private TimeboxRefined tbStartWednesday;
	private TimeboxRefined tbEndWednesday;
	private TimeboxRefined tbStartThursday;
	private TimeboxRefined tbEndThursday;
	private TimeboxRefined tbStartFriday;
	private TimeboxRefined tbEndFriday;
	private TimeboxRefined tbStartSaturday;
	private TimeboxRefined tbEndSaturday;
	private TimeboxRefined tbStartSunday;
	private TimeboxRefined tbEndSunday;
	private Textbox txtFullName;
	private Textbox txtImmediateSupervisor;
	private Textbox txtUsername;
	private Textbox txtPrimaryBranch;
	private Textbox txtPrimaryBranchId;
	private Textbox txtEmail;
	private Textbox txtMobilePhone;
		
	private Checkbox chbPasswordNeverExpired;
	private Label errFullNameEmpty;
	private Label errPanding;
	private Label errMobilePhoneEmpty;
	private Label errEmail;
	private Label errEmailEmpty;
	private Label errMobilePhoneInvalid;
	
	/**
	 * Loaded in init from the "nodeId" argument; submit reads its supervisor id and passes the
	 * whole object on to the confirmation page.
	 */
	private User user;
	/**
	 * Branch found from the user's context id in init; later branch picks update the text boxes
	 * but not this field.
	 */
	private Branch branch;
	/**
	 * Label of the role that matched the user's current group in assignedRole; it stays null if no
	 * listed group matched.
	 */
	private String strassignedRole;
	/**
	 * Branch id box value at compose time; doValidate compares the current value against it to
	 * detect a branch change.
	 */
	private String oldBranch="";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);	
		// The window must be a child of an AbstractMainWindowSearch, or this cast throws
		// ClassCastException.
		parent = (AbstractMainWindowSearch)this.winUserSearchEdit.getParent();
		parent.setWinEdit(this.winUserSearchEdit);		
		// Read before init so the comparison baseline is the page's starting value, not anything
		// set later.
		oldBranch=this.txtPrimaryBranchId.getValue();
		init();
	}
	
	private void init() throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
		
		// The "nodeId" argument must be a UUID. If no user is found, every field stays as the page
		// defined it.
		user = userEngine.loadUser((UUID) this.arg.get("nodeId"));		
		if (user != null) {
			txtFullName.setValue(user.getUserName());
			this.branch = refEngine.getBranchById(user.getContextId());
			txtPrimaryBranch.setValue(this.branch.getBranchName());
			User supervisor = userEngine.loadSupervisor(user.getSupervisorId());
			if (supervisor != null) {
				txtImmediateSupervisor.setValue(supervisor.getUserName());
			}
			txtUsername.setValue(user.getCredentialName());
			// A null expiry is shown as "never expires". The box is only ever checked here, never
			// cleared.
			if (user.getPasswordExpiry() == null) {
				chbPasswordNeverExpired.setChecked(true);
			}	
			txtEmail.setValue(user.getEmail());
			txtMobilePhone.setValue(user.getMobilePhoneNo());
			tbStartMonday.setValue(user.getAccessTimeMonStart());
			tbEndMonday.setValue(user.getAccessTimeMonEnd());
			tbStartTuesday.setValue(user.getAccessTimeTueStart());
			tbEndTuesday.setValue(user.getAccessTimeTueEnd());
			tbStartWednesday.setValue(user.getAccessTimeWedStart());
			tbEndWednesday.setValue(user.getAccessTimeWedEnd());
			tbStartThursday.setValue(user.getAccessTimeThuStart());
			tbEndThursday.setValue(user.getAccessTimeThuEnd());
			tbStartFriday.setValue(user.getAccessTimeFriStart());
			tbEndFriday.setValue(user.getAccessTimeFriEnd());
			tbStartSaturday.setValue(user.getAccessTimeSatStart());
			tbEndSaturday.setValue(user.getAccessTimeSatEnd());
			tbStartSunday.setValue(user.getAccessTimeSunStart());
			tbEndSunday.setValue(user.getAccessTimeSunEnd());
			// The role list is filled only when the user has a context id, and that id is used as
			// the branch id for the group lookup.
			if (user.getContextId() != null) {
				assignedRole(user.getContextId());
			}
		}
				
	}
	
	/**
	 * Renders each list element as a single cell; every element must be a String or the cast
	 * throws ClassCastException.
	 */
	protected ListitemRenderer createListItemRenderer(){
		return new ListitemRenderer() {

			@Override
			public void render(Listitem item, Object data) throws Exception {
				new Listcell((String) data).setParent(item);
			}
		};
	};
	
	/**
	 * Every check runs, even after one fails, so all error labels are updated in one pass; any
	 * failure makes the result false.
	 */
	public boolean doValidate() {
		boolean flag = true;
		
		if(ComponentValidation.isEmptyTextbox(txtFullName, errFullNameEmpty)){
			flag = false;
		}	
		
		if(ComponentValidation.isEmptyTextbox(txtEmail, errEmailEmpty)){
			flag = false;
		}	
		
		if(ComponentValidation.isEmptyTextbox(txtMobilePhone, errMobilePhoneEmpty)){
			flag = false;
		}	
		
		if(!ComponentValidation.isPhoneNo(txtMobilePhone, errMobilePhoneInvalid)){
			flag = false;
		}
		
		if(!ComponentValidation.isEmail(txtEmail, errEmail)){
			flag = false;
		}
		
		// role or branch may not change while the user still has pending tasks
		String selectedRole = this.cmbAssignedRole.getSelectedItem() != null ? this.cmbAssignedRole.getSelectedItem().getLabel() : null;
		// Because of short-circuiting, the pending-task lookup runs only when the role changed.
		// For example, an unchanged role skips the fourteen adapter calls here.
		if (!Objects.equals(selectedRole, this.strassignedRole) && incomingOfUser()!=0){
			this.errPanding.setVisible(true);
			flag=false;
		}
		
		if (!Objects.equals(this.txtPrimaryBranchId.getValue(), this.oldBranch) && incomingOfUser()!=0){
			this.errPanding.setVisible(true);
			flag=false;
		}
		
		// The pending error is hidden only when both role and branch changed and no tasks are
		// pending; in every other case the label keeps its last visibility.
		if (!Objects.equals(selectedRole, this.strassignedRole) && !Objects.equals(this.txtPrimaryBranchId.getValue(), this.oldBranch) && incomingOfUser()==0){
			this.errPanding.setVisible(false);
		}
		
		return flag;
		
	}
	
	/**
	 * Sums task counts for the user across seven module groups, for both pending approvals and
	 * pending transactions. For example, 2 maintenance approvals plus 1 pending UT transaction
	 * gives 3.
	 */
	private int incomingOfUser(){
		
		UUID userId = (UUID) this.arg.get("nodeId");
		AVMAdapter avmAdapter = (AVMAdapter) ContextHelper.getApplicationContext().getBean("AVMAdapter");
		List<WorkspaceTask> incomingData = avmAdapter.getSummarizedPendingApproval(userId, ModuleGroup.MAINTENANCE);
		List<WorkspaceTask> incomingUt = avmAdapter.getSummarizedPendingApproval(userId, ModuleGroup.UT_TRANSACTION);
		List<WorkspaceTask> incomingBanca = avmAdapter.getSummarizedPendingApproval(userId, ModuleGroup.BANCA_TRANSACTION);
		List<WorkspaceTask> incomingFi = avmAdapter.getSummarizedPendingApproval(userId, ModuleGroup.FI_TRANSACTION);
		List<WorkspaceTask> incomingOrder = avmAdapter.getSummarizedPendingApproval(userId, ModuleGroup.ORDER_MANAGEMENT);
		List<WorkspaceTask> incomingCCM = avmAdapter.getSummarizedPendingApproval(userId, ModuleGroup.CCM);
		List<WorkspaceTask> incomingFPM = avmAdapter.getSummarizedPendingApproval(userId, ModuleGroup.FP_MANAGEMENT);
		
		int totalIncomingData = countTask(incomingData);
		int totalIncomingUt = countTask(incomingUt);
		int totalIncomingBanca = countTask(incomingBanca);
		int totalIncomingFi = countTask(incomingFi);
		int totalIncomingOrder = countTask(incomingOrder);
		int totalIncomingCCM = countTask(incomingCCM);
		int totalIncomingFPM = countTask(incomingFPM);
		
		// These partial sums only group the counts; the returned value is the plain total of all
		// fourteen counts.
		int totalIncomingTransaction = totalIncomingUt + totalIncomingBanca + totalIncomingFi + totalIncomingOrder;
		
		int totalIncomingTask = totalIncomingData + totalIncomingTransaction + totalIncomingCCM + totalIncomingFPM;
		
		
		List<WorkspaceTask> outgoingData = avmAdapter.getSummarizedPendingTransactions(userId, ModuleGroup.MAINTENANCE);
		List<WorkspaceTask> outgoingUt = avmAdapter.getSummarizedPendingTransactions(userId, ModuleGroup.UT_TRANSACTION);
		List<WorkspaceTask> outgoingBanca = avmAdapter.getSummarizedPendingTransactions(userId, ModuleGroup.BANCA_TRANSACTION);
		List<WorkspaceTask> outgoingFi = avmAdapter.getSummarizedPendingTransactions(userId, ModuleGroup.FI_TRANSACTION);
		List<WorkspaceTask> outgoingOrder = avmAdapter.getSummarizedPendingTransactions(userId, ModuleGroup.ORDER_MANAGEMENT);
		List<WorkspaceTask> outgoingCCM = avmAdapter.getSummarizedPendingTransactions(userId, ModuleGroup.CCM);
		List<WorkspaceTask> outgoingFPM = avmAdapter.getSummarizedPendingTransactions(userId, ModuleGroup.FP_MANAGEMENT);
		
		int totalOutgoingData = countTask(outgoingData);
		int totalOutgoingUt = countTask(outgoingUt);
		int totalOutgoingBanca = countTask(outgoingBanca);
		int totalOutgoingFi = countTask(outgoingFi);
		int totalOutgoingOrder = countTask(outgoingOrder);
		int totalOutgoingCCM = countTask(outgoingCCM);
		int totalOutgoingFPM = countTask(outgoingFPM);
		
		int totalOutgoingTransaction = totalOutgoingUt + totalOutgoingBanca + totalOutgoingFi + totalOutgoingOrder;
		
		int totalOutgoingTask = totalOutgoingData + totalOutgoingTransaction + totalOutgoingCCM + totalOutgoingFPM;
		
		return totalIncomingTask+totalOutgoingTask;
		
	}

	/**
	 * A null list counts as zero. Each task adds its own getTaskCount rather than 1, so counts of
	 * 3, 0 and 2 give 5.
	 */
	private int countTask(List<WorkspaceTask> tasks) {
		if(tasks != null) {
			int temp = 0;
			for(WorkspaceTask task : tasks) {
				temp += task.getTaskCount();
			}
			return temp;
		}
		return 0;
	}
	
	/**
	 * "check" and "lbAssignedRole" are put into the map before validation, but the map is only
	 * used if validation passes; otherwise it is discarded and the form stays open.
	 */
	public void onClick$btnSubmit(Event e) {		
		Map<String, Object> arg = new HashMap<>();
		if(this.chbPasswordNeverExpired.isChecked()){
			arg.put("check", true);
		} else {
			arg.put("check", false);
		}
		if (this.cmbAssignedRole.getSelectedItem()!=null){
			arg.put("lbAssignedRole",cmbAssignedRole.getSelectedItem().getLabel());
		}
		if (doValidate()) {
			arg.put("tbStartMonday", tbStartMonday.getValue());
			arg.put("tbEndMonday", tbEndMonday.getValue());	
			arg.put("tbStartTuesday", tbStartTuesday.getValue());
			arg.put("tbEndTuesday", tbEndTuesday.getValue());
			arg.put("tbStartWednesday", tbStartWednesday.getValue());
			arg.put("tbEndWednesday", tbEndWednesday.getValue());	
			arg.put("tbStartThursday", tbStartThursday.getValue());
			arg.put("tbEndThursday", tbEndThursday.getValue());	
			arg.put("tbStartFriday", tbStartFriday.getValue());
			arg.put("tbEndFriday", tbEndFriday.getValue());
			arg.put("tbStartSaturday", tbStartSaturday.getValue());
			arg.put("tbEndSaturday", tbEndSaturday.getValue());	
			arg.put("tbStartSunday", tbStartSunday.getValue());
			arg.put("tbEndSunday", tbEndSunday.getValue());
			arg.put("supervisorId", this.user.getSupervisorId());
			// The branch id comes from the branch loaded in init, while the popup's latest choice
			// travels separately as "txtPrimaryBranchId".
			arg.put("branchId", this.branch.getBranchId());
			if (cmbAssignedRole.getSelectedItem() != null) {
				// The role is sent both as its group id value and as its label; the placeholder
				// item from assignedRole has a label but no value.
				arg.put("nodeGroupId", cmbAssignedRole.getSelectedItem().getValue());
				arg.put("nodeGroupLabel", cmbAssignedRole.getSelectedItem().getLabel());
			}
			arg.put("txtFullName", txtFullName.getValue());
			arg.put("txtUsername", txtUsername.getValue());
			arg.put("txtImmediateSupervisor", txtImmediateSupervisor.getValue());
			arg.put("txtPrimaryBranch", txtPrimaryBranch.getValue());
			arg.put("txtPrimaryBranchId", txtPrimaryBranchId.getValue());
			arg.put("chbPasswordNeverExpired", chbPasswordNeverExpired.isChecked());	
			arg.put("txtEmail", txtEmail.getValue());
			arg.put("txtMobilePhone", txtMobilePhone.getValue());
			// The confirmation page gets its composer class and title through the argument map,
			// along with the loaded user object.
			arg.put("composer", ResourceHelper.getFoundationResource("class.FoundationUserEditConfirmComposer"));
			arg.put("title", CommonFns.getLabel("lbl.user.confirm.edit.title"));
			arg.put("user", this.user);
			
			navigateTo(ResourceHelper.getFoundationResource("zul.foundationUserConfirm"), arg, winUserSearchEdit);
		}
	}
	
	/**
	 * Cancel closes the active desktop window instead of returning to the search view as Back
	 * does.
	 */
	public void onClick$btnCancel(Event e) {
		 ((DefaultDesktop)(Object) SessionManager.getAppDesktop()).closeActiveWindow();
	}
	
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winUserSearchEdit);
	}
	
	/**
	 * Clears the listbox first, so repeated calls for a new branch never stack items. If a manager
	 * call throws, the error is only logged: a failed group list leaves the list empty, and a
	 * failed group lookup leaves an empty NodeGroup.
	 */
	private void assignedRole(UUID branchId){
		List<NodeGroup> groups = new ArrayList<NodeGroup>();
		NodeGroup userGroup = new NodeGroup();
		this.cmbAssignedRole.getChildren().clear();
		
		try{
			GroupManager groupManager = (GroupManager) ContextHelper.getApplicationContext().getBean("GroupManager");
			groups = groupManager.getAllGroupList(branchId);
			userGroup = groupManager.getGroup(user.getEntityGroupId());
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
			
		
		for(NodeGroup nodeGroup : groups){			
			Listitem listitem = new Listitem();
			listitem.setValue(nodeGroup.getGroupId());
			listitem.setLabel(nodeGroup.getGroupName());
			listitem.setParent(this.cmbAssignedRole);
			
			// A group is selected by matching its name to the user's current group, not its id,
			// and only when the user has a group id.
			if (user.getEntityGroupId()!=null &&  userGroup.getGroupName().equals(nodeGroup.getGroupName())){
				listitem.setSelected(true);
				strassignedRole=listitem.getLabel();
			}
		}
		// With no groups for the branch, a single "please select" item with no value is added and
		// selected.
		if (groups.size() == 0) {
			Listitem listitem = new Listitem();
			listitem.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
			listitem.setParent(cmbAssignedRole);
			cmbAssignedRole.setSelectedIndex(0);
		}
	}
	
	/**
	 * Passes this composer as the caller and the current branch to the popup, which answers
	 * through doAfterSelectBranch.
	 */
	public void onClick$btnSearchPrimaryBranch(Event e) {
		Map<String, Object> arg = new HashMap<>();
		arg.put("caller", this);
		Search.searchBranchPopup(winUserSearchEdit, arg, branch);
	}

	@Override
	public void doAfterSelectBranch(Branch branch) {
		// The role list is rebuilt for the new branch before the text boxes change, and the boxes
		// are updated only when the branch has a code.
		assignedRole(branch.getBranchId());
		if (branch.getBranchCode() != null) {
			this.txtPrimaryBranch.setValue(branch.getBranchName());
			this.txtPrimaryBranchId.setValue(branch.getBranchId().toString());
		}
	}
	
	/**
	 * Passes the supervisor text box itself, so the search popup can write the chosen name into
	 * it.
	 */
	public void onClick$btnSearchImmediateSupevisor(Event e) {
		Map<String, Object> arg = new HashMap<>();
		arg.put("txtImmediateSupervisor", this.txtImmediateSupervisor);
		Search.searchImmediateSupervisor(winUserSearchEdit, arg,user);
	}
	
}
