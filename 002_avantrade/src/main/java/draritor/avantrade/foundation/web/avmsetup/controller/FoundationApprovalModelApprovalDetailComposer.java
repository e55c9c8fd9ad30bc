/*
 * Shows one pending approval model for review and lets the reviewer approve or reject it. After
 * the window is composed, the model passed in the window arguments drives a fixed sequence. That
 * sequence loads the branch and then fills three grids: approval levels with a readable rule text,
 * approvers split into users and groups, and the transaction functions, each drawn by its own row
 * renderer. The Approve and Reject buttons open a confirmation dialog that carries an Action
 * entry. confirmDialogDoYes then dispatches on that entry to the approval model engine and reports
 * the outcome on a notify page or in an inline error label.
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

public class FoundationApprovalModelApprovalDetailComposer extends CommonComposer {

    private static final long serialVersionUID = -7356384493542858524L;

    private Window winApprovalModelApprovalDetail;
    /**
     * Enclosing approval main window; it supplies the summary window for Back and the zul path
     * passed on to the notify page.
     */
    private AbstractMainWindowApproval parent;

    private Label lblAVMNameValue;
    private Label lblBranchName;

    /**
     * Model under review, read from the window arguments in doAfterCompose and read again from
     * them when a rejection is confirmed.
     */
    private ApprovalModel approvalModel;
    /**
     * Loaded once in getBranch; getBranchName and getApprovers both read it, so it must be set
     * before they run.
     */
    private Branch branch;

    private ListModelList approvalLevelModelList;
    private Grid gridApprovalLevel;

    private ListModelList approverModelList;
    /**
     * Approvers whose id matched a group go into the group list and the rest into the user list,
     * while approverModelList holds every approver and is the only one bound to a grid.
     */
    private ListModelList approverUserModelList;
    private ListModelList approverGroupModelList;
    private Grid gridApprover;

    private ListModelList functionModelList;
    private Grid gridFunction;

    private Label errRejectionNoteEmpty;
    private Textbox txtRejectionNote;
    
    private Label errCommonError;

    /**
     * Running row number for the function grid, incremented by its renderer before each label, so
     * the first rendered row shows 1; it is kept on the composer rather than per render call.
     */
    private int indexForGridFunction = 0;

    private static final Logger logger = LogManager.getLogger(FoundationApprovalModelApprovalDetailComposer.class);

    private final static String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

    /**
     * Value of a rule mapping's withValue flag meaning the clause's second operand token is
     * numeric and gets formatted with the nominal decimal pattern.
     */
    private final static int WITH_VALUE = 1;

    private static final String MODULE_NAME = "Approval Model";

    /**
     * Key and values of the map handed to showConfirmDialog; confirmDialogDoYes reads the same key
     * back to decide which action was confirmed.
     */
    private static final String Action = "Action";
    private static final String Approve = "Approve";
    private static final String Reject = "Reject";

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The detail window's parent must be an AbstractMainWindowApproval, otherwise the cast
        // fails; registering this window lets the parent switch between summary and detail.
        parent = (AbstractMainWindowApproval) winApprovalModelApprovalDetail.getParent();
        parent.setWinDetail(winApprovalModelApprovalDetail);

        approvalModel = (ApprovalModel) arg.get("approvalModel");
        // Expects the caller to have put the model under "approvalModel" in the arguments; a
        // missing entry leaves the field null for setValue.
        setValue();
    }

    /**
     * The order matters: getBranch must run before getBranchName and getApprovers, which
     * dereference the loaded branch.
     */
    private void setValue() {
        getApprovalModelName();
        getBranch();
        getBranchName();
        getApprovalLevel();
        getApprovers();
        getFunctionList();
    }

    private void getApprovalModelName() {
        lblAVMNameValue.setValue(approvalModel.getAvm().getAvmName());
    }

    /**
     * The engine is looked up from the Spring application context; a DraritorException is only
     * logged and leaves the branch field unchanged.
     */
    private void getBranch() {
        UUID branchId = approvalModel.getBranchId();
        BranchEngine branchEngine;
        try {
            branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
            branch = branchEngine.loadBranchDetail(branchId);
        } catch (DraritorException e) {
            logger.error(e.getMessage(), e);
        }

    }

    private void getBranchName() {
        lblBranchName.setValue(branch.getBranchName());
    }

    /**
     * Merges each AVMLevel into the level-domain entry at the same index, so the domain list must
     * be at least as long as the level list or the index lookup throws and the whole step is
     * logged and skipped.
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

            // With an empty domain list no new model list is built, and the grid receives whatever
            // the field already holds.
            if (!avmLevelDomainList.isEmpty()) {
                approvalLevelModelList = new ListModelList(avmLevelDomainList);
                // Sorting happens on the ListModelList copy, leaving the order of the model's own
                // domain list untouched.
                Collections.sort(approvalLevelModelList, new AVMLevelDomainComparator());
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        gridApprovalLevel.setModel(approvalLevelModelList);
        gridApprovalLevel.setRowRenderer(createGridRowRendererApprovalLevel());

    }

    /**
     * Each level row shows the one-based sequence, name, required approval count, a rule rebuilt
     * from its tokens, and the domain description.
     */
    private SerializableRowRenderer createGridRowRendererApprovalLevel() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -7152435796903379502L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, data);
            }

            private void renderDataRow(Row row, Object data) {

                AVMLevelDomain avmLevelDomain = (AVMLevelDomain) data;

                row.setValue(avmLevelDomain);

                // Level sequences are stored zero-based, so sequence 0 is displayed as 1.
                int displayedLevelSequence = avmLevelDomain.getLevelSequence() + 1;
                String levelName = avmLevelDomain.getLevelName();
                int requiredApproval = avmLevelDomain.getRequiredApproval();
                String rule = avmLevelDomain.getRule();
                String domainName = avmLevelDomain.getDomainDescription();

                // The stored rule is split into tokens that are read in groups: mapping key, two
                // operand tokens, then an optional conjunction.
                List<String> parsedRule = AVMRuleEvaluationManager.unwrapSingleQouteMark(rule);
                String ruleExpression = "";

                // Build a readable expression from the tokenized rule
                for (int i = 0; i < parsedRule.size(); i++) {
                    // j marks where the clause starts. Each clause consumes four tokens while a
                    // conjunction follows, so j is a multiple of four and i % 4 + j equals i. For
                    // example, at i = 4 the next reads are 5 % 4 + 4 = 5 and then 6.
                    int j = i;
                    AVMRuleMapping avmRuleMapping = null;
                    try {
                        AVMSetupManager avmSetupManager = (AVMSetupManager) ContextHelper.getApplicationContext().getBean("avmSetupManager");
                        // The first token of a clause names the rule mapping, which supplies the
                        // lookup header, the withValue flag and the attribute label.
                        avmRuleMapping = avmSetupManager.getAVMRuleMapping(parsedRule.get(i % 4 + j));
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                    }
                    String lookupHeaderId = avmRuleMapping.getLookupHeaderId();
                    short withValue = avmRuleMapping.getWithValue();
                    String lookupValue = "";
                    String operator = "";
                    String value = "";

                    // For a valued clause, the first operand is quoted as the lookup key and the
                    // second is parsed as a double and formatted, so the token "1500" is shown in
                    // the resource's nominal pattern.
                    if (withValue == WITH_VALUE) {
                        lookupValue = "'" + parsedRule.get(++i % 4 + j) + "'";
                        DecimalFormat format = new DecimalFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
                        value = format.format(Double.parseDouble(parsedRule.get(++i % 4 + j)));
                    } else {
                        // Without a value, both operand tokens go into the lookup key: tokens x
                        // and y give 'x''y', and value stays empty.
                        lookupValue = "'" + parsedRule.get(++i % 4 + j) + "''" + parsedRule.get(++i % 4 + j) + "'";
                    }

                    AVMRuleLookupDetail lookupDetail = null;
                    // The operator text defaults to the quoted lookup key and is replaced by the
                    // lookup detail's description only when the resolver finds one.
                    operator = lookupValue;
                    AVMRuleResolver avmRuleResolver = (AVMRuleResolver) ContextHelper.getApplicationContext().getBean("AVMRuleResolver");
                    lookupDetail = avmRuleResolver.getAVMRuleLookupDetail(lookupHeaderId, lookupValue);
                    if (lookupDetail != null) {
                        operator = lookupDetail.getDescription();
                    }

                    String conjunction = "";

                    // A conjunction is read only when tokens remain after the operands. With seven
                    // tokens (two clauses), the first clause reads token 3, and the second clause
                    // ends at i = 6, which is not below 6, so it gets none.
                    if (parsedRule.size() > 3 && i < parsedRule.size() - 1) {
                        // The conjunction string is mapped through ConjunctionType and its
                        // toString is appended between clauses.
                        conjunction = ConjunctionType.getConjunctionTypeFromString(parsedRule.get(++i % 4 + j)).toString();
                    }

                    // Each clause contributes "label operator value conjunction ", so the built
                    // text keeps a trailing space and doubled spaces where the value is empty.
                    ruleExpression += (avmRuleMapping.getAttributeLabel() + " " + operator + " " + value + " " + conjunction + " ");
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
     * Rebuilds all three approver lists from scratch, so calling it again does not duplicate
     * entries.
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

            for (AVMApprover avmApprover : avmApproverList) {
                // Each approver id is first tried as a group id; a non-null group decides that the
                // approver is a group and otherwise it is treated as a user node.
                NodeGroup group = groupManager.getGroup(avmApprover.getApproverId());
                AVMApproverBranch avmApproverBranch = new AVMApproverBranch();
                UUID branchId = branch.getBranchId();

                if (group != null) {

                    // For a group, the branch shown is the group's context node, overriding the
                    // default taken from the loaded branch.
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
                    // For a user, the branch shown is the user node's parent node.
                    branchId = userNode.getParentNode();

                    avmApproverBranch.setApproverId(avmApprover.getApproverId());

                    // The displayed user name is the text after the last dot of the node name, so
                    // "a.b.jdoe" becomes "jdoe"; a name without a dot gives index 0 and is kept
                    // whole.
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

        if (!approverModelList.isEmpty()) {
            // The combined list is sorted with AVMApproverBranchComparator before binding; the
            // user and group lists keep insertion order.
            Collections.sort(approverModelList, new AVMApproverBranchComparator());
        }

        gridApprover.setModel(approverModelList);
        gridApprover.setRowRenderer(createGridRowRendererApprover(gridApprover));

    }

    private SerializableRowRenderer createGridRowRendererApprover(final Grid grid) {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -8817281312792522586L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, data);
            }

            private void renderDataRow(Row row, Object data) {
                AVMApproverBranch avmApproverBranch = (AVMApproverBranch) data;

                row.setValue(avmApproverBranch);

                int displayedLevelSequence = avmApproverBranch.getLevelSequence() + 1;
                String approverName = avmApproverBranch.getApproverName();
                // Priority and type are stored as numeric codes on the approver branch and
                // converted back to their enums for display.
                AVMApproverPriorityLevel priorityLevel = AVMApproverPriorityLevel.getPriorityLevel(avmApproverBranch.getPriorityLevel());
                String branchName = avmApproverBranch.getBranchName();
                AVMApproverType approverType = AVMApproverType.getAVMApproverType(avmApproverBranch.getApproverType());

                new Label(String.valueOf(displayedLevelSequence)).setParent(row);

                // Group names are shown as stored. User names are cut at the last dot again, which
                // leaves a name already shortened in getApprovers, such as "jdoe", unchanged.
                if (!approverType.equals(AVMApproverType.USER)) {
                    new Label(approverName).setParent(row);
                } else {
                    int startIndex = approverName.lastIndexOf(".") + 1;
                    String userName = approverName.substring(startIndex);
                    new Label(userName).setParent(row);
                }

                new Label(String.valueOf(approverType)).setParent(row);
                new Label(String.valueOf(priorityLevel)).setParent(row);
                new Label(branchName).setParent(row);
            }
        };
    }

    /**
     * Turns the model's transaction type codes into privilege entries through AVMEntityHelper; on
     * failure the error is logged and the grid is bound to the field's current value.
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
            private static final long serialVersionUID = -4462951144917791444L;

            public void render(Row row, Object data) throws Exception {
                Privilege manuf = (Privilege) data;
                renderDataRow(row, manuf);
            }

            private void renderDataRow(Row row, Privilege function) {
                // The label is the running counter, so rows are numbered in render order rather
                // than by their index in the model.
                new Label(++indexForGridFunction + "").setParent(row);
                new Label(function.getPermissionName()).setParent(row);
                row.setValue(function);
            }
        };
    }

    /**
     * Only the rejection note is required, and it is checked only on Reject; ComponentValidation
     * shows the given error label when the box is empty.
     */
    public boolean doValidate() {
        boolean flag = true;

        if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
            flag = false;
        }

        return flag;
    }

    public void onClick$btnBack(Event e) {
        backTo(parent.getWinSummary(), winApprovalModelApprovalDetail);
    }

    @Override
    protected void confirmDialogDoYes(Map<String, Object> args) {
        String action = (String) args.get(Action);
        if (action.equals(Approve)) {
            Map<String, Object> args2 = new HashMap<String, Object>();
            args2.put("zul", parent.getCreateZul());
            args2.put("title", CommonFns.getLabel("lbl.foundation.approvalmodel.approvenotify"));
            // Approval needs the application data passed under "AVM_DATA"; when it is absent
            // nothing happens and the window stays open.
            AVMApplicationData avmData = (AVMApplicationData) arg.get("AVM_DATA");
            if (avmData != null) {
                try {
                    ApprovalModelEngine approvalModelEngine = (ApprovalModelEngine) ContextHelper.getApplicationContext().getBean(
                            "approvalModelEngine");

                    ReturnCode returnCode = approvalModelEngine.authorizeApprovalModel(avmData);

                    // Both success and an error return code lead to the notify page, with either
                    // the success text or the message for the returned code.
                    if (!returnCode.isError()) {
                        args2.put(
                                "Notification",
                                CommonFns.getLabel(
                                        "msg.common.approvesuccess",
                                        new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME,
                                                approvalModel.getAvm().getAvmName() }));
                    } else {
                        args2.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME, approvalModel.getAvm().getAvmName() }));
                    }

                } catch (DraritorException e1) {
                    // An engine exception also ends on the notify page, using the exception's code
                    // with no message arguments.
                    args2.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[] {}));
                }

                navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winApprovalModelApprovalDetail);
            }

        } else if (action.equals(Reject)) {
            Map<String, Object> args2 = new HashMap<String, Object>();
            args2.put("zul", parent.getCreateZul());
            args2.put("title", CommonFns.getLabel("lbl.foundation.approvalmodel.rejectnotify"));
            AVMApplicationData avmData = (AVMApplicationData) arg.get("AVM_DATA");
            // The model is read again from the arguments, and rejection proceeds only when both it
            // and the application data are present.
            approvalModel = (ApprovalModel) arg.get("approvalModel");
            if (avmData != null && approvalModel != null) {
                try {
                    ApprovalModelEngine approvalModelEngine = (ApprovalModelEngine) ContextHelper.getApplicationContext().getBean(
                            "approvalModelEngine");

                    // The rejection note text typed by the reviewer is passed to the engine
                    // together with the application data and the model.
                    ReturnCode returnCode = approvalModelEngine.rejectApprovalModel(avmData, txtRejectionNote.getValue(), approvalModel);

                    if (!returnCode.isError()) {
                        args2.put(
                                "Notification",
                                CommonFns.getLabel(
                                        "msg.common.rejectsuccess",
                                        new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME,
                                                approvalModel.getAvm().getAvmName() }));
                        // Only a successful rejection navigates away; the two failure paths below
                        // keep the window open.
                        navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winApprovalModelApprovalDetail);
                    } else {
                        // A failed rejection reveals the common error label and scrolls it into
                        // view before setting its text.
                        errCommonError.setVisible(true);
                        Clients.scrollIntoView(errCommonError);
                        errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME, approvalModel.getAvm().getAvmName() }));

                    }

                } catch (DraritorException e1) {
                    errCommonError.setVisible(true);
                    Clients.scrollIntoView(errCommonError);
                    errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] {}));
                }
            }

        }
    }

    /**
     * Approval asks only for confirmation; nothing is validated before the dialog.
     */
    public void onClick$btnApprove(Event e) throws DraritorException {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Action, Approve);
        showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
    }

    public void onClick$btnReject(Event e) throws DraritorException {
        // The confirmation dialog opens only when the rejection note is filled in.
        if (doValidate()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(Action, Reject);
            showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
        }
    }
}
