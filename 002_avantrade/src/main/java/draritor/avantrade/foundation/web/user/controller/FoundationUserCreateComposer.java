/*
 * Drives the create-user form. doAfterCompose disables submission once the configured maximum user
 * count is reached, fills every day's login window with the configured start and end times, and
 * sets a read-only default password. Picking a primary branch through the search popup reloads the
 * assignable roles for that branch. Submitting by button or Enter validates the form and, when a
 * role is selected, passes all values to a confirmation page with
 * FoundationUserCreateConfirmComposer named as its composer; no user is stored here. A
 * DraritorException from submission becomes a system-error notification page.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.common.util.TimeboxRefined;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.entity.api.manager.CredentialManager;
import draritor.entity.api.manager.GroupManager;
import draritor.entity.model.domain.NodeGroup;
import draritor.security.userdetails.DraritorUserDetailsService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Sessions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Controller untuk menangani user create
 */
public class FoundationUserCreateComposer extends CommonComposer implements FoundationSearchBranchCallerInterface
{
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Variable untuk <code>Parent</code>
	 */
	private AbstractMainWindowCreate parent;

	/**
	 * Window untuk <code>WinUserCreateMain</code>
	 */
	private Window winUserCreateMain;

	/**
	 * Listbox untuk <code>cmbAssignedRole</code>
	 */
	private Listbox cmbAssignedRole;

	/**
	 * ListModelList untuk <code>modelListAssignedRole</code>
	 */
	protected ListModelList modelListAssignedRole;

	/**
	 * Timebox untuk <code>tbStartMonday</code>
	 */
	private TimeboxRefined tbStartMonday;

	/**
	 * Timebox untuk <code>tbEndMonday</code>
	 */
	private TimeboxRefined tbEndMonday;

	/**
	 * Timebox untuk <code>tbStartTuesday</code>
	 */
	private TimeboxRefined tbStartTuesday;

	/**
	 * Timebox untuk <code>tbEndTuesday</code>
	 */
	private TimeboxRefined tbEndTuesday;

	/**
	 * Timebox untuk <code>tbStartWednesday</code>
	 */
	private TimeboxRefined tbStartWednesday;

	/**
	 * Timebox untuk <code>tbEndWednesday</code>
	 */
	private TimeboxRefined tbEndWednesday;

	/**
	 * Timebox untuk <code>tbStartThursday</code>
	 */
	private TimeboxRefined tbStartThursday;

	/**
	 * Timebox untuk <code>tbEndThursday</code>
	 */
	private TimeboxRefined tbEndThursday;

	/**
	 * Timebox untuk <code>tbStartFriday</code>
	 */
	private TimeboxRefined tbStartFriday;

	/**
	 * Timebox untuk <code>tbEndFriday</code>
	 */
	private TimeboxRefined tbEndFriday;

	/**
	 * Timebox untuk <code>tbStartSaturday</code>
	 */
	private TimeboxRefined tbStartSaturday;

	/**
	 * Timebox untuk <code>tbEndSaturday</code>
	 */
	private TimeboxRefined tbEndSaturday;

	/**
	 * Timebox untuk <code>tbStartSunday</code>
	 */
	private TimeboxRefined tbStartSunday;

	/**
	 * Timebox untuk <code>tbEndSunday</code>
	 */
	private TimeboxRefined tbEndSunday;

	/**
	 * Textbox untuk <code>txtFullName</code>
	 */
	private Textbox txtFullName;

	/**
	 * Textbox untuk <code>txtImmediateSupervisor</code>
	 */
	private Textbox txtImmediateSupervisor;

	/**
	 * Textbox untuk <code>txtUsername</code>
	 */
	private Textbox txtUsername;

	/**
	 * Textbox untuk <code>txtPassword</code>
	 */
	private Textbox txtPassword;

	/**
	 * Textbox untuk <code>txtPrimaryBranch</code>
	 */
	private Textbox txtPrimaryBranch;

	/**
	 * Textbox untuk <code>txtPrimaryBranchId</code>
	 */
	private Textbox txtPrimaryBranchId;

	/**
	 * Textbox untuk <code>txtEmail</code>
	 */
	private Textbox txtEmail;

	/**
	 * Textbox untuk <code>txtMobilePhone</code>
	 */
	private Textbox txtMobilePhone;

	/**
	 * Checkbox untuk <code>chbPasswordNeverExpired</code>
	 */
	private Checkbox chbPasswordNeverExpired;

	/**
	 * Error label untuk <code>errMaxUserExceeded</code>
	 */
	private Label errMaxUserExceeded;

	/**
	 * Error label untuk <code>errUsernameEmpty</code>
	 */
	private Label errUsernameEmpty;

