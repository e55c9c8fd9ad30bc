/*
 * Shows one approval model read-only in a ZK window: its name, its branch, its approval levels
 * with each stored rule turned into a readable expression, its approvers as user or group entries
 * with their branches, and the functions tied to its transaction types. doAfterCompose registers
 * the window with the parent approval window, takes the ApprovalModel from the creation arguments
 * and calls setValue, which fills each section in a fixed order. Each grid section builds a
 * ListModelList and binds it with an anonymous SerializableRowRenderer that adds one Label per
 * column. Most lookups catch and log exceptions instead of rethrowing them.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.adapter.AVMApproverBranch;
import draritor.avantrade.foundation.model.adapter.AVMApproverBranchComparator;
import draritor.avantrade.foundation.model.adapter.AVMEntityHelper;
import draritor.avantrade.foundation.model.adapter.AVMLevelDomain;
import draritor.avantrade.foundation.model.adapter.AVMLevelDomainComparator;
import draritor.avantrade.foundation.model.constant.AVMApproverType;
import draritor.avantrade.foundation.model.domain.ApprovalModel;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avm.constants.AVMApproverPriorityLevel;
import draritor.avm.constants.ConjunctionType;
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
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationApprovalModelOutgoingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = -7356384493542858524L;

	private Window winApprovalModelOutgoingDetail;
	private AbstractMainWindowApproval parent;
	private Label lblAVMNameValue;
	private Label lblBranchName;
	
	private ApprovalModel approvalModel;
	private Branch branch;
	
	private ListModelList approvalLevelModelList;
	private Grid gridApprovalLevel;
	
	private ListModelList approverModelList;
	/**
	 * With approverGroupModelList, holds the same entries as approverModelList, split by approver
	 * type; only the combined list is bound to gridApprover here.
	 */
	private ListModelList approverUserModelList;
	private ListModelList approverGroupModelList;
	private Grid gridApprover;
	
	private ListModelList functionModelList;
	private Grid gridFunction;
	/**
	 * Running row number for gridFunction; each render call increments it and nothing here resets
	 * it, so it only grows for the life of this composer.
	 */
	private int indexForGridFunction = 0;
	
	private static final Logger logger = LogManager.getLogger(FoundationApprovalModelOutgoingDetailComposer.class);
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	/**
	 * Value of a rule mapping's withValue flag meaning the condition carries a numeric value token
	 * after its operator token.
	 */
	private static final int WITH_VALUE = 1;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The detail window must be a direct child of an AbstractMainWindowApproval, or the cast
		// throws; registering it lets the parent switch between its summary and this detail view.
		parent = (AbstractMainWindowApproval) winApprovalModelOutgoingDetail.getParent();
		parent.setWinDetail(winApprovalModelOutgoingDetail);
		// The model must be in the creation arguments, because every step of setValue dereferences
		// it.
		approvalModel = (ApprovalModel) arg.get("approvalModel");
		setValue();
	}

	/**
	 * Order matters: getBranch sets the branch field that getBranchName and getApprovers read, so
	 * it has to run before both of them.
	 */
	private void setValue() {
		this.getApprovalModelName();
		this.getBranch();
		this.getBranchName();
		this.getApprovalLevel();
		this.getApprovers();
		this.getFunctionList();
	}

	private void getApprovalModelName() {
		lblAVMNameValue.setValue(approvalModel.getAvm().getAvmName());
	}
	
	/**
	 * Looks up the branch engine bean on each call; on DraritorException the error is logged and
	 * branch keeps its earlier value, which is null on first load.
	 */
	private void getBranch() {
		UUID branchId = approvalModel.getBranchId();
		try {
			BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
			branch = branchEngine.loadBranchDetail(branchId);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	private void getBranchName() {
		lblBranchName.setValue(branch.getBranchName());
	}
	
	/**
	 * Pairs the two level lists by index, so the domain list must be at least as long as the level
	 * list; each domain entry gets the name, sequence, approval count and rule of its level before
	 * the list is sorted by AVMLevelDomainComparator.
	 */
	private void getApprovalLevel() {
		UUID avmId = approvalModel.getAvm().getAvmId();
		try {
			List<AVMLevel> avmLevelList = approvalModel.getAvmLevelList();
			List<AVMLevelDomain> avmLevelDomainList = approvalModel.getAvmLevelDomainList();
			for (int i = 0; i < avmLevelList.size(); i++) {
				AVMLevelDomain avmLevelDomain = avmLevelDomainList.get(i);
				AVMLevel avmLevel = avmLevelList.get(i);
				
				avmLevelDomain.setLevelName(avmLevel.getLevelName());
				avmLevelDomain.setLevelSequence(avmLevel.getLevelSequence());
				avmLevelDomain.setRequiredApproval(avmLevel.getNumberOfApprovals());
				avmLevelDomain.setRule(avmLevel.getRule());
				avmLevelDomain.setAvmId(avmId);
			}
			// When there are no domain entries, approvalLevelModelList stays null and that null is
			// what the grid receives below.
			if (!avmLevelDomainList.isEmpty()) {
				approvalLevelModelList = new ListModelList(avmLevelDomainList);
				Collections.sort(approvalLevelModelList, new AVMLevelDomainComparator());
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		gridApprovalLevel.setModel(approvalLevelModelList);
        gridApprovalLevel.setRowRenderer(createGridRowRendererApprovalLevel());
	}
	
	private SerializableRowRenderer createGridRowRendererApprovalLevel() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -7919801361157589128L;

			public void render(Row row, Object data) throws Exception{
				renderDataRow(row, data);
			}
			
			private void renderDataRow(Row row, Object data){
				AVMLevelDomain avmLevelDomain = (AVMLevelDomain) data;
				row.setValue(avmLevelDomain);
				// Sequences are stored zero-based and shown one-based, e.g. stored 0 displays as
				// 1.
				int displayedLevelSequence = avmLevelDomain.getLevelSequence() + 1;
				String levelName = avmLevelDomain.getLevelName();
				int requiredApproval = avmLevelDomain.getRequiredApproval();
				String rule = avmLevelDomain.getRule();
				String domainName = avmLevelDomain.getDomainDescription();
				
				// The rule becomes a token list read in groups: attribute key, operator token,
				// value token, then a conjunction token between conditions. At the top of each
				// pass j equals i, and (i % 4) + j picks j plus the offset inside the group while
				// j is a multiple of four. For 7 tokens the first pass reads 0, 1, 2 and
				// conjunction 3, the loop moves i to 4, and the second pass reads 4, 5 and 6.
				List<String> parsedRule = AVMRuleEvaluationManager.unwrapSingleQouteMark(rule);
				String ruleExpression = "";
				AVMSetupManager avmSetupManager = (AVMSetupManager) ContextHelper.getApplicationContext().getBean("avmSetupManager");
				for (int i = 0; i < parsedRule.size(); i++) {
					int j = i;
					
					AVMRuleMapping avmRuleMapping = null;
					try {
						avmRuleMapping = avmSetupManager.getAVMRuleMapping(parsedRule.get((i % 4) + j));
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}
					String lookupHeaderId = avmRuleMapping.getLookupHeaderId();
					short withValue = avmRuleMapping.getWithValue();
					
					String lookupValue = "";
					String operator = "";
					String value = "";
					
					// A mapping with a value uses the next token as operator key and formats the
					// one after it as a number; Double.parseDouble throws on a non-numeric token,
					// and that exception leaves render.
					if (withValue == WITH_VALUE) {
						lookupValue = "'" + parsedRule.get((++i % 4) + j) + "'";
						DecimalFormat formatter = new DecimalFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
						double doubleValue = Double.parseDouble(parsedRule.get((++i % 4) + j));
						
						value = formatter.format(doubleValue);
					} else {
						// Without a value, the next two tokens are joined as 'a''b' to form the
						// lookup key, and value stays empty in the expression.
						lookupValue = "'" + parsedRule.get((++i % 4) + j) + "''" + parsedRule.get((++i % 4) + j) + "'";
					}
					
					AVMRuleLookupDetail avmRuleLookupDetail = null;
					// The quoted lookup key is the fallback text, so the raw token still shows
					// when no lookup detail is found or the lookup fails.
					operator = lookupValue;
					try {
						avmRuleLookupDetail = avmSetupManager.getAVMRuleLookupDetail(lookupHeaderId, lookupValue);
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}
					
					if (avmRuleLookupDetail != null) {
						operator = avmRuleLookupDetail.getDescription();
					}
					
					String conjunction = "";
					// A conjunction is read only when tokens remain after the value: for 7 tokens,
					// i is 2 after the first condition (2 < 6, so token 3 is read) and 6 after the
					// second (not < 6, so nothing is added).
					if (parsedRule.size() > 3 && i < parsedRule.size() - 1) {
						conjunction = ConjunctionType.getConjunctionTypeFromString(parsedRule.get((++i % 4) + j)).toString();
					}
					ruleExpression += avmRuleMapping.getAttributeLabel() 
							+ " " + operator + " " + value + " " + conjunction + " ";
				}
				new Label(String.valueOf(displayedLevelSequence)).setParent(row);
				new Label(levelName).setParent(row);
				new Label(String.valueOf(requiredApproval)).setParent(row);
				new Label(ruleExpression).setParent(row);
				new Label(domainName).setParent(row);
			}
		};
	}
	
	/**
	 * Each approver id is first tried as a group; a match is listed as a group whose branch is the
	 * group's context node, otherwise the id is read as a user node whose branch is that node's
	 * parent. An exception inside the loop stops it, keeping the entries added so far.
	 */
	private void getApprovers() {
		approverModelList = new ListModelList();
		approverUserModelList = new ListModelList();
		approverGroupModelList = new ListModelList();
		UUID avmId = approvalModel.getAvm().getAvmId();
		try {
			List<AVMApprover> avmApproverList = approvalModel.getAvmApproverList();
			NodeManager nodeManager = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");
			GroupManager groupManager = (GroupManager) ContextHelper.getApplicationContext().getBean("GroupManager");
			
			for (AVMApprover avmApprover: avmApproverList) {
				NodeGroup group = groupManager.getGroup(avmApprover.getApproverId());
				
				AVMApproverBranch avmApproverBranch = new AVMApproverBranch();
				
				UUID branchId = branch.getBranchId();
				if (group != null) {
					branchId = group.getContextId();

					avmApproverBranch.setApproverId(avmApprover.getApproverId());
					avmApproverBranch.setApproverName(group.getGroupName());
					avmApproverBranch.setApproverType((short) AVMApproverType.GROUP.getCode());
					avmApproverBranch.setAvmId(avmId);
					
					Node contextNode = nodeManager.getNode(branchId);
					avmApproverBranch.setLevelSequence(avmApprover.getLevelSequence());
					avmApproverBranch.setBranchId(contextNode.getNodeId());
					avmApproverBranch.setBranchName(contextNode.getNodeDescription());
					avmApproverBranch.setPriorityLevel(avmApprover.getPriority());
					
					approverGroupModelList.add(avmApproverBranch);
				} else {
					Node userNode = nodeManager.getNode(avmApprover.getApproverId());
					branchId = userNode.getParentNode();
					
					avmApproverBranch.setApproverId(avmApprover.getApproverId());
					
					// The user name is the part after the last dot of the node name, e.g.
					// root.branch.user1 gives user1; with no dot lastIndexOf gives -1, so the
					// whole name is kept.
					int startIndex = userNode.getNodeName().lastIndexOf(".") + 1;
					String userName = userNode.getNodeName().substring(startIndex);
					
					avmApproverBranch.setApproverName(userName);
					avmApproverBranch.setApproverType((short) AVMApproverType.USER.getCode());
					avmApproverBranch.setAvmId(avmId);
					
					Node contextNode = nodeManager.getNode(branchId);
					avmApproverBranch.setLevelSequence(avmApprover.getLevelSequence());
					avmApproverBranch.setBranchId(contextNode.getNodeId());
					avmApproverBranch.setBranchName(contextNode.getNodeDescription());
					avmApproverBranch.setPriorityLevel(avmApprover.getPriority());
					
					approverUserModelList.add(avmApproverBranch);
				}
				approverModelList.add(avmApproverBranch);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		// Sorting orders the approvers with AVMApproverBranchComparator before the grid is bound;
		// entries from the user and group lists share one ordering here.
		if (!approverModelList.isEmpty()){
			Collections.sort(approverModelList, new AVMApproverBranchComparator());
		}
        
		gridApprover.setModel(approverModelList);
        gridApprover.setRowRenderer(createGridRowRendererApprover(gridApprover));
	}
	
	private SerializableRowRenderer createGridRowRendererApprover(final Grid grid) {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -2233524019816728458L;

			public void render(Row row, Object data) throws Exception{
				renderDataRow(row, data);
			}
			
			private void renderDataRow(Row row, Object data){
				AVMApproverBranch avmApproverBranch = (AVMApproverBranch) data;
				row.setValue(avmApproverBranch);
				int displayedLevelSequence = avmApproverBranch.getLevelSequence() + 1; 
				String approverName = avmApproverBranch.getApproverName();
				AVMApproverPriorityLevel avmApproverPriorityLevel = 
						AVMApproverPriorityLevel.getPriorityLevel(avmApproverBranch.getPriorityLevel());
				String branchName = avmApproverBranch.getBranchName();
				AVMApproverType approverType = AVMApproverType.getAVMApproverType(avmApproverBranch.getApproverType());
				
				new Label(String.valueOf(displayedLevelSequence)).setParent(row);
				// Only user entries get the last-dot stripping; a name already stripped in
				// getApprovers has no dot and comes through unchanged.
				if (!approverType.equals(AVMApproverType.USER )){
					new Label(approverName).setParent(row);
				}else {
					int startIndex = approverName.lastIndexOf(".") + 1;
					String userName = approverName.substring(startIndex);
					new Label(userName).setParent(row);
				}
				new Label(String.valueOf(approverType)).setParent(row);
				new Label(String.valueOf(avmApproverPriorityLevel)).setParent(row);
				new Label(branchName).setParent(row);
			}
		};
	}
	
	/**
	 * The model's transaction type codes are mapped to Privilege entries by the helper bean; if
	 * that throws, functionModelList keeps its earlier value, null on first load, and that is
	 * bound.
	 */
	private void getFunctionList() {
		try {
			List<Integer> trxTypeList = approvalModel.getTrxTypeList();
			AVMEntityHelper avmEntityHelper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
			List<Privilege> functionList = avmEntityHelper.getFunctionListFromTxTypeList(trxTypeList);
			functionModelList = new ListModelList(functionList);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
        gridFunction.setModel(functionModelList);
        gridFunction.setRowRenderer(createGridFunctionRowRenderer());
	}
	
	protected SerializableRowRenderer createGridFunctionRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -8647001475598645326L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Privilege) data);
			}
			
			private void renderDataRow(Row row, Privilege function) {
				// Pre-increment makes the first rendered row show 1.
				new Label(++indexForGridFunction + "").setParent(row);
				new Label(function.getPermissionName()).setParent(row);
				row.setValue(function);
			}
		};
	}
	
	/**
	 * Back button handler: hands control to the parent's summary window via backTo, leaving this
	 * detail window.
	 */
	public void onClick$btnBack(Event e){
		backTo(parent.getWinSummary(), winApprovalModelOutgoingDetail);
	}
}
