/*
 * A dialog where the user searches leaf privileges by name and ticks the ones an approval model
 * should cover while it is resubmitted after rejection. The Search button runs getFunctions, which
 * narrows the privileges, fills prevFunctionMap from the functionList argument, then binds the
 * grid, whose renderer draws one checkbox and label per privilege. Save reads those checkboxes
 * back by their "chk-" ids in getArgs and hands the ticked privileges, the pruned previous list
 * and the forwarded arguments to the resubmit page. Cancel returns to the parent's resubmit
 * window.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.adapter.AVMEntityHelper;
import draritor.avantrade.foundation.model.adapter.BasicHelper;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.entity.api.manager.PrivilegeManager;
import draritor.entity.model.domain.Privilege;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationApprovalModelEditFunctionResubmitComposer extends CommonSearchComposer {
	
	private static final long serialVersionUID = -3743443210254545149L;

	private Window winApprovalModelEditFunctionResubmit;
	private AbstractMainWindowRejected parent;
	
	private Textbox txtFunctionName;
	
	private ListModelList prevFunctionModelList;
	private Map<String, Privilege> prevFunctionMap;
	
	private static final Logger logger = LogManager.getLogger(FoundationApprovalModelEditFunctionResubmitComposer.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The dialog is opened inside an AbstractMainWindowRejected window, whose resubmit window
		// Cancel goes back to.
		parent = (AbstractMainWindowRejected) winApprovalModelEditFunctionResubmit.getParent();
		// The privileges already chosen for the model; getArgs removes entries from this same list
		// object when their boxes are left unticked.
		prevFunctionModelList = (ListModelList) arg.get("functionList");
		// Keyed by permission id string so the renderer can test a row with one lookup.
		prevFunctionMap = new HashMap<String, Privilege>();
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	@Override
	protected void search() {
		
	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -7939568200405491422L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Privilege) data);
			}
		
			private void renderDataRow(Row row, Privilege function) {
				UUID privilegeId = function.getPermissionId();
				Checkbox checkbox = new Checkbox();
				// The id "chk-" plus the permission id is how getArgs finds this checkbox again,
				// so both places must build it the same way.
				checkbox.setId("chk-" + privilegeId.toString());
				checkbox.setValue(privilegeId.toString());
				checkbox.setParent(row);
				
				// A privilege chosen earlier is drawn ticked: a previous entry with id X puts key
				// X in the map, so box "chk-X" starts checked.
				if(prevFunctionMap.containsKey(privilegeId.toString())) {
					checkbox.setChecked(true);
				}
				
				new Label(function.getPermissionName()).setParent(row);
			}
		};
	}
	
	private void getFunctions() {
		modelList = new ListModelList();
		
		try {
			PrivilegeManager privilegeManager = ContextHelper.getBean("PrivilegeManager", PrivilegeManager.class);
			// The typed name is trimmed before it is wrapped, so surrounding spaces do not change
			// the match.
			List<Privilege> privileges = privilegeManager.getAllLeafPrivilege(StringUtil.wrappedByWildCard(txtFunctionName.getValue().trim()));
			AVMEntityHelper avmEntityHelper = (AVMEntityHelper) BasicHelper.getApplicationContext().getBean("AVMEntityHelper");
			privileges = avmEntityHelper.getApplicablePrivileges(privileges);
			
			List<Privilege> unmappedPrivileges = null;
			// With a branch argument, only privileges not yet mapped for that branch are offered;
			// without one, every applicable privilege is.
			if(arg.get("branch") != null) {
				Branch branch = (Branch) arg.get("branch");
				UUID branchId = branch.getBranchId();
				unmappedPrivileges = avmEntityHelper.getRemainingFunctions(privileges, branchId);
			}
			else
				unmappedPrivileges = privileges;
			
			// Filled before the model is set below, because rendering starts from setModel and the
			// renderer reads this map.
			for(Object object: prevFunctionModelList) {
				Privilege privilege = (Privilege) object;
				prevFunctionMap.put(privilege.getPermissionId().toString(), privilege);
			}
			
			// If the helper returns null, the grid is bound to the empty list created above.
			if(unmappedPrivileges != null) modelList = new ListModelList(unmappedPrivileges);
			gridSearchResult.setModel(modelList);
			divSearchResult.setVisible(true);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		ListModelList privilegeList = modelList;
		ListModelList functionList = new ListModelList();
		
		for(Object object: privilegeList) {
			Privilege privilege = (Privilege) object;
			
			String key = "chk-" + privilege.getPermissionId().toString();
			Checkbox checkbox = (Checkbox) gridSearchResult.getFellowIfAny(key);
			logger.info("privilege : " + privilege.getPermissionName());
			
			if(checkbox.isChecked()) {
				functionList.add(privilege);
			} else {
				// Unticking a privilege that was chosen before drops it from the previous list, so
				// the resubmit page no longer sees it.
				if(prevFunctionModelList.contains(privilege)) {
					prevFunctionModelList.remove(privilege);
				}
			}
		}
		
		args.put("approvalModel", arg.get("approvalModel"));
		args.put("rejectionNote", arg.get("rejectionNote"));
		args.put("rejectBy", arg.get("rejectBy"));
		args.put("approverList", arg.get("approverList"));
		args.put("approverGroupList", arg.get("approverGroupList"));
		args.put("approverUserList", arg.get("approverUserList"));
		// Carries the pruned previous list beside the newly ticked functionList.
		args.put("prevFunctionList", prevFunctionModelList);
		args.put("gridResult", gridSearchResult);
		args.put("functionList", functionList);
		args.put("avm", arg.get("avm"));
		args.put("branch", arg.get("branch"));
		args.put("AVMData", arg.get("AVMData"));
		
		return args;
	}
	
	public void onClick$btnCancel(Event e) {
		backTo(parent.getWinResubmit(), winApprovalModelEditFunctionResubmit);
	}
	
	public void onClick$btnSave(Event e) {
		navigateTo(ResourceHelper.getFoundationResource("zul.foundationApprovalModelResubmit"), getArgs(), winApprovalModelEditFunctionResubmit);
	}
	
	public void onClick$btnSearch(Event e) {
		getFunctions();
	}
}
