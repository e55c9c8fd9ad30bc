/*
 * Fills a read-only detail view of one user taken from a pending request and lets the viewer go
 * back to the list. On composition it registers its window as the approval parent's detail window.
 * It then looks up the branch, supervisor and role group through Spring beans and copies the
 * user's fields into labels and time boxes, including each weekday's start and end access times.
 * The back button hands control to the summary window the parent already holds.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.TimeboxRefined;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.entity.api.manager.GroupManager;
import draritor.entity.model.domain.NodeGroup;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FoundationUserOutgoingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private Window winUserOutGoingDetail;
	/**
	 * Same approval parent the list window registered with; it holds both the summary and the
	 * detail windows.
	 */
	private AbstractMainWindowApproval parent;
	private Label lblFullName;
	private Label lblPrimaryBranch;
	private Label lbAssignedRole;
	private Label lblImmediateSupervisor;

	private Label lblUsername;
	private Label lblPassword;

	private Checkbox chbPasswordNeverExpired;
	private Label lblEmail;
	private Label lblMobilePhone;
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

	/**
	 * Expects a User under the key "user", as the outgoing list's link supplies; without it every
	 * field keeps its page default.
	 */
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Beans are looked up by name: the reference engine and group manager by their simple
		// class names, the user engine by the literal "userEngine".
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean(
						ReferenceLookupEngine.class.getSimpleName());

		UserEngine userEngine = (UserEngine) ContextHelper
				.getApplicationContext().getBean("userEngine");
		
		GroupManager groupManager = (GroupManager) ContextHelper
				.getApplicationContext().getBean(GroupManager.class.getSimpleName());

		parent = (AbstractMainWindowApproval) winUserOutGoingDetail.getParent();
		parent.setWinDetail(winUserOutGoingDetail);

		User user = (User) arg.get("user");
		if (user != null) {
			lblFullName.setValue(user.getUserName());

			// The user's context id is used as the branch id for the primary branch.
			Branch branch = refEngine.getBranchById(user.getContextId());
			lblPrimaryBranch.setValue(branch.getBranchName());
			
			// The role is cleared first and set further down only if the group lookup finds one,
			// so an unknown group shows an empty role.
			lbAssignedRole.setValue("");
			User supervisor = userEngine.loadSupervisor(user.getSupervisorId());
			// When no supervisor is found, the label keeps the value the page gave it.
			if(supervisor!=null){
				lblImmediateSupervisor.setValue(supervisor.getUserName());
			}

			lblUsername.setValue(user.getCredentialName());
			// The password itself is never shown; the label always gets the same fixed mask.
			lblPassword.setValue("XXXXXX");
			// A null expiry means the password never expires; this code only ever checks the box
			// and never clears it.
			if (user.getPasswordExpiry() == null) {
				chbPasswordNeverExpired.setChecked(true);
			}

			lblEmail.setValue(user.getEmail());
			lblMobilePhone.setValue(user.getMobilePhoneNo());

			// Each weekday from Monday to Sunday gets its own start and end access time.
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
			
			NodeGroup nodeGroup = groupManager.getGroup(user.getEntityGroupId());
			if(nodeGroup!=null){
				lbAssignedRole.setValue(nodeGroup.getGroupName());
			}
		}
	}

	/**
	 * Handles clicks on the btnBack component by passing the parent's summary window and this
	 * detail window to backTo.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winUserOutGoingDetail);
	}
}
