/*
 * Lets the user pick functions (leaf privileges) for an AVM template being edited, then hands the
 * picks back to the template edit page. A search click loads the leaf privileges that match the
 * name and keeps the applicable ones. When a branch was passed in, it keeps only the ones the
 * helper returns as remaining for that branch. Functions chosen earlier arrive as functionList and
 * are indexed by id, so the row renderer shows them checked. On save, getArgs reads each row's
 * checkbox, splits the result into new picks and a trimmed list of earlier picks, and forwards
 * both with the pass-through arguments.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAVMCreate;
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
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * <p>
 * The controller class for select function level page in AVM Template Search.
 * 
 * </p>
 **/
public class AVMTemplateFunctionEditComposer extends CommonSearchComposer  {
 
	private static final long serialVersionUID = -3743443210254545149L;

	private Window winAVMFunctionEdit;
	private AbstractMainWindowAVMCreate parent;

	private Div divFunction;
	private Textbox txtFunctionName;
	
	private int index;
	private int indexSearch;
	private int offSet;
	private int limit;
	
	private int countPrivilege;
	
	private Map<String, UUID> unmappedPrivilegeMap;
	private ListModelList prevFunctionModelList;
	/**
	 * Index of previously chosen privileges, keyed by permission id string. getFunctions fills it
	 * and the row renderer reads it.
	 */
	private Map<String, Privilege> prevFunctionMap;
	
	private static final Logger logger = LogManager.getLogger(AVMTemplateFunctionEditComposer.class);
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Get Main Window instance
		parent = (MainWinAVMTemplateSearch)winAVMFunctionEdit.getParent();		
		// The parent must be a MainWinAVMTemplateSearch; this window is registered with it.
		parent.setWinTemplateFunction(winAVMFunctionEdit);
		
		// The caller must pass the functions already chosen as 'functionList'. getArgs later
		// changes this same list object and passes it on as 'prevFunctionList'.
		prevFunctionModelList = (ListModelList) arg.get("functionList");
		prevFunctionMap = new HashMap<String, Privilege>();
		
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3144580212738447755L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Privilege)data);
			}

			/**
			 * Create row renderer for data row.
			 * 
			 * @param row
			 * @param function
			 */
			private void renderDataRow(Row row, Privilege function) {
				
				UUID privilegeId = function.getPermissionId();
				
				Checkbox checkbox = new Checkbox();
				// The id 'chk-' plus the permission id lets getArgs find this checkbox with
				// getFellowIfAny.
				checkbox.setId("chk-"+ privilegeId.toString());
			    checkbox.setValue(privilegeId.toString());
				checkbox.setParent(row);
					// Functions chosen before are shown checked
					if (prevFunctionMap.containsKey(privilegeId.toString())) {
						checkbox.setChecked(true);
					}
				
				new Label(function.getPermissionName()).setParent(row);
			}
		};
	}
	
	private void getFunctions(){
		indexSearch = 1;
		offSet = 0;
		limit = 10;
		
		modelList = new ListModelList();
		
		try {
			// Get the privilege manager instance
			PrivilegeManager privilegeManager = ContextHelper
			.getBean("PrivilegeManager", PrivilegeManager.class);
			
				// countPrivilege counts every matching privilege, while the grid lists only the
				// leaf privileges that match the same trimmed, wildcard-wrapped name.
				this.countPrivilege = privilegeManager.countPrivilegeByName(StringUtil.wrappedByWildCard(txtFunctionName.getValue().trim()));
				List<Privilege> privileges = privilegeManager.getAllLeafPrivilege(StringUtil.wrappedByWildCard(txtFunctionName.getValue().trim()));
				
				AVMEntityHelper avmEntityHelper = (AVMEntityHelper)BasicHelper.getApplicationContext().getBean("AVMEntityHelper");
				
				privileges = avmEntityHelper.getApplicablePrivileges(privileges);
				
				List<Privilege> unmappedPrivileges = null ;
				
				// With a branch argument, the grid lists only the functions the helper returns for
				// that branch id. Without one, the applicable list is shown unchanged.
				if (arg.get("branch") != null) {
					Branch branch = (Branch) arg.get("branch");
					UUID branchId = branch.getBranchId();
					
					unmappedPrivileges = avmEntityHelper.getRemainingFunctions(privileges, branchId);
				} else {
					unmappedPrivileges = privileges;
				}
					
				// The map is filled before setModel below so that rendering sees the earlier
				// picks. Entries are only ever added, so repeated searches keep every earlier key.
				for (Object object : prevFunctionModelList) {
					Privilege privilege = (Privilege) object;
					prevFunctionMap.put(privilege.getPermissionId().toString(), privilege);
				}
				
				// If the branch step returns null, the grid gets the empty model created at the
				// start.
				if (unmappedPrivileges != null) {
					modelList = new ListModelList(unmappedPrivileges);
				}
				
				
					gridSearchResult.setModel(modelList);
				
			divSearchResult.setVisible(true);

		} catch (Exception e) {
			// Any failure is only logged. The grid keeps its old model, although modelList has
			// already been reset to an empty list.
			logger.error(e.getMessage(),e);
		}
	}
	
	private Map<String, Object> getArgs(){
		Map<String, Object> args = new HashMap<String, Object>();
		
		ListModelList privilegeList = modelList;
		ListModelList functionList = new ListModelList();
		
		
		// Only the rows in the current model are examined, and each is matched to its checkbox by
		// id.
		for (Object object : privilegeList) {
			Privilege privilege = (Privilege) object;
			String key = "chk-"+ privilege.getPermissionId().toString();
			Checkbox checkbox = (Checkbox) gridSearchResult.getFellowIfAny(key);
			
			logger.info("privilege : "+privilege.getPermissionName());
			// A row that is checked and was not chosen before is added once to functionList. A row
			// that is unchecked but was chosen before is removed from the shared earlier list. For
			// example, earlier picks {A, B} with A checked, B unchecked and C checked give
			// functionList {C} and prevFunctionList {A}.
			if (checkbox.isChecked()) {
				if (!(prevFunctionModelList.contains(privilege))) {
					if (!(functionList.contains(privilege))) {
						functionList.add(privilege);
					}
				}
			} else if (prevFunctionModelList.contains(privilege)){
				prevFunctionModelList.remove(privilege);
			}
		}
		
		// The caller's arguments are passed through unchanged so the edit page can rebuild its
		// state.
		args.put("approverList", arg.get("approverList"));
		args.put("approverGroupList", arg.get("approverGroupList"));
		args.put("approverUserList", arg.get("approverUserList"));
		args.put("prevFunctionList", prevFunctionModelList);
		args.put("originalFunctionList", arg.get("originalFunctionList"));
		args.put("gridResult", gridSearchResult);
		args.put("functionList", functionList);
		args.put("avm", arg.get("avm"));
		args.put("branch", arg.get("branch"));
		
		return args;
	}
	
	public void onClick$btnCancel(Event e){
		// Cancel goes back to the parent's template edit window without building any arguments.
		backTo(parent.getWinTemplateEdit(),winAVMFunctionEdit);
	}
	
	public void onClick$btnSave(Event e){
		// Save opens the template edit page with the arguments built by getArgs.
		navigateTo(ResourceHelper.getFoundationResource("zul.avmTemplateEdit"), getArgs(), winAVMFunctionEdit);
	}
	
	public void onClick$btnSearch(Event e){
		getFunctions();
	}
	
	protected void search() {

	}
	

}
