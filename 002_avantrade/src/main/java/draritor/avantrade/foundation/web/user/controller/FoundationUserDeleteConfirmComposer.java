/*
 * Confirmation step for deleting a user. On composition it loads the user whose nodeId arrived in
 * arg, shows the record in read-only labels and time boxes, and keeps that User for the delete.
 * Branch, role and supervisor names are resolved through ReferenceLookupEngine, GroupManager and
 * UserEngine. Confirm submits a delete transaction and either moves to the notify page or shows an
 * error label. Back returns to the search window of the enclosing AbstractMainWindowSearch.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.TimeboxRefined;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.entity.api.manager.GroupManager;
import draritor.entity.model.domain.NodeGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FoundationUserDeleteConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	/**
	 * Enclosing search window, set in doAfterCompose and read by both button handlers.
	 */
	private AbstractMainWindowSearch parent;

	private Window winUserCreateConfirm;
	private Label errCommonError;

	/**
	 * Record loaded in doAfterCompose and handed unchanged to doDelete, so the user that is
	 * deleted is the one shown, not a fresh read.
	 */
	private User user;

	private Label lblFullName;

	private Label lblPrimaryBranch;

	private Label lbAssignedRole;

	private Label lblImmediateSupervisor;

	private Label lblUsername;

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

	private static final String MODULE_NAME = "User";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");

		GroupManager groupManager = (GroupManager) ContextHelper.getApplicationContext().getBean("GroupManager");

		parent = (AbstractMainWindowSearch) winUserCreateConfirm.getParent();
		parent.setWinConfirm(winUserCreateConfirm);

		// When no user is found for the id, every label stays at its zul default and user remains
		// null.
		user = userEngine.loadUser((UUID) this.arg.get("nodeId"));

		if (user != null) {
			this.lblFullName.setValue(user.getUserName());
			Branch branch = refEngine.getBranchById(user.getContextId());
			this.lblPrimaryBranch.setValue(branch.getBranchName());
			// The role label shows the name of the node group referenced by entityGroupId, read
			// through GroupManager rather than the mapped Group.
			NodeGroup group = groupManager.getGroup(user.getEntityGroupId());
			this.lbAssignedRole.setValue(group.getGroupName());
			// The supervisor is optional; with no match the supervisor label keeps its default.
			User supervisor = userEngine.loadSupervisor(user.getSupervisorId());
			if (supervisor != null) {
				this.lblImmediateSupervisor.setValue(supervisor.getUserName());
			}
			this.lblUsername.setValue(user.getCredentialName());
			// The checkbox is only ever set to checked here. A null expiry means the password
			// never expires, and any other value leaves the box in its zul default state.
			if (user.getPasswordExpiry() == null) {
				this.chbPasswordNeverExpired.setChecked(true);
			}
			this.lblEmail.setValue(user.getEmail());
			this.lblMobilePhone.setValue(user.getMobilePhoneNo());
			this.tbStartMonday.setValue(user.getAccessTimeMonStart());
			this.tbEndMonday.setValue(user.getAccessTimeMonEnd());
			this.tbStartTuesday.setValue(user.getAccessTimeTueStart());
			this.tbEndTuesday.setValue(user.getAccessTimeTueEnd());
			this.tbStartWednesday.setValue(user.getAccessTimeWedStart());
			this.tbEndWednesday.setValue(user.getAccessTimeWedEnd());
			this.tbStartThursday.setValue(user.getAccessTimeThuStart());
			this.tbEndThursday.setValue(user.getAccessTimeThuEnd());
			this.tbStartFriday.setValue(user.getAccessTimeFriStart());
			this.tbEndFriday.setValue(user.getAccessTimeFriEnd());
			this.tbStartSaturday.setValue(user.getAccessTimeSatStart());
			this.tbEndSaturday.setValue(user.getAccessTimeSatEnd());
			this.tbStartSunday.setValue(user.getAccessTimeSunStart());
			this.tbEndSunday.setValue(user.getAccessTimeSunEnd());

		}

	}

	/**
	 * Delete passes the loaded user as the record, null as the third argument and the same user as
	 * the fourth, the mirror of the create call.
	 */
	public ReturnCode doDelete() throws DraritorException {
		UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
		return userEngine.submitUser(TransactionType.DELETE_USER, this.user, null, user);

	}

	/**
	 * Success moves to the notify page. A returned error or a thrown DraritorException keeps this
	 * window open and shows the message.
	 */
	public void onClick$btnConfirm(Event e) {
		// Clears an earlier error so only this attempt's outcome shows.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify page gets the parent's create zul path, a delete title and, on success, the
		// result message.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.user.delete.deletenotify"));

		try {
			ReturnCode result = doDelete();
			if (!result.isError()) {

				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winUserCreateConfirm);

			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(
						CommonFns.getLabel("msg.user.delete.failed", new Object[] { MessageHelper.getMessage(result) }));
			}

		} catch (DraritorException e1) {

			// A thrown failure is formatted from its code, with the module name and the arg value
			// under txtUsername.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(
					CommonFns.getLabel("msg.user.delete.failed", new Object[] { MessageHelper.getMessage(e1.getCode(),
							new Object[] { MODULE_NAME, this.arg.get("txtUsername") }) }));

		}

	}

	/**
	 * Unlike create, Back returns to the parent's search window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winUserCreateConfirm);
	}
}
