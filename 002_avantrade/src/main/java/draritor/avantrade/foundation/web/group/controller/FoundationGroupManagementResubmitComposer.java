/*
 * Offers the same Allow, Deny or None editor when a rejected group is resubmitted. The privileges
 * to pre-select arrive in the "principalPrivileges" argument instead of being loaded, and the
 * window registers with a MainWinFoundationGroupRejected parent. On save, the group fields,
 * rejection note, rejecter and the AVMData entry pass through to the resubmit confirm page,
 * together with the lists dataGrid rebuilds from the radio groups. Back returns to the resubmit
 * window the parent holds.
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
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.zkoss.zul.Window;

public class FoundationGroupManagementResubmitComposer extends CommonGridComposer{
	private static final long serialVersionUID = -7397867849416475184L;
	
	private Window winFoundationGroupMAnagementResubmit;
	private MainWinFoundationGroupRejected parent;
	/**
	 * Pre-edit privileges, read only by the renderer. listPrivilege replaces this empty list with
	 * the one from the arguments.
	 */
	private List<PrincipalPrivilege> principalPrivileges = new ArrayList<PrincipalPrivilege>();
	/**
	 * Row counter that supplies each radio group's id suffix. dataGrid expects ids 0..n-1 in model
	 * order, so each row must render once.
	 */
	private int index;
	/**
	 * Argument key under which the AVM record is passed through unchanged.
	 */
	private static final String AVM_DATA = "AVMData"; 
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Throws ClassCastException if the window's parent is of another type.
		parent = (MainWinFoundationGroupRejected) winFoundationGroupMAnagementResubmit
				.getParent();
		parent.setWinGroupManagementResubmit(winFoundationGroupMAnagementResubmit);
		
		listPrivilege();
	}
	
	protected void listPrivilege() throws Exception {
		
		PrivilegeManager privilegeManager = (PrivilegeManager) ContextHelper.getApplicationContext().getBean(
				"PrivilegeManager");

		List<Privilege> privileges = new ArrayList<Privilege>();

		try {
			privileges = privilegeManager.getAllPrivilege();
			// Unchecked cast: the caller must put a List of PrincipalPrivilege under this key,
			// since the renderer calls size() on it for every row. If getAllPrivilege throws
			// first, this line is skipped and the empty list stays.
			principalPrivileges = (List<PrincipalPrivilege>) arg.get("principalPrivileges");
		} catch (DraritorException e) {
			Map<String,Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), args, winFoundationGroupMAnagementResubmit);
		}

		// Set after principalPrivileges is assigned, so rows drawn from this model can be
		// pre-selected.
		modelList = new ListModelList(privileges);
		gridResult.setModel(modelList);
	}
	
	public Map<String, Object> getArg() throws WrongValueException, Exception {
		Map<String, Object> args = new HashMap<String, Object>();

		args.put("groupId", arg.get("groupId"));
		args.put("groupCode", arg.get("groupCode"));
		args.put("groupName", arg.get("groupName"));
		args.put("groupDescription", arg.get("groupDescription"));
		args.put("status", arg.get("status"));
		args.put("statusLabel", arg.get("statusLabel"));
		args.put("rejectionNote", arg.get("rejectionNote"));
		args.put("rejectBy", arg.get("rejectBy"));
		// Carries the same AVM record forward to the confirm page.
		args.put(AVM_DATA, arg.get(AVM_DATA));
				
		args.put("composer", ResourceHelper.getFoundationResource("class.FoundationGroupResubmitConfirmComposer"));
		dataGrid(args);
		return args;
	}
	
	protected void dataGrid(Map<String, Object> args) throws WrongValueException, Exception {
		List<GroupFunction> groupFunctions = new ArrayList<GroupFunction>();
		// This local list shadows the field of the same name, so the pre-edit entries in the field
		// are left untouched.
		List<PrincipalPrivilege> principalPrivileges = new ArrayList<PrincipalPrivilege>();
	
		for (int i = 0; i < modelList.size(); i++) {
			// The lookup relies on the renderer having given row i the id "accessType"+i.
			Radiogroup radiogroup = (Radiogroup)winFoundationGroupMAnagementResubmit.getFellowIfAny("accessType"+i);
			Privilege privilege = (Privilege) modelList.get(i);
			GroupFunction groupFunction = new GroupFunction();
			PrincipalPrivilege principalPrivilege = new PrincipalPrivilege();

			principalPrivilege.setPermissionId(privilege.getPermissionId());
			principalPrivilege.setCredentialType(1);
			
			// The fixed words compared here must equal the text the renderer's label keys produce.
			// Allow becomes access type 1 and Deny 0; a None row is skipped below.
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
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 944458001827045629L;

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
				
				// Break leaves j on the first matching entry, so j equal to size means no match
				// and None is chosen. Access type 1 selects Allow; any other value selects Deny.
				int j = 0;
				while(j < principalPrivileges.size()){
					if (privilege.getPermissionId().equals(principalPrivileges.get(j).getPermissionId())) {
						int accesstype = principalPrivileges.get(j).getAccessType();
						if(accesstype == 1) {
							radio1.setSelected(true);
						} else {
							radio2.setSelected(true);
						}
						break;
					}
					j++;
				}
				if(j == principalPrivileges.size()){
					radio3.setSelected(true);
				}
				index++;
			}
		};
	}
	
	public void onClick$btnBack(Event e){
		// Goes back to the window the parent holds as its resubmit window, not to a field of this
		// composer.
		backTo(parent.getWinGroupResubmit(), winFoundationGroupMAnagementResubmit);	
	}
	
	public void onClick$btnSave(Event e) throws WrongValueException, Exception{
		// getArg reads the radio groups when Save is clicked and builds the arguments for the
		// confirm page.
		navigateTo(ResourceHelper.getFoundationResource("zul.groupResubmitConfirm"), getArg(), winFoundationGroupMAnagementResubmit);
	}
}
