/*
 * Second step of user creation: it reads the values the entry form passed in this window's arg
 * map, builds a new active User from them and submits it through UserEngine as a create
 * transaction. On composition it registers its window with the enclosing AbstractMainWindowCreate.
 * That parent later supplies the entry zul path for the notify page and the entry window for Back.
 * Confirm either moves to the notify page or keeps this window open with an error label.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.GroupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FoundationUserCreateConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	/**
	 * Enclosing create window, found in doAfterCompose. Both button handlers read it, so they rely
	 * on composition having run.
	 */
	private AbstractMainWindowCreate parent;

	private Window winUserCreateConfirm;
	private Label errCommonError;

	private static final String MODULE_NAME = "User";
	private static final Logger log = LogManager.getLogger(FoundationUserCreateConfirmComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The confirm window must be a direct child of an AbstractMainWindowCreate; otherwise this
		// cast throws ClassCastException and composition fails.
		parent = (AbstractMainWindowCreate) winUserCreateConfirm.getParent();
		parent.setWinConfirm(winUserCreateConfirm);

	}

	/**
	 * Builds a fresh User with a new random node id. Every text key read with toString must be
	 * present in arg, because a missing one throws NullPointerException before anything is
	 * submitted.
	 */
	private User getUserObject() throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		GroupEngine groupEngine = (GroupEngine) ContextHelper.getApplicationContext().getBean("GroupEngine");
		User user = new User();

		user.setNodeId(UUID.randomUUID());
		user.setCredentialName(arg.get("txtUsername").toString());
		user.setUserName(arg.get("txtFullName").toString());
		user.setContextId((UUID) arg.get("branchId"));
		user.setSupervisorId((UUID) arg.get("supervisorId"));
		user.setEmail(arg.get("txtEmail").toString());
		user.setMobilePhoneNo(arg.get("txtMobilePhone").toString());
		user.setEntityGroupId((UUID) arg.get("nodeGroupId"));
		user.setCredentialPassword(arg.get("txtPassword").toString());
		// entityGroupId keeps the chosen node group id. groupId is filled only when GroupEngine
		// maps that node group to a Group; with no mapping it stays unset.
		Group group = groupEngine.getMappedGroup((UUID) arg.get("nodeGroupId"));
		if (group != null) {
			user.setGroupId(group.getGroupId());
		}

		// Expiry is computed only when the never-expired flag equals Boolean false; when the flag
		// is true the expiry is left untouched. The period is PASSWORD_EXPIRY_PERIOD in days, so a
		// value of 90 sets the expiry 90 days after now. If the lookup throws, the error is only
		// logged and the expiry falls on the current moment.
		if (arg.get("chbPasswordNeverExpired").equals(false)) {
			SysParam sysParam = null;
			try {
				sysParam = refEngine.getSysParamById(SysParamId.PASSWORD_EXPIRY_PERIOD);
			} catch (DraritorException e) {
				log.error(e.getMessage(), e);
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			if (sysParam != null) {
				cal.add(Calendar.DATE, Integer.parseInt(sysParam.getParamValue()));
			}
			user.setPasswordExpiry(cal.getTime());
		}

		// Each weekday access window is copied as the Date the entry form stored, and null values
		// pass through as null.
		user.setAccessTimeMonStart((Date) arg.get("tbStartMonday"));
		user.setAccessTimeMonEnd((Date) arg.get("tbEndMonday"));
		user.setAccessTimeTueStart((Date) arg.get("tbStartTuesday"));
		user.setAccessTimeTueEnd((Date) arg.get("tbEndTuesday"));
		user.setAccessTimeWedStart((Date) arg.get("tbStartWednesday"));
		user.setAccessTimeWedEnd((Date) arg.get("tbEndWednesday"));
		user.setAccessTimeThuStart((Date) arg.get("tbStartThursday"));
		user.setAccessTimeThuEnd((Date) arg.get("tbEndThursday"));
		user.setAccessTimeFriStart((Date) arg.get("tbStartFriday"));
		user.setAccessTimeFriEnd((Date) arg.get("tbEndFriday"));
		user.setAccessTimeSatStart((Date) arg.get("tbStartSaturday"));
		user.setAccessTimeSatEnd((Date) arg.get("tbEndSaturday"));
		user.setAccessTimeSunStart((Date) arg.get("tbStartSunday"));
		user.setAccessTimeSunEnd((Date) arg.get("tbEndSunday"));
		System.out.println(user.getAccessTimeMonStart());
		user.setUserStatus(Status.Active.getCode());
		user.setDeleteStatus(BooleanStatus.No.getCode());

		return user;
	}

	/**
	 * Create passes the built user as the third argument and null as the fourth; the delete and
	 * update composers fill those two slots differently.
	 */
	public ReturnCode doInsert() throws DraritorException {
		UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
		User user = getUserObject();

		return userEngine.submitUser(TransactionType.CREATE_USER, user, user, null);

	}

	/**
	 * Success moves to the notify page. A returned error or a thrown DraritorException keeps this
	 * window open and shows the message instead.
	 */
	public void onClick$btnConfirm(Event e) {
		// Hides any message left from an earlier failed attempt, so only the outcome of this click
		// is shown.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify page receives the entry zul path and a title, plus the result message on
		// success.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.user.create.createnotify"));

		try {
			ReturnCode result = doInsert();
			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winUserCreateConfirm);

			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(
						CommonFns.getLabel("msg.user.create.failed", new Object[] { MessageHelper.getMessage(result) }));
			}

		} catch (DraritorException e1) {

			// A thrown failure has no ReturnCode, so the message comes from the exception code,
			// formatted with the module name and the entered username.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(
					CommonFns.getLabel("msg.user.create.failed", new Object[] { MessageHelper.getMessage(e1.getCode(),
							new Object[] { MODULE_NAME, this.arg.get("txtUsername") }) }));

		}

	}

	/**
	 * Returns to the parent's entry window, passing this confirm window to backTo.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinCreate(), winUserCreateConfirm);
	}

}
