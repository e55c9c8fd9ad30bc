/*
 * Runs the ZK window that assigns approver groups and users to one approval level of an AVM
 * template being created, then returns the merged approver lists to the parent page. On compose it
 * fills the level listbox from the passed levels and indexes the incoming groups and users by
 * level sequence. Choosing a level rebuilds the group grid from the active groups of a branch
 * derived from the signed-in user, ticking groups already assigned to that level, and rebuilds the
 * user grid from users already at that level. On save, doValidate collects the ticked groups and
 * listed users for the chosen level, rejects users whose group matches a ticked group's mapped
 * group, and appends every other level's approvers unchanged; getArgs then hands these lists to
 * the parent page.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAVMCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.adapter.AVMApproverBranch;
import draritor.avantrade.foundation.model.adapter.AVMLevelDomain;
import draritor.avantrade.foundation.model.constant.AVMApproverType;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.GroupEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMApproverPriorityLevel;
import draritor.entity.api.manager.GroupManager;
import draritor.entity.api.manager.NodeManager;
import draritor.entity.model.domain.Node;
import draritor.entity.model.domain.NodeGroup;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zhtml.Messagebox;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Implements the user-add callback so the child window opened by btnAddUser can ask this composer
 * to redraw the user grid.
 */
public class AVMTemplateSetupLevelApproverAddComposer extends CommonComposer implements
        AVMTemplateSetupLevelApproverUserAddCallerInterface {

    private static final long serialVersionUID = -3743443210254545149L;
    private Window winAVMTemplateSetupLevelApproverAdd;
    private AbstractMainWindowAVMCreate parent;
    private Div divUser;
    private Listbox cmbApprovalLevel;
    private Label errApprovalLevelNotSelected, errApproverNotSelected, errUserAlreadyInGroup;
    private ListModelList approverGroupModelList;
    private Grid gridApproverGroup;
    /**
     * Row counter for the group grid: reset to 0 before each rebind and pre-incremented per
     * rendered row, so the first row shows 1.
     */
    private int indexForGridApproverGroup;
    /**
     * Users of the selected level, bound to the user grid; it is passed to the child window and
     * read by doValidate, so all three share one list.
     */
    private ListModelList approverUserModelList;
    private Grid gridApproverUser;
    private int indexForGridApproverUser;
    private ListModelList approvalLevelList, approverList, approverGroupList, approverUserList;
    private ListModelList selectedApproverList, selectedApproverGroupList, selectedApproverUserList;
    /**
     * Keys are level sequences as decimal strings (level 2 gives "2"); values keep the arrival
     * order of the compose-time arguments.
     */
    private Map<String, List<AVMApproverBranch>> approverGroupPerLevelMap;
    private Map<String, List<AVMApproverBranch>> approverUserPerLevelMap;

    public static AVMTemplateSetupLevelApproverAddComposer mainWinApproverAdd;
    private static final Logger logger = LogManager.getLogger(AVMTemplateSetupLevelApproverAddComposer.class);

    /**
     * Label key for the priority text shown in every group row, matching the EQUAL priority that
     * doValidate assigns to ticked groups.
     */
    private static final String EQUAL_KEY = "lbl.foundation.avmtemplate.priority.equal";

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The parent window must be a MainWinAVMTemplateCreate or this cast throws; its create
        // window is also what Cancel returns to.
        parent = (MainWinAVMTemplateCreate) winAVMTemplateSetupLevelApproverAdd.getParent();
        parent.setWinTemplateApprover(winAVMTemplateSetupLevelApproverAdd);
        // The two per-level maps are built once here from the original arguments, so they keep the
        // other levels' approvers untouched by later edits in this window.
        getApprovalLevels();
        getApproverGroupsPerLevelSequence();
        getApproverUsersPerLevelSequence();
    }

    /**
     * Copies the incoming lists and keeps only users whose level sequence equals the selected one;
     * with users at levels 1, 2 and 2 and level 2 chosen, the grid shows two rows. A new list is
     * made on every call, so additions or deletions made before switching level are dropped.
     */
    private void getApproverUsers() {
        approverList = new ListModelList();
        approverList.addAll((ListModelList) arg.get("approverList"));

        approverUserList = new ListModelList();
        approverUserList.addAll((ListModelList) arg.get("approverUserList"));

        approverUserModelList = new ListModelList();
        if ((cmbApprovalLevel.getSelectedItem() != null) && (cmbApprovalLevel.getSelectedItem().getValue() != null)) {
            int selectedLevelSequence = (int) cmbApprovalLevel.getSelectedItem().getValue();
            for (Object object : approverUserList) {
                AVMApproverBranch approverUser = (AVMApproverBranch) object;
                if (approverUser.getLevelSequence() == selectedLevelSequence) {
                    approverUserModelList.add(approverUser);
                }
            }
            // The grid is only rebound when at least one approval level exists; the row counter is
            // reset first so numbering restarts at 1.
            if (approvalLevelList.size() > 0) {
                indexForGridApproverUser = 0;
                gridApproverUser.setModel(approverUserModelList);
                gridApproverUser.setRowRenderer(createGridRowRendererApproverUser());
            }
        }
    }

    /**
     * Builds rows of index, approver name, branch name, priority text and a delete link for the
     * user grid.
     */
    private SerializableRowRenderer createGridRowRendererApproverUser() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 6879040342886437111L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (AVMApproverBranch) data);
            }

            private void renderDataRow(Row row, final AVMApproverBranch user) {
                new Label(++indexForGridApproverUser + "").setParent(row);
                new Label(user.getApproverName()).setParent(row);
                new Label(user.getBranchName()).setParent(row);
                // The stored priority code is turned into its enum value and shown as that value's
                // string.
                new Label(String.valueOf(AVMApproverPriorityLevel.getPriorityLevel(user.getPriorityLevel()))).setParent(row);

                Div div = new Div();
                final A delete = new A(CommonFns.getLabel("lbl.common.delete"));
                delete.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = -2427845376516927247L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        // Any earlier duplicate-group error is hidden as soon as a delete is
                        // attempted.
                        errUserAlreadyInGroup.setVisible(false);
                        if (eventName.equals(Events.ON_CLICK)) {
                            Messagebox.show("Delete ?", "Prompt", Messagebox.YES | Messagebox.NO, Messagebox.QUESTION, new SerializableEventListener() {
                                private static final long serialVersionUID = 6805117297018286547L;

                                @Override
                                public void onEvent(Event event) throws Exception {
                                    // The event data is the button pressed; only YES removes the
                                    // user, any other answer leaves the list unchanged.
                                    int data = (int) event.getData();
                                    switch (data) {
                                        case Messagebox.YES: {
                                            // Removes from whatever model the grid is bound to,
                                            // which after a level choice or child-window callback
                                            // is approverUserModelList, so doValidate sees the
                                            // deletion.
                                            ListModelList lml = (ListModelList) gridApproverUser.getModel();
                                            lml.remove(user);
                                            break;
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

    /**
     * Groups the incoming users by level: levels 1, 2, 1 for users a, b, c give "1" mapped to [a,
     * c] and "2" to [b]. Without an approverUserList argument the map stays empty.
     */
    private void getApproverUsersPerLevelSequence() {
        approverUserPerLevelMap = new HashMap<>();
        if (arg.get("approverUserList") != null) {
            ListModelList userList = new ListModelList();
            userList.addAll((ListModelList) arg.get("approverUserList"));
            for (Object object : userList) {
                AVMApproverBranch approverUser = (AVMApproverBranch) object;
                if (!approverUserPerLevelMap.containsKey(String.valueOf(approverUser.getLevelSequence()))) {
                    List<AVMApproverBranch> usersPerLevel = new ArrayList<>();
                    usersPerLevel.add(approverUser);
                    approverUserPerLevelMap.put(String.valueOf(approverUser.getLevelSequence()), usersPerLevel);
                } else {
                    List<AVMApproverBranch> usersPerLevel = approverUserPerLevelMap.get(String.valueOf(approverUser.getLevelSequence()));
                    usersPerLevel.add(approverUser);
                }
            }
        }
    }

    /**
     * Same grouping as for users, applied to the incoming approver groups.
     */
    private void getApproverGroupsPerLevelSequence() {
        approverGroupPerLevelMap = new HashMap<>();
        if (arg.get("approverGroupList") != null) {
            ListModelList groupList = new ListModelList();
            groupList.addAll((ListModelList) arg.get("approverGroupList"));
            for (Object object : groupList) {
                AVMApproverBranch approverGroup = (AVMApproverBranch) object;
                if (!approverGroupPerLevelMap.containsKey(String.valueOf(approverGroup.getLevelSequence()))) {
                    List<AVMApproverBranch> groupsPerLevel = new ArrayList<>();
                    groupsPerLevel.add(approverGroup);
                    approverGroupPerLevelMap.put(String.valueOf(approverGroup.getLevelSequence()), groupsPerLevel);
                } else {
                    List<AVMApproverBranch> groupsPerLevel = approverGroupPerLevelMap.get(String.valueOf(approverGroup.getLevelSequence()));
                    groupsPerLevel.add(approverGroup);
                }
            }
        }
    }

    /**
     * Lists the active groups of one branch as selectable approvers for the chosen level, each
     * tagged with that branch's id and name.
     */
    private void getApproverGroups() {
        Branch branch = null;

        approverList = new ListModelList();
        approverList.addAll((ListModelList) arg.get("approverList"));

        approverGroupList = new ListModelList();
        approverGroupList.addAll((ListModelList) arg.get("approverGroupList"));

        approverGroupModelList = new ListModelList();
        if (approvalLevelList.size() > 0) {
            GroupManager groupManager = (GroupManager) ContextHelper.getApplicationContext().getBean("GroupManager");
            NodeManager nodeManager = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");
            List<NodeGroup> nodeGroups = null;
            try {
                UUID userContextId = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();
                // When the user's context has more than one parent node, the second-to-last is
                // used; for parents [A, B, C] that is B, otherwise the user's own context id is
                // the branch.
                List<Node> parentNodes = nodeManager.getAllParentNodes(userContextId);
                UUID branchId = userContextId;
                if (parentNodes.size() > 1) {
                    Node rootBranch = parentNodes.get(parentNodes.size() - 2);
                    branchId = rootBranch.getNodeId();
                }
                nodeGroups = groupManager.getActiveGroupList(branchId);

                BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
                branch = branchEngine.loadBranchDetail(branchId);
                Map<String, Object> approverGroupMap = new HashMap<>();
                for (NodeGroup nodeGroup : nodeGroups) {
                    AVMApproverBranch avmApproverBranch = new AVMApproverBranch();
                    avmApproverBranch.setApproverId(nodeGroup.getGroupId());
                    avmApproverBranch.setApproverName(nodeGroup.getGroupName());
                    avmApproverBranch.setBranchId(branch.getBranchId());
                    avmApproverBranch.setBranchName(branch.getBranchName());

                    // Duplicates are dropped by group id, so a group returned twice appears once;
                    // the map's values are never read.
                    if (!approverGroupMap.containsKey(avmApproverBranch.getApproverId().toString())) {
                        approverGroupMap.put(avmApproverBranch.getApproverId().toString(), avmApproverBranch.getApproverName());
                        approverGroupModelList.add(avmApproverBranch);
                    }
                }
                indexForGridApproverGroup = 0;
                gridApproverGroup.setModel(approverGroupModelList);
                gridApproverGroup.setRowRenderer(createGridRowRendererApproverGroup());
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }

    }

    /**
     * Builds rows of index, group name, priority text and a checkbox for the group grid.
     */
    private SerializableRowRenderer createGridRowRendererApproverGroup() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -129773344901455686L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (AVMApproverBranch) data);
            }

            private void renderDataRow(Row row, AVMApproverBranch group) {
                new Label(++indexForGridApproverGroup + "").setParent(row);
                new Label(group.getApproverName()).setParent(row);

                // Needs a selected level; rows are only rendered after onSelect has confirmed one.
                int selectedLevelSequence = (int) cmbApprovalLevel.getSelectedItem().getValue();

                Checkbox chkbox = new Checkbox();
                // The id has the form "chk-<level>-<groupId>", for example "chk-2-" followed by
                // the group's UUID for level 2; doValidate rebuilds the same string to find the
                // box, so both must stay in step.
                chkbox.setId("chk-" + (int) cmbApprovalLevel.getSelectedItem().getValue() + "-" + group.getApproverId().toString());

                new Label(Labels.getLabel(EQUAL_KEY)).setParent(row);

                // The box starts ticked when the original arguments already assign this group to
                // the selected level; entries that are not AVMApproverBranch are skipped.
                ListModelList appGrpList = (ListModelList) arg.get("approverGroupList");
                for (Object obj : appGrpList) {
                    if (!(obj instanceof AVMApproverBranch)) {
                        continue;
                    }
                    AVMApproverBranch app = (AVMApproverBranch) obj;
                    if (group.getApproverId().equals(app.getApproverId()) && selectedLevelSequence == app.getLevelSequence()) {
                        chkbox.setChecked(true);
                        break;
                    }
                }
                chkbox.setParent(row);
            }
        };
    }

    /**
     * Keeps the passed level list itself rather than a copy; each item is labelled "Level - " plus
     * the level name and carries the level sequence as an int, which the rest of the class casts
     * back from getValue.
     */
    private void getApprovalLevels() {
        approvalLevelList = (ListModelList) arg.get("approvalLevelList");
        for (Object object : approvalLevelList) {
            AVMLevelDomain avmLevelDomain = (AVMLevelDomain) object;
            String displayedLevelName = "Level - " + avmLevelDomain.getLevelName();

            Listitem listitem = new Listitem();
            listitem.setLabel(displayedLevelName);
            listitem.setValue(avmLevelDomain.getLevelSequence());
            listitem.setParent(cmbApprovalLevel);
        }
    }

    /**
     * Passes the template data through and substitutes the approver lists built by doValidate, so
     * it is only meaningful after a successful doValidate.
     */
    private Map<String, Object> getArgs() {
        Map<String, Object> args = new HashMap<>();
        args.put("avmName", arg.get("avmName"));
        args.put("branch", arg.get("branch"));
        args.put("functionList", arg.get("functionList"));
        args.put("originalFunctionList", arg.get("originalFunctionList"));
        args.put("approvalLevelList", arg.get("approvalLevelList"));
        args.put("approverList", selectedApproverList);
        args.put("approverGroupList", selectedApproverGroupList);
        args.put("approverUserList", selectedApproverUserList);
        return args;
    }

    /**
     * Groups are loaded before users; without a valid level both grids are bound to their emptied
     * lists.
     */
    public void onSelect$cmbApprovalLevel(Event e) {
        if ((cmbApprovalLevel.getSelectedItem() != null) && (cmbApprovalLevel.getSelectedItem().getValue() != null)) {
            getApproverGroups();
            getApproverUsers();

        } else {
            approverGroupList.clear();
            approverUserList.clear();
            approverList.clear();
            gridApproverGroup.setModel(approverGroupList);
            gridApproverUser.setModel(approverUserList);
        }
    }

    /**
     * The child window is created inside divUser and receives approverUserModelList itself and
     * this composer as its caller; a failure to show it modally is only logged.
     */
    public void onClick$btnAddUser(Event e) {
        if (ComponentValidation.isSelected(cmbApprovalLevel)) {
            Map<String, Object> args = new HashMap<>();
            args.put("processName", ProcessName.CREATE);
            args.put("approverUserList", approverUserModelList);
            args.put("avmId", arg.get("avmId"));
            args.put("caller", this);
            errApprovalLevelNotSelected.setVisible(false);
            Window win = (Window) Executions.createComponents(ResourceHelper.getFoundationResource("zul.avmTemplateSetupLevelApproverUserAdd"), divUser, args);
            win.setClosable(true);
            win.setMaximized(false);
            win.setWidth("50%");
            try {
                win.doModal();
            } catch (Exception e2) {
                logger.error(e2.getMessage());
            }
        } else {
            errApprovalLevelNotSelected.setVisible(true);
        }
    }

    /**
     * Resets the counter and rebinds the same list so the grid redraws numbered from 1 with what
     * the list now holds.
     */
    @Override
    public void doAfterSelectApprover() {
        indexForGridApproverUser = 0;
        gridApproverUser.setModel(approverUserModelList);
    }

    /**
     * Returns false when no level is chosen, when a listed user belongs to a ticked group, or when
     * no approver exists at any level. It also mutates the ticked group and listed user objects
     * and fills the selected lists even when it returns false.
     */
    public boolean doValidate() {
        boolean flag = true;
        if ((cmbApprovalLevel.getSelectedItem() != null) && (cmbApprovalLevel.getSelectedItem().getValue() != null)) {
            errApprovalLevelNotSelected.setVisible(false);
            int selectedLevelSequence = (int) cmbApprovalLevel.getSelectedItem().getValue();
            selectedApproverList = new ListModelList();
            selectedApproverGroupList = new ListModelList();
            selectedApproverUserList = new ListModelList();

            ArrayList<String> userAlreadyInGroup = new ArrayList<>();

            // check user in the group and set back to object
            HashSet<UUID> avmGroupUUID = new HashSet<>();
            try {
                GroupEngine groupEngine = (GroupEngine) ContextHelper.getApplicationContext().getBean("GroupEngine");
                // set group to ListModel
                for (Object object : approverGroupModelList) {
                    AVMApproverBranch avmApproverBranch = (AVMApproverBranch) object;
                    // Finds the checkbox rendered for this group at the selected level through the
                    // id pattern built in the group renderer.
                    Checkbox chk = (Checkbox) gridApproverGroup.getFellowIfAny("chk-" + selectedLevelSequence + "-" + avmApproverBranch.getApproverId().toString());
                    if (chk.isChecked()) {
                        avmApproverBranch.setLevelSequence(selectedLevelSequence);
                        // Ticked groups are always stored with EQUAL priority and the GROUP
                        // approver type.
                        AVMApproverPriorityLevel priorityLevel = AVMApproverPriorityLevel.EQUAL;
                        avmApproverBranch.setPriorityLevel(priorityLevel.getCode());
                        avmApproverBranch.setApproverType((short) AVMApproverType.GROUP.getCode());
                        avmApproverBranch.setLevelSequence(selectedLevelSequence);
                        selectedApproverGroupList.add(avmApproverBranch);

                        // fetch the mapped group id of the checked group
                        UUID gUUID = groupEngine.getMappedGroup(avmApproverBranch.getApproverId()).getGroupId();
                        logger.debug("checked groupName and Id and avmid: " + gUUID + " " + avmApproverBranch.getApproverName());
                        avmGroupUUID.add(gUUID);

                    }
                }
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
            }

            logger.debug("avmGroupUUID size: " + avmGroupUUID.size());
            logger.debug("avmGroupUUID contains: " + avmGroupUUID.toString());
            // set user to ListModel
            try {
                UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
                // Every listed user is kept for the level with its own priority; only the level
                // sequence is overwritten.
                for (Object object : approverUserModelList) {
                    AVMApproverBranch avmApproverBranch = (AVMApproverBranch) object;
                    avmApproverBranch.setLevelSequence(selectedLevelSequence);
                    selectedApproverUserList.add(avmApproverBranch);

                    // fetch the group of the approver user
                    UUID groupId = userEngine.getUserGroupIdByUserId(avmApproverBranch.getApproverId());
                    // If ticked group G maps to M and user U's group is M, U's name is reported
                    // and validation fails, though U stays in the list.
                    if (avmGroupUUID.contains(groupId)) {
                        userAlreadyInGroup.add(avmApproverBranch.getApproverName());
                    }
                }
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
            }

            String errMessage = "";
            if (userAlreadyInGroup.size() > 0) {
                errUserAlreadyInGroup.setVisible(true);
                errMessage = CommonFns.getLabel("msg.foundation.avmtemplate.useralreadyingroup");
                // Produces the label text followed by " for user: " and the bracketed names, for
                // example "[Ann, Bob]".
                errMessage = errMessage + " for user: " + userAlreadyInGroup.toString();
                errUserAlreadyInGroup.setValue(errMessage);
                flag = false;
            } else {
                errUserAlreadyInGroup.setVisible(false);
            }

            // Other levels' groups come back unchanged from the compose-time map; entries for the
            // selected level are skipped because the grid rebuilt them. With keys "1" and "2" and
            // level 2 chosen, only level 1's groups are appended.
            for (String key : approverGroupPerLevelMap.keySet()) {
                int levelSequence = Integer.parseInt(key);
                if (levelSequence != selectedLevelSequence) {
                    List<AVMApproverBranch> preservedApproverGroup = approverGroupPerLevelMap.get(key);
                    selectedApproverGroupList.addAll(preservedApproverGroup);
                }
            }

            for (String key : approverUserPerLevelMap.keySet()) {
                int levelSequence = Integer.parseInt(key);
                if (levelSequence != selectedLevelSequence) {
                    List<AVMApproverBranch> preservedApproverUser = approverUserPerLevelMap.get(key);
                    selectedApproverUserList.addAll(preservedApproverUser);
                }
            }

            // Groups come first, then users, in the combined list.
            selectedApproverList.addAll(selectedApproverGroupList);
            selectedApproverList.addAll(selectedApproverUserList);

            // The emptiness check covers all levels, so an empty selected level passes when
            // another level still has approvers.
            if (selectedApproverList.isEmpty()) {
                flag = false;
                errApproverNotSelected.setVisible(true);
            }
        } else {
            flag = false;
            errApprovalLevelNotSelected.setVisible(true);
            errApproverNotSelected.setVisible(false);
        }
        return flag;
    }

    public void onClick$btnSave(Event e) {
        // The parent page path comes from the arguments and is resolved as a foundation resource;
        // nothing happens when validation fails.
        String parentZul = (String) arg.get("parentZul");
        if (doValidate()) {
            navigateTo(ResourceHelper.getFoundationResource(parentZul), getArgs(), winAVMTemplateSetupLevelApproverAdd);
        }
    }

    public void onClick$btnCancel(Event e) {
        backTo(parent.getWinCreateAVM(), winAVMTemplateSetupLevelApproverAdd);
    }

}
