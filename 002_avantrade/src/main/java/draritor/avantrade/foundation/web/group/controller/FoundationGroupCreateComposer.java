/*
 * First step of creating a group. Collects the code, name and description, checks that all three
 * are filled, and passes them as arguments to the groupManagementCreate page. doAfterCompose
 * registers the window with the enclosing MainWinFoundationGroupCreate.
 */
package draritor.avantrade.foundation.web.group.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationGroupCreateComposer extends CommonComposer {

	private static final long serialVersionUID = 2908462354078858260L;
	private Window winGroupCreate;
	private MainWinFoundationGroupCreate parent;
	private Textbox txtGroupCode;
	private Textbox txtGroupName;
	private Textbox txtGroupDescription;
	private Label errGroupCodeEmpty;
	private Label errGroupNameEmpty;
	private Label errGroupDescriptionEmpty;

	/**
	 * Every check runs even after one fails, so all empty fields get their error label at once,
	 * not only the first one.
	 */
	public boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtGroupCode, errGroupCodeEmpty))
			flag = false;
		if (ComponentValidation.isEmptyTextbox(txtGroupName, errGroupNameEmpty))
			flag = false;
		if (ComponentValidation.isEmptyTextbox(txtGroupDescription, errGroupDescriptionEmpty))
			flag = false;

		return flag;
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent must be a MainWinFoundationGroupCreate, or composing fails with a
		// ClassCastException.
		parent = (MainWinFoundationGroupCreate) winGroupCreate.getParent();
		parent.setWinGroupCreate(winGroupCreate);
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getArg() {
		// A fresh map is built on every call from the current textbox values; these are the
		// arguments onClick$btnNext hands to the next page.
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("groupCode", txtGroupCode.getValue());
		arg.put("groupName", txtGroupName.getValue());
		arg.put("groupDescription", txtGroupDescription.getValue());
		return arg;
	}

	public void onClick$btnNext(Event e) {
		// Navigation happens only when all three fields are filled; otherwise the error labels set
		// by doValidate stay on screen.
		if (doValidate()) {
			navigateTo(ResourceHelper.getFoundationResource("zul.groupManagementCreate"), this.getArg(), winGroupCreate);
		}
	}

	public void onClick$btnClose(Event e) {
		((DefaultDesktop) (Object) SessionManager.getAppDesktop()).closeActiveWindow();
	}

}
