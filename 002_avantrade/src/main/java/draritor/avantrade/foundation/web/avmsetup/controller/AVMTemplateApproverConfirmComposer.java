/*
 * Shows a read-only summary of a new AVM template and, on Confirm, writes it through
 * AVMEntityHelper and AVMEngine. doAfterCompose fills the labels and grids from the page arguments
 * in a fixed order: name, duration and levels, then functions, branch, level-domain mappings and
 * approvers. For that, the arguments avm, avmLevelList, functionList, branch,
 * levelDomainMappingList and approverList are needed. On Confirm the same arguments are read again
 * and turned into transaction types, a domain id list and an approver list for the save calls.
 * Save failures are logged and shown in errCommonError, and the page stays open whether saving
 * succeeds or fails.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAVMCreate;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.adapter.AVMEntityHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.AVMEngine;
import draritor.avm.constants.AVMApproverPriorityLevel;
import draritor.avm.domain.AVM;
import draritor.avm.domain.AVMApprover;
import draritor.avm.domain.AVMLevel;
import draritor.entity.model.domain.Domain;
import draritor.entity.model.domain.Privilege;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class AVMTemplateApproverConfirmComposer extends CommonGridComposer
{

	private static final long serialVersionUID = 2662274013159148095L;
	private Window winAVMTemplateApproverConfirm;
	private AbstractMainWindowAVMCreate parent;
	/**
	 * Row number for the function grid, set to 0 once in doAfterCompose and advanced per rendered
	 * row.
	 */
	private int index;
	
	List<Privilege> functions;
	protected ListModelList modelListApprover = new ListModelList();
	protected Grid gridApprover;
	private ListModelList modelListlevelDomainMapping = new ListModelList();
	private Div divApprover;
	private Label lblAVMName;
	private Label lblAVMDuration;
	private ListModelList avmLevelList;
	private Grid gridAVMLevel;
	private Label lblBranchName;
	private Grid gridLevelDomain;
	private Label errCommonError;
	
	/**
	 * Module label that is placed into the insert-failure message.
	 */
	private static final String MODULE_NAME = "Approval Model";
	
	private final static Logger logger = LogManager.getLogger(AVMTemplateApproverConfirmComposer.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception 
	{
		super.doAfterCompose(comp);
		
		parent = (MainWinAVMTemplateCreate) winAVMTemplateApproverConfirm.getParent();
		parent.setWinTemplateApprover(winAVMTemplateApproverConfirm);
		
		index = 0;
		
		modelList = (ListModelList)arg.get("functionList");
		
		gridResult.setRowRenderer(createGridRowRenderer());
		gridResult.setModel(modelList);
		
		functions = new ArrayList<Privilege>();
		
		getAVMTemplate();
		getFunctions();
		getBranch();
		getLevelDomainMapping();
		getApprovers();
	}
	
	private void getAVMTemplate()
	{
		AVM avm = (AVM) arg.get("avm");
		lblAVMName.setValue(avm.getAvmName());
		double duration = avm.getThreshold();
		// Worked example: a threshold of 172800000 gives 2.0, shown as "2.0"; 43200000 gives 0.5.
		double days = duration / 86400000;
		if (days < 0) 
		{
			days *= 24;
		}
		lblAVMDuration.setValue("" + days);
		
		// Levels come prebuilt from the arguments; each row shows its sequence, number of
		// approvals and rule.
		avmLevelList = (ListModelList)arg.get("avmLevelList");
		gridAVMLevel.setModel(avmLevelList);
		gridAVMLevel.setRowRenderer(createAVMLevelGridRowRenderer());
	}
	
	private SerializableRowRenderer createAVMLevelGridRowRenderer() 
	{
		return new SerializableRowRenderer()
		{
			
			private static final long serialVersionUID = 8122196756381290471L;

			@Override
			public void render(Row row, Object data) throws Exception 
			{
				renderDataRow(row, (AVMLevel)data);
			}

			private void renderDataRow(Row row, AVMLevel level) {
				
				Label lblLevel = new Label(String.valueOf(level.getLevelSequence()));
				lblLevel.setParent(row);
				
				Label lblDomainName = new Label("Name");
				lblDomainName.setParent(row);
				
				Label lblApproval = new Label(String.valueOf(level.getNumberOfApprovals()));
				lblApproval.setParent(row);
				
				Label lblRule = new Label(level.getRule());
				lblRule.setParent(row);
			}
		};
	}
	
	private void getFunctions()
	{
		// Binds a fresh ListModelList filled from functionList, so from here on the grid no longer
		// shares the argument's model object.
		modelList = new ListModelList();
		modelList.addAll((ListModelList)arg.get("functionList"));
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}
	
	private void getBranch()
	{
		Branch branch = (Branch) arg.get("branch");
		lblBranchName.setValue(branch.getBranchName());
	}
	
	private void getLevelDomainMapping()
	{
		modelListlevelDomainMapping = (ListModelList) arg.get("levelDomainMappingList");
		gridLevelDomain.setModel(modelListlevelDomainMapping);
		gridLevelDomain.setRowRenderer(createGridRowRendererLevelDomain());
	}
	
	private SerializableRowRenderer createGridRowRendererLevelDomain() 
	{
		return new SerializableRowRenderer() 
		{
			private static final long serialVersionUID = 1772738896811896749L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, data);
			}

			private void renderDataRow(Row row, Object data) 
			{
				// Each mapping map must hold domain, a Domain, and levelSequence; the row shows
				// the sequence and the domain's description.
				Map<String, Object> domainMap = (Map<String, Object>) data;
				Domain domain = (Domain) domainMap.get("domain");
				
				Label lblIndex = new Label(domainMap.get("levelSequence").toString());
				lblIndex.setParent(row);
				
				Label lblDesc = new Label(domain.getDescription());
				lblDesc.setParent(row);		
			}
		};
	}
	
	/**
	 * This no-argument overload only binds the approverList argument; the public overload below
	 * merges new approvers into it.
	 */
	private void getApprovers()
	{
		modelListApprover = (ListModelList) arg.get("approverList");
		gridApprover.setModel(modelListApprover);
		gridApprover.setRowRenderer(createGridRowRendererApprover());
	}
	
	/**
	 * Same merge as on the approver page but with no one-time seeding. Entries equal to existing
	 * grid rows are removed from the incoming list in place, the mapping is added only when
	 * absent, and the rest are appended.
	 */
	public void getApprovers(Map<String, Object> avmApproverMap)
	{
		Map<String, Object> avmLevelDomainMapping = (Map<String, Object>) avmApproverMap.get("AVMLevelDomainMapping");
		List<Map<String, Object>> avmApprovers = (List<Map<String, Object>>) avmApproverMap.get("AVMApproverList");
		
		for (int i = 0; i < avmApprovers.size(); i++) 
		{
			Map<String, Object> approverMap = avmApprovers.get(i);
			if (modelListApprover.contains(approverMap)) 
			{
				avmApprovers.remove(approverMap);
				i--;
			}
		}
		
		if (!modelListlevelDomainMapping.contains(avmLevelDomainMapping)) 
		{
			modelListlevelDomainMapping.add(avmLevelDomainMapping);	
		}
		
		modelListApprover.addAll(avmApprovers);
		gridApprover.setModel(modelListApprover);
		gridApprover.setRowRenderer(createGridRowRendererApprover());
		divApprover.setVisible(true);
	}
		
	private SerializableRowRenderer createGridRowRendererApprover() 
	{
		return new SerializableRowRenderer() 
		{
			
			private static final long serialVersionUID = -1337377689477257418L;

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
				
				Label lblLevel = new Label(String.valueOf(avmApprover.getLevelSequence()));
				lblLevel.setParent(row);
				
				Label cellName = new Label(approverName);
				cellName.setParent(row);
				
				// Here the priority number is turned into an AVMApproverPriorityLevel and shown
				// through its toString rather than as the raw number.
				AVMApproverPriorityLevel priorityLevel = AVMApproverPriorityLevel.getPriorityLevel(avmApprover.getPriority());
				Label lblPriority = new Label(priorityLevel.toString());
				lblPriority.setParent(row);
			}
		};
	}

	protected SerializableRowRenderer createGridRowRenderer() 
	{
		return new SerializableRowRenderer() 
		{
			private static final long serialVersionUID = 4957284476112456611L;

			@Override
			public void render(Row row, Object data) throws Exception 
			{
				renderDataRow(row, (Privilege)data);
			}

			private void renderDataRow(Row row, Privilege function) 
			{
				Label lblIndex = new Label(++index + "");
				lblIndex.setParent(row);
				
				Label cellName = new Label(function.getPermissionName());
				cellName.setParent(row);

			}
		};
	}	

	/**
	 * Collects each function's permission id and asks AVMEntityHelper for the matching transaction
	 * types. If the bean lookup or the call throws, the error is logged, null is returned, and
	 * doInsert passes that null on.
	 */
	private List<Integer> getTrxTypeList() 
	{
		ListModelList functionList = (ListModelList) arg.get("functionList");
		List<UUID> privilegeIdList = new ArrayList<UUID>();
		for (Object object : functionList) 
		{
			Privilege privilege = (Privilege)object;
			privilegeIdList.add(privilege.getPermissionId());
		}
		
		List<Integer> trxTypeList = null;
		try {
			AVMEntityHelper avmEntityHelper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
			trxTypeList = avmEntityHelper.getTrxTypeListFromFunctionList(privilegeIdList);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}		
		
		return trxTypeList;
	}
	
	private List<UUID> getDomainIdList()
	{
		// Rebinds the field to the argument list, so the save uses that list rather than whatever
		// the field held before.
		modelListlevelDomainMapping = (ListModelList) arg.get("levelDomainMappingList");
		List<UUID> domainIdList = new ArrayList<UUID>();
		for (Object object : modelListlevelDomainMapping) 
		{
			Map<String, Object> mapping = (Map<String, Object>)object;
			// Each domain id is inserted at position levelSequence with ArrayList.add(index,
			// element), which throws IndexOutOfBoundsException when the index exceeds the current
			// size. Sequences must therefore never skip ahead; for example, 0, 1, 2 in order
			// works. The (int) cast also needs levelSequence to be stored as an Integer.
			domainIdList.add((int)mapping.get("levelSequence"), (UUID)mapping.get("domainId"));
		}
		
		return domainIdList;
	}	
	
	private List<AVMApprover> getApproverList() 
	{
		List<AVMApprover> approverList = new ArrayList<AVMApprover>();
		modelListApprover = (ListModelList) arg.get("approverList");
		for (Object object : modelListApprover) 
		{
			Map<String, Object> mapping = (Map<String, Object>)object;
			// Only the AVMApprover objects are saved; approverName serves only for display.
			approverList.add((AVMApprover)mapping.get("AVMApprover"));
		}
		
		return approverList;
	}

	/**
	 * Order of writes: AVM-trxType-branch mapping, then the engine's trxType mapping, then
	 * level-trxType-domain mapping, then approvers. One shared catch logs any failure, shows it in
	 * the page's error label and skips the remaining calls. Nothing in this method reverses calls
	 * already made.
	 */
	private void doInsert()
	{
		// These inputs are gathered outside the try block. An exception while reading avm, branch
		// or the lists propagates instead of reaching the error label.
		List<Integer> trxTypeList = getTrxTypeList();
		
		AVM avm = (AVM) arg.get("avm");
		UUID avmId = avm.getAvmId();
		Branch branch = (Branch) arg.get("branch");
		UUID branchId = branch.getBranchId();
		
		List<UUID> domainIdList = getDomainIdList();
		List<AVMApprover> approverList = getApproverList();
		
		AVMEntityHelper avmEntityHelper;
		AVMEngine avmEngine;
		try {
			avmEntityHelper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
			avmEngine = ContextHelper.getBean(AVMEngine.class);
			// Save AVM, trxType, and branch mapping
			avmEntityHelper.mapAVMandTrxTypeAndBranch(avmId, trxTypeList, branchId);
			// Map AVM and trxTypeList
			avmEngine.mapAVMAndTrxTypeList(avmId, trxTypeList);
			// Save AVMLevel, Domain, and trxType mapping
			avmEntityHelper.mapAVMLevelAndTrxTypeAndDomain(avmId, trxTypeList, domainIdList);
			// Save AVMApprover
			avmEngine.assignApprover(approverList);
		} catch (Exception e) 
		{
			logger.error(e.getMessage(), e);
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// The shown text is the fail-notify label wrapping the DATA_FAILED_INSERT message,
			// filled with the module name and the AVM name.
			errCommonError.setValue(CommonFns.getLabel("lbl.foundation.avmtemplate.create.failnotify", new Object[] {
					MessageHelper.getMessage(ReturnCode.DATA_FAILED_INSERT.getCode(), new Object[] {
					MODULE_NAME, avm.getAvmName() }) }));
		}
	}	
	
	public void onClick$btnBack(Event e)
	{	
		backTo(parent.getWinTemplateConfirm(), winAVMTemplateApproverConfirm);
	}
	
	public void onClick$btnConfirm(Event e)
	{	
		// Hiding the label first clears a message left by an earlier failed attempt; doInsert
		// shows it again only if saving fails.
		errCommonError.setVisible(false);
		doInsert();
	}	
}
