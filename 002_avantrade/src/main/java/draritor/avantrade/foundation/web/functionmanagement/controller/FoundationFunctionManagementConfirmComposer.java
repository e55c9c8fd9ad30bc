/*
 * Drives the confirmation step of a function edit: it reads the Privilege passed in the args, sets
 * its permission status from the displayed status text, and on confirm submits an UPDATE_FUNCTION
 * transaction through FunctionEngine. doAfterCompose must run first, because it binds the parent
 * search window and prepares the privilege that doEdit later submits. A successful result
 * navigates to a notification page that carries the result message. An error result or a
 * DraritorException instead reveals the error label with a localized failure text.
 */
package draritor.avantrade.foundation.web.functionmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.FunctionEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.entity.api.manager.PrivilegeManager;
import draritor.entity.model.domain.Privilege;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationFunctionManagementConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = -3866242453286471959L;

	private Window winFoundationFunctionManagementConfirm;

	private AbstractMainWindowSearch parent;

	private Label errCommonError;

	private static final String MODULE_NAME = "Function Management";

	private Label rgStatus;
	
	private Textbox id;
	
	private Privilege privilege = null;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must sit inside an AbstractMainWindowSearch, which is cast here and kept for
		// back navigation and for the create page name. Registering the window as the parent's
		// confirm window happens on every compose.
		parent = (AbstractMainWindowSearch) winFoundationFunctionManagementConfirm.getParent();
		parent.setWinConfirm(winFoundationFunctionManagementConfirm);

		initPrivilegeObject();
	}

	private void initPrivilegeObject() {
		// The status is written into the Privilege object taken from the args; no copy is made.
		// Text equal to the Active label sets the Active code, and any other text, including an
		// empty label, sets Inactive.
		privilege = ((Privilege) arg.get("privilege"));

		if (rgStatus.getValue().equals(Status.Active.getLabel()))
		{
			privilege.setPermissionStatus(Status.Active.getCode());
		} else
		{
			privilege.setPermissionStatus(Status.Inactive.getCode());
		}	
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winFoundationFunctionManagementConfirm);
	}

	public ReturnCode doEdit() throws Exception {
		PrivilegeManager privMgr = (PrivilegeManager) ContextHelper.getApplicationContext().getBean("PrivilegeManager");
		// Loads the stored version of the privilege by the UUID in the id box, so the engine
		// receives both the edited and the previous state. A value that is not a UUID makes
		// fromString throw IllegalArgumentException.
		Privilege prevPrivilege = privMgr.getPrivilege(UUID.fromString(id.getValue()));
		
		FunctionEngine funcEngine = (FunctionEngine) ContextHelper.getApplicationContext().getBean("FunctionEngine");
		return funcEngine.submitFunctionManagement(TransactionType.UPDATE_FUNCTION, privilege, privilege, prevPrivilege);
	}

	public void onClick$btnConfirm(Event e) throws WrongValueException, Exception {
		// Hides an error left over from an earlier attempt before this one runs.
		errCommonError.setVisible(false);

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.foundation.functionmanagement.notifytitle"));

		try {
			ReturnCode result = doEdit();
			if (!result.isError()) {
				String trxMsg = MessageHelper.getMessage(result);
				args.put("Notification", trxMsg);
				navigateTo(ResourceHelper.getFoundationResource("zul.currencyNotify"), args, winFoundationFunctionManagementConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				// The failure text wraps a message looked up by the result code and filled with
				// the module name and the function name from the args; the catch branch builds the
				// same text from the exception's code.
				errCommonError.setValue(CommonFns.getLabel("lbl.foundation.functionmanagement.editfail", new Object[] { MessageHelper.getMessage(result.getCode(), new Object[] { MODULE_NAME, arg.get("txtName") }) }));
			}
		} catch (DraritorException je) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("lbl.foundation.functionmanagement.editfail", new Object[] { MessageHelper.getMessage(je.getCode(), new Object[] { MODULE_NAME, arg.get("txtName") }) }));
		}
	}
}
