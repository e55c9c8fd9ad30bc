/*
 * Shows a read-only confirmation of an approval model template that an earlier create step
 * collected, and submits it on confirm. The earlier step passes the name, levels and approvers
 * through the composer's arg map. doAfterCompose loads them into the name label and two grids,
 * whose row renderers turn each level or approver into a row of labels. On confirm, doInsert
 * rebuilds storage objects from the same model lists under one fresh AVM id and hands them to the
 * approval model engine as a template creation, and the window then moves to a notify page.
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
import draritor.avantrade.foundation.model.adapter.AVMTransactionTypeNodeMapping;
import draritor.avantrade.foundation.model.constant.AVMApproverType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ApprovalModel;
import draritor.avantrade.foundation.model.engine.ApprovalModelEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.constants.AVMApproverPriorityLevel;
import draritor.avm.constants.AVMThresholdType;
import draritor.avm.domain.AVM;
import draritor.avm.domain.AVMAndTransactionMapping;
import draritor.avm.domain.AVMApprover;
import draritor.avm.domain.AVMLevel;
import draritor.avm.domain.AVMRuleLookupDetail;
import draritor.avm.domain.AVMRuleMapping;
import draritor.avm.domain.AVMRuleStatement;
import draritor.entity.api.manager.NodeManager;
import draritor.entity.model.domain.Node;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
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

public class AVMTemplateSetupConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 2662274013159148095L;

	private Window winAVMTemplateSetupConfirm;

	/**
	 * The enclosing create window, set in doAfterCompose; it supplies the create page path for the
	 * notify page and the window to return to on Back.
	 */
	private AbstractMainWindowAVMCreate parent;

	private Label lblAVMNameValue;

	/**
	 * Level rows bound to gridApprovalLevel and read again by doInsert, so the levels submitted
	 * are the objects shown.
	 */
	private ListModelList approvalLevelModelList;

	/**
	 * Holds at most the single level passed under avmLevelDomain, so that it can be added ahead of
	 * approvalLevelList; doInsert and getApprovalModelObject use locals of the same name, not this
	 * field.
	 */
	private List<AVMLevelDomain> avmLevelDomainList;

	private Grid gridApprovalLevel;

	/**
	 * Approver rows bound to gridApprover and copied into AVMApprover records by doInsert.
	 */
	private ListModelList approverModelList;
	private Grid gridApprover;
	private ListModelList approverGroupModelList;
	private ListModelList approverUserModelList;

	private Label errCommonError;

	private static final int MILLISECONDS_PER_SECOND = 1000;
	private static final int SECONDS_PER_HOUR = 3600;
	private static final int HOURS_PER_DAY = 24;

	/**
	 * The only transaction type used when getApprovalModelObject builds its transaction and branch
	 * mappings.
	 */
	private static final int DUMMY_TRX_TYPE = -1;

	/**
	 * Resource key whose value is the DecimalFormat pattern for BigDecimal rule values.
	 */
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

	/**
	 * Status set on each AVM-to-transaction mapping built in getApprovalModelObject.
	 */
	private static final int AVM_ENABLED = 1;

	/**
	 * Module name placed in the inline error message when confirm fails with a DraritorException.
	 */
	private static final String MODULE_NAME = "APPROVAL_MODEL";

	private static final Logger logger = LogManager.getLogger(AVMTemplateSetupConfirmComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Runs first because the fields and arg used below are read only after this call.
		super.doAfterCompose(comp);

		// The cast requires this window to be opened as a child of a MainWinAVMTemplateCreate; any
		// other parent fails with ClassCastException. Registering the window lets the parent refer
		// back to it.
		this.parent = (MainWinAVMTemplateCreate) winAVMTemplateSetupConfirm.getParent();
		this.parent.setWinConfirmAVM(winAVMTemplateSetupConfirm);

		getAVMName();
		// getApprovalLevels and getApprovers treat a missing arg key as an empty list instead of
		// failing.
		getApprovalLevels();
		getApprovers();
	}

	private void getAVMName() {
		// arg is the map given when this window was created; a value under avmName that is not a
		// String fails the cast.
		lblAVMNameValue.setValue((String) arg.get("avmName"));
	}

	private void getApprovers() {
		// New lists are filled with addAll, so the caller's lists are not changed by edits to
		// these models, though the row objects inside are shared.
		approverModelList = new ListModelList();
		approverUserModelList = new ListModelList();
		approverGroupModelList = new ListModelList();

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

			private static final long serialVersionUID = -5386848636967675564L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, data);
			}

			private void renderDataRow(Row row, Object data) {
				AVMApproverBranch avmApproverBranch = (AVMApproverBranch) data;
				row.setValue(avmApproverBranch);

				// The stored sequence is shown plus one, so a stored 0 displays as "1".
				int levelSequence = avmApproverBranch.getLevelSequence() + 1;
				String approverName = avmApproverBranch.getApproverName();
				AVMApproverPriorityLevel priorityLevel = AVMApproverPriorityLevel
						.getPriorityLevel(avmApproverBranch.getPriorityLevel());
				String branchName = avmApproverBranch.getBranchName();

				// String.valueOf below turns a null lookup result into the text "null" instead of
				// throwing.
				AVMApproverType approverType = AVMApproverType.getAVMApproverType(avmApproverBranch.getApproverType());

				// Labels are appended in order level, name, type, priority, branch; that order
				// decides the column each value lands in.
				Label levelLabel = new Label(String.valueOf(levelSequence));
				levelLabel.setParent(row);

				Label approverNameLabel = new Label(approverName);
				approverNameLabel.setParent(row);

				Label approverTypeLabel = new Label(String.valueOf(approverType));
				approverTypeLabel.setParent(row);

				Label priorityLabel = new Label(String.valueOf(priorityLevel));
				priorityLabel.setParent(row);

				Label branchNameLabel = new Label(branchName);
				branchNameLabel.setParent(row);
			}
		};
	}

	private void getApprovalLevels() {
		approvalLevelModelList = new ListModelList();
		avmLevelDomainList = new ArrayList<AVMLevelDomain>();

		if (arg.get("avmLevelDomain") != null) {
			// The level passed under avmLevelDomain goes in first, so it shows as the first row,
			// ahead of any levels from approvalLevelList.
			avmLevelDomainList.add((AVMLevelDomain) arg.get("avmLevelDomain"));
			approvalLevelModelList.addAll(avmLevelDomainList);
		}

		if (arg.get("approvalLevelList") != null) {
			approvalLevelModelList.addAll((ListModelList) arg.get("approvalLevelList"));
		}

		gridApprovalLevel.setModel(this.approvalLevelModelList);
		gridApprovalLevel.setRowRenderer(createGridRowRendererApprovalLevel());
	}

	private SerializableRowRenderer createGridRowRendererApprovalLevel() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 3874573885304446171L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, data);
			}

			private void renderDataRow(Row row, Object data) {
				AVMLevelDomain avmLevelDomain = (AVMLevelDomain) data;

				row.setValue(avmLevelDomain);
				int levelSequence = avmLevelDomain.getLevelSequence() + 1;
				String levelName = avmLevelDomain.getLevelName();
				int requiredApproval = avmLevelDomain.getRequiredApproval();

				StringBuffer buffer = new StringBuffer();

				// getAvmRuleExpression() must be non-null for every level. Each statement appends
				// its conjunction with spaces around it, then the attribute label, the lookup
				// description and the value. For example, statements (Amount, >, "5000") and (AND,
				// Currency, =, "USD") give "Amount > 5000 AND Currency = USD".
				for (AVMRuleStatement avmRuleStatement : avmLevelDomain.getAvmRuleExpression()
						.getAvmRuleStatementList()) {
					if (avmRuleStatement.getConjunctionType() != null) {
						buffer.append(" ");
						buffer.append(avmRuleStatement.getConjunctionType().getConjunction());
						buffer.append(" ");
					}

					AVMRuleMapping ruleMapping = avmRuleStatement.getAvmRuleMapping();
					if (ruleMapping != null) {
						buffer.append(ruleMapping.getAttributeLabel());
						buffer.append(" ");
					}

					AVMRuleLookupDetail lookupDetail = avmRuleStatement.getAvmRuleLookupDetail();
					if (lookupDetail != null) {
						buffer.append(lookupDetail.getDescription());
						buffer.append(" ");
					}

					Object value = avmRuleStatement.getValue();

					if (value != null) {
						// A BigDecimal is formatted through the configured pattern, so with
						// pattern #,##0.00 a value of 5000 becomes "5,000.00". If the pattern
						// cannot be loaded or applied, the error is logged and the unformatted
						// BigDecimal is appended instead.
						if (value instanceof BigDecimal) {
							try {
								DecimalFormat decimalFormat = new DecimalFormat(
										ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
								value = decimalFormat.format(((BigDecimal) value).doubleValue());
							} catch (Exception e) {
								logger.error(e.getMessage(), e);
							}
						}

						buffer.append(value);
					}
				}
				// The rule text and the domain description fill the last two columns, after level,
				// name and required approvals.
				String domainName = avmLevelDomain.getDomainDescription();

				Label levelLabel = new Label(String.valueOf(levelSequence));
				levelLabel.setParent(row);

				Label levelNameLabel = new Label(levelName);
				levelNameLabel.setParent(row);

				Label requiredApprovalLabel = new Label(String.valueOf(requiredApproval));
				requiredApprovalLabel.setParent(row);

				Label ruleLabel = new Label(buffer.toString());
				ruleLabel.setParent(row);

				Label domainNameLabel = new Label(domainName);
				domainNameLabel.setParent(row);
			}
		};
	}

	private ReturnCode doInsert(Map<String, Object> args) throws DraritorException {

		// Each call draws a new AVM id, so two confirms submit two separate models; the threshold
		// is fixed at 10000 with the duration type.
		UUID avmId = UUID.randomUUID();
		String avmName = (String) arg.get("avmName");
		int threshold = 10000;

		AVM avm = new AVM();
		avm.setAvmId(avmId);
		avm.setAvmName(avmName);
		avm.setThreshold(threshold);
		avm.setThresholdType(AVMThresholdType.DURATION_TYPE.getCode());

		List<AVMLevel> avmLevelList = new ArrayList<AVMLevel>();
		List<AVMLevelDomain> avmLevelDomainList = new ArrayList<AVMLevelDomain>();

		// Each shown level becomes an AVMLevel, and the level domain object itself is stamped with
		// the new id, which also changes the object held in approvalLevelModelList.
		for (Object object : approvalLevelModelList) {
			AVMLevelDomain avmLevelDomain = (AVMLevelDomain) object;

			AVMLevel avmLevel = new AVMLevel();
			avmLevel.setAvmId(avmId);
			avmLevel.setLevelName(avmLevelDomain.getLevelName());
			avmLevel.setLevelSequence(avmLevelDomain.getLevelSequence());
			avmLevel.setNumberOfApprovals(avmLevelDomain.getRequiredApproval());
			logger.debug(avmLevelDomain.getRule());
			avmLevel.setRule(avmLevelDomain.getRule());

			avmLevelList.add(avmLevel);

			avmLevelDomain.setAvmId(avmId);
			avmLevelDomainList.add(avmLevelDomain);
		}

		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		AVMEntityHelper avmEntityHelper = (AVMEntityHelper) ContextHelper.getApplicationContext()
				.getBean("AVMEntityHelper");

		List<AVMApprover> avmApproverList = new ArrayList<AVMApprover>();
		// The signed-in user's context id is used as the model's branch id.
		UUID userBranchId = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();
		NodeManager nodeManager = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");

		// Approvers here carry their name and type as well as id, sequence and priority.
		for (Object object : approverModelList) {
			AVMApproverBranch avmApproverBranch = (AVMApproverBranch) object;

			AVMApprover avmApprover = new AVMApprover();
			avmApprover.setApproverId(avmApproverBranch.getApproverId());
			avmApprover.setAvmId(avmId);
			avmApprover.setLevelSequence(avmApproverBranch.getLevelSequence());
			avmApprover.setPriority(avmApproverBranch.getPriorityLevel());
			avmApprover.setApproverName(avmApproverBranch.getApproverName());
			avmApprover.setApproverType(avmApproverBranch.getApproverType());

			avmApproverList.add(avmApprover);

		}

		// Any exception in this block, a DraritorException from the engine included, is logged and
		// turned into DATA_FAILED_INSERT. The caller therefore sees a failed ReturnCode rather
		// than an exception.
		try {

			ApprovalModel approvalModel = new ApprovalModel();

			approvalModel.setAvm(avm);
			approvalModel.setBranchId(userBranchId);
			approvalModel.setAvmLevelList(avmLevelList);
			approvalModel.setAvmLevelDomainList(avmLevelDomainList);
			approvalModel.setAvmApproverList(avmApproverList);

			ApprovalModelEngine approvalModelEngine =
					(ApprovalModelEngine) ContextHelper.getApplicationContext().getBean("approvalModelEngine");

			boolean isTemplateCreation = true;

			// The engine's ReturnCode goes back unchanged to onClick$btnConfirm, which picks the
			// notify message from it.
			return approvalModelEngine.submitApprovalModel(TransactionType.CREATE_APPROVAL_MODEL,
					approvalModel, approvalModel, null, isTemplateCreation);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return ReturnCode.DATA_FAILED_INSERT;
		}
	}

	/**
	 * Builds the same AVM, level and approver objects as doInsert under its own fresh id, without
	 * submitting them, and also adds transaction and branch mappings. Approvers here get only the
	 * approver id, AVM id, sequence and priority.
	 */
	private ApprovalModel getApprovalModelObject() {
		ApprovalModel approvalModel = new ApprovalModel();
		UUID avmId = UUID.randomUUID();
		String avmName = (String) arg.get("avmName");
		int threshold = 10000;

		AVM avm = new AVM();
		avm.setAvmId(avmId);
		avm.setAvmName(avmName);
		avm.setThreshold(threshold);
		avm.setThresholdType(AVMThresholdType.DURATION_TYPE.getCode());

		approvalModel.setAvm(avm);

		List<AVMLevel> avmLevelList = new ArrayList<AVMLevel>();
		List<AVMLevelDomain> avmLevelDomainList = new ArrayList<AVMLevelDomain>();

		for (Object object : approvalLevelModelList) {
			AVMLevelDomain avmLevelDomain = (AVMLevelDomain) object;

			AVMLevel avmLevel = new AVMLevel();
			avmLevel.setAvmId(avmId);
			avmLevel.setLevelName(avmLevelDomain.getLevelName());
			avmLevel.setLevelSequence(avmLevelDomain.getLevelSequence());
			avmLevel.setNumberOfApprovals(avmLevelDomain.getRequiredApproval());
			logger.debug(avmLevelDomain.getRule());
			avmLevel.setRule(avmLevelDomain.getRule());

			avmLevelList.add(avmLevel);

			avmLevelDomain.setAvmId(avmId);
			avmLevelDomainList.add(avmLevelDomain);
		}

		approvalModel.setAvmLevelList(avmLevelList);
		approvalModel.setAvmLevelDomainList(avmLevelDomainList);

		List<AVMApprover> avmApproverList = new ArrayList<AVMApprover>();
		UUID userBranchId = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();
		NodeManager nodeManager = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");

		for (Object object : approverModelList) {
			AVMApproverBranch avmApproverBranch = (AVMApproverBranch) object;

			AVMApprover avmApprover = new AVMApprover();
			avmApprover.setApproverId(avmApproverBranch.getApproverId());
			avmApprover.setAvmId(avmId);
			avmApprover.setLevelSequence(avmApproverBranch.getLevelSequence());
			avmApprover.setPriority(avmApproverBranch.getPriorityLevel());

			avmApproverList.add(avmApprover);

		}

		approvalModel.setAvmApproverList(avmApproverList);

		try {
			List<Node> parentBranches = nodeManager.getAllParentNodes(userBranchId);
			Node applicableRootNode = null;
			UUID applicableRootBranchId = null;

			// With more than one parent node, the second-to-last entry is taken, so a list of
			// three nodes gives index 1. With zero or one node, the user's own branch is used, and
			// a null list leaves the branch id null.
			if (parentBranches != null) {
				if (parentBranches.size() > 1) {
					applicableRootNode = parentBranches.get(parentBranches.size() - 2);
					applicableRootBranchId = applicableRootNode.getNodeId();
				} else {
					applicableRootBranchId = userBranchId;
				}
			}

			// Only DUMMY_TRX_TYPE is listed, so the loop creates exactly one mapping of each kind,
			// both tied to this model's id.
			List<Integer> defaultTrxTypeList = new ArrayList<Integer>();
			defaultTrxTypeList.add(DUMMY_TRX_TYPE);

			List<AVMAndTransactionMapping> avmAndTransactionMappings = new ArrayList<AVMAndTransactionMapping>();
			List<AVMTransactionTypeNodeMapping> avmTransactionTypeNodeMappings =
					new ArrayList<AVMTransactionTypeNodeMapping>();

			for (int trxType : defaultTrxTypeList) {
				AVMAndTransactionMapping mapping = new AVMAndTransactionMapping();
				mapping.setAvmId(avm.getAvmId());
				mapping.setTrxType(trxType);
				mapping.setAvmStatus(AVM_ENABLED);
				avmAndTransactionMappings.add(mapping);

				AVMTransactionTypeNodeMapping trxTypeNodeMapping = new AVMTransactionTypeNodeMapping();
				trxTypeNodeMapping.setAvmId(avmId);
				trxTypeNodeMapping.setBranchId(applicableRootBranchId);
				trxTypeNodeMapping.setTrxType(trxType);
				avmTransactionTypeNodeMappings.add(trxTypeNodeMapping);
			}
			approvalModel.setAvmAndTrxTypeMappingList(avmAndTransactionMappings);
			approvalModel.setAvmTransactionTypeNodeMappingList(avmTransactionTypeNodeMappings);

		} catch (Exception e) {
			// On failure the model is still returned, but without either mapping list set, so
			// callers get a partial model instead of an exception.
			logger.error(e.getMessage(), e);
		}

		return approvalModel;
	}

	/**
	 * Both success and failure codes navigate to the notify page with a message built from the
	 * code and the AVM name. Only a failure also shows the back button. A DraritorException instead
	 * keeps this window open and shows the inline error.
	 */
	public void onClick$btnConfirm(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();

		// These entries set up the notify page: the create page to restart from, the create-new
		// button label and the title.
		args.put("zul", this.parent.getCreateZul());
		args.put("new", CommonFns.getLabel("btn.common.createnew"));
		args.put("title", CommonFns.getLabel("lbl.foundation.approvalmodel.title.createnotify"));

		try {
			ReturnCode result = doInsert(args);

			// Both branches build the message from the same entity label and AVM name; they differ
			// only in whether the back button is shown.
			if (!result.isError()) {
				args.put("Notification",
						MessageHelper.getMessage(result.getCode(), new Object[] {"Approval Model", (String) arg.get("avmName")}));
			} else {
				args.put("buttonBackVisible", true);
				args.put("Notification",
						MessageHelper.getMessage(result.getCode(), new Object[] {"Approval Model", (String) arg.get("avmName")}));
			}
			this.navigateTo(ResourceHelper.getFoundationResource("zul.cityNotify"), args, this.winAVMTemplateSetupConfirm);
		} catch (DraritorException e1) {
			// Shows the inline error and scrolls to it. The text nests the engine's message for
			// the exception code, filled with MODULE_NAME and the AVM name, inside the failure
			// label.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("lbl.custody.create.failnotify",
					new Object[] {MessageHelper.getMessage(e1.getCode(), new Object[] {MODULE_NAME, arg.get("avmName")})}));
		}
	}

	public void onClick$btnBack(Event e) {
		// Returns to the parent's create window and leaves this confirm window, which relies on
		// parent having been set in doAfterCompose.
		this.backTo(parent.getWinCreateAVM(), this.winAVMTemplateSetupConfirm);
	}
}
