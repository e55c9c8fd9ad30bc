/*
 * Shows a read-only confirmation of an edited approval model and submits it as an update. The
 * opener passes everything in the composer's arg map: name, branch, levels, approvers and
 * functions. doAfterCompose fills the labels and binds three grids, each with its own row
 * renderer. On confirm, doUpdate rebuilds an ApprovalModel from the grid models and fetches the
 * stored model as the previous state with the pre-edit functions attached. It hands both to
 * ApprovalModelEngine, then either navigates to the notify page or shows the failure inline. Back
 * returns to the parent's edit window.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAVMCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.adapter.AVMApproverBranch;
import draritor.avantrade.foundation.model.adapter.AVMEntityHelper;
import draritor.avantrade.foundation.model.adapter.AVMLevelDomain;
import draritor.avantrade.foundation.model.adapter.AVMRuleResolver;
import draritor.avantrade.foundation.model.adapter.BasicHelper;
import draritor.avantrade.foundation.model.constant.AVMApproverType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ApprovalModel;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.ApprovalModelEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.constants.AVMApproverPriorityLevel;
import draritor.avm.constants.ConjunctionType;
import draritor.avm.domain.AVM;
import draritor.avm.domain.AVMApprover;
import draritor.avm.domain.AVMLevel;
import draritor.avm.domain.AVMRuleLookupDetail;
import draritor.avm.domain.AVMRuleMapping;
import draritor.avm.manager.AVMRuleEvaluationManager;
import draritor.avm.manager.AVMSetupManager;
import draritor.entity.model.domain.Privilege;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.util.ArrayList;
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
import org.zkoss.zul.Window;

public class AVMTemplateSetupEditConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 2662274013159148095L;
	private Window winAVMTemplateSetupEditConfirm;
	/**
	 * Opening window, cast in doAfterCompose to MainWinAVMTemplateSearch; it supplies the create
	 * zul for the notify page and the edit window used by Back.
	 */
	private AbstractMainWindowAVMCreate parent;
	// Panel AVM
	private Label lblAVMNameValue;
	// Panel Approval Level
	private ListModelList approvalLevelModelList;
	/**
	 * Holds at most the single "avmLevelDomain" arg entry; getApprovalModelObject builds its own
	 * local list of the same name instead.
	 */
	private List<AVMLevelDomain> avmLevelDomainList;
	private Grid gridApprovalLevel;
	// Panel Approver
	private ListModelList approverModelList;
	private Grid gridApprover;
	private ListModelList approverGroupModelList;
	private ListModelList approverUserModelList;
	// Panel Function
	private Grid gridFunction;
	private ListModelList functionModelList;
	/**
	 * Functions as they were before editing; doUpdate attaches them to the previous model so the
	 * engine gets both old and new privilege sets.
	 */
	private ListModelList originalFunctionModelList;
	/**
	 * Running row counter shared by every function row the renderer draws; starting from 0, the
	 * first row rendered shows 1, the next 2.
	 */
	private int indexForGridFunction;
	/**
	 * Assigned only in getApprovalModelObject, so anything reading it after confirm depends on
	 * that method having run first.
	 */
	private AVM avm;
	private Branch branch;
	private Label lblBranchName;

	private static final Logger logger = LogManager.getLogger(AVMTemplateSetupEditConfirmComposer.class);
	private static final String MODULE_NAME = "Approval Model";
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

	private Label errCommonError;
	

	@Override
	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);
		// Registering this window on the parent lets the parent reach the confirm step it opened.
		parent = (MainWinAVMTemplateSearch) winAVMTemplateSetupEditConfirm.getParent();
		parent.setWinConfirmAVM(winAVMTemplateSetupEditConfirm);
		// Each loader reads its own arg keys and touches no shared state with the others, so their
		// order here is free.
		getAVMName();
		getBranch();
		getApprovalLevels();
		getApprovers();
		getFunctions();

	}

	private void getAVMName() {

		lblAVMNameValue.setValue((String) arg.get("avmName"));

	}

	private void getBranch() {

		branch = (Branch) arg.get("branch");
		// The "branch" arg must be present, since its name is read straight away; its id is later
		// stamped on the submitted model.
		lblBranchName.setValue(branch.getBranchName());

	}

	private void getApprovers() {
		approverModelList = new ListModelList();
		approverUserModelList = new ListModelList();
		approverGroupModelList = new ListModelList();

		// Each list is copied into a fresh model, so a missing key just leaves that grid or list
		// empty.
		if (arg.get("approverList") != null) {
			approverModelList.addAll((ListModelList) arg.get("approverList"));
		}
		if (arg.get("approverGroupList") != null) {
			approverGroupModelList.addAll((ListModelList) arg.get("approverGroupList"));
		}
		if (arg.get("approverUserList") != null) {
			approverUserModelList.addAll((ListModelList) arg.get("approverUserList"));
		}
		gridApprover.setModel(approverModelList);
		gridApprover.setRowRenderer(createGridRowRendererApprover(gridApprover));

	}

	private SerializableRowRenderer createGridRowRendererApprover(final Grid grid) {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3015530272552934057L;

			@Override
			public void render(final Row row, final Object data) throws Exception {
				renderDataRow(row, data);
			}

			private void renderDataRow(Row row, Object data) {
				final AVMApproverBranch avmApproverBranch = (AVMApproverBranch) data;
				row.setValue(avmApproverBranch);
				// Stored sequences are zero-based; adding 1 turns sequence 0 into the displayed
				// level "1".
				int levelSequence = avmApproverBranch.getLevelSequence() + 1;
				String approverName = avmApproverBranch.getApproverName();
				AVMApproverPriorityLevel priorityLevel = AVMApproverPriorityLevel
						.getPriorityLevel(avmApproverBranch.getPriorityLevel());
				String branchName = avmApproverBranch.getBranchName();
				AVMApproverType approverType = AVMApproverType
						.getAVMApproverType(avmApproverBranch.getApproverType());
				new Label(String.valueOf(levelSequence)).setParent(row);
				new Label(approverName).setParent(row);
				new Label(String.valueOf(approverType)).setParent(row);
				new Label(String.valueOf(priorityLevel)).setParent(row);
				new Label(branchName).setParent(row);
			}
		};
	}

	private void getApprovalLevels() {
		approvalLevelModelList = new ListModelList();
		avmLevelDomainList = new ArrayList<AVMLevelDomain>();
		if (arg.get("avmLevelDomain") != null) {
			// The single domain entry is listed first, ahead of any entries from
			// "approvalLevelList".
			avmLevelDomainList.add((AVMLevelDomain) arg.get("avmLevelDomain"));
			approvalLevelModelList.addAll(avmLevelDomainList);
		}
		if (arg.get("approvalLevelList") != null) {
			approvalLevelModelList.addAll((ListModelList) arg.get("approvalLevelList"));
		}
		gridApprovalLevel.setModel(approvalLevelModelList);
		gridApprovalLevel.setRowRenderer(createGridRowRendererApprovalLevel());
	}

	private SerializableRowRenderer createGridRowRendererApprovalLevel() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 6625033015425157640L;

			@Override
			public void render(final Row row, final Object data) throws Exception {
				renderDataRow(row, data);
			}

			private void renderDataRow(Row row, Object data) {
				final AVMLevelDomain avmLevelDomain = (AVMLevelDomain) data;
				row.setValue(avmLevelDomain);
				int levelSequence = avmLevelDomain.getLevelSequence() + 1;
				String levelName = avmLevelDomain.getLevelName();
				int requiredApproval = avmLevelDomain.getRequiredApproval();
				String rule = avmLevelDomain.getRule();
				String domainName = avmLevelDomain.getDomainDescription();

				// The stored rule is split into tokens; the loop reads them in groups of a mapping
				// key, a value or two, and an optional conjunction.
				List<String> parsedRule = AVMRuleEvaluationManager.unwrapSingleQouteMark(rule);

				String ruleExpression = "";
				// The loop turns each group back into readable text, so one pass of this for
				// statement handles one condition.
				for (int i = 0; i < parsedRule.size(); i++) {
					// j marks where the current group starts, and every ++i in the body moves to
					// the group's next token. For four-token groups, i goes 0,1,2,3, giving i % 4
					// + j as tokens 0 to 3. The loop's own i++ then makes i and j 4, so the next
					// group reads tokens 4 to 7.
					int j = i;

					AVMRuleMapping avmRuleMapping = null;
					try {
						AVMSetupManager avmSetupManager = (AVMSetupManager) BasicHelper.getApplicationContext()
								.getBean("avmSetupManager");
						ApprovalModelEngine approvalModelEngine = (ApprovalModelEngine) ContextHelper
								.getApplicationContext().getBean("approvalModelEngine");

						// The group's first token names the rule mapping, which supplies the
						// lookup header, whether a numeric value follows, and the attribute label.
						avmRuleMapping = avmSetupManager.getAVMRuleMapping(parsedRule.get(i % 4 + j));
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}

					String lookupHeaderId = avmRuleMapping.getLookupHeaderId();
					short withValue = avmRuleMapping.getWithValue();

					String lookupValue = "";
					String operator = "";
					String value = "";
					// With a value, the group is key, lookup value and number; the number is
					// reformatted with the foundation's nominal decimal pattern. Without one, it
					// is key and two lookup values.
					if (withValue == 1) {
						lookupValue = "'" + parsedRule.get(++i % 4 + j) + "'";
						DecimalFormat df = new DecimalFormat(
								ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
						value = df.format(Double.parseDouble(parsedRule.get(++i % 4 + j)));
					} else {
						// The two values are joined as 'a''b' to form the single lookup key, and
						// the value column stays empty.
						lookupValue = "'" + parsedRule.get(++i % 4 + j) + "''" + parsedRule.get(++i % 4 + j) + "'";
					}

					// Without a lookup record the raw lookup value is shown
					AVMRuleLookupDetail lookupDetail = null;
					operator = lookupValue;

					AVMRuleResolver avmRuleResolver = (AVMRuleResolver) ContextHelper.getApplicationContext()
							.getBean("AVMRuleResolver");
					// The lookup is keyed by the header and the quoted value text exactly as built
					// above.
					lookupDetail = avmRuleResolver.getAVMRuleLookupDetail(lookupHeaderId, lookupValue);
					if (lookupDetail != null) {
						operator = lookupDetail.getDescription();
					}

					String conjunction = "";

					// A conjunction is read only when tokens remain after this group. A lone
					// three-token rule (size 3) gets none, while 0 to 3 of an eight-token rule
					// picks up token 3.
					if (parsedRule.size() > 3 && i < parsedRule.size() - 1) {
						conjunction = ((ConjunctionType.getConjunctionTypeFromString(parsedRule.get(++i % 4 + j)))
								.toString());
					}

					// Each condition renders as label, operator, value and conjunction separated
					// by spaces, and conditions are appended in token order.
					ruleExpression = ruleExpression + avmRuleMapping.getAttributeLabel() + " " + operator + " " + value
							+ " " + conjunction + " ";
				}

				new Label(String.valueOf(levelSequence)).setParent(row);
				new Label(levelName).setParent(row);
				new Label(String.valueOf(requiredApproval)).setParent(row);
				new Label(ruleExpression).setParent(row);
				new Label(domainName).setParent(row);
			}
		};
	}

	private void getFunctions() {

		this.functionModelList = new ListModelList();
		this.originalFunctionModelList = new ListModelList();
		// Absent keys leave the current or original function list empty rather than failing.
		if (arg.get("functionList") != null) {
			functionModelList.addAll((ListModelList) arg.get("functionList"));
		}
		if (arg.get("originalFunctionList") != null) {
			originalFunctionModelList.addAll((ListModelList) arg.get("originalFunctionList"));
		}

		this.gridFunction.setModel(functionModelList);
		this.gridFunction.setRowRenderer(this.createGridRowRenderer());

	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8599968835719927338L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Privilege) data);

			}

			private void renderDataRow(Row row, Privilege function) {

				// Label
				Label label = new Label("" + (++indexForGridFunction));
				label.setParent(row);
				label = new Label(function.getPermissionName());
				label.setParent(row);
				// The Privilege is kept on the row so the row can be traced back to its function.
				row.setValue(function);

			}

		};

	}

	private ApprovalModel getApprovalModelObject() {
		ApprovalModel approvalModel = new ApprovalModel();

		// avm is reread from the arg map on every call; doUpdate and the confirm handler use this
		// field afterwards.
		avm = (AVM) arg.get("avm");

		List<AVMLevel> avmLevelList = new ArrayList<AVMLevel>();
		List<AVMLevelDomain> avmLevelDomainList = new ArrayList<AVMLevelDomain>();
		// Each level becomes a persistence AVMLevel tied to the model's id; the domain entry
		// itself is updated in place with the same id and kept alongside.
		for (Object object : approvalLevelModelList) {
			AVMLevelDomain avmLevelDomain = (AVMLevelDomain) object;
			AVMLevel avmLevel = new AVMLevel();
			avmLevel.setAvmId(avm.getAvmId());
			avmLevel.setLevelName(avmLevelDomain.getLevelName());
			avmLevel.setLevelSequence(avmLevelDomain.getLevelSequence());
			avmLevel.setNumberOfApprovals(avmLevelDomain.getRequiredApproval());
			avmLevel.setRule(avmLevelDomain.getRule());
			avmLevelList.add(avmLevel);

			avmLevelDomain.setAvmId(avm.getAvmId());
			avmLevelDomainList.add(avmLevelDomain);
		}

		List<AVMApprover> avmApproverList = new ArrayList<AVMApprover>();
		// Approver rows are copied field by field into AVMApprover, keeping the zero-based level
		// sequence rather than the displayed one.
		for (Object object : approverModelList) {
			AVMApproverBranch avmApproverBranch = (AVMApproverBranch) object;
			AVMApprover avmApprover = new AVMApprover();
			avmApprover.setApproverId(avmApproverBranch.getApproverId());
			avmApprover.setAvmId(avm.getAvmId());
			avmApprover.setLevelSequence(avmApproverBranch.getLevelSequence());
			avmApprover.setPriority(avmApproverBranch.getPriorityLevel());
			avmApprover.setApproverName(avmApproverBranch.getApproverName());
			avmApprover.setApproverType(avmApproverBranch.getApproverType());
			avmApproverList.add(avmApprover);
		}

		// Transaction types are derived from the selected functions; the result is null if the
		// helper lookup fails.
		List<Integer> trxTypeList = getTrxTypeList();

		approvalModel.setAvm(avm);
		approvalModel.setAvmLevelList(avmLevelList);
		approvalModel.setAvmLevelDomainList(avmLevelDomainList);
		approvalModel.setAvmApproverList(avmApproverList);
		approvalModel.setBranchId(branch.getBranchId());
		approvalModel.setTrxTypeList(trxTypeList);

		return approvalModel;
	}

	private ReturnCode doUpdate() throws DraritorException {
		// Must run first: it sets avm, which the stored-model lookup below reads.
		ApprovalModel approvalModel = getApprovalModelObject();
		ApprovalModelEngine approvalModelEngine = (ApprovalModelEngine) ContextHelper.getApplicationContext()
				.getBean("approvalModelEngine");

		List<Privilege> privilegeList = new ArrayList<Privilege>();
		for (Object object : functionModelList) {
			Privilege privilege = (Privilege) object;
			privilegeList.add(privilege);
		}
		approvalModel.setPrivilegeList(privilegeList);

		// The stored model for this id and branch becomes the previous state, but its privileges
		// are replaced with the original function list from the edit screen.
		ApprovalModel prevApprovalModel = approvalModelEngine.getApprovalModelById(avm.getAvmId(),
				branch.getBranchId());
		List<Privilege> oldPrivilegeList = new ArrayList<Privilege>();
		for (Object object : originalFunctionModelList) {
			Privilege privilege = (Privilege) object;
			oldPrivilegeList.add(privilege);
		}
		prevApprovalModel.setPrivilegeList(oldPrivilegeList);

		// false marks this submission as an edit of an existing model rather than a new template.
		boolean isTemplateCreation = false;

		return approvalModelEngine.submitApprovalModel(TransactionType.UPDATE_APPROVAL_MODEL,
				approvalModel, approvalModel, prevApprovalModel, isTemplateCreation);
	}

	private List<Integer> getTrxTypeList() {

		// Collects the permission id of every selected function, in grid order, for the
		// transaction-type lookup.
		List<UUID> privilegeIdList = new ArrayList<UUID>();
		for (Object object : functionModelList) {
			Privilege privilege = (Privilege) object;
			privilegeIdList.add(privilege.getPermissionId());
		}

		List<Integer> trxTypeList = null;
		try {
			AVMEntityHelper avmEntityHelper = (AVMEntityHelper) ContextHelper.getApplicationContext()
					.getBean("AVMEntityHelper");
			trxTypeList = avmEntityHelper.getTrxTypeListFromFunctionList(privilegeIdList);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return trxTypeList;
	}

	public void onClick$btnConfirm(Event e) {

		// Hidden first so an error from an earlier attempt does not stay on screen when this one
		// succeeds.
		errCommonError.setVisible(false);

		Map<String, Object> args = new HashMap<String, Object>();
		// The notify page receives the parent's create zul and an edit title; on success a
		// notification text is added.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.foundation.approvalmodel.title.editnotify"));
		try {
			ReturnCode result = doUpdate();
			// An error return code and a DraritorException both show the same fail label, filled from
			// the code's message.
			if (!result.isError()) {
				args.put("Notification", CommonFns.getLabel("lbl.foundation.avmtemplate.edit.successnotify",
						new Object[] { MessageHelper.getMessage(result.getCode(), new Object[] { MODULE_NAME, avm.getAvmName() }) }));
				// Success message is filled from the return code, the module name and the AVM name
				// before leaving this window for the notify page.
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winAVMTemplateSetupEditConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.foundation.avmtemplate.edit.failnotify",
						new Object[] { MessageHelper.getMessage(result.getCode(), new Object[] { MODULE_NAME, avm.getAvmName() }) }));
			}
		} catch (DraritorException je) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("lbl.foundation.avmtemplate.edit.failnotify", new Object[] {
					MessageHelper.getMessage(je.getCode(), new Object[] { MODULE_NAME, avm.getAvmName() }) }));
		}

	}

	public void onClick$btnBack(Event e) {
		// Returns to the edit window the parent keeps, leaving this confirm window.
		backTo(parent.getWinTemplateEdit(), winAVMTemplateSetupEditConfirm);
	}

}
