/*
 * Drives the resubmit screen for a rejected approval model: it fills a name textbox, a branch
 * label and three grids (approval levels, approvers, functions), and lets the user edit them
 * before moving on to a confirm page. doAfterCompose picks where the data comes from. On first
 * entry it reads an ApprovalModel and loads its branch; on return from the add-approver or
 * add-function pages it takes the lists passed back in the arguments map. The grids are backed by
 * ListModelList fields that getArgs hands to each next page, so edits and deletions carry across
 * page changes. Save runs doValidate first and only then getArgs, which writes the textbox name
 * into the shared avm.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.adapter.AVMApproverBranch;
import draritor.avantrade.foundation.model.adapter.AVMApproverBranchComparator;
import draritor.avantrade.foundation.model.adapter.AVMEntityHelper;
import draritor.avantrade.foundation.model.adapter.AVMLevelDomain;
import draritor.avantrade.foundation.model.adapter.AVMLevelDomainComparator;
import draritor.avantrade.foundation.model.adapter.AVMRuleResolver;
import draritor.avantrade.foundation.model.constant.AVMApproverType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.ApprovalModel;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.ApprovalModelEngine;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avm.constants.AVMApproverPriorityLevel;
import draritor.avm.constants.ConjunctionType;
import draritor.avm.domain.AVM;
import draritor.avm.domain.AVMApplicationData;
import draritor.avm.domain.AVMApprover;
import draritor.avm.domain.AVMLevel;
import draritor.avm.domain.AVMRuleLookupDetail;
import draritor.avm.domain.AVMRuleMapping;
import draritor.avm.manager.AVMRuleEvaluationManager;
import draritor.avm.manager.AVMSetupManager;
import draritor.entity.api.manager.GroupManager;
import draritor.entity.api.manager.NodeManager;
import draritor.entity.model.domain.Node;
import draritor.entity.model.domain.NodeGroup;
import draritor.entity.model.domain.Privilege;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zhtml.Messagebox;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationApprovalModelResubmitComposer extends CommonComposer implements AVMTemplateSetupLevelApproverEditCallerInterface {

	private static final long serialVersionUID = -2829882208618839971L;
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final Logger logger = LogManager.getLogger(FoundationApprovalModelResubmitComposer.class);
	//ZUL Variable
	private Window winApprovalModelResubmit;
	/**
	 * Enclosing rejected-list window; doAfterCompose casts this window's parent to it, so the
	 * screen must be opened inside such a window, and btnBack returns to its list window.
	 */
	private AbstractMainWindowRejected parent;
	private Textbox txtAVMName;
	private Label lblBranchName;
	//ApprovalLevel
	private List<AVMLevelDomain> avmLevelDomainList;
	/**
	 * Model behind gridApprovalLevel; it is either rebuilt from the arguments map or loaded from
	 * approvalModel, and getArgs passes it on unchanged as approvalLevelList.
	 */
	private ListModelList approvalLevelModelList;
	private Grid gridApprovalLevel;
	
	//Approver
	private ListModelList approverModelList;
	/**
	 * Group and user approvers are also kept here, split by type, while approverModelList holds
	 * every approver and backs the grid; a confirmed delete removes the entry from
	 * approverModelList and from the list matching its type.
	 */
	private ListModelList approverGroupModelList;
	private ListModelList approverUserModelList;
	private Grid gridApprover;
	
	//Function
	List<Privilege> privileges = new ArrayList<Privilege>();
	/**
	 * Running row number for the function grid; each rendered row increments it before display, so
	 * the first row shows 1, and a delete resets it to 0.
	 */
	private int indexForGridFunction;
	private Grid gridFunction;
	private ListModelList functionModelList;
	/**
	 * Set only when functions are loaded from approvalModel; on a return visit it stays null and
	 * getArgs passes null as originalFunctionList.
	 */
	private ListModelList originalFunctionModelList;

	// Validation
	private Label errNameEmpty;
	private Label errApprovalLevelListEmpty;
	private Label errApproverListEmpty;
	private Label errDuplicateName;

	// Creation Parameter
	private AVMApplicationData AVMData;
	/**
	 * Null when the screen is reopened from a sub-page without an approvalModel argument; the
	 * fallbacks in getApprovalLevels, getApprovers and getFunctionList read from it only when no
	 * list arguments were passed.
	 */
	private ApprovalModel approvalModel;
	private AVM avm;
	private UUID branchId;
	private Branch branch;
	/**
	 * Key shared by doAfterCompose and getArgs, so the application data passes through every page
	 * unchanged.
	 */
	private static final String AVM_DATA = "AVMData";
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Registers this window with the parent so the parent can refer to the resubmit window
		// later.
		parent = (AbstractMainWindowRejected) winApprovalModelResubmit.getParent();
		parent.setWinResubmit(winApprovalModelResubmit);
		
		AVMData = (AVMApplicationData)arg.get(AVM_DATA);
		approvalModel = (ApprovalModel)arg.get("approvalModel");
		// With an approvalModel, avm and branchId come from it and the branch is loaded through
		// branchEngine; otherwise avm and branch must arrive directly in the arguments, or the
		// name and branch setters below fail on null.
		if(approvalModel != null)
		{
			avm = approvalModel.getAvm();
			branchId = approvalModel.getBranchId();
			
			BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
			branch = branchEngine.loadBranchDetail(branchId);
		}
		else
		{
			avm = (AVM) arg.get("avm");
			branch = (Branch)arg.get("branch");
			
		}
		
		// Order matters only in that avm and branch must be set first; each fill method then
		// builds its own model and grid renderer.
		getAVMName();
		getBranchName();
		getApprovalLevels();
		getApprovers();
		getFunctionList();
	}
	
	private void getAVMName()
	{
		txtAVMName.setValue(avm.getAvmName());
	}

	private void getBranchName()
	{
		lblBranchName.setValue(branch.getBranchName());
	}
	
	private void getApprovalLevels()
	{
		avmLevelDomainList = new ArrayList<AVMLevelDomain>();
		approvalLevelModelList = new ListModelList();
		
		// A single level passed back from a sub-page is added first, then any full level list is
		// appended after it.
		if(arg.get("avmLevelDomain") != null)
		{
			avmLevelDomainList.add((AVMLevelDomain)arg.get("avmLevelDomain"));
			approvalLevelModelList.addAll(avmLevelDomainList);
		}
		if(arg.get("approvalLevelList") != null)
		{
			approvalLevelModelList.addAll((ListModelList)arg.get("approvalLevelList"));
		}
		
		// The non-short-circuit & still evaluates both lookups; the stored levels are loaded only
		// when neither argument is present.
		if(arg.get("avmLevelDomain") == null & arg.get("approvalLevelList") == null)
		{
			try 
			{
				List<AVMLevel> avmLevelList = approvalModel.getAvmLevelList();
				List<AVMLevelDomain> avmLevelDomainList = approvalModel.getAvmLevelDomainList();
				// Pairs AVMLevel and AVMLevelDomain entries by position, so both lists from
				// approvalModel must be in the same order and the domain list at least as long as
				// the level list.
				for(int i=0 ; i<avmLevelList.size() ; i++)
				{
					AVMLevelDomain avmLevelDomain = avmLevelDomainList.get(i);
					AVMLevel avmLevel = avmLevelList.get(i);
					avmLevelDomain.setLevelName(avmLevel.getLevelName());
					avmLevelDomain.setLevelSequence(avmLevel.getLevelSequence());
					avmLevelDomain.setRequiredApproval(avmLevel.getNumberOfApprovals());
					avmLevelDomain.setRule(avmLevel.getRule());
					avmLevelDomain.setAvmId(avm.getAvmId());
				}
				// When the loaded list is empty, the empty model created above is kept; otherwise
				// the domains are wrapped and sorted by AVMLevelDomainComparator.
				if(!avmLevelDomainList.isEmpty())
				{
					approvalLevelModelList = new ListModelList(avmLevelDomainList);
					Collections.sort(approvalLevelModelList, new AVMLevelDomainComparator());
				}
			} 
			catch (Exception e) 
			{
			}
			
		}
		// The renderer is set after the model, and each row is built from one AVMLevelDomain.
		gridApprovalLevel.setModel(approvalLevelModelList);
		gridApprovalLevel.setRowRenderer(createGridRowRendererApprovalLevel());
	}
	
	private SerializableRowRenderer createGridRowRendererApprovalLevel()
	{
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {

			private static final long serialVersionUID = 49495820202045517L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, data);
			}
			
			private void renderDataRow(Row row, Object data)
			{

				AVMLevelDomain avmLevelDomain = (AVMLevelDomain) data;
				row.setValue(avmLevelDomain);
				
				// Stored sequences are zero-based, so a level with sequence 0 is shown as 1.
				int displayedLevelSequence = avmLevelDomain.getLevelSequence() + 1 ;
				String	levelName = avmLevelDomain.getLevelName();
				int requiredApproval = avmLevelDomain.getRequiredApproval();
				String rule = avmLevelDomain.getRule();
				String domainName = avmLevelDomain.getDomainDescription();
				// The rule string is split into tokens that this loop reads in groups: attribute
				// key, lookup value, numeric value (or second lookup value), then an optional
				// conjunction.
				List<String> parsedRule = AVMRuleEvaluationManager.unwrapSingleQouteMark(rule);
				
				// Build a readable expression from the parsed rule tokens
				String ruleExpression = "";
				// The loop variable is advanced inside the body by the tokens each group consumes;
				// the loop's own increment then moves it to the next group's attribute token.
				for (int i=0;i<parsedRule.size();i++)
				{
					int j = i;
					AVMRuleMapping avmRuleMapping = null;
					AVMSetupManager avmSetupManager = (AVMSetupManager) ContextHelper.getApplicationContext().getBean("avmSetupManager");
					try 
					{
						// j holds the group's start, so (i%4)+j equals i while i stays within a
						// group that starts at a multiple of four; for a group at 4 the reads use
						// indexes 4, 5, 6 and 7.
						avmRuleMapping = avmSetupManager.getAVMRuleMapping(parsedRule.get((i%4)+j));
					} 
					catch (Exception e) 
					{
						logger.error(e.getMessage(), e);		
					}
					String lookupHeaderId = avmRuleMapping.getLookupHeaderId();
					short withValue = avmRuleMapping.getWithValue();
					
					String lookupValue = "";
					String operator = "";
					String value = "";
					// When the mapping has a value, the second token is the quoted lookup value
					// and the third is parsed as a double and formatted with the nominal pattern
					// from the foundation resources.
					if(withValue==1)
					{
						lookupValue = "'"+parsedRule.get((++i%4)+j)+"'";
						
						DecimalFormat format = new DecimalFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
						value = format.format(Double.parseDouble(parsedRule.get((++i%4)+j)));
					}
					else
					{
						// Without a value, two lookup tokens are joined as 'a''b' and value stays
						// empty.
						lookupValue = "'" + parsedRule.get((++i%4)+j) + "''" + parsedRule.get((++i%4)+j) + "'";
					}
					AVMRuleLookupDetail lookupDetail = null;
					// The raw quoted lookup value is shown unless the resolver finds a detail for
					// this header and value, in which case its description replaces it.
					operator = lookupValue;
					AVMRuleResolver avmRuleResolver = (AVMRuleResolver) ContextHelper.getApplicationContext().getBean("AVMRuleResolver");
					lookupDetail = avmRuleResolver.getAVMRuleLookupDetail(lookupHeaderId, lookupValue);
					if(lookupDetail != null)
						operator = lookupDetail.getDescription();
					
					String conjunction="";
					
					// A conjunction is read only when more tokens follow; for seven tokens the
					// first group reads its conjunction at index 3, while the second group ends at
					// index 6 with none.
					if((parsedRule.size()>3) && i<(parsedRule.size()-1))
					{	
							
							conjunction = ConjunctionType.getConjunctionTypeFromString(parsedRule.get((++i%4)+j)).toString();
					}
					// Each group adds "label operator value conjunction " to the text, so the
					// expression keeps trailing spaces.
					ruleExpression += avmRuleMapping.getAttributeLabel() + " " + operator + " " + value + " " + conjunction + " ";
				}
				
				new Label(String.valueOf(displayedLevelSequence)).setParent(row);
				new Label(levelName).setParent(row);
				new Label(String.valueOf(requiredApproval)).setParent(row);
				new Label(ruleExpression).setParent(row);
				new Label(domainName).setParent(row);
				
			}
		};
		return rowRenderer;
	}
	
	private void getApprovers()
	{
		approverModelList = new ListModelList();
		approverUserModelList = new ListModelList();
		approverGroupModelList = new ListModelList();
		// Each list passed back from a sub-page is copied into a fresh model, so later edits here
		// go to the new models.
		if(arg.get("approverList") != null)
		{
			approverModelList.addAll((ListModelList)arg.get("approverList"));
		}
		if(arg.get("approverGroupList") != null)
		{
			approverGroupModelList.addAll((ListModelList)arg.get("approverGroupList"));
		}
		if(arg.get("approverUserList") != null)
		{
			approverUserModelList.addAll((ListModelList)arg.get("approverUserList"));
		}
		// Stored approvers are loaded only when none of the three list arguments is present.
		if(arg.get("approverList") == null & arg.get("approverGroupList") == null & arg.get("approverUserList") == null)
		{
			try 
			{
				List<AVMApprover> avmApproverList = approvalModel.getAvmApproverList();
				NodeManager nodeManager = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");
				GroupManager groupManager = (GroupManager)ContextHelper.getApplicationContext().getBean("GroupManager");
				for (AVMApprover avmApprover : avmApproverList) 
				{
					// An approver id that resolves to a group is treated as a group; any other id
					// is looked up as a user node.
					NodeGroup group = groupManager.getGroup(avmApprover.getApproverId());
					
					AVMApproverBranch avmApproverBranch = new AVMApproverBranch();
					
					UUID approverBranchId = branchId;
					
					// A group's branch is its context node, while a user's branch is the parent of
					// the user node; both set the branch id and name from that node.
					if (group != null) 
					{
						approverBranchId = group.getContextId();
						avmApproverBranch.setApproverId(avmApprover.getApproverId());
						avmApproverBranch.setApproverName(group.getGroupName());
						avmApproverBranch.setApproverType((short) AVMApproverType.GROUP.getCode());
						avmApproverBranch.setAvmId(avm.getAvmId());
						Node contextNode = nodeManager.getNode(approverBranchId);	
						avmApproverBranch.setLevelSequence(avmApprover.getLevelSequence());
						avmApproverBranch.setBranchId(contextNode.getNodeId());
						avmApproverBranch.setBranchName(contextNode.getNodeDescription());
						avmApproverBranch.setPriorityLevel(avmApprover.getPriority());
						approverGroupModelList.add(avmApproverBranch);
					}
					else 
					{
						Node userNode = nodeManager.getNode(avmApprover.getApproverId());

						approverBranchId = userNode.getParentNode();
						avmApproverBranch.setApproverId(avmApprover.getApproverId());
						// Keeps the part after the last dot: "a.b.c" gives "c", and a name without
						// a dot is kept whole since lastIndexOf returns -1.
						int startIndex = userNode.getNodeName().lastIndexOf(".") + 1;
						String userName = userNode.getNodeName().substring(startIndex);
						avmApproverBranch.setApproverName(userName);
						avmApproverBranch.setApproverType((short) AVMApproverType.USER.getCode());
						avmApproverBranch.setAvmId(avm.getAvmId());
						Node contextNode = nodeManager.getNode(approverBranchId);
						avmApproverBranch.setLevelSequence(avmApprover.getLevelSequence());
						avmApproverBranch.setBranchId(contextNode.getNodeId());
						avmApproverBranch.setBranchName(contextNode.getNodeDescription());
						avmApproverBranch.setPriorityLevel(avmApprover.getPriority());
						approverUserModelList.add(avmApproverBranch);
					}
					// Every approver goes into the combined list as well as into its type list.
					approverModelList.add(avmApproverBranch);
				}
			} 
			catch (Exception e) 
			{
				logger.error(e.getMessage(), e);
			}
			
		}
		// Sorting uses AVMApproverBranchComparator and is skipped on an empty list.
		if(!approverModelList.isEmpty())
			Collections.sort(approverModelList, new AVMApproverBranchComparator());
		gridApprover.setModel(approverModelList);
		gridApprover.setRowRenderer(createGridRowRendererApprover(gridApprover));
	}
	
	private SerializableRowRenderer createGridRowRendererApprover(final Grid gridApprover)
	{
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {

			private static final long serialVersionUID = -1883991492623243210L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, data);
			}
			
			private void renderDataRow(Row row, Object data)
			{

				final AVMApproverBranch avmApproverBranch = (AVMApproverBranch) data;
				row.setValue(avmApproverBranch);
				
				// Shown as one-based, matching the level grid.
				int displayedLevelSequence = avmApproverBranch.getLevelSequence() + 1 ;
				String	approverName = avmApproverBranch.getApproverName();
				AVMApproverPriorityLevel priorityLevel = AVMApproverPriorityLevel.getPriorityLevel(avmApproverBranch.getPriorityLevel());
				String branchName = avmApproverBranch.getBranchName();
				AVMApproverType approverType = AVMApproverType.getAVMApproverType((avmApproverBranch.getApproverType()));
				
				new Label(String.valueOf(displayedLevelSequence)).setParent(row);
				// Only user names are trimmed to the part after the last dot here; group names are
				// shown as stored.
				if(!approverType.equals(AVMApproverType.USER))
				{
					new Label(approverName).setParent(row);					
				}
				else
				{
					int startIndex = approverName.lastIndexOf(".") + 1;
					String userName = approverName.substring(startIndex);
					new Label(userName).setParent(row);
				}
				new Label(String.valueOf(approverType)).setParent(row);
				new Label(String.valueOf(priorityLevel)).setParent(row);
				new Label(branchName).setParent(row);
				
				
				Div div = new Div();
				
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = -597999080657671529L;

					@Override
					public void onEvent(Event event) throws Exception {
						
						String eventName = event.getName();
						if(eventName.equals("onClick"))
						{
							// The removal happens only in the Yes callback, so a No or a closed
							// box leaves all lists unchanged.
							Messagebox.show("Delete ?", "Prompt", Messagebox.YES | Messagebox.NO, Messagebox.QUESTION, new SerializableEventListener() {
								
								private static final long serialVersionUID = 387288543169334619L;

								@Override
								public void onEvent(Event event) throws Exception 
								{
									
									// The event data carries the pressed button's Messagebox
									// constant.
									int data = (int)event.getData();
									switch (data) 
									{
									case Messagebox.YES:
										// The entry is removed from the combined model, which
										// updates the grid, and from the list matching its
										// approver type.
										approverModelList.remove(avmApproverBranch);
										if(avmApproverBranch.getApproverType()==AVMApproverType.GROUP.getCode())
										{
											approverGroupModelList.remove(avmApproverBranch);
										}
										else if(avmApproverBranch.getApproverType()==AVMApproverType.USER.getCode())
										{
											approverUserModelList.remove(avmApproverBranch);
										}
										break;

									case Messagebox.NO:
										
										break;

									default:
										break;
									}
								}
							});
						}
					}
				});
				delete.setParent(div);
				div.setParent(row);
			}
		};
		return rowRenderer;
	}
	
	private void getFunctionList()
	{
		functionModelList = new ListModelList();
		if(arg.get("functionList") != null)
		{
			ListModelList functionList = (ListModelList) arg.get("functionList");
			
			
			// Entries already in the model are skipped, so duplicates in the passed list appear
			// once.
			for (Object object : functionList) {
				if (!functionModelList.contains(object)) 
				{
					functionModelList.add((Privilege)object);
				}
			}
			
			// The privileges field collects each distinct function on every call without clearing,
			// so repeated calls append again.
			for (Object object : functionModelList) {
				Privilege privilege = (Privilege) object;
				privileges.add(privilege);
			}
			
			// Functions from the previous visit that are missing from the new list are appended
			// after it.
			if(arg.get("prevFunctionList") != null)
			{
				ListModelList prevFunctionModelList = new ListModelList((ListModelList)arg.get("prevFunctionList"));
				for (Object object : prevFunctionModelList) 
				{
					Privilege privilege = (Privilege) object;
					if (!functionModelList.contains(privilege)) 
					{
						functionModelList.add(privilege);
					}
				}
			}
		}
		else
		{
			// Functions are derived from the model's transaction type list; a failure is logged
			// and leaves the grid empty.
			try
			{
				List<Integer> trxTypeList = approvalModel.getTrxTypeList();
				AVMEntityHelper avmEntityHelper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
				List<Privilege> functionList = avmEntityHelper.getFunctionListFromTxTypeList(trxTypeList);
				functionModelList.addAll(functionList);
				// Keeps a separate copy of the loaded functions, later passed on as
				// originalFunctionList.
				originalFunctionModelList = new ListModelList(functionList);
			}
			catch(Exception e)
			{
				logger.error(e.getMessage(), e);
			}
		}
		
		gridFunction.setModel(functionModelList);	
		gridFunction.setRowRenderer(createGridFunctionRowRenderer());
	}
	
	protected SerializableRowRenderer createGridFunctionRowRenderer() {
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {

			private static final long serialVersionUID = -8843128040451515851L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Privilege)data);
			}

			private void renderDataRow(Row row, final Privilege function) {
				// The pre-increment makes the first row read 1.
				new Label(++indexForGridFunction + "").setParent(row);
				new Label(function.getPermissionName()).setParent(row);

				row.setValue(function);
				
				Div div = new Div();
				
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = -6823766788508157077L;

					@Override
					public void onEvent(Event event) throws Exception {

						String eventName = event.getName();
						if(eventName.equals("onClick"))
						{
							// The function is removed from the grid's own model; the counter is
							// reset so the next rendering numbers rows from 1 again.
							ListModelList lml = (ListModelList)gridFunction.getModel();
                            lml.remove(function);
                            gridFunction.setModel(lml);
                            indexForGridFunction = 0;

						}					
					}
				});
				delete.setParent(div);
				div.setParent(row);
				
			}
		};
		return rowRenderer;
	}
	
	/**
	 * Opens the level-approver edit window as a modal child of parent, passing this composer as
	 * caller and the approver's index in approverModelList; the edit window later reports back
	 * through doAfterSelectBranch with that index.
	 */
	private void createApproverEditLinkListener(A link,	final AVMApproverBranch approverBranch, final ListModelList modelList) 
	{
		link.addEventListener("onClick", new SerializableEventListener() {

			private static final long serialVersionUID = 365434340737487731L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if(eventName.equals("onClick"))
				{
					// indexOf relies on the approver object's equality; with -1, set in
					// doAfterSelectBranch would fail.
					int indexAtApproverModelList = approverModelList.indexOf(approverBranch);
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("avmApproverBranch", approverBranch);
					args.put("index", indexAtApproverModelList);
					args.put("caller", FoundationApprovalModelResubmitComposer.this);
					Window win = (Window) Executions.createComponents(ResourceHelper.getFoundationResource("zul.avmTemplateSetupLevelApproverEdit"), parent, args);
			        win.setClosable(true);
					win.setMaximized(false);
	                win.setWidth("50%");
	                try{
	                    win.doModal();
	                }catch(Exception e) {
	                }
				}			
			}
		});
	}
	
	@Override
	public void doAfterSelectBranch(int index, AVMApproverBranch avmApproverBranch) {
		approverModelList.set(index, avmApproverBranch);		
	}
	
	/**
	 * Carries the full current state to the add-approver page, plus the name of the calling page.
	 */
	public void onClick$btnAddApprover(Event e) {
		Map<String, Object> args = getArgs();
		args.put("parentZul", "zul.avmTemplateEdit");
		navigateTo(ResourceHelper.getFoundationResource("zul.foundationApprovalModelEditApproverResubmit"), args, winApprovalModelResubmit);
	}
	
	public void onClick$btnAddFunction(Event event) {
		navigateTo(ResourceHelper.getFoundationResource("zul.foundationApprovalModelEditFunctionResubmit"), getArgs(), winApprovalModelResubmit);
	}
	
	/**
	 * Collects everything the next page needs to rebuild this screen, under the keys
	 * doAfterCompose and the fill methods read back. functionModelList goes in as both
	 * functionList and prevFunctionList, and the rejection note and author are passed through from
	 * the incoming arguments.
	 */
	@SuppressWarnings("unchecked")
	private Map<String,Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("avmName", txtAVMName.getValue());
		// This updates the shared avm as a side effect; doValidate compares with the stored name.
		avm.setAvmName(txtAVMName.getValue());
		args.put(AVM_DATA, AVMData);
		
		args.put("approvalModel", approvalModel);
		args.put("approverList", approverModelList);
		args.put("approvalLevelList", approvalLevelModelList);
		args.put("approverGroupList", approverGroupModelList);
		args.put("approverUserList", approverUserModelList);
		args.put("branch", branch);
		args.put("functionList", functionModelList);
		args.put("originalFunctionList", originalFunctionModelList);
		args.put("prevFunctionList", functionModelList);
		args.put("rejectionNote", arg.get("rejectionNote"));
		args.put("rejectBy", arg.get("rejectBy"));
		args.put("avm", avm);
		args.put("approvalModel", approvalModel);
		
		return args;
	}
	
	public boolean doValidate() 
	{
		// Each check that fails sets flag to false, but later checks still run, so every error
		// label is refreshed on one call.
		boolean flag = true;
		boolean approvalLevelListEmpty = false;
		boolean approverListEmpty = false;

		//Validation Name Empty
		if (ComponentValidation.isEmptyTextbox(txtAVMName, errNameEmpty)) {
			flag = false;
		}

		//Validation Approver Empty
		if (approverModelList.isEmpty()) {
			// This turns the approver-empty flag on; it is applied to the error label at the end.
			flag = false;
			approverListEmpty = !flag;
		}
		
		// The duplicate check runs only when the name differs from the name stored for avm. It checks a
		// throwaway ApprovalModel that carries only the name; the local approvalModel and avm hide
		// the fields. If the check throws, it is logged and flag keeps its earlier value.
		String storedName = null;
		try {
			storedName = ((AVMSetupManager) ContextHelper.getApplicationContext().getBean("avmSetupManager"))
					.getAVMById(avm.getAvmId()).getAvmName();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		// If the stored name could not be read, storedName is null, equals returns false, and the
		// duplicate check runs.
		if (!txtAVMName.getValue().equals(storedName)) {
			
			ApprovalModelEngine approvalModelEngine = (ApprovalModelEngine) ContextHelper.getApplicationContext().getBean("approvalModelEngine");
			ApprovalModel approvalModel = new ApprovalModel();
			AVM avm = new AVM();
			avm.setAvmName(txtAVMName.getValue());
			approvalModel.setAvm(avm);

			try {
				ReturnCode returnCode = approvalModelEngine.checkDuplicateRecord(approvalModel);
				if (returnCode.equals(ReturnCode.DATA_ALREADY_EXISTS)) {
					flag = false;
					errDuplicateName.setVisible(true);
				} 
				else {
					errDuplicateName.setVisible(false);
				}
			} 
			catch (Exception e) {
				logger.error(e.getMessage(), e);
			}

		}
		
		// Shown only when the approver list is empty and hidden otherwise, so a passed check
		// clears an old error.
		errApproverListEmpty.setVisible(approverListEmpty);

		return flag;
	}
	
	public void onClick$btnSave(Event e) {

		// Validation runs before getArgs, which copies the textbox name into avm.
		if (doValidate()) {
			navigateTo(ResourceHelper.getFoundationResource("zul.foundationApprovalModelResubmitConfirm"), getArgs(), winApprovalModelResubmit);
		}
	}
	
	/**
	 * Goes back to the parent's rejected list window without saving anything from this screen.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinRejectedList(), winApprovalModelResubmit);
	}
}
