/*
 * Lets the user pick Allow, Deny or None for each privilege when creating a group, then hands the
 * choices to the confirmation page. doAfterCompose registers this window with the enclosing create
 * window and loads all privileges into the grid. The renderer gives each row a radio group whose
 * id is "accessType" plus a running index. On Save, getArg copies the group fields, adds a new
 * random id and the confirm composer resource. dataGrid then reads each row's radio group back by
 * id to build the lists for the confirm page.
 */
package draritor.avantrade.foundation.web.group.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.GroupFunction;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.entity.api.manager.PrivilegeManager;
import draritor.entity.model.domain.PrincipalPrivilege;
import draritor.entity.model.domain.Privilege;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Separator;
import org.zkoss.zul.Window;

/**
 * Controller of foundation create group zul.
 */
public class FoundationGroupManagementCreateComposer extends CommonGridComposer {

	private static final long					serialVersionUID	= 4147884125453240794L;
	private Window										winGroupManagementCreate;

	private Window										winGroupCreate;

	private MainWinFoundationGroupCreate		parent;

	/**
	 * Row counter used to build the radio group ids. It increases once per rendered row and is not
	 * reset here. dataGrid's lookups by "accessType" + i therefore assume rows were rendered once,
	 * in model order, starting at 0.
	 */
	private int													index;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Get parent window
		this.parent = (MainWinFoundationGroupCreate) this.winGroupManagementCreate.getParent();

		// Set root window into parent window
		this.parent.setWinGroupCreate(this.winGroupManagementCreate);

		// List privilege
		this.listPrivilege();

	}

	public Map<String, Object> getArg() {
		Map<String, Object> args = new HashMap<String, Object>();

		// A new random UUID is generated on every call, so going back and saving again produces a
		// different id.
		UUID uuid = UUID.randomUUID();

		args.put("id", uuid);

		args.put("groupCode", this.arg.get("groupCode"));

		args.put("groupName", this.arg.get("groupName"));

		args.put("groupDescription", this.arg.get("groupDescription"));

		// The resource name of the confirm composer is passed under the "composer" key.
		args.put("composer", ResourceHelper.getFoundationResource("class.FoundationGroupCreateConfirmComposer"));

		this.dataGrid(args);

		return args;
	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 2750897217454611990L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Privilege) data);
			}

			private void renderDataRow(Row row, Privilege privilege) throws Exception {

				new Label(privilege.getPermissionName()).setParent(row);

				Radiogroup radioGroup = new Radiogroup();
				// This id must match the "accessType" + i lookup in dataGrid; for example, the
				// first row, with index 0, becomes accessType0.
				radioGroup.setId("accessType" + index);

				Radio radio1;
				radio1 = new Radio();
				radio1.setLabel(CommonFns.getLabel("lbl.foundation.group.allow"));
				radio1.setParent(radioGroup);

				Separator separator = new Separator("vertical");
				separator.setWidth("50px");
				separator.setParent(radioGroup);

				Radio radio2;
				radio2 = new Radio();
				radio2.setLabel(CommonFns.getLabel("lbl.foundation.group.deny"));
				radio2.setParent(radioGroup);

				Separator separator2 = new Separator("vertical");
				separator2.setWidth("50px");
				separator2.setParent(radioGroup);

				Radio radio3;
				radio3 = new Radio();
				radio3.setLabel(CommonFns.getLabel("lbl.foundation.none"));
				// None is preselected, so dataGrid drops any privilege the user leaves untouched.
				radio3.setSelected(true);
				radio3.setParent(radioGroup);

				radioGroup.setParent(row);

				// The permission id is shown as a third column.
				new Label(privilege.getPermissionId().toString()).setParent(row);

				index++;
			}
		};
	}

	/**
	 * List privilege on grid.
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	protected void listPrivilege() throws Exception {
		PrivilegeManager privilegeManager = (PrivilegeManager) ContextHelper.getApplicationContext().getBean("PrivilegeManager");

		List<Privilege> privileges = new ArrayList<Privilege>();
		// If loading fails, the user is sent to the common notify page with the error message. The
		// grid still gets the empty list set up above.
		try {
			privileges = privilegeManager.getAllPrivilege();
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			this.navigateTo(ResourceHelper.getBancaResource("zul.commonNotify"), args, this.winGroupManagementCreate);
		}

		this.modelList = new ListModelList(privileges);
		this.gridResult.setModel(this.modelList);

	}

	/**
	 * Setting List Group Function that will shown on confirmation page.
	 * 
	 * @param args
	 */
	@SuppressWarnings("unchecked")
	protected void dataGrid(Map<String, Object> args) {

		List<GroupFunction> groupFunctions = new ArrayList<GroupFunction>();

		List<PrincipalPrivilege> principalPrivileges = new ArrayList<PrincipalPrivilege>();

		// Walks the model by position, pairing privilege i with radio group accessType + i.
		for (int i = 0; i < this.modelList.size(); i++) {

			Radiogroup radiogroup = (Radiogroup) this.winGroupManagementCreate.getFellowIfAny("accessType" + i);

			Privilege privilege = (Privilege) this.modelList.get(i);

			GroupFunction groupFunction = new GroupFunction();

			PrincipalPrivilege principalPrivilege = new PrincipalPrivilege();

			principalPrivilege.setPermissionId(privilege.getPermissionId());
			// Credential type 1 is set on every entry built here.
			principalPrivilege.setCredentialType(1);

			// Allow maps to access type 1 and Deny to 0. For example, rows chosen Allow, None and
			// Deny give two entries, with access types 1 and 0. The labels are compared with these
			// literal words, not with the label resources used to build the radios.
			if (radiogroup.getSelectedItem().getLabel().equals("Allow")) {

				groupFunction.setAccessType("Allow");
				groupFunction.setFunctionName(privilege.getPermissionName());

				principalPrivilege.setAccessType(1);

			} else if (radiogroup.getSelectedItem().getLabel().equals("Deny")) {
				groupFunction.setAccessType("Deny");
				groupFunction.setFunctionName(privilege.getPermissionName());

				principalPrivilege.setAccessType(0);
			}

			// Rows left at None add nothing to either list. Both lists therefore stay the same
			// length and in the same order.
			if (!radiogroup.getSelectedItem().getLabel().equals("None")) {
				groupFunctions.add(groupFunction);
				principalPrivileges.add(principalPrivilege);
			}

		}

		args.put("groupFunctions", groupFunctions);
		args.put("principalPrivileges", principalPrivileges);

	}

	public void onClick$btnSave(Event e) {
		// getArg reads the current radio selections to build the arguments before this switches to
		// the confirm page.
		this.navigateTo(ResourceHelper.getFoundationResource("zul.groupConfirm"), this.getArg(), this.winGroupManagementCreate);
	}

	public void onClick$btnBack(Event e) {
		this.backTo(this.winGroupCreate, this.winGroupManagementCreate);
	}

	/**
	 * Closes the desktop's active window instead of going back to the previous step.
	 */
	public void onClick$btnClose(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}
}
