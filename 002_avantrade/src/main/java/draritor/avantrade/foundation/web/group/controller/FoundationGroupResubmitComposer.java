/*
 * Edit form for resubmitting one rejected group transaction. On compose it deserializes the Group
 * from the "AVMData" argument and fills the code, name, description and status fields. Next builds
 * a map from the current field values plus the original group id, privileges and rejection
 * details, then navigates to the group-management resubmit page. Back returns to the rejected-list
 * window that the parent window holds.
 */
package draritor.avantrade.foundation.web.group.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationGroupResubmitComposer extends CommonComposer {

	private static final long serialVersionUID = -1866547013735081831L;
	
	private Window winFoundationGroupResubmit;
	
	private MainWinFoundationGroupRejected parent;
	
	private Textbox txtGroupCode;
	private Textbox txtGroupName;
	private Textbox txtGroupDescription;
        private Radiogroup rgStatus;
        
	/**
	 * Deserialized in doAfterCompose; getArgs reads its id and principal privileges.
	 */
	private Group group;
	
	private static final String AVM_DATA = "AVMData";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Registers this window with the parent so it can be reached during navigation.
		parent = (MainWinFoundationGroupRejected) winFoundationGroupResubmit.getParent();
		parent.setWinGroupResubmit(winFoundationGroupResubmit);
		
		// Without an AVMData argument the fields stay at their defaults and group stays null.
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);					
		if(AVMData != null) {
			Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData()); 
			group = (Group)serializedObject;
			if (group != null) {
				txtGroupCode.setValue(group.getGroupCode());
				txtGroupName.setValue(group.getGroupName());
				txtGroupDescription.setValue(group.getGroupDescription());
				// A group status of -1 selects the first radio item, and any other value selects
				// the second.
				if(group.getGroupStatus() == -1) {
                                        rgStatus.setSelectedIndex(0);
                                    } else {
					rgStatus.setSelectedIndex(1);
				}
			}
		}
	}
	
	/**
	 * Text values come from the textboxes, so user edits are included. The status comes from the
	 * selected radio item's label: "Active" maps to Status.Active and any other label to
	 * Status.Inactive. With no item selected, neither status key is added. The rejection note,
	 * rejecter and AVM record are copied from the incoming arguments.
	 */
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("groupId", group.getGroupId());
                args.put("privId", arg.get("privId"));
		args.put("groupCode", txtGroupCode.getValue());
                args.put("groupName", txtGroupName.getValue());
		args.put("groupDescription", txtGroupDescription.getValue());

                // principalPrivileges is added only when the group has them; otherwise the key is
                // absent.
                if(group.getPrincipalPrivileges() != null)
                    args.put("principalPrivileges", group.getPrincipalPrivileges());

                String tempStatus = "";
                if (rgStatus.getSelectedIndex() != -1) {
                    // getItemAtIndexApi returns the Radio at the selected index, and its display
                    // label decides the status.
                    tempStatus = rgStatus.getItemAtIndexApi(rgStatus.getSelectedIndex()).getLabel();
                    if(tempStatus.equals("Active")){
                        args.put("status", Status.Active);
                        args.put("statusLabel", "Active");
                    }
                    else {
                            args.put("status", Status.Inactive);
                        args.put("statusLabel", "Inactive");
                    }
                }
		
		// The title comes from the label resource for the resubmit confirmation.
		args.put("title", CommonFns.getLabel("lbl.foundation.group.resubmit.confirm.title"));
		args.put("rejectionNote", arg.get("rejectionNote"));
		args.put("rejectBy", arg.get("rejectBy"));
		args.put("AVMData", arg.get(AVM_DATA));
		return args;
	}
	
	public void onClick$btnNext(Event e) {
		// getArgs is evaluated at click time, so the current field values are sent.
		navigateTo(ResourceHelper.getFoundationResource("zul.groupManagementResubmit"), getArgs(), winFoundationGroupResubmit);
	}
	
	public void onClick$btnBack(Event e) {
		// Returns to the rejected-list window that FoundationGroupRejectedComposer registered with
		// the parent.
		backTo(parent.getWinRejectedList(), winFoundationGroupResubmit);
	}
}