	/**
	 * Error label untuk <code>errPasswordEmpty</code>
	 */
	private Label errPasswordEmpty;

	/**
	 * Error label untuk <code>errBadPassword</code>
	 */
	private Label errBadPassword;

	/**
	 * Error label untuk <code>errWeakPassword</code>
	 */
	private Label errWeakPassword;

	/**
	 * Error label untuk <code>errFullNameEmpty</code>
	 */
	private Label errFullNameEmpty;

	/**
	 * Error label untuk <code>errPrimaryBranchEmpty</code>
	 */
	private Label errPrimaryBranchEmpty;

	/**
	 * Error label untuk <code>errMobilePhoneEmpty</code>
	 */
	private Label errMobilePhoneEmpty;

	/**
	 * Error label untuk <code>errEmail</code>
	 */
	private Label errEmail;

	/**
	 * Error label untuk <code>errEmailEmpty</code>
	 */
	private Label errEmailEmpty;

	/**
	 * Error label untuk <code>errMobilePhoneInvalid</code>
	 */
	private Label errMobilePhoneInvalid;

	/**
	 * Object <code>user</code>
	 */
	private User user;

	/**
	 * Object <code>branch</code>
	 */
	private Branch branch;

	/**
	 * Button untuk <code>btnSubmit</code>
	 */
	private Button btnSubmit;

	/**
	 * Log
	 */
	private static final Logger log = LogManager.getLogger(FoundationUserCreateComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam maxUser = refEngine.getSysParamById(SysParamId.MAX_USER);
		// A non-numeric MAX_USER value makes Integer.valueOf throw out of doAfterCompose, so the
		// form is left unprepared.
		int intMaxUser = Integer.valueOf(maxUser.getParamValue());

		// These two beans come from the Spring web application context of the current ZK web app's
		// servlet context.
		CredentialManager credMgr = (CredentialManager) WebApplicationContextUtils
				.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext())
				.getBean("CredentialManager");

