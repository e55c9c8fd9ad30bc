/*
 * Shows a read-only confirmation of an approval model about to be resubmitted and, on confirm,
 * sends it to the approval model engine. doAfterCompose fills a name label, a branch label and
 * three grids (levels, approvers, functions) from the arguments passed in arg, and each grid gets
 * its own row renderer. The confirm handler rebuilds an ApprovalModel from those grid models,
 * turns the listed functions into transaction types, and passes the model with the
 * AVMApplicationData from arg to resubmitApprovalModel. Success moves to the notification page; an
 * error code or a DraritorException shows a message in errCommonError.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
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
import draritor.avantrade.foundation.model.domain.ApprovalModel;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.ApprovalModelEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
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

public class FoundationApprovalModelResubmitConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 2662274013159148095L;
	private Window winApprovalModelResubmitConfirm;
	/**
	 * Enclosing window, which must be an AbstractMainWindowRejected; it is told this window is its
	 * confirm window and supplies the create page and the resubmit window to go back to.
	 */
	private AbstractMainWindowRejected parent;

	private Label lblAVMNameValue;

	private ListModelList approvalLevelModelList;
	@SuppressWarnings("rawtypes")
	private List<AVMLevelDomain> avmLevelDomainList;
	private Grid gridApprovalLevel;

	private ListModelList approverModelList;
	private Grid gridApprover;

	private ListModelList approverGroupModelList;
	private ListModelList approverUserModelList;

	private Grid gridFunction;
	private ListModelList functionModelList;
	/**
	 * Running row number for the function grid; it starts at 0 and is incremented before each
	 * rendered row shows it, so the first row shows 1.
	 */
	private int indexForGridFunction;

	/**
	 * Assigned only in getApprovalModelObject, so it stays null until a confirm has built the
	 * model.
	 */
	private AVM avm;

	private Branch branch;
	private Label lblBranchName;

	private static final Logger logger = LogManager.getLogger(FoundationApprovalModelResubmitConfirmComposer.class);

	private static final String MODULE_NAME = "Approval Model";
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

	private Label errCommonError;
	
	/**
	 * Taken from arg at compose time and passed unchanged to resubmitApprovalModel.
	 */
	private AVMApplicationData AVMData;


	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast throws ClassCastException if this window is not placed inside an
		// AbstractMainWindowRejected.
		parent = (AbstractMainWindowRejected) winApprovalModelResubmitConfirm.getParent();
		parent.setWinConfirm(winApprovalModelResubmitConfirm);

		AVMData = (AVMApplicationData)arg.get("AVMData");
		getAVMName();
		getBranch();
		// Each fill step reads its own key from arg; all of them must have run before a confirm,
		// since getApprovalModelObject reads their model lists.
		getApprovalLevels();
		getApprovers();
		getFunctions();

	}

	private void getAVMName() {
		lblAVMNameValue.setValue((String) arg.get("avmName"));
	}

	private void getBranch() {
		// The "branch" argument is required: a null value fails on getBranchName, and the same
		// object later supplies the branch id.
		branch = (Branch) arg.get("branch");
		lblBranchName.setValue(branch.getBranchName());
	}

	private void getApprovers() {
		approverModelList = new ListModelList();
		approverUserModelList = new ListModelList();
		approverGroupModelList = new ListModelList();
		
		// Each list argument is optional and leaves its model empty when absent; a present value
		// must be a ListModelList or the cast throws.
		if(arg.get("approverList") != null) {
			approverModelList.addAll((ListModelList) arg.get("approverList"));
		}


		if(arg.get("approverGroupList") != null) {
			approverGroupModelList.addAll((ListModelList) arg.get("approverGroupList"));

		}


		if(arg.get("approverUserList") != null) {
			approverUserModelList.addAll((ListModelList) arg.get("approverUserList"));

		}


		// This model is also what getApprovalModelObject reads, so the approver rows shown are
		// exactly the approvers resubmitted.
		gridApprover.setModel(approverModelList);
		gridApprover.setRowRenderer(createGridRowRendererApprover(gridApprover));
	}

	private SerializableRowRenderer createGridRowRendererApprover(final Grid grid) {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8998123287219227935L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, data);
			}

			private void renderDataRow(Row row, Object data) {

				AVMApproverBranch avmApproverBranch = (AVMApproverBranch) data;

				row.setValue(avmApproverBranch);

				// Stored level sequences start at 0 and are shown one higher, so a stored 0 shows
				// as level 1.
				int levelSequence = avmApproverBranch.getLevelSequence() + 1;
				String approverName = avmApproverBranch.getApproverName();
				AVMApproverPriorityLevel priorityLevel = AVMApproverPriorityLevel.getPriorityLevel(avmApproverBranch.getPriorityLevel());
				String branchName = avmApproverBranch.getBranchName();
				AVMApproverType approverType = AVMApproverType.getAVMApproverType(avmApproverBranch.getApproverType());

				// Columns are level, approver name, approver type, priority and branch; the type
				// and priority go through String.valueOf, which prints "null" if a lookup returned
				// null.
				new Label(String.valueOf(levelSequence)).setParent(row);
				new Label(approverName).setParent(row);
				new Label(String.valueOf(approverType)).setParent(row);
				new Label(String.valueOf(priorityLevel)).setParent(row);
				new Label(branchName).setParent(row);

			}
		};

	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void getApprovalLevels() {
		approvalLevelModelList = new ListModelList();
		avmLevelDomainList = new ArrayList<AVMLevelDomain>();
		
		// When present, the single "avmLevelDomain" argument becomes the first row, ahead of any
		// rows from "approvalLevelList".
		if(arg.get("avmLevelDomain") != null) {
			avmLevelDomainList.add((AVMLevelDomain) arg.get("avmLevelDomain"));
			approvalLevelModelList.addAll(avmLevelDomainList);
		}

		if(arg.get("approvalLevelList") != null) {
			approvalLevelModelList.addAll((ListModelList) arg.get("approvalLevelList"));
		}
		
		
		gridApprovalLevel.setModel(approvalLevelModelList);
		gridApprovalLevel.setRowRenderer(createGridRowRendererApprovalLevel());

	}

	@SuppressWarnings("rawtypes")
	private SerializableRowRenderer createGridRowRendererApprovalLevel() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -2724340705700544052L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, data);
			}

			private void renderDataRow(Row row, Object data) {

				AVMLevelDomain avmLevelDomain = (AVMLevelDomain) data;

				row.setValue(avmLevelDomain);

				int levelSequence = avmLevelDomain.getLevelSequence()+1;
				String levelName = avmLevelDomain.getLevelName();
				int requiredApproval = avmLevelDomain.getRequiredApproval();
				String rule = avmLevelDomain.getRule();
				String domainName = avmLevelDomain.getDomainDescription();

				// The rule tokens are read as consecutive groups: attribute key, lookup value,
				// value or second lookup part, then an optional conjunction; the loop below
				// consumes one group per pass.
				List<String> parsedRule = AVMRuleEvaluationManager.unwrapSingleQouteMark(rule);
				String ruleExpression = "";

				// At the start of each pass i equals j and is a multiple of 4, so i%4 + j is j,
				// and each ++i then reads j+1, j+2, j+3. With tokens [A, x, 100, AND, B, y, 200],
				// pass one reads 0 to 3 and leaves i at 3, the loop step makes it 4, and pass two
				// reads 4 to 6 and ends with i at 6.
				for(int i = 0; i < parsedRule.size(); i++) {
					int j = i;
					AVMRuleMapping avmRuleMapping = null;
					
					// The setup manager is looked up from the application context on every pass.
					AVMSetupManager avmSetupManager = (AVMSetupManager) BasicHelper.getApplicationContext().getBean("avmSetupManager");
					try {
						// A failure in the mapping lookup is logged and not rethrown.
						avmRuleMapping = avmSetupManager.getAVMRuleMapping(parsedRule.get(i%4 + j));
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}

					String lookupHeaderId = avmRuleMapping.getLookupHeaderId();
					short withValue = avmRuleMapping.getWithValue();
					String lookupValue = "", operator = "", value = "";
					// With withValue 1 the token at j+1 is the quoted lookup value and the token
					// at j+2 a number formatted with the decimal pattern from the foundation
					// resource; otherwise both tokens form one key, e.g. x and y give 'x''y', and
					// the value column stays empty.
					if(withValue == 1) {
						lookupValue = "'" + parsedRule.get(++i % 4 + j) + "'";
						DecimalFormat format = new DecimalFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
						// Double.parseDouble throws NumberFormatException on a non-numeric token.
						value = format.format(Double.parseDouble(parsedRule.get(++i % 4 + j)));
					} else {
						lookupValue = "'" + parsedRule.get(++i % 4 + j) + "''" + parsedRule.get(++i % 4 + j) + "'";
					}

					AVMRuleLookupDetail lookupDetail = null;
					// The quoted lookup value is shown as the operator unless the resolver finds a
					// detail for it under the mapping's lookup header, whose description then
					// replaces it.
					operator = lookupValue;
					AVMRuleResolver avmRuleResolver = (AVMRuleResolver) ContextHelper.getApplicationContext().getBean("AVMRuleResolver");
					lookupDetail = avmRuleResolver.getAVMRuleLookupDetail(lookupHeaderId, lookupValue);
					if(lookupDetail != null) {
						operator = lookupDetail.getDescription();
					}

					String conjunction = "";

					// A conjunction is read only when the rule has more than three tokens and
					// unread tokens remain; on the last group i already sits on the final index,
					// so none is added.
					if(parsedRule.size() > 3 && i < parsedRule.size()-1) {
						conjunction = ConjunctionType.getConjunctionTypeFromString(parsedRule.get(++i % 4 + j)).toString();
					}

					// Each group appends "label operator value conjunction " with single spaces,
					// so an empty value or conjunction leaves doubled spaces and the expression
					// ends with a space.
					ruleExpression += avmRuleMapping.getAttributeLabel() + " " + operator + " " + value + " " + conjunction + " ";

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
		functionModelList = new ListModelList();
		if(arg.get("functionList") != null) {
			functionModelList.addAll((ListModelList) arg.get("functionList"));
		}
		gridFunction.setModel(functionModelList);
		gridFunction.setRowRenderer(createGridRowRenderer());
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1168968612809765912L;

			@Override
			public void render(Row row, Object data) throws Exception {
				// Every row object of the function grid must be a Privilege, or the cast throws
				// ClassCastException.
				renderDataRow(row, (Privilege) data);

			}

			private void renderDataRow(Row row, Privilege function) {
				new Label(++indexForGridFunction + "").setParent(row);
				new Label(function.getPermissionName()).setParent(row);
				row.setValue(function);
			}
		};
	}

	/**
	 * Each level row yields an AVMLevel, and the same AVMLevelDomain object is stamped with the
	 * AVM id, so the grid's row objects change too; each approver row yields an AVMApprover with
	 * the level sequence and priority it had in the grid.
	 */
	private ApprovalModel getApprovalModelObject() {
		ApprovalModel approvalModel = new ApprovalModel();

		// Assigning the field here is what lets onClick$btnConfirm show the AVM name once
		// doResubmit has run.
		avm = (AVM) arg.get("avm");
		List<AVMLevel> avmLevelList = new ArrayList<AVMLevel>();
		// This local list shadows the field of the same name.
		List<AVMLevelDomain> avmLevelDomainList = new ArrayList<AVMLevelDomain>();
		for(Object object : approvalLevelModelList) {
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
		for(Object object : approverModelList) {
			AVMApproverBranch avmApproverBranch = (AVMApproverBranch) object;
			AVMApprover avmApprover = new AVMApprover();
			avmApprover.setApproverId(avmApproverBranch.getApproverId());
			avmApprover.setAvmId(avm.getAvmId());
			avmApprover.setLevelSequence(avmApproverBranch.getLevelSequence());
			avmApprover.setPriority(avmApproverBranch.getPriorityLevel());

			avmApproverList.add(avmApprover);
		}


		// Null when the helper lookup failed; it is set on the model as it is.
		List<Integer> trxTypeList = getTrxTypeList();

		approvalModel.setAvm(avm);
		approvalModel.setAvmLevelList(avmLevelList);
		approvalModel.setAvmLevelDomainList(avmLevelDomainList);
		approvalModel.setAvmApproverList(avmApproverList);

		approvalModel.setBranchId(branch.getBranchId());

		approvalModel.setTrxTypeList(trxTypeList);


		return approvalModel;
	}


	/**
	 * A returned ReturnCode reports success or an error code, while a DraritorException from the
	 * engine propagates to the caller.
	 */
	private ReturnCode doResubmit() throws DraritorException {
		ApprovalModel approvalModel = getApprovalModelObject();

		ApprovalModelEngine approvalModelEngine = (ApprovalModelEngine) ContextHelper.getApplicationContext().getBean("approvalModelEngine");
		return approvalModelEngine.resubmitApprovalModel(AVMData, approvalModel);
	}

	/**
	 * Collects the permission id of each function row and asks AVMEntityHelper for the matching
	 * transaction types; any exception is logged and null is returned instead of a list.
	 */
	private List<Integer> getTrxTypeList() {
		List<UUID> privilegeIdList = new ArrayList<UUID>();
		for(Object object : functionModelList) {
			Privilege privilege = (Privilege) object;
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

	public void onClick$btnConfirm(Event e) {
		// Hides the error from an earlier attempt first, so a successful retry leaves no old
		// message.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();

		// The "new" entry labels the notification page's button: "back" when the arguments carry a
		// rejection note, "search again" otherwise.
		if(arg.containsKey("rejectionNote")) {
			args.put("new", CommonFns.getLabel("btn.common.back"));
		} else {
			args.put("new", CommonFns.getLabel("btn.common.searchagain"));
		}

		args.put("zul", parent.getCreateZul());	
		args.put("title", CommonFns.getLabel("lbl.foundation.approvalmodel.resubmitnotify"));

		try {			
			// doResubmit must run before both messages below, since it assigns avm, whose name
			// they use.
			ReturnCode result = doResubmit();
			if(!result.isError()) {
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", new Object[] {MODULE_NAME, avm.getAvmName()}));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winApprovalModelResubmitConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(result.getCode(), new Object[] {MODULE_NAME, avm.getAvmName()}));
			} 

		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// Messages for exceptions get no parameters, unlike the ReturnCode messages, which get
			// the module name and the AVM name.
			errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[0]));
		}



	}

	public void onClick$btnBack(Event e) {
		// Goes back to the window the parent holds as its resubmit window.
		backTo(parent.getWinResubmit(), winApprovalModelResubmitConfirm);
	}

}
