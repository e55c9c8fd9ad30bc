/*
 * Drives the page that edits an existing approval template (AVM) for one branch. It fills the name
 * box, the branch label and the function, approval-level and approver grids, then lets the user
 * delete rows or move to sub-pages. Each loader first reads a list handed in through arg and
 * queries the backend beans only when that list is absent, so coming back from a sub-page keeps
 * the edits made so far. getArgs packs the current lists, branch and avm into a map that every
 * navigation button passes on, which is how state travels between these pages.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAVMCreate;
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
import draritor.avantrade.foundation.model.adapter.BasicHelper;
import draritor.avantrade.foundation.model.constant.AVMApproverType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.ApprovalModel;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.ApprovalModelEngine;
import draritor.avm.AVMEngine;
import draritor.avm.constants.AVMApproverPriorityLevel;
import draritor.avm.constants.ConjunctionType;
import draritor.avm.domain.AVM;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class AVMTemplateEditComposer extends CommonComposer implements
		AVMTemplateSetupLevelApproverEditCallerInterface {

	/**
	 * default serial version uid
	 */
	private static final long serialVersionUID = 2662274013159148095L;

	/**
	 * Window this composer is bound to; it is registered with the parent, used as the source page
	 * for navigateTo and closed by backTo on cancel.
	 */
	private Window winAVMTemplateEdit;

	/**
	 * Enclosing window, cast in doAfterCompose; its template window is the cancel target and it is
	 * the parent of the approver edit modal.
	 */
	private AbstractMainWindowAVMCreate parent;

	private Textbox txtAVMName;

	private Label lblBranchName;

	/**
	 * Visibility of the error labels below is set by doValidate.
	 */
	private Label errNameEmpty;
	private Label errApproverListEmpty;

	private Label errDuplicateName;

	/**
	 * Backing model of the level grid; the backend path in getApprovalLevels may swap it for a new
	 * sorted list.
	 */
	private ListModelList approvalLevelModelList;
	/**
	 * Holds at most the single level passed as avmLevelDomain; the backend path in
	 * getApprovalLevels works on a local list of the same name instead.
	 */
	private List<AVMLevelDomain> avmLevelDomainList;
	private Grid gridApprovalLevel;

	/**
	 * Users and groups together; deleting a row removes it here and from the matching group or
	 * user list below so the three stay in step.
	 */
	private ListModelList approverModelList;
	private Grid gridApprover;

	private ListModelList approverGroupModelList;
	private Grid gridApproverGroup;

	private ListModelList approverUserModelList;

	/**
	 * Row counter shared by every function row: each render increments it first, so rows read 1,
	 * 2, 3; a delete resets it to 0 so the re-rendered grid numbers from 1 again.
	 */
	private int indexForGridFunction;
	private Grid gridFunction;
	private ListModelList functionModelList;
	/**
	 * Set only when arg carries originalFunctionList; otherwise it stays null and getArgs passes
	 * null on.
	 */
	private ListModelList originalFunctionModelList;
	
	/**
	 * Filled with the deduplicated incoming functions only when functionList arrives in arg.
	 */
	List<Privilege> privileges = new ArrayList<Privilege>();

	private AVM avm;
	private Branch branch;

	private static final Logger logger = LogManager
			.getLogger(AVMTemplateEditComposer.class);

	/**
	 * Resource key whose value is the DecimalFormat pattern applied to numeric values in the rule
	 * text.
	 */
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Throws ClassCastException if this window sits under any other kind of window.
		parent = (MainWinAVMTemplateSearch) winAVMTemplateEdit.getParent();
		parent.setWinTemplateEdit(winAVMTemplateEdit);

		// avm and branch must be read first, because the label setters and the loaders after them
		// use their names and ids.
		getAVM();
		getAVMName();
		getBranch();
		getBranchName();
		getFunctionList();
		getApprovalLevels();
		getApprovers();
	}

	private void getAVM() {
		// If arg has no "avm" entry, avm stays null and the next step fails on it.
		avm = (AVM) arg.get("avm");
	}

	private void getAVMName() {
		txtAVMName.setValue(avm.getAvmName());
	}

	private void getBranch() {
		branch = (Branch) arg.get("branch");
	}

	@SuppressWarnings("unchecked")
	private void getFunctionList() {
		functionModelList = new ListModelList();
		if (arg.get("functionList") != null) {
			ListModelList functionList = (ListModelList) arg.get("functionList");
			for (Object object : functionList) {
				// contains compares with equals, so an entry passed in twice becomes a single row.
				if (!functionModelList.contains(object)) {
					functionModelList.add((Privilege) object);
				}
			}

			for (Object object : functionModelList) {
				Privilege privilege = (Privilege) object;
				privileges.add(privilege);
			}

			// Entries from the previous visit are kept unless a function with the same permission
			// name is already in functionList; for example, functionList A,B and prevFunctionList
			// B,C give rows A,B,C.
			if (arg.get("prevFunctionList") != null) {
				ListModelList prevFunctionModelList = new ListModelList(
						(ListModelList) arg.get("prevFunctionList"));
				for (Object object : prevFunctionModelList) {
					boolean exists = false;

					Privilege privilege = (Privilege) object;
					for (Object obj : functionList) {
						Privilege p = (Privilege) obj;
						if (p.getPermissionName().equals(
								privilege.getPermissionName())) {
							exists = true;
							break;
						}
					}

					if (!exists && !functionModelList.contains(privilege)) {
						functionModelList.add(privilege);
					}
				}
			}

			if (arg.get("originalFunctionList") != null) {
				originalFunctionModelList = new ListModelList(
						(ListModelList) arg.get("originalFunctionList"));
			}
		} else {
			// No list came from a previous page, so the functions saved for this avm and branch
			// are loaded; on any failure the error is logged and the grid stays empty.
			try {
				AVMEntityHelper avmEntityHelper = (AVMEntityHelper) BasicHelper
						.getApplicationContext().getBean("AVMEntityHelper");

				List<Privilege> functionList = avmEntityHelper
						.getFunctionListByAVMIdAndBranchId(avm.getAvmId(),
								branch.getBranchId());

				functionModelList.addAll(functionList);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}

		gridFunction.setModel(functionModelList);
		gridFunction.setRowRenderer(createGridFunctionRowRenderer());
	}

	protected SerializableRowRenderer createGridFunctionRowRenderer() {
		return new SerializableRowRenderer() {
			/**
			 * default serial version uid
			 */
			private static final long serialVersionUID = 6773436007153861923L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Privilege) data);
			}

			private void renderDataRow(Row row, final Privilege function) {
				// The number comes from the shared counter, not from the row's position in the
				// model.
				new Label(++indexForGridFunction + "").setParent(row);
				new Label(function.getPermissionName()).setParent(row);
				row.setValue(function);

				Div div = new Div();

				A delete = new A(
						CommonFns
								.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {
							/**
							 * default serial version uid
							 */
							private static final long serialVersionUID = 5093739124422077018L;

							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {
									// This is functionModelList itself, so the removal also
									// shrinks what getArgs passes on.
									ListModelList lml = (ListModelList) gridFunction
											.getModel();
									lml.remove(function);
									gridFunction.setModel(lml);
									// Reset so the grid, which redraws after the removal, numbers
									// its rows from 1 again.
									indexForGridFunction = 0;
								}
							}
						});
				delete.setParent(div);
				div.setParent(row);
			}
		};
	}

	private void getBranchName() {
		lblBranchName.setValue(branch.getBranchName());
	}

	private void getApprovers() {
		approverModelList = new ListModelList();
		approverUserModelList = new ListModelList();
		approverGroupModelList = new ListModelList();

		// Each list handed back by a sub-page is copied in separately; any of them may be absent.
		if (arg.get("approverList") != null) {
			approverModelList.addAll((ListModelList) arg.get("approverList"));
		}
		if (arg.get("approverGroupList") != null) {
			approverGroupModelList.addAll((ListModelList) arg
					.get("approverGroupList"));
		}

		if (arg.get("approverUserList") != null) {
			approverUserModelList.addAll((ListModelList) arg
					.get("approverUserList"));
		}

		// approver list is empty means that the value isnt from previous page
		if (arg.get("approverList") == null
				&& arg.get("approverGroupList") == null
				&& arg.get("approverUserList") == null) {
			// Fresh load: each stored approver is resolved to a group or a user and filed into the
			// combined list plus the list for its type.
			try {
				List<AVMApprover> avmApproverList = ContextHelper
						.getBean(AVMEngine.class).getAVMApproverList(avm
						.getAvmId());

				NodeManager nodeManager = (NodeManager) ContextHelper
						.getApplicationContext().getBean("NodeManager");

				GroupManager groupManager = (GroupManager) ContextHelper
						.getApplicationContext().getBean("GroupManager");

				for (AVMApprover avmApprover : avmApproverList) {
					// An approver id that resolves to a group is taken as a group approver;
					// otherwise it is looked up as a user node.
					NodeGroup group = groupManager.getGroup(avmApprover
							.getApproverId());
					AVMApproverBranch avmApproverBranch = new AVMApproverBranch();
					UUID branchId = null;
					if (group != null) {
						// The group's context id is the node of its branch.
						branchId = group.getContextId();

						avmApproverBranch.setApproverId(avmApprover
								.getApproverId());
						avmApproverBranch.setApproverName(group.getGroupName());

						avmApproverBranch
								.setApproverType((short) AVMApproverType.GROUP
										.getCode());
						avmApproverBranch.setAvmId(avm.getAvmId());

						Node contextNode = nodeManager.getNode(branchId);

						avmApproverBranch.setLevelSequence(avmApprover
								.getLevelSequence());
						avmApproverBranch.setBranchId(contextNode.getNodeId());
						avmApproverBranch.setBranchName(contextNode
								.getNodeDescription());
						avmApproverBranch.setPriorityLevel(avmApprover
								.getPriority());

						approverGroupModelList.add(avmApproverBranch);
					} else {
						Node userNode = nodeManager.getNode(avmApprover
								.getApproverId());
						// A user's parent node is taken as its branch.
						branchId = userNode.getParentNode();

						avmApproverBranch.setApproverId(avmApprover
								.getApproverId());

						// Keeps the text after the last dot, so "x.y.z" becomes "z"; a name
						// without a dot stays whole, because lastIndexOf returns -1 and adding 1
						// gives 0.
						int startIndex = userNode.getNodeName().lastIndexOf(
								".") + 1;
						String userName = userNode.getNodeName().substring(
								startIndex);
						avmApproverBranch.setApproverName(userName);

						avmApproverBranch
								.setApproverType((short) AVMApproverType.USER
										.getCode());
						avmApproverBranch.setAvmId(avm.getAvmId());

						Node contextNode = nodeManager.getNode(branchId);

						avmApproverBranch.setLevelSequence(avmApprover
								.getLevelSequence());
						avmApproverBranch.setBranchId(contextNode.getNodeId());
						avmApproverBranch.setBranchName(contextNode
								.getNodeDescription());
						avmApproverBranch.setPriorityLevel(avmApprover
								.getPriority());

						approverUserModelList.add(avmApproverBranch);
					}

					// Every approver also goes into the combined list that the grid shows.
					approverModelList.add(avmApproverBranch);
				}
			} catch (Exception e) {
				// Approvers added before a failure stay in the lists.
				logger.error(e.getMessage(), e);
			}
		}

		if (!approverModelList.isEmpty()) {
			// Sorted only for display order; the group and user lists keep their insertion order.
			Collections.sort(approverModelList,
					new AVMApproverBranchComparator());
		}

		gridApprover.setModel(approverModelList);
		gridApprover.setRowRenderer(createGridRowRendererApprover(gridApprover));
	}

	private SerializableRowRenderer createGridRowRendererApprover(Grid grid) {
		return new SerializableRowRenderer() {

			/**
			 * default serial version uid
			 */
			private static final long serialVersionUID = -660693177958142706L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, data);
			}

			private void renderDataRow(Row row, Object data) {
				final AVMApproverBranch avmApproverBranch = (AVMApproverBranch) data;
				row.setValue(avmApproverBranch);

				// Stored sequences count from 0 and are shown from 1, so sequence 0 shows as "1".
				int displayedLevelSequence = avmApproverBranch
						.getLevelSequence() + 1;
				String approverName = avmApproverBranch.getApproverName();
				AVMApproverPriorityLevel priorityLevel = AVMApproverPriorityLevel
						.getPriorityLevel(avmApproverBranch.getPriorityLevel());
				String branchName = avmApproverBranch.getBranchName();
				AVMApproverType approverType = AVMApproverType
						.getAVMApproverType(avmApproverBranch
								.getApproverType());

				new Label(String.valueOf(displayedLevelSequence))
						.setParent(row);

				// For AVM Approver either User or Group
				if (!approverType.equals(AVMApproverType.USER)) {
					new Label(approverName).setParent(row);
				} else {
					// User names may still carry a dotted prefix, so only the part after the last
					// dot is shown.
					int startIndex = approverName.lastIndexOf(".") + 1;
					String userName = approverName.substring(startIndex);
					new Label(userName).setParent(row);
				}

				new Label(String.valueOf(approverType)).setParent(row);
				new Label(String.valueOf(priorityLevel)).setParent(row);
				new Label(branchName).setParent(row);

				Div div = new Div();

				A delete = new A(
						CommonFns
								.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {
							/**
							 * default serial version uid
							 */
							private static final long serialVersionUID = 6350589466237656361L;

							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {
									// The row is removed only after the user confirms.
									Messagebox
											.show("Delete ?",
													"Prompt",
													Messagebox.YES
															| Messagebox.NO,
													Messagebox.QUESTION,
													new SerializableEventListener() {
														/**
														 * default serial
														 * version uid
														 */
														private static final long serialVersionUID = 3725486303625750052L;

														public void onEvent(
																Event event)
																throws Exception {
															int data = (Integer) event
																	.getData();
															switch (data) {
															case Messagebox.YES:
																// On YES the row leaves the combined list and the
																// list for its type; the case then falls into
																// default, which only breaks.
																approverModelList
																		.remove(avmApproverBranch);
																if (avmApproverBranch
																		.getApproverType() == AVMApproverType.GROUP
																		.getCode()) {
																	approverGroupModelList
																			.remove(avmApproverBranch);
																} else if (avmApproverBranch
																		.getApproverType() == AVMApproverType.USER
																		.getCode()) {
																	approverUserModelList
																			.remove(avmApproverBranch);
																}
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
	}

	private void getApproverGroups() {
		// Fills the group list only from arg, with no backend fallback, and binds it to the group
		// grid with the approver renderer.
		approverGroupModelList = new ListModelList();

		if (arg.get("approverGroupList") != null) {
			approverGroupModelList.addAll((ListModelList) arg
					.get("approverGroupList"));
		}

		gridApproverGroup.setModel(approverGroupModelList);
		gridApproverGroup
				.setRowRenderer(createGridRowRendererApprover(gridApproverGroup));
	}

	/**
	 * Builds an Edit link whose click opens the approver edit modal; a type other than group or
	 * user gets a link with no listener.
	 */
	private A createEditLink(AVMApproverType approverType,
			final AVMApproverBranch approverBranch) {
		A edit = new A(CommonFns.getLabel("lbl.common.edit"));

		if (approverType == AVMApproverType.GROUP) {
			createApproverEditLinkListener(edit, approverBranch,
					approverGroupModelList);
		} else if (approverType == AVMApproverType.USER) {
			createApproverEditLinkListener(edit, approverBranch,
					approverUserModelList);
		}

		return edit;
	}

	private void createApproverEditLinkListener(A link,
			final AVMApproverBranch approverBranch,
			final ListModelList modelList) {
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			/**
			 * default serial version uid
			 */
			private static final long serialVersionUID = -8569450370208291905L;

			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					// The position in the combined list goes to the modal, which hands it back to
					// doAfterSelectBranch to replace that entry.
					int indexAtApproverModelList = approverModelList
							.indexOf(approverBranch);

					Map<String, Object> args = new HashMap<String, Object>();
					args.put("avmApproverBranch", approverBranch);
					args.put("index", indexAtApproverModelList);
					args.put("caller", AVMTemplateEditComposer.this);

					// The modal is created under the parent window and receives this composer as
					// its caller for the callback.
					Window win = (Window) Executions.createComponents(
							ResourceHelper
									.getFoundationResource("zul.avmTemplateSetupLevelApproverEdit"),
							parent, args);
					win.setClosable(true);
					win.setMaximized(false);
					win.setWidth("50%");
					try {
						// Any exception from doModal is ignored.
						win.doModal();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void doAfterSelectBranch(int index, AVMApproverBranch avmApproverBranch) {
		// Replaces the entry at the index sent by the edit link; the index must point to a row of
		// approverModelList.
		approverModelList.set(index, avmApproverBranch);
	}

	private void getApprovalLevels() {
		avmLevelDomainList = new ArrayList<AVMLevelDomain>();
		approvalLevelModelList = new ListModelList();

		// A level just created on the level page comes first; levels from earlier visits follow
		// it, and this path does not re-sort.
		if (arg.get("avmLevelDomain") != null) {
			avmLevelDomainList.add((AVMLevelDomain) arg.get("avmLevelDomain"));
			approvalLevelModelList.addAll(avmLevelDomainList);
		}

		if (arg.get("approvalLevelList") != null) {
			approvalLevelModelList.addAll((ListModelList) arg
					.get("approvalLevelList"));
		}

		// approval level list is empty means that the value isnt from previous
		// page
		if (arg.get("avmLevelDomain") == null
				&& arg.get("approvalLevelList") == null) {
			// Fresh load: level data from the engine is copied onto the domain entries from the
			// helper.
			try {
				List<AVMLevel> avmLevelList = ContextHelper
						.getBean(AVMEngine.class).getAVMLevels(avm.getAvmId());

				AVMEntityHelper helper = (AVMEntityHelper) ContextHelper
						.getApplicationContext().getBean("AVMEntityHelper");
				List<AVMLevelDomain> avmLevelDomainList = helper
						.getAVMLevelDomainList(avm.getAvmId());

				// Pairs the two lists by position, so both must be in the same order and the
				// domain list must have at least as many entries as the level list.
				for (int i = 0; i < avmLevelList.size(); i++) {
					AVMLevelDomain avmLevelDomain = avmLevelDomainList.get(i);

					AVMLevel avmLevel = avmLevelList.get(i);

					avmLevelDomain.setLevelName(avmLevel.getLevelName());
					avmLevelDomain.setLevelSequence(avmLevel
							.getLevelSequence());
					avmLevelDomain.setRequiredApproval(avmLevel
							.getNumberOfApprovals());
					avmLevelDomain.setRule(avmLevel.getRule());
					avmLevelDomain.setAvmId(avm.getAvmId());
				}

				if (!avmLevelDomainList.isEmpty()) {
					// Replaces the empty model with a sorted copy; with no levels the empty model
					// bound earlier stays.
					approvalLevelModelList = new ListModelList(
							avmLevelDomainList);
					Collections.sort(approvalLevelModelList,
							new AVMLevelDomainComparator());
				}
			} catch (Exception e) {

			}

		}

		// Failures in the fresh load are swallowed without logging, so the grid shows whatever the
		// model holds.
		gridApprovalLevel.setModel(approvalLevelModelList);
		gridApprovalLevel.setRowRenderer(createGridRowRendererApprovalLevel());
	}

	private SerializableRowRenderer createGridRowRendererApprovalLevel() {
		return new SerializableRowRenderer() {

			/**
			 * default serial version uid
			 */
			private static final long serialVersionUID = -8885134037480561729L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, data);
			}

			private void renderDataRow(Row row, Object data) {
				AVMLevelDomain avmLevelDomain = (AVMLevelDomain) data;
				row.setValue(avmLevelDomain);

				int displayedLevelSequence = avmLevelDomain.getLevelSequence() + 1;
				String levelName = avmLevelDomain.getLevelName();
				int requiredApproval = avmLevelDomain.getRequiredApproval();
				String rule = avmLevelDomain.getRule();
				String domainName = avmLevelDomain.getDomainDescription();
				// The rule text is split into tokens; each clause takes an attribute key, two
				// further tokens and then an optional conjunction.
				List<String> parsedRule = AVMRuleEvaluationManager
						.unwrapSingleQouteMark(rule);
				String ruleExpression = "";
				// i also advances inside the body, once per token read, so one pass reads a whole
				// clause.
				for (int i = 0; i < parsedRule.size(); i++) {
					// j is the index of the clause's first token and a multiple of 4, so i % 4 + j
					// equals i; with 7 tokens the first pass reads indexes 0 to 3 and the second
					// reads 4 to 6.
					int j = i;
					AVMRuleMapping avmRuleMapping = null;
					try {
						AVMSetupManager avmSetupManager = (AVMSetupManager) BasicHelper
								.getApplicationContext().getBean(
										"avmSetupManager");
						avmRuleMapping = avmSetupManager
								.getAVMRuleMapping(parsedRule.get(i % 4 + j));
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}
					// The mapping for the key token says whether the clause carries a numeric
					// value.
					String lookupHeaderId = avmRuleMapping.getLookupHeaderId();
					short withValue = avmRuleMapping.getWithValue();
					String lookupValue = "";
					String operator = "";
					String value = "";
					// With a value, the next token is quoted as the operator code and the one
					// after it is parsed as a double and formatted with the nominal pattern.
					if (withValue == (short) 1) {
						lookupValue = "'" +
								parsedRule.get(++i % 4 + j) + "'";
						DecimalFormat format = new DecimalFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
						value = format.format(Double.parseDouble(parsedRule.get(++i % 4 + j)));
					} else {
						// Without a value, the next two tokens are quoted together as the operator
						// code, and value stays empty.
						lookupValue = "'"
								+ parsedRule.get(++i % 4 + j) + "''" + parsedRule.get(++i % 4 + j)
								+ "'";
					}

					AVMRuleLookupDetail lookupDetail = null;
					// The quoted code is shown as it is unless the resolver finds a lookup entry
					// with a description.
					operator = lookupValue;

					AVMRuleResolver avmRuleResolver = (AVMRuleResolver) ContextHelper
							.getApplicationContext().getBean(
									"AVMRuleResolver");
					lookupDetail = avmRuleResolver
							.getAVMRuleLookupDetail(lookupHeaderId,
									lookupValue);
					if (lookupDetail != null) {
						operator = lookupDetail.getDescription();
					}

					String conjunction = "";
					// A conjunction is read only when tokens remain; for the last clause of a
					// 7-token rule i is 6, which is not below 6, so nothing is appended.
					if (parsedRule.size() > 3 && i < parsedRule.size() - 1) {
						conjunction = ConjunctionType
								.getConjunctionTypeFromString(
										parsedRule.get(++i % 4 + j)).toString();
					}
					// Clauses are joined with spaces, which leaves trailing spaces in the text.
					ruleExpression += avmRuleMapping.getAttributeLabel() + " "
							+ operator + " " + value + " "
							+ conjunction + " ";
				}

				new Label(String.valueOf(displayedLevelSequence))
						.setParent(row);
				new Label(levelName).setParent(row);
				new Label(String.valueOf(requiredApproval)).setParent(row);
				new Label(ruleExpression).setParent(row);
				new Label(domainName).setParent(row);
			}
		};
	}

	/**
	 * Collects the page state that every navigation passes on; the keys match those the loaders
	 * read when a page is rebuilt.
	 */
	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();

		args.put("avmName", txtAVMName.getValue());
		// Also writes the typed name into avm, so the in-memory template changes even if
		// validation later fails.
		avm.setAvmName(txtAVMName.getValue());

		args.put("approvalLevelList", approvalLevelModelList);

		args.put("approverList", approverModelList);
		args.put("approverGroupList", approverGroupModelList);
		args.put("approverUserList", approverUserModelList);

		args.put("branch", branch);

		args.put("functionList", functionModelList);
		args.put("originalFunctionList", originalFunctionModelList);

		// The same list goes under a second key, so the next page receives the current functions
		// both as its list and as the previous list.
		args.put("prevFunctionList", functionModelList);

		args.put("avm", avm);
		return args;
	}

	/**
	 * Checks the name box, that at least one approver exists and, for a changed name, that no
	 * template already uses it; every check runs, so all relevant error labels can show at once.
	 */
	public boolean doValidate() {
		boolean flag = true;
		boolean approverListEmpty = false;

		if (ComponentValidation.isEmptyTextbox(txtAVMName, errNameEmpty)) {
			flag = false;
		}

		if (approverModelList.isEmpty()) {
			flag = false;
			// flag is false here, so this sets true.
			approverListEmpty = !flag;
		}

		// The duplicate lookup runs only when the text differs from the name stored for avm; avm
		// itself holds the typed name once getArgs has run.
		String storedName = null;
		// If the stored name cannot be read it stays null, the comparison below fails and the
		// duplicate check runs.
		try {
			storedName = ((AVMSetupManager) ContextHelper.getApplicationContext().getBean("avmSetupManager"))
					.getAVMById(this.avm.getAvmId()).getAvmName();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		if (!txtAVMName.getValue().equals(storedName)) {
			ApprovalModelEngine approvalModelEngine = (ApprovalModelEngine) ContextHelper
					.getApplicationContext().getBean("approvalModelEngine");
			ApprovalModel approvalModel = new ApprovalModel();
			// A throwaway AVM that carries only the typed name for the duplicate check; it hides
			// the avm field inside this block.
			AVM avm = new AVM();
			avm.setAvmName(txtAVMName.getValue());
			approvalModel.setAvm(avm);

			try {
				ReturnCode returnCode = approvalModelEngine
						.checkDuplicateRecord(approvalModel);
				if (returnCode.equals(ReturnCode.DATA_ALREADY_EXISTS)) {
					flag = false;
					// errDuplicateName is changed only when the check runs, so with an unchanged
					// name it keeps its previous state.
					errDuplicateName.setVisible(true);
				} else {
					errDuplicateName.setVisible(false);
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}

		// Shown only when the approver list was empty.
		errApproverListEmpty.setVisible(approverListEmpty);

		return flag;
	}

	/* button methods */
	public void onClick$btnAddApprovalLevel(Event e) {
		// Each button rebuilds the map so the target page gets the current state.
		Map<String, Object> args = getArgs();
		// parentZul tells the level page which page opened it.
		args.put("parentZul", "zul.avmTemplateEdit");
		navigateTo(ResourceHelper
				.getFoundationResource("zul.avmTemplateSetupLevelCreate"),
				args, winAVMTemplateEdit);
	}

	public void onClick$btnAddApproverGroup(Event e) {
		// No parentZul is added for this page.
		navigateTo(
				ResourceHelper
						.getFoundationResource("zul.avmTemplateSetupLevelApproverAdd"),
				getArgs(), winAVMTemplateEdit);
	}

	public void onClick$btnAddApprover(Event e) {
		Map<String, Object> args = getArgs();
		// parentZul tells the approver page that this page opened it.
		args.put("parentZul", "zul.avmTemplateEdit");
		navigateTo(
				ResourceHelper
						.getFoundationResource("zul.avmTemplateSetupApproverEdit"),
				args, winAVMTemplateEdit);
	}

	public void onClick$btnAddFunction(Event e) {
		// The function page receives the function lists and returns them in functionList and
		// prevFunctionList.
		navigateTo(ResourceHelper
				.getFoundationResource("zul.avmTemplateFunctionEdit"),
				getArgs(), winAVMTemplateEdit);
	}

	public void onClick$btnSave(Event e) {
		// getArgs runs before validation, so avm takes the typed name even when the save is
		// refused.
		Map<String, Object> args = getArgs();
		args.put("parentZul", "zul.avmTemplateEdit");

		// The confirm page opens only when every check passes; otherwise the error labels stay on
		// this page.
		if (doValidate()) {
			navigateTo(
					ResourceHelper
							.getFoundationResource("zul.avmTemplateSetupEditConfirm"),
					args, winAVMTemplateEdit);
		}
	}

	public void onClick$btnCancel(Event e) {		
		// Returns to the parent's template window without passing any edits back.
		backTo(parent.getWinTemplate(), winAVMTemplateEdit);
	}
}
