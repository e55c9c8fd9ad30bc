/*
 * Shows a proposed user record beside the user's current record, and lets the approver approve or
 * reject it. doAfterCompose fills the new-data components from the "user" argument and the
 * old-data components from "oldUser", looking up the branch, supervisor and role names for each.
 * It then makes an old-data component visible wherever its value differs from the new one. The
 * approve and reject buttons open a confirmation dialog whose map carries an Action entry.
 * confirmDialogDoYes calls authorizeUser or rejectUser on the UserEngine with the AVM record from
 * the arguments, then navigates to a notification page with the outcome.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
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
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.GroupManager;
import draritor.entity.model.domain.NodeGroup;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationUserApprovalEditDetailComposer extends CommonComposer 
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Root window of this screen; it is registered with the parent and is the window replaced on
	 * back or notify navigation.
	 */
	private Window winUserApprovalEditDetail;
	/**
	 * Assigned from the window's parent in doAfterCompose; it supplies the summary window for back
	 * and the create zul for the notification page.
	 */
	private AbstractMainWindowApproval parent;
	
	// New Data Components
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

	// Old Data Components
	private Label lblOldFullName;
	private Label lblOldPrimaryBranch;
	private Label lbOldAssignedRole;
	private Label lblOldImmediateSupervisor;
	private Label lblOldUsername;
	private Checkbox chbOldPasswordNeverExpired;
	private Label lblOldEmail;
	private Label lblOldMobilePhone;
	private TimeboxRefined tbOldStartMonday;
	private TimeboxRefined tbOldEndMonday;
	private TimeboxRefined tbOldStartTuesday;
	private TimeboxRefined tbOldEndTuesday;
	private TimeboxRefined tbOldStartWednesday;
	private TimeboxRefined tbOldEndWednesday;
	private TimeboxRefined tbOldStartThursday;
	private TimeboxRefined tbOldEndThursday;
	private TimeboxRefined tbOldStartFriday;
	private TimeboxRefined tbOldEndFriday;
	private TimeboxRefined tbOldStartSaturday;
	private TimeboxRefined tbOldEndSaturday;
	private TimeboxRefined tbOldStartSunday;
	private TimeboxRefined tbOldEndSunday;

	// Rejection Note Components
	private Textbox txtRejectionNote;
	/**
	 * Passed with txtRejectionNote to ComponentValidation.isEmptyTextbox in doValidate.
	 */
	private Label errRejectionNoteEmpty;

	/**
	 * Spring bean name of the UserEngine; it is looked up again inside confirmDialogDoYes rather
	 * than kept in a field.
	 */
	private static final String ENGINE_ID = "userEngine";
	/**
	 * Key in arg for the AVMApplicationData record that approval and rejection act on.
	 */
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "User";

	/**
	 * Proposed data from arg "user"; its name goes into the approval notification, while the
	 * reject branch uses its own deserialized copy.
	 */
	private User user;
	private User oldUser;

	// Confirm Dialog Data
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	
	@Override
	@SuppressWarnings("deprecation")
	public void doAfterCompose(Component comp) throws Exception 
	{
		// The inherited composition runs first, since the steps below read the component fields
		// and arg.
		super.doAfterCompose(comp);
	
		// Load Engines
		UserEngine engine = (UserEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		GroupManager groupManager = (GroupManager) ContextHelper.getApplicationContext().getBean("GroupManager");

		// The parent is cast to the concrete approval main window and told about this window, so
		// that the parent can reference it later.
		parent = (MainWinFoundationUserApproval) winUserApprovalEditDetail.getParent(); 
		parent.setWinEditDetail(winUserApprovalEditDetail);
		
		// Either argument may be null; a null record leaves its column untouched, and the
		// comparisons further down then see only the components' existing values.
		oldUser = (User) arg.get("oldUser");
		if((user = (User)arg.get("user")) != null) {
			lblFullName.setValue(user.getUserName());

			Branch branch = refEngine.getBranchById(user.getContextId());
			lblPrimaryBranch.setValue(branch.getBranchName());

			// Cleared first so the role label stays empty when no group is found for the user's
			// entity group at the lookup below.
			lbAssignedRole.setValue("");
	
			// Get immediate supervisor
			User supervisor = engine.loadSupervisor(user.getSupervisorId());
			if(supervisor != null) {
				lblImmediateSupervisor.setValue(supervisor.getUserName());
			}
			
			lblUsername.setValue(user.getCredentialName());
			// The password is always masked, and there is no old-password label, so the password
			// is never compared.
			lblPassword.setValue("XXXXXX");

			// A null expiry date means the password never expires, so the checkbox is checked only
			// in that case.
			if(user.getPasswordExpiry() == null) {
				chbPasswordNeverExpired.setChecked(true);
			} else {
				chbPasswordNeverExpired.setChecked(false);
			}

			lblEmail.setValue(user.getEmail());
			lblMobilePhone.setValue(user.getMobilePhoneNo());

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
			
			
			// A missing group leaves the role as the empty string set earlier.
			NodeGroup nodeGroup = groupManager.getGroup(user.getEntityGroupId());
			if (nodeGroup != null) {
				lbAssignedRole.setValue(nodeGroup.getGroupName());
			}
		}
		
		if(oldUser != null) {
			lblOldFullName.setValue(oldUser.getUserName());

			Branch branch = refEngine.getBranchById(oldUser.getContextId());
			lblOldPrimaryBranch.setValue(branch.getBranchName());

			lbOldAssignedRole.setValue("");

			// Get immediate Supervisor
			User supervisor = engine.loadSupervisor(oldUser.getSupervisorId());
			if(supervisor != null) {
				lblOldImmediateSupervisor.setValue(supervisor.getUserName());
			}

			lblOldUsername.setValue(oldUser.getCredentialName());
			if(oldUser.getPasswordExpiry() == null) {
				chbOldPasswordNeverExpired.setChecked(true);
			} else {
				chbOldPasswordNeverExpired.setChecked(false);
			}

			lblOldEmail.setValue(oldUser.getEmail());
			lblOldMobilePhone.setValue(oldUser.getMobilePhoneNo());

			// Sets the same state as the if/else above from the same test, so the result is
			// unchanged.
			chbOldPasswordNeverExpired.setChecked(oldUser.getPasswordExpiry() == null);

			tbOldStartMonday.setValue(oldUser.getAccessTimeMonStart());
			tbOldEndMonday.setValue(oldUser.getAccessTimeMonEnd());
			tbOldStartTuesday.setValue(oldUser.getAccessTimeTueStart());
			tbOldEndTuesday.setValue(oldUser.getAccessTimeTueEnd());
			tbOldStartWednesday.setValue(oldUser.getAccessTimeWedStart());
			tbOldEndWednesday.setValue(oldUser.getAccessTimeWedEnd());
			tbOldStartThursday.setValue(oldUser.getAccessTimeThuStart());
			tbOldEndThursday.setValue(oldUser.getAccessTimeThuEnd());
			tbOldStartFriday.setValue(oldUser.getAccessTimeFriStart());
			tbOldEndFriday.setValue(oldUser.getAccessTimeFriEnd());
			tbOldStartSaturday.setValue(oldUser.getAccessTimeSatStart());
			tbOldEndSaturday.setValue(oldUser.getAccessTimeSatEnd());
			tbOldStartSunday.setValue(oldUser.getAccessTimeSunStart());
			tbOldEndSunday.setValue(oldUser.getAccessTimeSunEnd());
			
			NodeGroup nodeGroup = groupManager.getGroup(oldUser.getEntityGroupId());
			if (nodeGroup != null) {
				lbOldAssignedRole.setValue(nodeGroup.getGroupName());
			}
		}
		
		// Text fields are compared with StringUtil.nullStr applied to both sides. Only a mismatch
		// sets the old component visible, and nothing in this method sets one hidden.
		if(!StringUtil.nullStr(lblFullName.getValue()).equals(StringUtil.nullStr(lblOldFullName.getValue()))) {
			lblOldFullName.setVisible(true);
		}

		if(!StringUtil.nullStr(lblPrimaryBranch.getValue()).equals(StringUtil.nullStr(lblOldPrimaryBranch.getValue()))) {
			lblOldPrimaryBranch.setVisible(true);
		}

		if(!StringUtil.nullStr(lbAssignedRole.getValue()).equals(StringUtil.nullStr(lbOldAssignedRole.getValue()))) {
			lbOldAssignedRole.setVisible(true);
		}

		if(!StringUtil.nullStr(lblImmediateSupervisor.getValue()).equals(StringUtil.nullStr(lblOldImmediateSupervisor.getValue()))) {
			lblOldImmediateSupervisor.setVisible(true);
		}

		if(!StringUtil.nullStr(lblUsername.getValue()).equals(StringUtil.nullStr(lblOldUsername.getValue()))) {
			lblOldUsername.setVisible(true);
		}

		// The checkbox differs when exactly one record has a null password expiry.
		if(chbPasswordNeverExpired.isChecked() != chbOldPasswordNeverExpired.isChecked()) {
			chbOldPasswordNeverExpired.setVisible(true);
		}

		if(!StringUtil.nullStr(lblEmail.getValue()).equals(StringUtil.nullStr(lblOldEmail.getValue()))) {
			lblOldEmail.setVisible(true);
		}

		if(!StringUtil.nullStr(lblMobilePhone.getValue()).equals(StringUtil.nullStr(lblOldMobilePhone.getValue()))) {
			lblOldMobilePhone.setVisible(true);
		}

		// Each access-time pair follows four cases. If both values are set and unequal, the old
		// value is shown. If the old value is set and the new one is null, the old value is shown.
		// If the old value is null, it is not shown even when the new one is set. For example, old
		// 08:00 with new null shows the old box, while old null with new 09:00 does not.
		if(tbOldStartMonday.getValue() != null && tbStartMonday.getValue() != null) {
			if(!tbOldStartMonday.getValue().equals(tbStartMonday.getValue())) {
				tbOldStartMonday.setVisible(true);
			}
		} else if(tbOldStartMonday.getValue() != null && tbStartMonday.getValue() == null) {
			tbOldStartMonday.setVisible(true);
		}

		if(tbOldEndMonday.getValue() != null && tbEndMonday.getValue() != null) {
			if(!tbOldEndMonday.getValue().equals(tbEndMonday.getValue())) {
				tbOldEndMonday.setVisible(true);
			}
		} else if(tbOldEndMonday.getValue() != null && tbEndMonday.getValue() == null) {
			tbOldEndMonday.setVisible(true);
		}

		if(tbOldStartTuesday.getValue() != null && tbStartTuesday.getValue() != null) {
			if(!tbOldStartTuesday.getValue().equals(tbStartTuesday.getValue())) {
				tbOldStartTuesday.setVisible(true);
			}
		} else if(tbOldStartTuesday.getValue() != null && tbStartTuesday.getValue() == null) {
			tbOldStartTuesday.setVisible(true);
		}

		if(tbOldEndTuesday.getValue() != null && tbEndTuesday.getValue() != null) {
			if(!tbOldEndTuesday.getValue().equals(tbEndTuesday.getValue())) {
				tbOldEndTuesday.setVisible(true);
			}
		} else if(tbOldEndTuesday.getValue() != null && tbEndTuesday.getValue() == null) {
			tbOldEndTuesday.setVisible(true);
		}

		if(tbOldStartWednesday.getValue() != null && tbStartWednesday.getValue() != null) {
			if(!tbOldStartWednesday.getValue().equals(tbStartWednesday.getValue())) {
				tbOldStartWednesday.setVisible(true);
			}
		} else if(tbOldStartWednesday.getValue() != null && tbStartWednesday.getValue() == null) {
			tbOldStartWednesday.setVisible(true);
		}

		if(tbOldEndWednesday.getValue() != null && tbEndWednesday.getValue() != null) {
			if(!tbOldEndWednesday.getValue().equals(tbEndWednesday.getValue())) {
				tbOldEndWednesday.setVisible(true);
			}
		} else if(tbOldEndWednesday.getValue() != null && tbEndWednesday.getValue() == null) {
			tbOldEndWednesday.setVisible(true);
		}

		if(tbOldStartThursday.getValue() != null && tbStartThursday.getValue() != null) {
			if(!tbOldStartThursday.getValue().equals(tbStartThursday.getValue())) {
				tbOldStartThursday.setVisible(true);
			}
		} else if(tbOldStartThursday.getValue() != null && tbStartThursday.getValue() == null) {
			tbOldStartThursday.setVisible(true);
		}

		if(tbOldEndThursday.getValue() != null && tbEndThursday.getValue() != null) {
			if(!tbOldEndThursday.getValue().equals(tbEndThursday.getValue())) {
				tbOldEndThursday.setVisible(true);
			}
		} else if(tbOldEndThursday.getValue() != null && tbEndThursday.getValue() == null) {
			tbOldEndThursday.setVisible(true);
		}

		if(tbOldStartFriday.getValue() != null && tbStartFriday.getValue() != null) {
			if(!tbOldStartFriday.getValue().equals(tbStartFriday.getValue())) {
				tbOldStartFriday.setVisible(true);
			}
		} else if(tbOldStartFriday.getValue() != null && tbStartFriday.getValue() == null) {
			tbOldStartFriday.setVisible(true);
		}

		if(tbOldEndFriday.getValue() != null && tbEndFriday.getValue() != null) {
			if(!tbOldEndFriday.getValue().equals(tbEndFriday.getValue())) {
				tbOldEndFriday.setVisible(true);
			}
		} else if(tbOldEndFriday.getValue() != null && tbEndFriday.getValue() == null) {
			tbOldEndFriday.setVisible(true);
		}

		if(tbOldStartSaturday.getValue() != null && tbStartSaturday.getValue() != null) {
			if(!tbOldStartSaturday.getValue().equals(tbStartSaturday.getValue())) {
				tbOldStartSaturday.setVisible(true);
			}
		} else if(tbOldStartSaturday.getValue() != null && tbStartSaturday.getValue() == null) {
			tbOldStartSaturday.setVisible(true);
		}

		if(tbOldEndSaturday.getValue() != null && tbEndSaturday.getValue() != null) {
			if(!tbOldEndSaturday.getValue().equals(tbEndSaturday.getValue())) {
				tbOldEndSaturday.setVisible(true);
			}
		} else if(tbOldEndSaturday.getValue() != null && tbEndSaturday.getValue() == null) {
			tbOldEndSaturday.setVisible(true);
		}

		if(tbOldStartSunday.getValue() != null && tbStartSunday.getValue() != null) {
			if(!tbOldStartSunday.getValue().equals(tbStartSunday.getValue())) {
				tbOldStartSunday.setVisible(true);
			}
		} else if(tbOldStartSunday.getValue() != null && tbStartSunday.getValue() == null) {
			tbOldStartSunday.setVisible(true);
		}

		if(tbOldEndSunday.getValue() != null && tbEndSunday.getValue() != null) {
			if(!tbOldEndSunday.getValue().equals(tbEndSunday.getValue())) {
				tbOldEndSunday.setVisible(true);
			}
		} else if(tbOldEndSunday.getValue() != null && tbEndSunday.getValue() == null) {
			tbOldEndSunday.setVisible(true);
		}
	}
	
	/**
	 * Returns from this window to the parent's summary window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winUserApprovalEditDetail);
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);
		
		if(action.equals(Approve)) {
			Map<String, Object> args2 = new HashMap<String, Object>(); 
			// Arguments for the notification page: the parent's create zul and a localized title.
			// The Notification message is added below according to the outcome.
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.foundation.user.approvenotify"));
			
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			// Without an AVM record in arg, the engine is not called and no navigation happens.
			if(avmData != null)	{
				UserEngine engine = (UserEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
				try {
					// On success, the message uses the transaction type's command description, the
					// module name and the name from the user field loaded in doAfterCompose.
					ReturnCode returnCode = engine.authorizeUser(avmData);
					if(!returnCode.isError()) {
						args2.put("Notification",
								CommonFns.getLabel("msg.common.approvesuccess", new Object[] { 
									TransactionType.getCommandDescription(avmData.getTrxType()),
									MODULE_NAME,
									this.user.getUserName() 
						}));
					} else {
						// An error return code becomes its own message, given the module name and
						// user name as parameters.
						args2.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME, this.user.getUserName() }));
					}
				} catch (DraritorException e1) {
					// An engine exception is reported by its code with no message parameters.
					args2.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[0]));
				}
	
				// Success, error code and exception all end here, replacing this window with the
				// notification page.
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winUserApprovalEditDetail);
			}
		} else if(action.equals(Reject)) {
			Map<String, Object> args3 = new HashMap<String, Object>(); 
			args3.put("zul", parent.getCreateZul());
			args3.put("title", CommonFns.getLabel("lbl.foundation.user.rejectnotify"));
			
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if(avmData != null)	{
				UserEngine engine = (UserEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
				try {
					// Deserialize the pending user data
					User user = (User) Serialization.deserializedObject(avmData.getSerializedData());
					
					// The note was already checked by doValidate before the reject confirmation
					// was shown.
					ReturnCode returnCode = engine.rejectUser(avmData, txtRejectionNote.getValue(), user);
					if(!returnCode.isError()) {
						args3.put("Notification",
								CommonFns.getLabel("msg.common.rejectsuccess", new Object[] { 
									TransactionType.getCommandDescription(avmData.getTrxType()),
									MODULE_NAME,
									user.getUserName() 
						}));
					} else {
						args3.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME, user.getUserName() }));
					}
				} catch (DraritorException e1) {
					args3.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[0]));
				}
	
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args3, winUserApprovalEditDetail);
			}
		}
	}

	/**
	 * Approval needs no input, so the confirmation opens without validation.
	 */
	public void onClick$btnApproval(Event e) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}
	
	/**
	 * Returns false when isEmptyTextbox reports the rejection note as empty, and true otherwise.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if(ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}
		return flag;
	}

	/**
	 * The reject confirmation opens only after the rejection note passes doValidate; otherwise
	 * nothing further happens.
	 */
	public void onClick$btnReject(Event e) {
		if(doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}
}
