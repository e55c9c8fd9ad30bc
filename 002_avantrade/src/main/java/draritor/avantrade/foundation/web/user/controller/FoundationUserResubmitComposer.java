/*
 * Backs the resubmit form for a rejected user record. doAfterCompose unpacks the serialized User
 * carried in the AVMData argument, fills the form and the role list, and registers this window
 * with the enclosing AbstractMainWindowRejected. On Save the form is validated, then getArgs packs
 * every field, the user, the branch and the chosen role into a map for the confirm page, whose
 * composer reads the same keys. Back returns to the parent's rejected-list window. The user and
 * branch fields set in doAfterCompose are read later by getArgs, assignedRole and the supervisor
 * search, so they must be loaded first.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.common.util.TimeboxRefined;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.GroupManager;
import draritor.entity.model.domain.NodeGroup;
import draritor.util.Serialization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationUserResubmitComposer extends CommonComposer{
	private static final long serialVersionUID = -2829882208618839971L;
	private static final Logger logger = LogManager.getLogger(FoundationUserResubmitComposer.class);

	private Window winUserResubmit;
	/**
	 * The enclosing window; it keeps the list, resubmit and confirm windows so each screen can
	 * navigate back to the previous one.
	 */
	private AbstractMainWindowRejected parent;
	private Listbox cmbAssignedRole;
	
	protected ListModelList modelListAssignedRole;
	
	private TimeboxRefined tbStartMonday, tbEndMonday, tbStartTuesday, tbEndTuesday;
	private TimeboxRefined tbStartWednesday, tbEndWednesday, tbStartThursday,
			tbEndThursday;
	private TimeboxRefined tbStartFriday, tbEndFriday, tbStartSaturday,
			tbEndSaturday;
	private TimeboxRefined tbStartSunday, tbEndSunday;

	private Textbox txtFullName;
	private Textbox txtImmediateSupervisor;
	private Textbox txtUsername;
	private Textbox txtPrimaryBranch;
	private Textbox txtPrimaryBranchId;
	private Textbox txtEmail;
	private Textbox txtMobilePhone;
	
	private Checkbox chbPasswordNeverExpired;
	
	private Label errFullNameEmpty;
	private Label errMobilePhoneEmpty;
	private Label errEmail;
	private Label errEmailEmpty;
	private Label errMobilePhoneInvalid;
	
	/**
	 * Deserialized from AVMData in doAfterCompose; it stays null if no AVMData was passed.
	 */
	private User user;
	/**
	 * Looked up from the user's contextId; getArgs sends its id onward as branchId.
	 */
	private Branch branch;
	/**
	 * The caller passes the pending application data under this key, and getArgs forwards it
	 * unchanged under the same key.
	 */
	private static final String AVM_DATA = "AVMData";
	
	/**
	 * Runs every check without stopping at the first failure, so each invalid field shows its own
	 * error label in one pass; returns false if any check fails. The mobile phone gets both an
	 * empty check and a format check, and both run on the same value.
	 */
	public boolean doValidate() {

		boolean flag = true;

		// Component: Full Name(Required)
		if (ComponentValidation.isEmptyTextbox(txtFullName, errFullNameEmpty)) {
			flag = false;
		}

		// Component: Email(Required)
		if (ComponentValidation.isEmptyTextbox(txtEmail, errEmailEmpty)) {
			flag = false;
		}

		// Component: Mobile Phone(Required)
		if (ComponentValidation.isEmptyTextbox(txtMobilePhone,
				errMobilePhoneEmpty)) {
			flag = false;
		}

		if (!ComponentValidation
				.isPhoneNo(txtMobilePhone, errMobilePhoneInvalid)) {
			flag = false;
		}

		if (!ComponentValidation.isEmail(txtEmail, errEmail)) {
			flag = false;
		}

		return flag;
	}

	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
		// The window must sit inside an AbstractMainWindowRejected. Registering it there lets the
		// confirm screen's Back button return here.
		parent = (AbstractMainWindowRejected) winUserResubmit.getParent();
		parent.setWinResubmit(winUserResubmit);
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		if(AVMData != null){
			// The serialized data must hold a User, or the cast below fails.
			Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
			user = (User) serializedObject;
			if (user != null) {
				txtFullName.setValue(user.getUserName());
				// The user's contextId serves as the branch id, both here and for the role list
				// below.
				branch = refEngine.getBranchById(user.getContextId());
				txtPrimaryBranch.setValue(branch.getBranchName());
				User supervisor = userEngine.loadSupervisor(user.getSupervisorId());
				if (supervisor != null) {
					txtImmediateSupervisor.setValue(supervisor.getUserName());
				}
				txtUsername.setValue(user.getCredentialName());
				// A null expiry means the password never expires, so the box is checked; otherwise
				// the box keeps its page default.
				if(user.getPasswordExpiry() == null){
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
				// Roles are listed only when a branch id exists. Without one the listbox stays
				// empty, and Save will not proceed because it needs a selected role.
				if(user.getContextId() != null){
					assignedRole(user.getContextId());
				}
			}
		}
		
	}
	
	
	/**
	 * Builds the map the confirm page reads, so key names must match the ones
	 * FoundationUserResubmitConfirmComposer looks up. supervisorId comes from the loaded user, not
	 * from the supervisor text box, whose text is sent only as a value. It expects a selected
	 * role, which onClick$btnSave checks before calling it.
	 */
	public Map<String,Object> getArgs(){
		Map<String,Object> arg = new HashMap<String,Object>();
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
		arg.put("tbEndSunday",tbEndSunday.getValue());
		arg.put("supervisorId", user.getSupervisorId());
		arg.put("branchId", branch.getBranchId());
		arg.put("nodeGroupId", cmbAssignedRole.getSelectedItem().getValue());
		arg.put("nodeGroupLabel", cmbAssignedRole.getSelectedItem().getLabel());
		arg.put("txtFullName", txtFullName.getValue());
		arg.put("txtUsername", txtUsername.getValue());
		arg.put("txtImmediateSupervisor", txtImmediateSupervisor.getValue());
		arg.put("txtPrimaryBranch",txtPrimaryBranch.getValue());
		arg.put("txtPrimaryBranchId", txtPrimaryBranchId.getValue());
		arg.put("chbPasswordNeverExpired", chbPasswordNeverExpired.isChecked());
		arg.put("txtEmail", txtEmail.getValue());
		arg.put("txtMobilePhone", txtMobilePhone.getValue());
		arg.put("user", user);
		// "check" repeats the checkbox state under a second key, alongside
		// chbPasswordNeverExpired.
		if (chbPasswordNeverExpired.isChecked()) {
			arg.put("check", true);
		}else{
			arg.put("check", false);
		}
		
		if (cmbAssignedRole.getSelectedItem() != null) {			 
			arg.put("lbAssignedRole", cmbAssignedRole.getSelectedItem().getLabel());
		}
		arg.put("title", CommonFns.getLabel("lbl.foundation.user.title.resubmitconfirm"));
		// These three values come from this page's own arguments and are passed on, so the confirm
		// page receives the original rejection data and AVMData.
		arg.put("rejectionNote", this.arg.get("rejectionNote"));
		arg.put("rejectBy", this.arg.get("rejectBy"));
		arg.put(AVM_DATA, this.arg.get(AVM_DATA));
		return arg;
	}
	
	public void onClick$btnSave(Event e) {
		// Validation runs first, so its labels update even when no role is selected; navigation
		// needs both conditions.
		if(doValidate() && cmbAssignedRole.getSelectedItem() != null){
			navigateTo(ResourceHelper.getFoundationResource("zul.foundationUserResubmitConfirm"), getArgs(), winUserResubmit);
		}
	}
	
	public void onClick$btnBack(Event e) {
		// Returns to the rejected-list window held by the parent instead of building a new page.
		backTo(parent.getWinRejectedList(), winUserResubmit);
	}
	
	/**
	 * Rebuilds the role listbox from the groups of the given branch and selects the user's current
	 * group by name. If either lookup throws, the error is logged; a failed list lookup leaves the
	 * list empty. Example: with groups Teller, Officer and Admin and the user's group named
	 * Officer, Officer is selected. With no match, index 0 (Teller) is selected, and with no
	 * groups nothing is.
	 */
	private void assignedRole(UUID branchId) {
		GroupManager groupManager = (GroupManager) ContextHelper.getApplicationContext().getBean("GroupManager");
		List<NodeGroup> groups = new ArrayList<>();
		NodeGroup userGroup = new NodeGroup();
		// Clearing first keeps repeated calls from adding the items twice.
		cmbAssignedRole.getChildren().clear();
		try {
			groups = groupManager.getAllGroupList(branchId);
			userGroup = groupManager.getGroup(user.getEntityGroupId());
		} catch (Exception e) {
                        logger.error(e.getMessage(), e);
		}
		for (NodeGroup nodeGroup : groups) {
			Listitem listitem = new Listitem();
			listitem.setValue(nodeGroup.getGroupId());
			listitem.setLabel(nodeGroup.getGroupName());
			listitem.setParent(cmbAssignedRole);
			
			if (user.getEntityGroupId() != null) {
				// Groups are matched by name rather than by id.
				if (userGroup.getGroupName().equals(nodeGroup.getGroupName())) {
					listitem.setSelected(true);
				}
			}
		}

		if (cmbAssignedRole.getSelectedItem() == null && cmbAssignedRole.getItemCount() > 0) {
			cmbAssignedRole.setSelectedIndex(0);
		}

	}
	
	/**
	 * Passes the supervisor textbox component itself, not its text, together with the loaded user,
	 * to the shared search.
	 */
	public void onClick$btnSearchImmediateSupevisor(Event e){
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("txtImmediateSupervisor", txtImmediateSupervisor);
		Search.searchImmediateSupervisor(winUserResubmit, arg, user);
	}
	
}