		DraritorUserDetailsService juds = (DraritorUserDetailsService) WebApplicationContextUtils
				.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext())
				.getBean("draritorUserDetailsService");

		// The cast needs the parent to be an AbstractMainWindowCreate; registering the window lets
		// the parent reach it.
		parent = (AbstractMainWindowCreate) winUserCreateMain.getParent();
		parent.setWinCreate(winUserCreateMain);

		// Credentials are counted in the default domain with a strict less-than. With a maximum of
		// 10, 9 users keep submit enabled, while 10 shows errMaxUserExceeded and disables
		// btnSubmit.
		if (credMgr.countCredentialByCredentialDomain(juds.getDefaultDomain()) < intMaxUser)
		{
			errMaxUserExceeded.setVisible(false);
		}
		else
		{
			errMaxUserExceeded.setVisible(true);
			btnSubmit.setDisabled(true);
		}

		// Both start empty and are handed to the search popups; doSubmit later reads supervisorId
		// and branchId from them.
		user = new User();
		branch = new Branch();

		SysParam startdate = refEngine.getSysParamById(SysParamId.START_LOGIN_TIME);
		SysParam enddate = refEngine.getSysParamById(SysParamId.END_LOGIN_TIME);
		// The parameters must use the "HH.mm.ss" form, e.g. "08.00.00". SimpleDateFormat places
		// that time on the epoch day in the default time zone, and a ParseException propagates out
		// of doAfterCompose.
		SimpleDateFormat format = new SimpleDateFormat("HH.mm.ss");

		String str_date = startdate.getParamValue();
		String end_date = enddate.getParamValue();
		Date start = format.parse(str_date);
		Date end = format.parse(end_date);

		// All seven days get the same window; each pair can be edited before submitting.
		tbStartMonday.setValue(start);
		tbEndMonday.setValue(end);
		tbStartTuesday.setValue(start);
		tbEndTuesday.setValue(end);
		tbStartWednesday.setValue(start);
		tbEndWednesday.setValue(end);
		tbStartThursday.setValue(start);
		tbEndThursday.setValue(end);
		tbStartFriday.setValue(start);
		tbEndFriday.setValue(end);
		tbStartSaturday.setValue(start);
		tbEndSaturday.setValue(end);
		tbStartSunday.setValue(start);
		tbEndSunday.setValue(end);

		// default password
		SysParam defaultPass = refEngine.getSysParamById(SysParamId.DEFAULT_NEW_PASSWORD);
		// Read-only, so a created user always gets the configured default, which doValidate still
		// checks against the pattern and length rules.
		txtPassword.setValue(defaultPass.getParamValue());
		txtPassword.setReadonly(true);
	}

	/**
	 * Get value role
	 * 
	 * @param branchId
	 */
	private void assignedRole(UUID branchId)
	{
		GroupManager groupManager = (GroupManager) ContextHelper.getApplicationContext().getBean("GroupManager");
		List<NodeGroup> groups = new ArrayList<NodeGroup>();
		// Clearing first drops the roles of a previously chosen branch.
		cmbAssignedRole.getChildren().clear();

		try
		{
			// On failure the error is logged and groups stays empty, leaving the listbox without
			// items, so doSubmit will not navigate.
			groups = groupManager.getActiveGroupList(branchId);
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}

		for (NodeGroup nodeGroup : groups)
		{
			Listitem listitem = new Listitem();
			// The value is the group id and the label the group name; doSubmit sends both as
			// nodeGroupId and nodeGroupLabel.
			listitem.setValue(nodeGroup.getGroupId());
			listitem.setLabel(nodeGroup.getGroupName());
			listitem.setParent(cmbAssignedRole);
		}

		// The first role is preselected, so any branch that has roles always gives a selection.
		if (cmbAssignedRole.getItems().size() > 0)
		{
			cmbAssignedRole.setSelectedIndex(0);
		}
	}

	/**
	 * Function untuk melakukan validasi form
	 * 
	 * @return
	 */
	public boolean doValidate()
	{
		// No check returns early, so one pass updates every field's error label and the result is
		// true only if all checks passed.
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtFullName, errFullNameEmpty))
		{
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtPrimaryBranch, errPrimaryBranchEmpty))
		{
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtUsername, errUsernameEmpty))
		{
			flag = false;
		}

		// Password rules run in order: empty, then the character-mix pattern, then length; only
		// the first failure is flagged. E.g. "abcdef12" stops at the pattern, and "Ab1" passes the
		// pattern but fails a minimum of 8.
		if (ComponentValidation.isEmptyTextbox(txtPassword, errPasswordEmpty))
		{
			flag = false;
		}
		else if (!txtPassword.getValue().matches("^\\w*(?=\\w*\\d)(?=\\w*[a-z])(?=\\w*[A-Z])\\w*$"))
		{
			errWeakPassword.setVisible(true);
			flag = false;
		}
		else
		{
			try
			{
				// Errors while reading or parsing the length parameters are caught below and shown
				// as errBadPassword.
				ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
						.getBean("ReferenceLookupEngine");
				int minLength = Integer.valueOf(refEngine.getSysParamById(SysParamId.MIN_PASSWORD_LENGTH).getParamValue());
				int maxLength = Integer.valueOf(refEngine.getSysParamById(SysParamId.MAX_PASSWORD_LENGTH).getParamValue());
				// The label is hidden before the length test and its text is rebuilt with the
				// bounds, e.g. 8 and 20.
				errBadPassword.setVisible(false);
				errBadPassword.setValue(Labels.getLabel("msg.foundation.user.badpassword", new Object[] { minLength, maxLength }));
				if (txtPassword.getValue().length() < minLength || txtPassword.getValue().length() > maxLength)
				{
					errBadPassword.setVisible(true);
					flag = false;
				}
			}
			catch (Exception e)
			{
				errBadPassword.setVisible(true);
				flag = false;
			}
		}

		if (ComponentValidation.isEmptyTextbox(txtEmail, errEmailEmpty))
		{
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtMobilePhone, errMobilePhoneEmpty))
		{
			flag = false;
		}

		// The phone and email format checks run even when those fields were empty; the flag ends
		// false either way.
		if (!ComponentValidation.isPhoneNo(txtMobilePhone, errMobilePhoneInvalid))
		{
			flag = false;
		}

		if (!ComponentValidation.isEmail(txtEmail, errEmail))
		{
			flag = false;
		}

		return flag;
	}

	/**
	 * Function untuk melakukan submit form
	 * 
	 * @param e
	 */
	public void onClick$btnSubmit(Event e)
	{
		try
		{
			// Only DraritorException is handled here: it is logged, then shown on the notification
			// page.
			doSubmit();
		}
		catch (DraritorException e1)
		{
			log.error(e1.getMessage(), e1);

			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			// The message is looked up by the exception's code with no arguments.
			argError.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winUserCreateMain);
		}
	}

	private void doSubmit() throws DraritorException
	{
		Map<String, Object> args = new HashMap<String, Object>();

		// The role label is added before validation, but args are only used when navigation
		// happens.
		if (cmbAssignedRole.getSelectedItem() != null)
		{
			args.put("lbAssignedRole", cmbAssignedRole.getSelectedItem().getLabel());
		}

		// Validation runs first so its labels update. With no role selected nothing happens, and
		// no label is set for the missing role here.
		if (doValidate() && cmbAssignedRole.getSelectedItem() != null)
		{
			args.put("nodeGroupId", cmbAssignedRole.getSelectedItem().getValue());
			args.put("nodeGroupLabel", cmbAssignedRole.getSelectedItem().getLabel());
			args.put("txtFullName", txtFullName.getValue());
			args.put("txtUsername", txtUsername.getValue());
			args.put("txtImmediateSupervisor", txtImmediateSupervisor.getValue());
			args.put("txtPassword", txtPassword.getValue());
			args.put("txtPrimaryBranch", txtPrimaryBranch.getValue());
			args.put("txtPrimaryBranchId", txtPrimaryBranchId.getValue());
			// The checkbox state is sent under two keys, "chbPasswordNeverExpired" and "check".
			args.put("chbPasswordNeverExpired", chbPasswordNeverExpired.isChecked());
			args.put("check", chbPasswordNeverExpired.isChecked());
			args.put("txtEmail", txtEmail.getValue());
			args.put("txtMobilePhone", txtMobilePhone.getValue());
			args.put("tbStartMonday", tbStartMonday.getValue());
			args.put("tbEndMonday", tbEndMonday.getValue());
			args.put("tbStartTuesday", tbStartTuesday.getValue());
			args.put("tbEndTuesday", tbEndTuesday.getValue());
			args.put("tbStartWednesday", tbStartWednesday.getValue());
			args.put("tbEndWednesday", tbEndWednesday.getValue());
			args.put("tbStartThursday", tbStartThursday.getValue());
			args.put("tbEndThursday", tbEndThursday.getValue());
			args.put("tbStartFriday", tbStartFriday.getValue());
			args.put("tbEndFriday", tbEndFriday.getValue());
			args.put("tbStartSaturday", tbStartSaturday.getValue());
			args.put("tbEndSaturday", tbEndSaturday.getValue());
			args.put("tbStartSunday", tbStartSunday.getValue());
			args.put("tbEndSunday", tbEndSunday.getValue());
			// These ids come from the user and branch fields given to the search popups, not from
			// the text boxes.
			args.put("supervisorId", user.getSupervisorId());
			args.put("branchId", branch.getBranchId());
			// The confirmation page receives the composer class to use, taken from the foundation
			// resources.
			args.put("composer", ResourceHelper.getFoundationResource("class.FoundationUserCreateConfirmComposer"));
			args.put("title", CommonFns.getLabel("lbl.user.confirm.create.title"));

			navigateTo(ResourceHelper.getFoundationResource("zul.foundationUserConfirm"), args, winUserCreateMain);
		}
	}

	/**
	 * Function untuk melakukan cancel component
	 * 
	 * @param e
	 */
	public void onClick$btnCancel(Event e)
	{

	}

	/**
	 * Function untuk melakukan search branch
	 * 
	 * @param e
	 */
	public void onClick$btnSearchPrimaryBranch(Event e)
	{
		Map<String, Object> arg = new HashMap<String, Object>();
		// The composer passes itself as "caller"; as a FoundationSearchBranchCallerInterface it
		// offers doAfterSelectBranch for the chosen branch.
		arg.put("caller", this);
		Search.searchBranchPopup(winUserCreateMain, arg, branch);
	}

	@Override
	public void doAfterSelectBranch(Branch branch)
	{
		// A null branch is ignored. Roles reload for any non-null branch, but the branch text
		// fields are filled only when the branch code is non-null.
		if (branch != null)
		{
			assignedRole(branch.getBranchId());
			if (branch.getBranchCode() != null)
			{
				txtPrimaryBranch.setValue(branch.getBranchName());
				txtPrimaryBranchId.setValue(branch.getBranchId().toString());
			}
		}

	}

	/**
	 * Function untuk melakukan search immediate supervisor
	 * 
	 * @param e
	 */
	public void onClick$btnSearchImmediateSupevisor(Event e)
	{
		Map<String, Object> arg = new HashMap<String, Object>();
		// The textbox component itself, not its text, is passed to the supervisor popup along with
		// the user field.
		arg.put("txtImmediateSupervisor", txtImmediateSupervisor);
		Search.searchImmediateSupervisor(winUserCreateMain, arg, user);
	}

	/**
	 * Function untuk melakukan submit dengan enter
	 * 
	 * @param e
	 */
	public void onOK$winUserCreateMain(Event e)
	{
		// Pressing Enter submits like btnSubmit, but the DraritorException is shown without being
		// logged.
		try
		{
			// Runs the same validation and navigation as the submit button.
			doSubmit();
		}
		catch (DraritorException e1)
		{
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winUserCreateMain);
		}
	}
}
