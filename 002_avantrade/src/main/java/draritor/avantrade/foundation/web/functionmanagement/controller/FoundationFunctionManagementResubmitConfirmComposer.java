/*
 * Confirms a resubmission by building an updated privilege and sending it with the rejected
 * transaction to FunctionEngine.resubmitPrivilege. On success it navigates to the notification
 * page with a success message. On an error return code or a DraritorException it shows the failure
 * in errCommonError and does not navigate. Back returns to the resubmit window registered with the
 * shared parent.
 */
package draritor.avantrade.foundation.web.functionmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.engine.FunctionEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.objectcopy.DeepCopy;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.model.domain.Privilege;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FoundationFunctionManagementResubmitConfirmComposer extends
		CommonComposer {

	private static final long serialVersionUID = -1438370849580435069L;

	private Window winFoundationFunctionManagementResubmitConfirm;
	private AbstractMainWindowRejected parent;
	private Label errCommonError;

	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Function Management";

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winFoundationFunctionManagementResubmitConfirm
				.getParent();
		parent.setWinConfirm(winFoundationFunctionManagementResubmitConfirm);
	}

	/**
	 * Deserializes the privilege from the AVMData argument, deep-copies it and sets the status
	 * from rgStatusVal, leaving the deserialized original unchanged; returns null when AVMData is
	 * missing.
	 */
	private Map<String, Object> getPrivilegeObject() {

		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		if (AVMData != null) {
			Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
			Privilege currentPrivilege = (Privilege) serializedObject;
			Privilege newPrivilege = (Privilege) DeepCopy
					.copy(currentPrivilege);
			newPrivilege.setPermissionStatus(Short.parseShort(arg.get(
					"rgStatusVal").toString()));


			Map<String, Object> currencyObjects = new HashMap<String, Object>();
			currencyObjects.put("newObject", newPrivilege);
			return currencyObjects;
		} else {
			return null;
		}
	}

	/**
	 * Relies on getPrivilegeObject returning a map, so the AVMData argument must be present; the
	 * transaction and the edited copy are passed together.
	 */
	@SuppressWarnings("unchecked")
	public ReturnCode doResubmit() throws DraritorException {
		FunctionEngine funcEngine = (FunctionEngine) ContextHelper
				.getApplicationContext().getBean("FunctionEngine");

		Map<String, Object> privilegeObjects = getPrivilegeObject();

		Privilege newPrivilege = (Privilege) privilegeObjects.get("newObject");
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		return funcEngine.resubmitPrivilege(avmData, newPrivilege);
	}

	public void onClick$btnConfirm(Event e) {
		// Hiding the label first clears a message left from an earlier failed attempt.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The notification page receives the parent's create page under zul, along with its title
		// and message.
		args.put("zul", parent.getCreateZul());
		args.put("title",
				CommonFns.getLabel("lbl.foundation.functionmanagement.resubmitnotify"));
		try {
			ReturnCode result = doResubmit();
			// Both failure paths wrap a message from MessageHelper in msg.common.resubmitfailed:
			// this one from the return code, the catch branch from the exception's code.
			if (result.isError() == false) {
				args.put("Notification", CommonFns.getLabel(
						"msg.common.resubmitsuccess", new Object[] {
								MODULE_NAME, arg.get("functionName") }));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
						args, winFoundationFunctionManagementResubmitConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel(
						"msg.common.resubmitfailed", new Object[] { MessageHelper
								.getMessage(result) }));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel(
					"msg.common.resubmitfailed", new Object[] {
							MessageHelper.getMessage(e1.getCode(), new Object[] {}) }));
		}
	}

	/**
	 * Returns to the resubmit window that registered itself with the parent.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinResubmit(),
				winFoundationFunctionManagementResubmitConfirm);
	}
}
