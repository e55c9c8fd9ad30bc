/*
 * Lets a user pick Allow, Deny or None for every privilege of one group, then hands the choices to
 * a confirmation page. After composition the window registers itself with its search-page parent.
 * listPrivilege then fills the grid with all privileges and loads the group's current ones into
 * oldPrincipalPrivileges. The row renderer draws one radio group per privilege, pre-selected from
 * those current entries, and gives it the id "accessType" plus a running row counter. On save,
 * getArg copies the group fields from the incoming arguments, and dataGrid reads each radio group
 * back by that same id to build the lists it passes on.
 */
package draritor.avantrade.foundation.web.group.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.GroupFunction;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.entity.api.manager.PrincipalManager;
import draritor.entity.api.manager.PrivilegeManager;
import draritor.entity.model.domain.PrincipalPrivilege;
import draritor.entity.model.domain.Privilege;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Separator;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationGroupManagementEditComposer extends CommonGridComposer{
	private static final long serialVersionUID = -5879549690896834844L;

	private Window winGroupEdit;
	private Window winGroupManagementEdit;
	private MainWinFoundationGroupSearch parent;
	/**
	 * Starts empty, so if loading fails the renderer finds no match for any privilege and selects
	 * None on every row.
	 */
	private List<PrincipalPrivilege> oldPrincipalPrivileges = new ArrayList<PrincipalPrivilege>();
	/**
	 * Running count of rendered rows, used as the id suffix of each radio group and never reset.
	 * Ids therefore match model positions 0..n-1 only when each row renders once, in model order.
	 */
	private int index;
	/**
	 * Holds the group's id as text; listPrivilege parses it before querying the group's
	 * privileges.
	 */
	private Textbox txtPrivId;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast throws ClassCastException if this window sits under a parent of any other type.
		parent = (MainWinFoundationGroupSearch) winGroupManagementEdit
				.getParent();
		parent.setWinGroupManagementEdit(winGroupManagementEdit);

		listPrivilege();
	}
	
	protected void listPrivilege() throws Exception {

		// Both managers are looked up by bean name from the application context on each call.
		PrincipalManager principalManager = (PrincipalManager) ContextHelper.getApplicationContext().getBean(
				"PrincipalManager");
		
		PrivilegeManager privilegeManager = (PrivilegeManager) ContextHelper.getApplicationContext().getBean(
				"PrivilegeManager");

		List<Privilege> privileges = new ArrayList<Privilege>();

		try {
			// If getAllPrivilege throws, privileges stays the empty list and the grid has no rows.
			// If only the second call throws, the rows appear but none is pre-selected from stored
			// data.
			privileges = privilegeManager.getAllPrivilege();
			// The text box must hold a UUID string. Anything else throws IllegalArgumentException,
			// which the DraritorException handler below does not catch.
			oldPrincipalPrivileges = principalManager.getPrincipalsPrivileges(UUID.fromString(txtPrivId.getValue()));		
		} catch (DraritorException e) {
			// The notify page gets a system-error title and the message mapped from the
			// exception's code. The method then still goes on to set the model.
			Map<String,Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), args, winGroupManagementEdit);
		}

		// Must follow the load above, because the renderer reads oldPrincipalPrivileges while it
		// draws these rows.
		modelList = new ListModelList(privileges);
		gridResult.setModel(modelList);
	}
	
	public Map<String, Object> getArg() throws WrongValueException, Exception {
		// A new map on each call; group fields pass through unchanged from this window's own
		// arguments, alongside the pre-edit privileges.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("groupId", arg.get("groupId"));
		args.put("groupCode", arg.get("groupCode"));
		args.put("groupName", arg.get("groupName"));
		args.put("groupDescription", arg.get("groupDescription"));
		args.put("status", arg.get("status"));
		args.put("statusLabel", arg.get("statusLabel"));
		args.put("group", arg.get("group"));
		args.put("oldPrincipalPrivileges", oldPrincipalPrivileges);
		args.put("composer", ResourceHelper.getFoundationResource("class.FoundationGroupEditConfirmComposer"));
		// Runs last and adds groupFunctions and principalPrivileges to this same map.
		dataGrid(args);
		return args;
	}
	
	/**
	 * Walks the model by position and fetches radio group "accessType"+i, relying on the renderer
	 * having given row i that id. Example: privileges A, B, C set to Allow, None, Deny give
	 * groupFunctions [A Allow, C Deny] and principalPrivileges [A with access 1, C with access 0].
	 */
	protected void dataGrid(Map<String, Object> args) throws WrongValueException, Exception {
		List<GroupFunction> groupFunctions = new ArrayList<GroupFunction>();
		List<PrincipalPrivilege> principalPrivileges = new ArrayList<PrincipalPrivilege>();
	
		for (int i = 0; i < modelList.size(); i++) {
			Radiogroup radiogroup = (Radiogroup)winGroupManagementEdit.getFellowIfAny("accessType"+i);
			Privilege privilege = (Privilege) modelList.get(i);
			GroupFunction groupFunction = new GroupFunction();
			PrincipalPrivilege principalPrivilege = new PrincipalPrivilege();

			principalPrivilege.setPermissionId(privilege.getPermissionId());
			// Every built entry gets credential type 1, whatever access is chosen.
			principalPrivilege.setCredentialType(1);
			
			// The choice is read by comparing the selected radio's label with fixed words, while
			// the renderer sets those labels from label keys, so both must yield the same text.
			// Allow maps to access type 1 and Deny to 0, the same codes the renderer reads when it
			// pre-selects.
			if (radiogroup.getSelectedItem().getLabel().equals("Allow")) {
				groupFunction.setAccessType("Allow");
				groupFunction.setFunctionName(privilege.getPermissionName());
				principalPrivilege.setAccessType(1);
			} else if (radiogroup.getSelectedItem().getLabel().equals("Deny")) {
				groupFunction.setAccessType("Deny");
				groupFunction.setFunctionName(privilege.getPermissionName());
				principalPrivilege.setAccessType(0);
			}

			// None Access Type will not save to database
			if (!radiogroup.getSelectedItem().getLabel().equals("None")) {
				groupFunctions.add(groupFunction);
				principalPrivileges.add(principalPrivilege);
			}
		}

		args.put("groupFunctions", groupFunctions);
		args.put("principalPrivileges", principalPrivileges);
	}
	
	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		// A new renderer on each call, but every instance advances the composer's single index
		// field.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -8645364899389547082L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Privilege) data);
			}

			private void renderDataRow(Row row, Privilege privilege) throws Exception {
				new Label(privilege.getPermissionName()).setParent(row);
				
				Radiogroup radioGroup = new Radiogroup();
				radioGroup.setId("accessType"+index);
				
				Radio radio1 = new Radio();
				radio1.setLabel(CommonFns.getLabel("lbl.foundation.group.allow"));
				radio1.setParent(radioGroup);

				Separator separator = new Separator("vertical");
				separator.setWidth("50px");
				separator.setParent(radioGroup);

				Radio radio2 = new Radio();
				radio2.setLabel(CommonFns.getLabel("lbl.foundation.group.deny"));
				radio2.setParent(radioGroup);

				Separator separator2 = new Separator("vertical");
				separator2.setWidth("50px");
				separator2.setParent(radioGroup);

				Radio radio3 = new Radio();
				radio3.setLabel(CommonFns.getLabel("lbl.foundation.none"));
				radio3.setParent(radioGroup);

				radioGroup.setParent(row);
				
				// Linear search for the first stored entry with the same permission id; break
				// stops j on it, so j equal to size means no match. Example: with two stored
				// entries and no match, j ends at 2 and None is selected. Access type 1 selects
				// Allow; any other value, not only 0, selects Deny.
				int j = 0;
				while(j < oldPrincipalPrivileges.size()){
					if (privilege.getPermissionId().equals(oldPrincipalPrivileges.get(j).getPermissionId())) {
						int accesstype = oldPrincipalPrivileges.get(j).getAccessType();
						if(accesstype == 1) {
							radio1.setSelected(true);
						} else {
							radio2.setSelected(true);
						}
						break;
					}
					j++;
				}
				if(j == oldPrincipalPrivileges.size()){
					radio3.setSelected(true);
				}
				// Advanced after each row so the next row's radio group gets the next id.
				index++;
			}
		};
	}
	
	public void onClick$btnBack(Event e){
		backTo(winGroupEdit, winGroupManagementEdit);	
	}
	
	public void onClick$btnSave(Event e) throws WrongValueException, Exception{
		// getArg runs first, so the radio groups are read at the moment Save is clicked.
		navigateTo(ResourceHelper.getFoundationResource("zul.groupEditConfirm"), getArg(), winGroupManagementEdit);
	}
}
