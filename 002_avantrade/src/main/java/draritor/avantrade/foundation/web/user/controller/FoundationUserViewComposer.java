/*
 * Fills a read-only view of one user, chosen by the nodeId argument, using the user, branch,
 * supervisor and group lookups taken from the application context. Every value is written once in
 * doAfterCompose. The only action, OK, returns to the search window of the enclosing
 * AbstractMainWindowSearch.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.TimeboxRefined;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.entity.api.manager.GroupManager;
import draritor.entity.model.domain.NodeGroup;

import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FoundationUserViewComposer extends CommonComposer {

	private static final long serialVersionUID = 8137334930338059398L;
	private Window winUserView;
	private AbstractMainWindowSearch parent;
	/**
	 * lblPassword only ever receives a fixed mask, never the stored password.
	 */
	private Label lblFullName, lblPrimaryBranch, lbAssignedRole,
			lblImmediateSupervisor, lblUsername, lblPassword, lblEmail,
			lblMobilePhone;
	private Checkbox chbPasswordNeverExpired;
	/**
	 * One start and end pair per weekday, each set from the user's matching access-time getters.
	 */
	private TimeboxRefined tbStartMonday, tbEndMonday, tbStartTuesday,
			tbEndTuesday, tbStartWednesday, tbEndWednesday, tbStartThursday,
			tbEndThursday, tbStartFriday, tbEndFriday, tbStartSaturday,
			tbEndSaturday, tbStartSunday, tbEndSunday;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		UserEngine userEngine = (UserEngine) ContextHelper
				.getApplicationContext().getBean("userEngine");
		GroupManager groupManager = (GroupManager) ContextHelper
				.getApplicationContext().getBean("GroupManager");

		// The cast requires the view to be opened inside an AbstractMainWindowSearch, whose search
		// window OK returns to.
		parent = (AbstractMainWindowSearch) winUserView.getParent();

		// If no user matches the nodeId, every field keeps its page default.
		User user = userEngine.loadUser((UUID) arg.get("nodeId"));

		if (user != null) {

			// full name
			lblFullName.setValue(user.getUserName());

			// primary branch
			Branch branch = refEngine.getBranchById(user.getContextId());
			lblPrimaryBranch.setValue(branch.getBranchName());

			// assigned role
			lbAssignedRole.setValue("");

			// immediate supervisor
			User supervisor = userEngine.loadSupervisor(user.getSupervisorId());

			if (supervisor != null) {
				// The label keeps its page content when the supervisor id resolves to no user.
				lblImmediateSupervisor.setValue(supervisor.getUserName());
			}

			// username
			lblUsername.setValue(user.getCredentialName());

			// password
			lblPassword.setValue("XXXXXX");

			// password never expired
			if (user.getPasswordExpiry() == null) {
				// A null expiry counts as never expiring; otherwise the checkbox keeps its page
				// default and is not cleared.
				chbPasswordNeverExpired.setChecked(true);
			}

			// email
			lblEmail.setValue(user.getEmail());

			// mobile phone
			lblMobilePhone.setValue(user.getMobilePhoneNo());

			// monday
			tbStartMonday.setValue(user.getAccessTimeMonStart());
			tbEndMonday.setValue(user.getAccessTimeMonEnd());

			// tuesday
			tbStartTuesday.setValue(user.getAccessTimeTueStart());
			tbEndTuesday.setValue(user.getAccessTimeTueEnd());

			// wednesday
			tbStartWednesday.setValue(user.getAccessTimeWedStart());
			tbEndWednesday.setValue(user.getAccessTimeWedEnd());

			// thursday
			tbStartThursday.setValue(user.getAccessTimeThuStart());
			tbEndThursday.setValue(user.getAccessTimeThuEnd());

			// friday
			tbStartFriday.setValue(user.getAccessTimeFriStart());
			tbEndFriday.setValue(user.getAccessTimeFriEnd());

			// saturday
			tbStartSaturday.setValue(user.getAccessTimeSatStart());
			tbEndSaturday.setValue(user.getAccessTimeSatEnd());

			// sunday
			tbStartSunday.setValue(user.getAccessTimeSunStart());
			tbEndSunday.setValue(user.getAccessTimeSunEnd());

			// The role label was blanked earlier and is replaced here by the group name, so a user
			// with no matching group shows an empty role.
			NodeGroup nodeGroup = groupManager.getGroup(user
					.getEntityGroupId());
			if (nodeGroup != null) {
				lbAssignedRole.setValue(nodeGroup.getGroupName());
			}

		}
	}

	public void onClick$btnOk(Event e) {
		// Goes back to the parent's search window.
		backTo(parent.getWinSearch(), winUserView);
	}

}
