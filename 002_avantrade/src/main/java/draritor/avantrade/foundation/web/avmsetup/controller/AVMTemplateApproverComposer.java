/*
 * Drives the approver step of AVM template creation. It lists the functions taken from the
 * caller's function grid, collects approver entries and level-to-domain mappings into two list
 * models, and then moves on to a confirm page or back to the parent window. doAfterCompose must
 * run first, because it registers this window with the parent and binds the function grid.
 * getApprovers merges a batch of approvers into the shown grid without duplicates. getArgs packs
 * the three live list models, not copies, together with the AVM and branch identifiers for the
 * next page or the add-approver popup.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAVMCreate;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avm.domain.AVMApprover;
import draritor.entity.model.domain.Privilege;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class AVMTemplateApproverComposer extends CommonGridComposer
{

	private static final long serialVersionUID = 2662274013159148095L;
	private Window winAVMTemplateApprover;
	private AbstractMainWindowAVMCreate parent;
	/**
	 * Row number for the function grid. It is reset to 0 in doAfterCompose and advanced once per
	 * rendered function row.
	 */
	private int index;
	
	List<Privilege> functions;
	protected ListModelList modelListApprover = new ListModelList();
	protected Grid gridApprover;
	private ListModelList modelListlevelDomainMapping = new ListModelList();
	private Div divApprover;
	/**
	 * Guards the one-time copy of tempApproverList and tempLevelDomainMappingList into the two
	 * models, so later getApprovers calls do not add them again.
	 */
	private boolean tempListsLoaded;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception 
	{
		super.doAfterCompose(comp);
		
		parent = (MainWinAVMTemplateCreate) winAVMTemplateApprover.getParent();
		parent.setWinTemplateApprover(winAVMTemplateApprover);
		
		index = 0;
		
		// The function grid arrives by reference in the arguments, and its model object is reused,
		// so both grids are bound to the same model instance.
		Grid grid = (Grid) arg.get("gridFunction");
		modelList = (ListModelList)grid.getModel();
		
		gridResult.setRowRenderer(createGridRowRenderer());
		gridResult.setModel(modelList);
		
		functions = new ArrayList<Privilege>();
	}
	
	public void getApprovers(Map<String, Object> avmApproverMap)
	{
		// Expects AVMLevelDomainMapping, a single mapping map, and AVMApproverList, a list of maps
		// that each hold approverName and AVMApprover.
		Map<String, Object> avmLevelDomainMapping = (Map<String, Object>) avmApproverMap.get("AVMLevelDomainMapping");
		List<Map<String, Object>> avmApprovers = (List<Map<String, Object>>) avmApproverMap.get("AVMApproverList");
		
		if (!tempListsLoaded)
		{
			modelListApprover.addAll((ListModelList)arg.get("tempApproverList"));
			modelListlevelDomainMapping.addAll((ListModelList)arg.get("tempLevelDomainMappingList"));
			tempListsLoaded = true;
		}
		
		// Drops incoming entries already in the grid; contains uses Map equality, so an entry
		// matches when all its keys and values are equal. Removing shifts later entries left, so
		// i-- rechecks the same index: with [A, B] and A already shown, A is removed, i returns to
		// 0 and B is checked next. The caller's list is changed in place.
		for (int i = 0; i < avmApprovers.size(); i++) 
		{
			Map<String, Object> approverMap = avmApprovers.get(i);
			if (modelListApprover.contains(approverMap)) 
			{
				avmApprovers.remove(approverMap);
				i--;
			}
		}
		
		// A mapping already present is not added a second time.
		if (!modelListlevelDomainMapping.contains(avmLevelDomainMapping)) 
		{
			modelListlevelDomainMapping.add(avmLevelDomainMapping);	
		}
		
		modelListApprover.addAll(avmApprovers);
		// Model and renderer are set again on each call, and the approver area becomes visible
		// after the first batch.
		gridApprover.setModel(modelListApprover);
		gridApprover.setRowRenderer(createGridRowRendererApprover());
		divApprover.setVisible(true);
	}
		
	private SerializableRowRenderer createGridRowRendererApprover() 
	{
		return new SerializableRowRenderer() 
		{
			
			private static final long serialVersionUID = -4111588145063786073L;

			@Override
			public void render(Row row, Object data) throws Exception 
			{
				renderDataRow(row, data);
			}

			private void renderDataRow(Row row, Object data) 
			{
				Map<String, Object> approverMap = (Map<String, Object>)data;
				String approverName = (String) approverMap.get("approverName");
				AVMApprover avmApprover = (AVMApprover) approverMap.get("AVMApprover");
				
				// Columns are level sequence, approver name and the raw priority number.
				Label lblLevel = new Label(String.valueOf(avmApprover.getLevelSequence()));
				lblLevel.setParent(row);
				
				Label cellName = new Label(approverName);
				cellName.setParent(row);
				
				Label lblPriority = new Label(String.valueOf(avmApprover.getPriority()));
				lblPriority.setParent(row);
			}
		};
	}

	protected SerializableRowRenderer createGridRowRenderer() 
	{
		return new SerializableRowRenderer() 
		{
			private static final long serialVersionUID = 6228626556342591449L;

			@Override
			public void render(Row row, Object data) throws Exception 
			{
				renderDataRow(row, (Privilege)data);
			}

			private void renderDataRow(Row row, Privilege function) 
			{
				// Pre-increment after the reset to 0 makes the first row show 1.
				Label lblIndex = new Label(++index + "");
				lblIndex.setParent(row);
				
				Label cellName = new Label(function.getPermissionName());
				cellName.setParent(row);

			}
		};
	}	


	public void onClick$btnCancel(Event e)
	{	
		backTo(parent.getWinTemplateConfirm(), winAVMTemplateApprover);
	}
	
	public void onClick$btnSave(Event e)
	{	
		navigateTo(ResourceHelper.getFoundationResource("zul.avmTemplateApproverConfirm"), getArgs(), winAVMTemplateApprover);	
	}

	private Map<String, Object> getArgs() 
	{
		// Lists go in by reference, so changes made by the page that receives them are seen here
		// too; the confirm composer in this document reads approverList, levelDomainMappingList
		// and functionList.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("processName", ProcessName.CREATE);
		args.put("avmId", arg.get("avmId"));
		args.put("avmName", arg.get("avmName"));
		args.put("branchId", arg.get("branchId"));
		args.put("branchName", arg.get("branchName"));
		
		args.put("approverList", modelListApprover);
		args.put("levelDomainMappingList", modelListlevelDomainMapping);
		args.put("functionList", modelList);
		
		return args;
	}
	
	public void onClick$btnAddApprover(Event e)
	{	
		// The add-approver popup is created inside divApprover with the same arguments and shown
		// modally at 70% width.
		Window win = (Window) Executions.createComponents(ResourceHelper.getFoundationResource("zul.avmTemplateApproverAdd"), divApprover, getArgs());
		win.setClosable(true);
    	win.setMaximized(false);
    	win.setWidth("70%");
		try 
		{
			win.doModal();
		} catch (Exception ex) 
		{
		}
	}	
}
