/*
 * Shows a pending edit of an approval model next to the stored version, so a checker can approve
 * or reject it. doAfterCompose takes the edited model from the window arguments and loads the
 * stored model by the same AVM id and branch id. setValue then fills, for both versions, the name
 * and branch labels and the level, approver and function grids, each bound to a ListModelList with
 * an anonymous row renderer. The approve and reject buttons put an Action entry into a map for
 * showConfirmDialog. confirmDialogDoYes reads the same key back, calls the engine, and either
 * moves to the notify page or shows an inline error.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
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
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ApprovalModel;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.ApprovalModelEngine;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.constants.AVMApproverPriorityLevel;
import draritor.avm.constants.ConjunctionType;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationApprovalModelApprovalEditDetailComposer extends CommonComposer {
	
	private static final long serialVersionUID = -7356384493542858524L;

	private Window winApprovalModelApprovalEditDetail;
	/**
	 * Approval main window that hosts this detail window; set in doAfterCompose and used later for
	 * the summary window that back navigation returns to and for the create zul passed to the
	 * notify page.
	 */
	private AbstractMainWindowApproval parent;

	private Label lblAVMNameValue, lblOldAVMNameValue;
	private Label lblBranchName, lblOldBranchName;
	/**
	 * approvalModel is the edited version passed in the window arguments and oldApprovalModel the
	 * stored one; every label and grid below comes in a new/old pair built from these two.
	 */
	private ApprovalModel approvalModel;
	private ApprovalModel oldApprovalModel;
	/**
	 * Branch of the edited model, loaded once by getBranch; its name fills both branch labels and
	 * its id is the starting branch for each approver.
	 */
	private Branch branch;

	private ListModelList approvalLevelModelList;
	private ListModelList oldApprovalLevelModelList;
	private Grid gridApprovalLevel, gridOldApprovalLevel;

	private ListModelList approverModelList;
	private ListModelList oldApproverModelList;
	private ListModelList approverUserModelList;
	private ListModelList oldApproverUserModelList;
	private ListModelList approverGroupModelList;
	private ListModelList oldApproverGroupModelList;
	private Grid gridApprover, gridOldApprover;

	private ListModelList functionModelList, oldFunctionModelList;
	private Grid gridFunction,gridOldFunction;
	
	private Label errRejectionNoteEmpty;
	private Textbox txtRejectionNote;
	private Label errCommonError;
	
	/**
	 * Running row numbers for the two function grids, one per grid, each incremented by its own
	 * renderer before use.
	 */
	private int indexForGridFunction = 0;
	private int indexForGridFunctionOld = 0;

	private static final Logger logger = LogManager.getLogger(FoundationApprovalModelApprovalEditDetailComposer.class);

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

	/**
	 * Value of a rule mapping's withValue flag meaning the condition is followed by a numeric
	 * amount token.
	 */
	private static final int WITH_VALUE = 1;

	private static final String MODULE_NAME = "Approval Model";

	/**
	 * Key and values of the confirmation argument map; the button handlers put them in and
	 * confirmDialogDoYes compares against them to choose approve or reject.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		ApprovalModelEngine approvalModelEngine = (ApprovalModelEngine) ContextHelper.getApplicationContext()
				.getBean("approvalModelEngine");
		parent = (AbstractMainWindowApproval) winApprovalModelApprovalEditDetail.getParent();
		// The cast assumes this window always sits inside an AbstractMainWindowApproval, which is
		// told which window is its detail view.
		parent.setWinDetail(winApprovalModelApprovalEditDetail);
		approvalModel = (ApprovalModel) arg.get("approvalModel");
		// The stored version is looked up by the edited model's AVM id and branch id, so both
		// sides describe the same model at the same branch.
		oldApprovalModel = approvalModelEngine.getApprovalModelById(approvalModel.getAvm().getAvmId(),
				approvalModel.getBranchId());

		// setValue must run first because initVisibility compares the name labels it fills.
		setValue();
		initVisibility();
	}
	
	/**
	 * Order matters: getBranch must run before getBranchName and getApprovers, which both read the
	 * branch field it sets.
	 */
	private void setValue() {
		getApprovalModelName();
		getBranch();
		getBranchName();
		getApprovalLevel();
		getApprovers();
		getFunctionList();
	}
	
	private void initVisibility() {
		String avmNameValue = lblAVMNameValue.getValue();
		String oldAvmNameValue = lblOldAVMNameValue.getValue();
		// The old name label is made visible only when both names are present and differ; equal
		// names leave its visibility as the page set it.
		if (avmNameValue!=null && oldAvmNameValue!=null && !avmNameValue.equals(oldAvmNameValue))  {
			lblOldAVMNameValue.setVisible(true);
		}
	}

	private void getApprovalModelName() {
		lblAVMNameValue.setValue(approvalModel.getAvm().getAvmName());
		lblOldAVMNameValue.setValue(oldApprovalModel.getAvm().getAvmName());
	}

	private void getBranch() {
		UUID branchId = approvalModel.getBranchId();
		try {
			BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
			// On failure the error is only logged and branch keeps its previous value.
			branch = branchEngine.loadBranchDetail(branchId);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
	}

	private void getBranchName() {
		lblBranchName.setValue(branch.getBranchName());
		// Both labels use the same branch because the stored model was loaded with the edited
		// model's branch id.
		lblOldBranchName.setValue(branch.getBranchName());
	}

	private void getApprovalLevel() {

		UUID avmId = approvalModel.getAvm().getAvmId();
		try {
			// Approval Level (Show New Data)
			List<AVMLevel> avmLevelList = approvalModel.getAvmLevelList();
			List<AVMLevelDomain> avmLevelDomainList = approvalModel.getAvmLevelDomainList();

			// Levels and level domains are paired by index, so the domain list needs at least as
			// many entries as the level list; each domain receives the level's name, sequence,
			// required approval count and rule text for the grid.
			for (int i = 0; i < avmLevelList.size(); i++) {
				AVMLevelDomain avmLevelDomain = avmLevelDomainList.get(i);
				AVMLevel avmLevel = avmLevelList.get(i);

				avmLevelDomain.setLevelName(avmLevel.getLevelName());
				avmLevelDomain.setLevelSequence(avmLevel.getLevelSequence());
				avmLevelDomain.setRequiredApproval(avmLevel.getNumberOfApprovals());
				avmLevelDomain.setRule(avmLevel.getRule());
				avmLevelDomain.setAvmId(avmId);
			}

			// With an empty domain list the field is not assigned, and the grid below gets
			// whatever it already held, null on first load.
			if (!avmLevelDomainList.isEmpty()) {
				approvalLevelModelList = new ListModelList(avmLevelDomainList);
				Collections.sort(approvalLevelModelList, new AVMLevelDomainComparator());
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		// The stored model is handled in its own try, so a failure on one side still lets the
		// other side fill its grid.
		try {
			// Approval Level (Show Old Data)
			List<AVMLevel> avmLevelList = oldApprovalModel.getAvmLevelList();
			List<AVMLevelDomain> avmLevelDomainList = oldApprovalModel.getAvmLevelDomainList();

			for (int i = 0; i < avmLevelList.size(); i++) {
				AVMLevelDomain avmLevelDomain = avmLevelDomainList.get(i);
				AVMLevel avmLevel = avmLevelList.get(i);

				avmLevelDomain.setLevelName(avmLevel.getLevelName());
				avmLevelDomain.setLevelSequence(avmLevel.getLevelSequence());
				avmLevelDomain.setRequiredApproval(avmLevel.getNumberOfApprovals());
				avmLevelDomain.setRule(avmLevel.getRule());
				// avmId comes from the edited model; both versions share it because the stored
				// model was loaded by that id.
				avmLevelDomain.setAvmId(avmId);
			}

			if (!avmLevelDomainList.isEmpty()) {
				oldApprovalLevelModelList = new ListModelList(avmLevelDomainList);
				Collections.sort(oldApprovalLevelModelList, new AVMLevelDomainComparator());
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		// Both level grids use the same renderer factory; each call returns a fresh renderer.
		gridApprovalLevel.setModel(approvalLevelModelList);
		gridApprovalLevel.setRowRenderer(createGridRowRendererApprovalLevel());
		
		gridOldApprovalLevel.setModel(oldApprovalLevelModelList);
		gridOldApprovalLevel.setRowRenderer(createGridRowRendererApprovalLevel());
	}

	private SerializableRowRenderer createGridRowRendererApprovalLevel() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 5932243572594411517L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, data);
			}

			private void renderDataRow(Row row, Object data) {
				AVMLevelDomain avmLevelDomain = (AVMLevelDomain) data;
				row.setValue(avmLevelDomain);

				// Stored sequences are zero-based; a level with sequence 0 shows as 1.
				int displayedLevelSequence = avmLevelDomain.getLevelSequence() + 1;
				String levelName = avmLevelDomain.getLevelName();
				int requiredApproval = avmLevelDomain.getRequiredApproval();
				String rule = avmLevelDomain.getRule();
				String domainName = avmLevelDomain.getDomainDescription();

				// The rule text is split into tokens read in groups of four: attribute key, lookup
				// token, amount and a conjunction joining it to the next group; the last group has
				// no conjunction.
				List<String> parsedRule = AVMRuleEvaluationManager.unwrapSingleQouteMark(rule);
				String ruleExpression = "";

				for (int i = 0; i < parsedRule.size(); i++) {
					// j keeps the group's first index, and since each group starts at a multiple
					// of 4, i % 4 + j equals i within the group: for tokens [A, op, 1000, AND, B,
					// op, 5] the first pass reads indexes 0 to 3 and the second pass (i = j = 4)
					// reads 4 to 6.
					int j = i;
					AVMRuleMapping avmRuleMapping = null;
					AVMSetupManager avmSetupManager = (AVMSetupManager) ContextHelper.getApplicationContext()
							.getBean("avmSetupManager");

					try {
						// The attribute token selects the rule mapping, which supplies the lookup
						// header, the withValue flag and the attribute label.
						avmRuleMapping = avmSetupManager.getAVMRuleMapping(parsedRule.get(i % 4 + j));
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}

					String lookupHeaderId = avmRuleMapping.getLookupHeaderId();
					short withValue = avmRuleMapping.getWithValue();
					String lookupValue = "";
					String operator = "";
					String value = "";

					// With a value, the next token is quoted as the lookup text and the one after
					// is parsed as a double and formatted with the decimal pattern from the
					// foundation resource; without one, two tokens are joined as 'x''y', value
					// stays empty, and the group still uses four indexes.
					if (withValue == WITH_VALUE) {
						lookupValue = "'" + parsedRule.get((++i) % 4 + j) + "'";

						DecimalFormat format = new DecimalFormat(
								ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
						value = format.format(Double.parseDouble(parsedRule.get((++i) % 4 + j)));
					} else {
						lookupValue = "'" + parsedRule.get((++i) % 4 + j) + "''" + parsedRule.get((++i) % 4 + j) + "'";
					}

					AVMRuleLookupDetail lookupDetail = null;
					// The quoted text is shown as is unless the resolver finds a lookup detail for
					// it under the mapping's header, whose description then replaces it.
					operator = lookupValue;

					AVMRuleResolver avmRuleResolver = (AVMRuleResolver) ContextHelper.getApplicationContext()
							.getBean("AVMRuleResolver");
					lookupDetail = avmRuleResolver.getAVMRuleLookupDetail(lookupHeaderId, lookupValue);

					if (lookupDetail != null) {
						operator = lookupDetail.getDescription();
					}

					String conjunction = "";

					// A conjunction is read only when the rule has more than three tokens and this
					// is not the last token; in the example above the AND is read at i = 3, while
					// at i = 6 the check 6 < 6 fails and the last group gets none.
					if (parsedRule.size() > 3 && i < parsedRule.size() - 1) {
						conjunction = ConjunctionType.getConjunctionTypeFromString(parsedRule.get((++i) % 4 + j))
								.toString();
					}

					// Each group appends label, operator, value and conjunction separated by
					// spaces, so the expression ends with trailing spaces.
					ruleExpression += (avmRuleMapping.getAttributeLabel() + " " + operator + " " + value + " "
							+ conjunction + " ");
				}

				// Cells are added in column order: sequence, level name, required approvals, rule
				// expression, domain description.
				new Label(String.valueOf(displayedLevelSequence)).setParent(row);
				new Label(levelName).setParent(row);
				new Label(String.valueOf(requiredApproval)).setParent(row);
				new Label(ruleExpression).setParent(row);
				new Label(domainName).setParent(row);
			}
		};
	}

	private void getApprovers() {
		// All six lists are recreated on each call; the user and group lists are filled alongside
		// the combined lists, but only the combined lists are bound to grids.
		approverModelList = new ListModelList();
		approverUserModelList = new ListModelList();
		approverGroupModelList = new ListModelList();

		oldApproverModelList = new ListModelList();
		oldApproverUserModelList = new ListModelList();
		oldApproverGroupModelList = new ListModelList();

		UUID avmId = approvalModel.getAvm().getAvmId();

		try {
			// Approver (Show New Data)
			List<AVMApprover> avmApproverList = approvalModel.getAvmApproverList();
			NodeManager nodeManager = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");
			GroupManager groupManager = (GroupManager) ContextHelper.getApplicationContext().getBean("GroupManager");

			for (AVMApprover avmApprover : avmApproverList) {
				// An approver id that resolves to a group is treated as a group approver; any
				// other id is looked up as a user node.
				NodeGroup group = groupManager.getGroup(avmApprover.getApproverId());

				AVMApproverBranch avmApproverBranch = new AVMApproverBranch();
				// branchId starts from the loaded branch, but both cases below replace it: a group
				// uses its context id and a user its parent node.
				UUID branchId = branch.getBranchId();

				if (group != null) {
					branchId = group.getContextId();

					avmApproverBranch.setApproverId(avmApprover.getApproverId());
					avmApproverBranch.setApproverName(group.getGroupName());
					avmApproverBranch.setApproverType((short) AVMApproverType.GROUP.getCode());
					avmApproverBranch.setAvmId(avmId);

					Node node = nodeManager.getNode(branchId);
					avmApproverBranch.setLevelSequence(avmApprover.getLevelSequence());
					avmApproverBranch.setBranchId(node.getNodeId());
					avmApproverBranch.setBranchName(node.getNodeDescription());
					avmApproverBranch.setPriorityLevel(avmApprover.getPriority());

					approverGroupModelList.add(avmApproverBranch);
				} else {
					Node node = nodeManager.getNode(avmApprover.getApproverId());
					branchId = node.getParentNode();

					avmApproverBranch.setApproverId(avmApprover.getApproverId());
					// The user name is the part of the node name after its last dot, e.g.
					// "a.b.john" gives "john"; with no dot lastIndexOf returns -1 and the whole
					// name is kept.
					int startIndex = node.getNodeName().lastIndexOf(".") + 1;
					String userName = node.getNodeName().substring(startIndex);
					avmApproverBranch.setApproverName(userName);
					avmApproverBranch.setApproverType((short) AVMApproverType.USER.getCode());
					avmApproverBranch.setAvmId(avmId);

					node = nodeManager.getNode(branchId);
					avmApproverBranch.setLevelSequence(avmApprover.getLevelSequence());
					avmApproverBranch.setBranchId(node.getNodeId());
					avmApproverBranch.setBranchName(node.getNodeDescription());
					avmApproverBranch.setPriorityLevel(avmApprover.getPriority());

					approverUserModelList.add(avmApproverBranch);
				}
				// Every approver, group or user, also goes into the combined list that feeds the
				// grid.
				approverModelList.add(avmApproverBranch);
			}

		} catch (Exception e) {
			// An exception stops the loop for this model only; entries added before it stay in the
			// lists.
			logger.error(e.getMessage(), e);
		}
		
		// Same mapping for the stored model, filling the old lists.
		try {
			// Approver (Show Old Data)
			List<AVMApprover> avmApproverList = oldApprovalModel.getAvmApproverList();
			NodeManager nodeManager = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");
			GroupManager groupManager = (GroupManager) ContextHelper.getApplicationContext().getBean("GroupManager");

			for (AVMApprover avmApprover : avmApproverList) {
				NodeGroup group = groupManager.getGroup(avmApprover.getApproverId());

				AVMApproverBranch avmApproverBranch = new AVMApproverBranch();
				UUID branchId = branch.getBranchId();

				if (group != null) {
					branchId = group.getContextId();

					avmApproverBranch.setApproverId(avmApprover.getApproverId());
					avmApproverBranch.setApproverName(group.getGroupName());
					avmApproverBranch.setApproverType((short) AVMApproverType.GROUP.getCode());
					avmApproverBranch.setAvmId(avmId);

					Node node = nodeManager.getNode(branchId);
					avmApproverBranch.setLevelSequence(avmApprover.getLevelSequence());
					avmApproverBranch.setBranchId(node.getNodeId());
					avmApproverBranch.setBranchName(node.getNodeDescription());
					avmApproverBranch.setPriorityLevel(avmApprover.getPriority());

					oldApproverGroupModelList.add(avmApproverBranch);
				} else {
					Node node = nodeManager.getNode(avmApprover.getApproverId());
					branchId = node.getParentNode();

					avmApproverBranch.setApproverId(avmApprover.getApproverId());
					int startIndex = node.getNodeName().lastIndexOf(".") + 1;
					String userName = node.getNodeName().substring(startIndex);
					avmApproverBranch.setApproverName(userName);
					avmApproverBranch.setApproverType((short) AVMApproverType.USER.getCode());
					avmApproverBranch.setAvmId(avmId);

					node = nodeManager.getNode(branchId);
					avmApproverBranch.setLevelSequence(avmApprover.getLevelSequence());
					avmApproverBranch.setBranchId(node.getNodeId());
					avmApproverBranch.setBranchName(node.getNodeDescription());
					avmApproverBranch.setPriorityLevel(avmApprover.getPriority());

					oldApproverUserModelList.add(avmApproverBranch);
				}
				oldApproverModelList.add(avmApproverBranch);
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		// Sorting is skipped for an empty list; the grid is bound either way.
		if (!approverModelList.isEmpty()) {
			Collections.sort(approverModelList, new AVMApproverBranchComparator());
		}
		gridApprover.setModel(approverModelList);
		gridApprover.setRowRenderer(createGridRowRendererApprover(gridApprover));
		
		if (!oldApproverModelList.isEmpty()) {
			Collections.sort(oldApproverModelList, new AVMApproverBranchComparator());
		}
		gridOldApprover.setModel(oldApproverModelList);
		gridOldApprover.setRowRenderer(createGridRowRendererApprover(gridOldApprover));	
	}

	private SerializableRowRenderer createGridRowRendererApprover(Grid grid) {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 2791530769751238355L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, data);
			}

			private void renderDataRow(Row row, Object data) {
				AVMApproverBranch avmApproverBranch = (AVMApproverBranch) data;
				row.setValue(avmApproverBranch);

				// Zero-based sequence shown one-based, as in the level grid.
				int displayedLevelSequence = avmApproverBranch.getLevelSequence() + 1;
				String approverName = avmApproverBranch.getApproverName();
				AVMApproverPriorityLevel priorityLevel = AVMApproverPriorityLevel
						.getPriorityLevel(avmApproverBranch.getPriorityLevel());
				String branchName = avmApproverBranch.getBranchName();
				AVMApproverType approverType = AVMApproverType.getAVMApproverType(avmApproverBranch.getApproverType());

				new Label(String.valueOf(displayedLevelSequence)).setParent(row);
				
				// For user approvers the name is cut after its last dot again; getApprovers
				// already stored only that part, so a name without dots passes through unchanged.
				if(!approverType.equals(AVMApproverType.USER)) {
					new Label(approverName).setParent(row);
				}else {
					int startIndex = approverName.lastIndexOf(".") + 1;
					String userName = approverName.substring(startIndex);
					new Label(userName).setParent(row);
				}
				
				// Type and priority show as their enum string forms, giving the cell order
				// sequence, name, type, priority, branch.
				new Label(String.valueOf(approverType)).setParent(row);
				new Label(String.valueOf(priorityLevel)).setParent(row);
				new Label(branchName).setParent(row);
			}
		};
	}

	/**
	 * Maps each model's transaction type list to privileges through AVMEntityHelper; a failure
	 * leaves that side's field unassigned and its grid is bound anyway.
	 */
	private void getFunctionList() {
		AVMEntityHelper avmEntityHelper = (AVMEntityHelper) ContextHelper.getApplicationContext()
				.getBean("AVMEntityHelper");

		try {
			List<Integer> trxTypeList = approvalModel.getTrxTypeList();
			List<Privilege> functionList = avmEntityHelper.getFunctionListFromTxTypeList(trxTypeList);
			functionModelList = new ListModelList(functionList);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		gridFunction.setModel(functionModelList);
		gridFunction.setRowRenderer(createGridFunctionRowRenderer());

		try {
			List<Integer> trxTypeList = oldApprovalModel.getTrxTypeList();
			List<Privilege> functionList = avmEntityHelper.getFunctionListFromTxTypeList(trxTypeList);
			oldFunctionModelList = new ListModelList(functionList);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		gridOldFunction.setModel(oldFunctionModelList);
		gridOldFunction.setRowRenderer(createGridFunctionOldRowRenderer());
	}

	protected SerializableRowRenderer createGridFunctionRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4417265964049408617L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Privilege) data);
			}

			private void renderDataRow(Row row, Privilege function) {
				// no
				new Label(++indexForGridFunction + "").setParent(row);

				new Label(function.getPermissionName()).setParent(row);

				row.setValue(function);
			}
		};
	}

	protected SerializableRowRenderer createGridFunctionOldRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 2249359690459458627L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Privilege) data);
			}

			private void renderDataRow(Row row, Privilege function) {
				// no
				new Label(++indexForGridFunctionOld + "").setParent(row);

				new Label(function.getPermissionName()).setParent(row);

				row.setValue(function);
			}
		};
	}
	
	/**
	 * Only the rejection note is checked, with its error label passed along; a false result stops
	 * the reject confirmation.
	 */
	public boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}

		return flag;
	}

	/**
	 * Returns from this detail window to the parent's summary window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winApprovalModelApprovalEditDetail);
	}

	/**
	 * Receives the map given to showConfirmDialog; its Action entry decides between approve and
	 * reject.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);

		if (action.equals(Approve)) {
			Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.foundation.approvalmodel.approvenotify"));
			// Without AVM_DATA in the window arguments nothing happens and the page stays as it
			// is.
			AVMApplicationData avmData = (AVMApplicationData) arg.get("AVM_DATA");
			ReturnCode returnCode;

			if (avmData != null) {
				try {
					ApprovalModelEngine approvalModelEngine = (ApprovalModelEngine) ContextHelper
							.getApplicationContext().getBean("approvalModelEngine");
					// A returned error code and a thrown DraritorException both become the
					// notification text, so the notify page is shown whatever the outcome.
					returnCode = approvalModelEngine.authorizeApprovalModel(avmData);

					if (!returnCode.isError()) {
						args2.put("Notification",
								CommonFns.getLabel("msg.common.approvesuccess",
										new Object[] {
												TransactionType.getCommandDescription(avmData.getTrxType()),
												MODULE_NAME, approvalModel.getAvm().getAvmName() }));
					} else {
						args2.put("Notification", MessageHelper.getMessage(returnCode.getCode(),
								new Object[] { MODULE_NAME, approvalModel.getAvm().getAvmName() }));
					}
				} catch (DraritorException e1) {
					args2.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[] {}));
				}
				// The notify page gets the parent's create zul, the title and the notification
				// text.
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2,
						winApprovalModelApprovalEditDetail);
			}
		}else if(action.equals(Reject)) {
			Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.foundation.approvalmodel.rejectnotify"));
			AVMApplicationData avmData = (AVMApplicationData) arg.get("AVM_DATA");
			// The edited model is read again from the arguments, and rejection needs both it and
			// the AVM data.
			approvalModel = (ApprovalModel) arg.get("approvalModel");
			ReturnCode returnCode;

			if (avmData != null && approvalModel != null) {
				try {
					ApprovalModelEngine approvalModelEngine = (ApprovalModelEngine) ContextHelper
							.getApplicationContext().getBean("approvalModelEngine");
					// The rejection note typed by the user goes to the engine along with the
					// model.
					returnCode = approvalModelEngine.rejectApprovalModel(avmData, txtRejectionNote.getValue(), approvalModel);

					if (!returnCode.isError()) {
						args2.put("Notification",
								CommonFns.getLabel("msg.common.rejectsuccess",
										new Object[] {
												TransactionType.getCommandDescription(avmData.getTrxType()),
												MODULE_NAME, approvalModel.getAvm().getAvmName() }));
						// Only a successful rejection leaves the page; failures below show
						// errCommonError in place and scroll to it, so the user can try again.
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2,
								winApprovalModelApprovalEditDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(),
								new Object[] { MODULE_NAME, approvalModel.getAvm().getAvmName() }));
					}
				} catch (DraritorException e1) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e1.getCode(),
							new Object[] {}));
				}
			}
		}
	}

	/**
	 * Approving needs no input and goes straight to confirmation.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}

	public void onClick$btnReject(Event e) throws DraritorException {
		// Reject asks for confirmation only once a rejection note has been entered.
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}
	
	
}
