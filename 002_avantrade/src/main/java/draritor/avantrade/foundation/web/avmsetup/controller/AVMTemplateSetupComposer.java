/*
 * Runs the approval template setup screen, a ZK composer that reads the template name, approval
 * levels and approvers from the `arg` map it is opened with and shows them in two grids with edit
 * and delete links. The approver list and its group and user sublists are shared state that the
 * delete handlers keep in step, and deleting a level renumbers the remaining levels and moves
 * their approvers to the new numbers. Each add, edit or save action packs the current state back
 * into an argument map through `getArgs` and passes it to `navigateTo`, so the state travels
 * between screens through arguments. `doValidate` gates the save action.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAVMCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.adapter.AVMApproverBranch;
import draritor.avantrade.foundation.model.adapter.AVMApproverBranchComparator;
import draritor.avantrade.foundation.model.adapter.AVMLevelDomain;
import draritor.avantrade.foundation.model.adapter.AVMLevelDomainComparator;
import draritor.avantrade.foundation.model.constant.AVMApproverType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.ApprovalModel;
import draritor.avantrade.foundation.model.engine.ApprovalModelEngine;
import draritor.avm.constants.AVMApproverPriorityLevel;
import draritor.avm.domain.AVM;
import draritor.avm.domain.AVMRuleLookupDetail;
import draritor.avm.domain.AVMRuleMapping;
import draritor.avm.domain.AVMRuleStatement;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class AVMTemplateSetupComposer extends CommonComposer implements AVMTemplateSetupLevelApproverEditCallerInterface{

	private static final long serialVersionUID = 2662274013159148095L;
		
	private Window winAVMTemplateSetup;
	
	/**
	 * Cast from the setup window's parent in `doAfterCompose`; later used as the owner of the
	 * approver edit modal and for the cancel target.
	 */
	private AbstractMainWindowAVMCreate parent;
		
	private Textbox txtAVMName;
	/**
	 * Error labels that `doValidate` shows or hides, one per validation rule.
	 */
	private Label errNameEmpty;
	private Label errApprovalLevelListEmpty;
	private Label errApproverListEmpty;
	private Label errDuplicateName;
	
	/**
	 * Holds every approval level shown in `gridApprovalLevel`; the same object is the grid model,
	 * so changes to it redraw the grid.
	 */
	private ListModelList approvalLevelModelList;
	
	/**
	 * Only ever holds the single level passed under `avmLevelDomain`, if any, before it is merged
	 * into `approvalLevelModelList`.
	 */
	private List<AVMLevelDomain> avmLevelDomainList;
	
	private Grid gridApprovalLevel;
	
	/**
	 * All approvers of every type, shown in `gridApprover`; the group and user lists below hold
	 * subsets of these same objects.
	 */
	private ListModelList approverModelList;
	
	private Grid gridApprover;

	/**
	 * Approvers of group type; delete handlers remove from or rebuild this list alongside
	 * `approverModelList`.
	 */
	private ListModelList approverGroupModelList;
	
	private Grid gridApproverGroup;
	
	/**
	 * Approvers of user type, maintained like the group list and handed to the user edit link.
	 */
	private ListModelList approverUserModelList;
	
	/**
	 * Resource key whose value is the `DecimalFormat` pattern for amounts shown in level
	 * conditions.
	 */
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	
	private static final Logger logger = LogManager.getLogger(AVMTemplateSetupComposer.class);
	
	/**
	 * Order matters: `parent` must be set before any link listener fires, and levels and approvers
	 * are loaded into their grids only after the wired components exist.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The parent window is told which window is its create window, which lets it track this
		// screen.
		parent = (MainWinAVMTemplateCreate)winAVMTemplateSetup.getParent();
		parent.setWinCreateAVM(winAVMTemplateSetup);
		
		getAVMName();
		getApprovalLevels();
		getApprovers();
	}

	/**
	 * get AVM Name from args
	 */
	private void getAVMName()
	{
		// A missing `avmName` argument leaves the textbox holding null, which `doValidate` then
		// reports as empty.
		txtAVMName.setValue((String)arg.get("avmName"));
	}
	
	/**
	 * get all approvers
	 */
	private void getApprovers()
	{
		// All three lists are rebuilt on every load, so state only survives navigation through the
		// arguments this screen is reopened with.
		approverModelList = new ListModelList();
		approverUserModelList = new ListModelList();
		approverGroupModelList = new ListModelList();
		
		// Each list is optional in the arguments; a missing one simply leaves its model empty.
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
		
		// sort approver model list
		if(!approverModelList.isEmpty())
		{
			// Sorted by `AVMApproverBranchComparator` before it becomes the grid model.
			Collections.sort(approverModelList, new AVMApproverBranchComparator());
		}
		
		// `gridApprover` is bound to `approverModelList` itself, so removals and `set` calls on
		// that list update the grid.
		gridApprover.setModel(approverModelList);
		gridApprover.setRowRenderer(createGridRowRendererApprover(gridApprover));
	}
	
	/**
	 * Create AVM Approver Row Renderer
	 * @param grid
	 * @return row renderer
	 */
	private SerializableRowRenderer createGridRowRendererApprover(final Grid grid)
	{
		// Builds one approver row with columns for level, name, type, priority, branch and an
		// actions cell holding edit and delete links.
		SerializableRowRenderer gridRowRendererApprover = new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 9031349428934802329L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, data);
				
			}

			private void renderDataRow(Row row, Object data) {
				final AVMApproverBranch avmApproverBranch = (AVMApproverBranch)data;
				
				row.setValue(avmApproverBranch);
				
				// Sequences are stored zero-based; a branch at sequence 0 shows as level 1.
				int displayedLevelSequence = avmApproverBranch.getLevelSequence() + 1;
				String approverName = avmApproverBranch.getApproverName();	
				AVMApproverPriorityLevel priorityLevel = AVMApproverPriorityLevel.getPriorityLevel(avmApproverBranch.getPriorityLevel());
				String branchName = avmApproverBranch.getBranchName();
				
				AVMApproverType approverType = AVMApproverType.getAVMApproverType(avmApproverBranch.getApproverType());

				new Label(String.valueOf(displayedLevelSequence)).setParent(row);
				new Label(approverName).setParent(row);
				new Label(String.valueOf(approverType)).setParent(row);
				new Label(String.valueOf(priorityLevel)).setParent(row);
				new Label(branchName).setParent(row);
				
				Div div = new Div();			
				// The edit link only gets a listener for group or user approvers; for other types
				// it is rendered but does nothing.
				A edit = createEditLink(AVMApproverType.getAVMApproverType(avmApproverBranch.getApproverType()), avmApproverBranch);
				
				edit.setParent(div);
				div.appendChild(new Space());
				
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					
					private static final long serialVersionUID = 8840852663302379268L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
					
						
						if (eventName.equals("onClick")) {						
							// The removal happens in the Messagebox callback, so nothing changes
							// unless the user confirms.
							Messagebox.show("Delete ?", "Prompt", Messagebox.YES | Messagebox.NO, Messagebox.QUESTION, new SerializableEventListener() {
								
								private static final long serialVersionUID = -6736167958438994700L;

								@Override
								public void onEvent(Event event) throws Exception {
									// The event data is the code of the button pressed; only YES
									// removes anything.
									int data = (int)event.getData();
									
									switch(data)
									{
										case Messagebox.YES:
											// The branch is removed from the full list and from
											// the sublist matching its type code, keeping the
											// sublists a subset of `approverModelList`.
											approverModelList.remove(avmApproverBranch);
											if(avmApproverBranch.getApproverType() == AVMApproverType.GROUP.getCode())
											{
												approverGroupModelList.remove(avmApproverBranch);
											}
											else if(avmApproverBranch.getApproverType() == AVMApproverType.USER.getCode())
											{
												approverUserModelList.remove(avmApproverBranch);
											}
											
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
		
		return gridRowRendererApprover;
	}
	
	/**
	 * Get all Approver Groups
	 */
	private void getApproverGroups()
	{
		approverGroupModelList = new ListModelList();
		
		if(arg.get("approverGroupList") != null)
		{
			approverGroupModelList.addAll((ListModelList)arg.get("approverGroupList"));
		}
		
		gridApproverGroup.setModel(approverGroupModelList);
		gridApproverGroup.setRowRenderer(createGridRowRendererApprover(gridApproverGroup));
	}
	
	/**
	 * Create Edit Link for Approver
	 * @param approverType
	 * @param approverBranch
	 * @return link
	 */
	private A createEditLink(AVMApproverType approverType, final AVMApproverBranch approverBranch)
	{
		A edit = new A(CommonFns.getLabel("lbl.common.edit"));
		
		// The sublist chosen here is passed to the listener, but the listener itself only reads
		// `approverModelList` and `parent`.
		if(approverType == AVMApproverType.GROUP)
		{
			createApproverEditLinkListener(edit, approverBranch, approverGroupModelList);
		}
		else if(approverType == AVMApproverType.USER)
		{
			createApproverEditLinkListener(edit, approverBranch, approverUserModelList);
		}
		
		return edit;
	}
	
	/**
	 * Create A listener for each approver
	 * @param link
	 * @param approverBranch
	 * @param modelList
	 */
	private void createApproverEditLinkListener(final A link, final AVMApproverBranch approverBranch, final ListModelList modelList)
	{
		link.addEventListener("onClick", new SerializableEventListener() {
			
			private static final long serialVersionUID = 2470676573376508646L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				
				if(eventName.equals("onClick"))
				{
					// The position in the full list is taken at click time and sent to the edit
					// window, which hands it back through `doAfterSelectBranch`.
					int indexAtApproverModelList = approverModelList.indexOf(approverBranch);
					
					Map<String, Object> args = new HashMap<String, Object>();
					
					args.put("avmApproverBranch", approverBranch);
					args.put("index", indexAtApproverModelList);
					args.put("caller", AVMTemplateSetupComposer.this);
					
					// The edit window is created under `parent` and receives this composer as
					// `caller` so it can call back.
					Window win = (Window) Executions.createComponents(ResourceHelper.getFoundationResource("zul.avmTemplateSetupLevelApproverEdit"), parent, args);

					win.setClosable(true);
					win.setMaximized(false);
					win.setWidth("50%");
					
					// Exceptions from opening the modal are swallowed, so a failed edit leaves the
					// list unchanged.
					try {
						win.doModal();
					} catch (Exception e) {
						// ignored
					}
				}
			}
		});
	}
	
	/**
	 * Callback from the approver edit window: the branch at the index sent by the edit link is
	 * replaced, which redraws that grid row. Only `approverModelList` is updated; the group and
	 * user sublists keep the old object.
	 */
	@Override
	public void doAfterSelectBranch(int index, AVMApproverBranch avmApproverBranch) {
		approverModelList.set(index, avmApproverBranch);
	}
	
	/**
	 * Get Approval Level List
	 */
	private void getApprovalLevels()
	{
		approvalLevelModelList = new ListModelList();
		// Level data can come from two arguments and both are merged into one model.
		avmLevelDomainList = new ArrayList<AVMLevelDomain>();
		
		// `avmLevelDomain` carries a single level and is added first.
		if(arg.get("avmLevelDomain") != null)
		{
			avmLevelDomainList.add((AVMLevelDomain) arg.get("avmLevelDomain"));
			approvalLevelModelList.addAll(avmLevelDomainList);
		}
		
		// `approvalLevelList` carries the levels already on the screen when it was left.
		if(arg.get("approvalLevelList") != null)
		{
			approvalLevelModelList.addAll((ListModelList)arg.get("approvalLevelList"));
		}
		
		// sort approval level model list
		if(!approvalLevelModelList.isEmpty())
		{
			// Sorting the inner list by `AVMLevelDomainComparator` happens before `setModel`, so
			// the grid is first drawn in the sorted order.
			Collections.sort(approvalLevelModelList.getInnerList(), new AVMLevelDomainComparator());
			
		}
		gridApprovalLevel.setModel(approvalLevelModelList);
		gridApprovalLevel.setRowRenderer(createGridRowRendererApprovalLevel());
	}
	
	/**
	 * Create Grid Row Renderer for Approval Level
	 * @return row render
	 */
	private SerializableRowRenderer createGridRowRendererApprovalLevel()
	{
		SerializableRowRenderer gridRowRendererApproverLevel = new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -1980560010301411057L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, data);
			}

			private void renderDataRow(Row row, Object data) {
				final AVMLevelDomain avmLevelDomain = (AVMLevelDomain)data;
				
				row.setValue(avmLevelDomain);
				
				// Shown one-based, as in the approver grid.
				int displayedLevelSequence = avmLevelDomain.getLevelSequence() + 1;
				String levelName = avmLevelDomain.getLevelName();	
				int requiredApproval = avmLevelDomain.getRequiredApproval();
				String domainName = avmLevelDomain.getDomainDescription();
				
				new Label(String.valueOf(displayedLevelSequence)).setParent(row);
				new Label(levelName).setParent(row);
				new Label(String.valueOf(requiredApproval)).setParent(row);
				
				// Building a pretty string for condition
				StringBuffer buffer = new StringBuffer();
				
				// get all rule statements
				for (AVMRuleStatement avmRuleStatement : avmLevelDomain.getAvmRuleExpression().getAvmRuleStatementList()) 
				{
					// The condition column is built by joining each statement as conjunction,
					// attribute label, lookup description, then value, skipping null parts. For
					// example a first statement with label Amount and value 1000 gives "Amount
					// 1000", and a second statement with conjunction AND adds " AND " before its
					// own parts.
					if(avmRuleStatement.getConjunctionType() != null)
					{
						buffer.append(" ");
						buffer.append(avmRuleStatement.getConjunctionType());
						buffer.append(" ");
					}
					// add each statement label
					AVMRuleMapping ruleMapping = avmRuleStatement.getAvmRuleMapping();
					if(ruleMapping != null)
					{
						buffer.append(ruleMapping.getAttributeLabel());
						buffer.append(" ");
					}
					
					// add each lookup detail description
					AVMRuleLookupDetail lookupDetail = avmRuleStatement.getAvmRuleLookupDetail();
					if(lookupDetail != null)
					{
						buffer.append(lookupDetail.getDescription());
						buffer.append(" ");
					}
					
					// add each value label
					Object value = avmRuleStatement.getValue();
					if(value != null)
					{
						// Only `BigDecimal` values are reformatted; every other value type is
						// appended through its `toString`.
						if(value instanceof BigDecimal)
						{
							DecimalFormat nominalFormat = null;
							try {
								// The pattern is read from resources and the amount is formatted
								// through `double`, so very large or very precise amounts may lose
								// digits.
								nominalFormat = new DecimalFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
								value = nominalFormat.format(((BigDecimal) value).doubleValue());
							} catch (Exception e) {
								// If the pattern cannot be loaded or applied, the error is logged
								// and the unformatted `BigDecimal` is appended.
								logger.error(e.getMessage(), e);
							}
						}
						buffer.append(value);
					}
				}
				new Label(buffer.toString()).setParent(row);
				new Label(domainName).setParent(row);
				
				Div div = new Div();			
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					
					private static final long serialVersionUID = -1470074488553773046L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
					
						if (eventName.equals("onClick")) {			
							// Opens the level edit screen with the full screen state plus this
							// row's level under `avmLevelDomain`.
							navigateTo(ResourceHelper.getFoundationResource("zul.avmTemplateSetupLevelEdit"), getArgs(avmLevelDomain), winAVMTemplateSetup);
						}
					}
				});
				edit.setParent(div);
				div.appendChild(new Space());
				
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					
					private static final long serialVersionUID = -3893473450896490844L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
					
						
						if (eventName.equals("onClick")) {						
							Messagebox.show("Delete ?", "Prompt", Messagebox.YES | Messagebox.NO, Messagebox.QUESTION, new SerializableEventListener() {
								
								private static final long serialVersionUID = 1172278663194483285L;

								@Override
								public void onEvent(Event event) throws Exception {
									int data = (int)event.getData();
									
									switch(data)
									{
										case Messagebox.YES:
											
											// remove the deleted avm level domain from the approval level list, and its related approver (if any)
											ListModelList lml = (ListModelList) gridApprovalLevel.getModel();
											List<AVMLevelDomain> linkedAVMLevelDomainList = new ArrayList<AVMLevelDomain>();
											List<AVMApproverBranch> approverBranchList; 
											int currentLevelSequence;
											AVMLevelDomain newAVMLevelDomain;
											
											// group the approver branches by their current level sequence
											Map<String, List<AVMApproverBranch>> approverBranchPerLevelSequence = new HashMap<String, List<AVMApproverBranch>>();
											for (Object object : lml) {
												newAVMLevelDomain = (AVMLevelDomain) object;
												currentLevelSequence = newAVMLevelDomain.getLevelSequence();
												
												for (Object approverObject : approverModelList) {
													AVMApproverBranch avmApproverBranch = (AVMApproverBranch) approverObject;
													// This `if` guards the whole following `if`/`else`,
													// so only approvers whose sequence matches the
													// current level are grouped.
													if(avmApproverBranch.getLevelSequence() == currentLevelSequence)
														
													if(!approverBranchPerLevelSequence.containsKey(String.valueOf(currentLevelSequence)))
													{
														approverBranchList = new ArrayList<AVMApproverBranch>();
														approverBranchList.add(avmApproverBranch);
														approverBranchPerLevelSequence.put(String.valueOf(currentLevelSequence), approverBranchList);
													}
													else
													{
														approverBranchList = approverBranchPerLevelSequence.get(String.valueOf(currentLevelSequence));
														approverBranchList.add(avmApproverBranch);
													}
												}
											}
											
											// After this removal the deleted level's approvers are
											// never re-added below, so they drop out of every
											// approver list.
											lml.remove(avmLevelDomain);
											
											List<AVMApproverBranch> linkedAVMApproverBranchList = new ArrayList<AVMApproverBranch>();
											
											int newIndex = 0;
											
											// clear approver group and approver user model
											approverGroupModelList.clear();
											approverUserModelList.clear();
											
											// The remaining levels are renumbered from 0 in list
											// order. For example, deleting level sequence 1 out of
											// 0, 1 and 2 gives the old level 2 sequence 1, and its
											// approvers are moved to 1 as well.
											for (Object object : lml) {
												newAVMLevelDomain = (AVMLevelDomain) object;
												currentLevelSequence = newAVMLevelDomain.getLevelSequence();
												// The old sequence is read before it is overwritten
												// because it is the key into the grouping map.
												newAVMLevelDomain.setLevelSequence(newIndex);
												
												approverBranchList = approverBranchPerLevelSequence.get(String.valueOf(currentLevelSequence));
												
												// a level may have no approver yet
												if(approverBranchList != null)
												{
													for (AVMApproverBranch avmApproverBranch : approverBranchList) {
														avmApproverBranch.setLevelSequence(newIndex);
														linkedAVMApproverBranchList.add(avmApproverBranch);
														
														if(avmApproverBranch.getApproverType() == AVMApproverType.GROUP.getCode())
														{
															approverGroupModelList.add(avmApproverBranch);
														}
														else
														{
															approverUserModelList.add(avmApproverBranch);
														}
													}
												}
												linkedAVMLevelDomainList.add(newAVMLevelDomain);
												newIndex++;
											}
											
											// set new approval level model
											approvalLevelModelList.clear();
											approvalLevelModelList.addAll(linkedAVMLevelDomainList);
											
											// set new approver model
											approverModelList.clear();
											approverModelList.addAll(linkedAVMApproverBranchList);
											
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
		return gridRowRendererApproverLevel;
	}
	
	/**
	 * Get args for nest window
	 * @return args
	 */
	private Map<String, Object> getArgs()
	{
		// The live model lists are put into the map, not copies. Returning screens can pass them
		// back as `approvalLevelList`, `approverList` and the two sublists.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("avmName", txtAVMName.getValue());
		args.put("approvalLevelList", approvalLevelModelList);
		args.put("approverList", approverModelList);
		args.put("approverGroupList", approverGroupModelList);
		args.put("approverUserList", approverUserModelList);
		// `branch` and `functionList` come from this screen's own arguments and are passed on
		// unchanged.
		args.put("branch", arg.get("branch"));
		args.put("functionList", arg.get("functionList"));
		
		return args;
	}
	
	/**
	 * create an arg with level domain to create condition
	 * @param avmLevelDomain
	 * @return
	 */
	private Map<String, Object> getArgs(AVMLevelDomain avmLevelDomain)
	{
		Map<String, Object> args = new HashMap<String, Object>();
		args.putAll(getArgs());
		
		// The level is added on top of the full state so the edit screen also has the existing
		// lists.
		args.put("avmLevelDomain", avmLevelDomain);
		
		return args;
	}
	
	/**
	 * Validate this window
	 * @return
	 */
	public boolean doValidate()
	{
		// Every check runs even after an earlier one fails, so all applicable error labels are
		// updated in one pass.
		boolean flag = true;
		boolean approvalLevelListEmpty = false;
		boolean approverListEmpty = false;
		
		if(ComponentValidation.isEmptyTextbox(txtAVMName, errNameEmpty))
		{
			flag = false;
		}
		
		// The empty-list flags end up true only when their list is empty, because `flag` has just
		// been set to false.
		if(approvalLevelModelList.isEmpty())
		{
			flag = false;
			approvalLevelListEmpty = !flag;
		}	

		if(approverModelList.isEmpty())
		{
			flag = false;
			approverListEmpty = !flag;
		}
		
		// The duplicate-name check runs through the `approvalModelEngine` bean and uses an `AVM`
		// carrying only the typed name.
		ApprovalModelEngine approvalModelEngine = (ApprovalModelEngine)ContextHelper.getApplicationContext().getBean("approvalModelEngine");		
		ApprovalModel _approvalModel = new ApprovalModel();
		
		AVM _avm = new AVM();
		_avm.setAvmName(txtAVMName.getValue());
		_approvalModel.setAvm(_avm);	
		
		// This check runs even when the name is empty.
		try {
			ReturnCode returnCode = approvalModelEngine.checkDuplicateRecord(_approvalModel);

			if(returnCode.equals(ReturnCode.DATA_ALREADY_EXISTS))
			{
				flag = false;
				errDuplicateName.setVisible(true);
			}
			else
			{
				errDuplicateName.setVisible(false);
			}
		} catch (Exception e) {
			// If the check throws, the error is logged, `flag` is left as it was and
			// `errDuplicateName` keeps its previous visibility.
			logger.error(e.getMessage(), e);
		}

		// Both list error labels are set explicitly so that errors from an earlier attempt are
		// hidden once they are fixed.
		errApprovalLevelListEmpty.setVisible(approvalLevelListEmpty);
		errApproverListEmpty.setVisible(approverListEmpty);
			
		return flag;
	}
	
	/**
	 * Opens the level create screen with the full current state.
	 */
	public void onClick$btnAddApprovalLevel(Event event)
	{
		navigateTo(ResourceHelper.getFoundationResource("zul.avmTemplateSetupLevelCreate"), getArgs(), winAVMTemplateSetup);
	}
	
	public void onClick$btnAddApproverGroup(Event event)
	{
		navigateTo(ResourceHelper.getFoundationResource("zul.avmTemplateSetupLevelApproverAdd"), getArgs(), winAVMTemplateSetup);
	}
	
	/**
	 * Same target as the approver group button, but it adds `parentZul` so the add screen knows
	 * which screen opened it.
	 */
	public void onClick$btnAddApprover(Event event)
	{
		Map<String, Object> args = getArgs();
		args.put("parentZul", "zul.avmTemplateSetup");
		navigateTo(ResourceHelper.getFoundationResource("zul.avmTemplateSetupLevelApproverAdd"), args, winAVMTemplateSetup);
	}
	
	/**
	 * Moves on to the confirm screen only when every check in `doValidate` passes; otherwise the
	 * visible error labels explain why.
	 */
	public void onClick$btnSave(Event event)
	{
		if(doValidate())
		{
			navigateTo(ResourceHelper.getFoundationResource("zul.avmTemplateSetupConfirm"), getArgs(), winAVMTemplateSetup);
		}
	}
	
	/**
	 * Returns to the parent's template window without saving anything entered on this screen.
	 */
	public void onClick$btnCancel(Event event)
	{
		backTo(parent.getWinTemplate(), winAVMTemplateSetup);
	}
}
