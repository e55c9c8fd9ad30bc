/*
 * Lets the user search leaf privileges ("functions") by name, tick some of them, and carry the
 * ticked ones back to the approval-model template page. The functions already chosen arrive as the
 * "functionList" model. Their ids go into prevFunctionMap, so the renderer shows them ticked. A
 * search builds the result model through PrivilegeManager and AVMEntityHelper, and narrows it to
 * functions not yet mapped when a "branch" argument is present. On save, getArgs reads the
 * checkboxes back. It removes unticked functions from the incoming list and passes only newly
 * ticked ones on.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAVMCreate;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.adapter.AVMEntityHelper;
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
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class AVMTemplateAddFunctionComposer extends CommonSearchComposer {

	private static final long serialVersionUID = -3743443210254545149L;
	
	private Window winAVMFunction;
	private AbstractMainWindowAVMCreate parent;
	private Div divFunction;
	
	private Textbox txtFunctionName;
	
	private int index;
	private int indexSearch;
	private int offSet;
	private int limit;
	private int countPrivilege;
	
	private List<Privilege> privilegeList;
	/**
	 * Not read or written by any method of this class.
	 */
	private Map<String, UUID> unmappedPrivilegeMap;
	
	private ListModelList prevFunctionModelList;
	private Map<String, Privilege> prevFunctionMap;
		
	private static final Logger logger = LogManager.getLogger(AVMTemplateAddFunctionComposer.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		
		super.doAfterCompose(comp);
		
		// The parent must be a MainWinAVMTemplateCreate. Registering this window there lets
		// onClick$btnCancel return to the parent's template window.
		parent = (MainWinAVMTemplateCreate) winAVMFunction.getParent();
		parent.setWinTemplateFunction(winAVMFunction);
		
		// getArgs removes unticked functions from this list object, so it must not be null once a
		// save happens.
		prevFunctionModelList = (ListModelList) arg.get("functionList");
		prevFunctionMap = new HashMap<String, Privilege>();
		
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
		@SuppressWarnings( "unchecked" )
		List<Privilege> privilegeList = (List<Privilege>) arg.get("prevFunctionList");
		this.privilegeList = privilegeList;
	}
		
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 1353317322589478304L;

			@Override
			public void render(Row row,Object data) throws Exception {
				renderDataRow(row, (Privilege) data);
			}
			
			private void renderDataRow(Row row, Privilege function){
				
				UUID privilegeId = function.getPermissionId();
				
				Checkbox checkbox = new Checkbox();
				// The id "chk-<permissionId>" is the key getArgs uses with getFellowIfAny to find
				// this checkbox again, so both places must build it the same way.
				checkbox.setId("chk-"+privilegeId.toString());
				checkbox.setValue(""+privilegeId.toString());
				checkbox.setParent(row);

				// A function already chosen earlier is shown ticked again in the new results.
				if(prevFunctionMap.containsKey(privilegeId.toString())) {
					checkbox.setChecked(true);
				}
				
				new Label(function.getPermissionName()).setParent(row);
			}

		}; 
	}
	
	
	private void getFunctions() {
		
		indexSearch = 1;
		offSet = 0;
		limit = 10;
		// Starts empty, so a search that yields a null result list still shows an empty grid.
		modelList = new ListModelList();
		
	    try {
	    	
			PrivilegeManager privilegeManager = ContextHelper.getBean("PrivilegeManager", PrivilegeManager.class);
			// The trimmed search text is wrapped in wildcards for both the count and the list
			// query.
			countPrivilege = privilegeManager.countPrivilegeByName(StringUtil.wrappedByWildCard(txtFunctionName.getValue().trim()));
			
			List<Privilege> privileges = privilegeManager.getAllLeafPrivilege(StringUtil.wrappedByWildCard(txtFunctionName.getValue().trim()));
			
			AVMEntityHelper helper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
			
			// Only privileges the helper accepts as applicable are offered.
			privileges = helper.getApplicablePrivileges(privileges);
			
			List<Privilege> unmappedPrivileges = null;
			
			// Get Function that is not mapped yet
			if(arg.get("branch") != null){
				
				Branch branch = (Branch) arg.get("branch");
				UUID branchId = branch.getBranchId();
				
				unmappedPrivileges = helper.getRemainingFunctions(privileges, branchId);
				
				// Map processed function
				for (Object object : prevFunctionModelList) {
					Privilege privilege = (Privilege) object;
					prevFunctionMap.put(privilege.getPermissionId().toString(), privilege);
				}
				
			} else {
				
				unmappedPrivileges = privileges; 
			}
			
			// The map is keyed by the permission id string, which is what the renderer checks.
			for (Object object : prevFunctionModelList) {
				Privilege privilege = (Privilege) object;
				prevFunctionMap.put(privilege.getPermissionId().toString(), privilege);
			}
			
			if(unmappedPrivileges != null) {
				modelList = new ListModelList(unmappedPrivileges);
			}
			
			gridSearchResult.setModel(modelList);
			
			divSearchResult.setVisible(true);
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
        }
	}
	
	/**
	 * Collects only additions: a ticked result goes into functionList unless it is already in the
	 * previous list. For an unticked result, any matching entry is removed from the previous list.
	 * Example: previous {A, B}, results {A, B, C}, A and C ticked gives functionList {C} and
	 * previous {A}.
	 */
	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		
		ListModelList privilegeList = modelList;
		
		ListModelList functionList = new ListModelList();
		
		for (Object object : privilegeList) {
			
			Privilege privilege = (Privilege) object;
			String key = "chk-" + privilege.getPermissionId().toString();
			Checkbox checkbox = (Checkbox) gridSearchResult.getFellowIfAny(key);
			
			logger.info("privilege : " + privilege.getPermissionName());
			
			if(checkbox.isChecked()) {
				
				// Put into ListModelList
				if(!prevFunctionModelList.contains(privilege) && !functionList.contains(privilege)) {
					functionList.add(privilege);
				}
				
			} else {
				
				if(prevFunctionModelList.contains(privilege)) {
					prevFunctionModelList.remove(privilege);
				}
			}
		}
		
		// The template page's context (previous list, avm, branch) is passed straight through, so
		// that page can rebuild its state.
		args.put("prevFunctionList", arg.get("prevFunctionList"));
		args.put("gridResult", gridSearchResult);
		args.put("functionList", functionList);
		args.put("avm", arg.get("avm"));
		args.put("branch", arg.get("branch"));
		
		return args;
	}

	/**
	 * Triggered on btnCancel click event
	 */
	public void onClick$btnCancel(Event e) {
				
		backTo(parent.getWinTemplate(), winAVMFunction);
	}
	
	/**
	 * Triggered on btnSave click event
	 * 
	 */
	public void onClick$btnSave(Event e){
		
		navigateTo(ResourceHelper.getFoundationResource("zul.avmTemplate"), getArgs(), winAVMFunction);
	}
	
	/**
	 * Search functions (privileges)
	 */
	public void onClick$btnSearch(Event e){
		getFunctions();
	}

	@Override
	protected void search() {
		
	}
	

}
