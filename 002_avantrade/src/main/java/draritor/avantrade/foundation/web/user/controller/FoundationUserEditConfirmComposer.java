/*
 * Confirmation step for editing a user. It applies the edited form values from arg onto the User
 * object that also arrived in arg, reloads the stored copy by node id, and submits both as an
 * update transaction. On composition it registers its window with the enclosing
 * AbstractMainWindowSearch. That parent supplies the zul path for the notify page and the search
 * window for Back. Confirm either moves to the notify page or keeps the window open with an error
 * label.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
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

public class FoundationUserEditConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	/**
	 * Set in doAfterCompose; both button handlers read it.
	 */
	private AbstractMainWindowSearch parent;

	private Window winUserCreateConfirm;
	private Label errCommonError;

	private static final String MODULE_NAME = "User";
	private static Logger logger = LogManager.getLogger(FoundationUserEditConfirmComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowSearch) winUserCreateConfirm.getParent();
		parent.setWinConfirm(winUserCreateConfirm);

	}

	/**
	 * Changes the User found under the user key in place, so the arg map's object carries the
	 * edits too. Node id, password, status and delete status are kept as they were.
	 */
	private User getUserObject() throws DraritorException {
		GroupEngine groupEngine = (GroupEngine) ContextHelper.getApplicationContext().getBean("GroupEngine");
		User user = (User) arg.get("user");
		user.setCredentialName(arg.get("txtUsername").toString());
		user.setUserName(arg.get("txtFullName").toString());
		user.setContextId((UUID) arg.get("branchId"));
		user.setSupervisorId((UUID) arg.get("supervisorId"));
		user.setEmail(arg.get("txtEmail").toString());
		user.setMobilePhoneNo(arg.get("txtMobilePhone").toString());
		user.setEntityGroupId((UUID) arg.get("nodeGroupId"));
		// groupId is replaced only when the node group maps to a Group; otherwise the previous
		// groupId stays.
		Group group = groupEngine.getMappedGroup((UUID) arg.get("nodeGroupId"));
		if (group != null) {
			user.setGroupId(group.getGroupId());
		}

		// Unlike create, a true never-expired flag clears the expiry to null. Otherwise the expiry
		// is reset to now plus PASSWORD_EXPIRY_PERIOD days, so a value of 30 gives 30 days from
		// this save. A failed lookup is only logged and leaves the expiry at now.
		if (arg.get("chbPasswordNeverExpired").equals(true)) {
			user.setPasswordExpiry(null);

		} else {
			SysParam sysParam = null;
			try {
				ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
						.getBean("ReferenceLookupEngine");
				sysParam = refEngine.getSysParamById(SysParamId.PASSWORD_EXPIRY_PERIOD);
			} catch (DraritorException e) {
				logger.error(e.getMessage(), e);
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			if (sysParam != null) {
				cal.add(Calendar.DATE, Integer.parseInt(sysParam.getParamValue()));
			}
			Date expiryDate = cal.getTime();
			user.setPasswordExpiry(expiryDate);
		}

		// Weekday access windows are overwritten with whatever Date, or null, the form passed.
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

		return user;
	}

	public ReturnCode doUpdate() throws DraritorException {
		UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
		User user = getUserObject();
		// prevUser is read through UserEngine by the edited user's node id, which getUserObject
		// never changes. It is passed as the fourth argument, next to the edited user.
		User prevUser = userEngine.loadUser(user.getNodeId());
		logger.debug("update user ; load usRer result " + user.getNodeId());
		ReturnCode result = userEngine.submitUser(TransactionType.UPDATE_USER, user, user, prevUser);
		logger.debug("submit update user result " + result.toString());
		return result;

	}

	/**
	 * Success moves to the notify page. A returned error or a thrown DraritorException keeps this
	 * window open and shows the message.
	 */
	public void onClick$btnConfirm(Event e) {
		// Clears an earlier error so only this attempt's outcome shows.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.user.update.updatenotify"));

		try {
			ReturnCode result = doUpdate();
			if (!result.isError()) {

				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winUserCreateConfirm);

			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(
						CommonFns.getLabel("msg.user.update.failed", new Object[] { MessageHelper.getMessage(result) }));
			}
		} catch (DraritorException e1) {

			// For a thrown failure the message is built from the exception code with the module
			// name and the entered full name, where create uses the username.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(
					CommonFns.getLabel("msg.user.update.failed", new Object[] { MessageHelper.getMessage(e1.getCode(),
							new Object[] { MODULE_NAME, this.arg.get("txtFullName") }) }));

		}

	}

	public void onClick$btnBack(Event e) {

		// Returns to the parent's search window, passing this confirm window to backTo.
		backTo(parent.getWinSearch(), winUserCreateConfirm);
	}

}
