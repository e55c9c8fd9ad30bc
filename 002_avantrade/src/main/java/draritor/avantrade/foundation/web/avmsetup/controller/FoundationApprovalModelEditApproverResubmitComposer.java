/*
 * Lets the user choose one approval level, tick approver groups and keep a list of approver users
 * for it, then rebuilds the full approver lists and forwards them to the resubmit page. On
 * compose, the level dropdown is filled from the incoming approvalLevelList argument, and the
 * incoming group and user approvers are bucketed by level sequence into two maps. Selecting a
 * level offers the active groups of a resolved branch in the group grid and filters the incoming
 * users into the user grid. On save, doValidate merges what is on screen for the selected level
 * with the untouched entries of every other level from the maps, and getArgs passes the result on;
 * cancel goes back to the parent's resubmit window.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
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
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMApproverPriorityLevel;
import draritor.entity.api.manager.GroupManager;
import draritor.entity.api.manager.NodeManager;
import draritor.entity.model.domain.Node;
import draritor.entity.model.domain.NodeGroup;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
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
 * This composer is used by EDIT PROCESS to add level approver for resubmit AVM.
 */
public class FoundationApprovalModelEditApproverResubmitComposer extends CommonComposer
    implements AVMTemplateSetupLevelApproverUserAddCallerInterface
{
    private static final long serialVersionUID = -3743443210254545149L;

    /**
     * Wired window of this page; its parent is cast to AbstractMainWindowRejected in
     * doAfterCompose and used by cancel to go back.
     */
    private Window winApprovalModelEditApproverResubmit;
    private AbstractMainWindowRejected parent;

    private Div divUser;
    private Listbox cmbApprovalLevel;
    private Label errApprovalLevelNotSelected;
    private Label errApproverNotSelected;

    /**
     * Rows of the group grid, rebuilt by getApproverGroups on each level selection; doValidate
     * walks it to find the ticked groups.
     */
    private ListModelList approverGroupModelList;
    private Grid gridApproverGroup;
    /**
     * Running row number for the group grid: reset to 0 just before setModel, then incremented
     * once per rendered row, so rows are numbered from 1.
     */
    private int indexForGridApproverGroup;

    /**
     * Users shown for the selected level; the same list object is handed to the add-user window
     * and is re-bound to the grid in doAfterSelectApprover.
     */
    private ListModelList approverUserModelList;
    private Grid gridApproverUser;
    private int indexForGridApproverUser;

    /**
     * Referenced straight from the arg map, not copied; each element is an AVMLevelDomain.
     */
    private ListModelList approvalLevelList;
    private ListModelList approverList;
    private ListModelList approverGroupList;
    private ListModelList approverUserList;
    /**
     * The three selected lists are filled only by doValidate and read only by getArgs.
     */
    private ListModelList selectedApproverList;
    private ListModelList selectedApproverGroupList;
    private ListModelList selectedApproverUserList;
    /**
     * Keyed by level sequence written as a string, e.g. "2", each holding that level's incoming
     * approvers in arrival order.
     */
    private Map<String,List<AVMApproverBranch>> approverGroupPerLevelMap;
    private Map<String,List<AVMApproverBranch>> approverUserPerLevelMap;

    public static FoundationApprovalModelEditApproverResubmitComposer mainWinApproverAdd;

    private static final Logger logger = LogManager.getLogger(FoundationApprovalModelEditApproverResubmitComposer.class);

    /**
     * Label shown in the priority column of the group grid; it matches the EQUAL priority
     * doValidate gives every ticked group.
     */
    private static final String EQUAL_KEY = "lbl.foundation.avmtemplate.priority.equal";

    @Override
	public void doAfterCompose(Component comp) throws Exception
	{
		// Runs the superclass step first; everything after it reads the wired window, dropdown,
		// grids and the arg map.
		super.doAfterCompose(comp);

        parent = (AbstractMainWindowRejected) winApprovalModelEditApproverResubmit.getParent();

		getApprovalLevels();
		// Both maps are built once from the arguments, before any level is chosen, so they keep
		// the original approvers of every level no matter what is later edited on screen.
		getApproverGroupsPerLevelSequence();
		getApproverUsersPerLevelSequence();
	}

    /**
     * Rebuilds the user grid for the selected level from the incoming argument, so users added or
     * deleted earlier for another level are dropped. Example: incoming users at sequences 1, 1 and
     * 2 with level 2 selected give one row. It casts the selected item's value without a null
     * check, so it must run only after a level is picked, as onSelect$cmbApprovalLevel ensures.
     */
    private void getApproverUsers()
    {
        approverList = new ListModelList();
        approverList.addAll((ListModelList) arg.get("approverList"));

        approverUserList = new ListModelList();
        approverUserList.addAll((ListModelList) arg.get("approverUserList"));

        approverUserModelList = new ListModelList();
        int selectedLevelSequence = (Integer)cmbApprovalLevel.getSelectedItem().getValue();

        for (Object object : approverUserList)
        {
            AVMApproverBranch approverUser = (AVMApproverBranch) object;
            if(approverUser.getLevelSequence() == selectedLevelSequence)
                approverUserModelList.add(approverUser);
        }

        // The grid is bound only when at least one approval level exists.
        if(approvalLevelList.size() > 0)
        {
            indexForGridApproverUser = 0;
            gridApproverUser.setModel(approverUserModelList);
            gridApproverUser.setRowRenderer(createGridRowRendererApproverUser());
        }
    }

    private SerializableRowRenderer createGridRowRendererApproverUser()
    {
        return new SerializableRowRenderer()
        {
            private static final long serialVersionUID = 2092557098571293940L;

            @Override
            public void render(Row row, Object data) throws Exception
            {
                renderDataRow(row, (AVMApproverBranch) data);
            }

            private void renderDataRow(Row row, AVMApproverBranch user)
            {
                // Shares the counter with doAfterSelectApprover and getApproverUsers, which reset
                // it before each rebind.
                new Label(++indexForGridApproverUser + "").setParent(row);
                new Label(user.getApproverName()).setParent(row);
                new Label(user.getBranchName()).setParent(row);
                // Shows the value AVMApproverPriorityLevel.getPriorityLevel maps the stored
                // priority code to.
                new Label(String.valueOf(AVMApproverPriorityLevel.getPriorityLevel(user.getPriorityLevel()))).setParent(row);

                Div div = new Div();
                A delete = new A(CommonFns.getLabel("lbl.common.delete"));
                // The link opens a YES/NO prompt; only YES removes the user, so NO or closing the
                // box leaves the row.
                delete.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = 4638523439479919416L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            Messagebox.show("Delete ?", "Prompt", Messagebox.YES | Messagebox.NO, Messagebox.QUESTION,
                                    new SerializableEventListener() {
                                        private static final long serialVersionUID = -4748290789619136111L;

                                        @Override
                                        public void onEvent(Event event) throws Exception {
                                            int data = (Integer) event.getData();
                                            switch (data)
                                            {
                                                case Messagebox.YES:
                                                    // Removes from whatever list is the grid's model at
                                                    // that moment, normally approverUserModelList, so
                                                    // the removal carries into doValidate.
                                                    ListModelList lml = (ListModelList) gridApproverUser.getModel();
                                                    lml.remove(user);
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
     * Groups the incoming users by level sequence. Example: users at levels 1, 2, 1 give {"1":
     * [first, third], "2": [second]}. A missing argument leaves the map empty, so doValidate then
     * preserves no users from other levels.
     */
    private void getApproverUsersPerLevelSequence()
    {
        approverUserPerLevelMap = new HashMap<String, List<AVMApproverBranch>>();
        if(arg.get("approverUserList") != null)
        {
            ListModelList userList = new ListModelList();
            userList.addAll((ListModelList) arg.get("approverUserList"));

            for (Object object : userList)
            {
                AVMApproverBranch approverUser = (AVMApproverBranch) object;
                if(!approverUserPerLevelMap.containsKey(String.valueOf(approverUser.getLevelSequence())))
                {
                    List<AVMApproverBranch> usersPerLevel = new ArrayList();
                    usersPerLevel.add(approverUser);
                    approverUserPerLevelMap.put(String.valueOf(approverUser.getLevelSequence()), usersPerLevel);
                }
                else
                {
                    List<AVMApproverBranch> usersPerLevel = approverUserPerLevelMap.get(String.valueOf(approverUser.getLevelSequence()));
                    usersPerLevel.add(approverUser);
                }
            }
        }
    }

    /**
     * Same bucketing as for users, applied to the incoming approver groups; a missing argument
     * leaves the map empty.
     */
    private void getApproverGroupsPerLevelSequence()
    {
        approverGroupPerLevelMap = new HashMap<String, List<AVMApproverBranch>>();
        if(arg.get("approverGroupList") != null)
        {
            ListModelList groupList = new ListModelList();
            groupList.addAll((ListModelList) arg.get("approverGroupList"));

            for (Object object : groupList)
            {
                AVMApproverBranch approverGroup = (AVMApproverBranch) object;
                if(!approverGroupPerLevelMap.containsKey(String.valueOf(approverGroup.getLevelSequence())))
                {
                    List<AVMApproverBranch> groupsPerLevel = new ArrayList();
                    groupsPerLevel.add(approverGroup);
                    approverGroupPerLevelMap.put(String.valueOf(approverGroup.getLevelSequence()), groupsPerLevel);
                }
                else
                {
                    List<AVMApproverBranch> groupsPerLevel = approverGroupPerLevelMap.get(String.valueOf(approverGroup.getLevelSequence()));
                    groupsPerLevel.add(approverGroup);
                }
            }
        }
    }

    /**
     * Offers every active group of a resolved branch as a candidate, not just the incoming ones.
     * The model list is reset before the try, so if anything inside fails the error is logged, the
     * grid is not rebound and doValidate finds no groups to tick.
     */
    private void getApproverGroups()
    {
        Branch branch = null;
        // Fresh copies of the incoming lists; these copies, not the arguments themselves, are what
        // onSelect$cmbApprovalLevel clears when the selection is emptied.
        approverList = new ListModelList();
        approverList.addAll((ListModelList) arg.get("approverList"));
        approverGroupList = new ListModelList();
        approverGroupList.addAll((ListModelList) arg.get("approverGroupList"));

        approverGroupModelList = new ListModelList();
        if(approvalLevelList.size() > 0)
        {
            GroupManager groupManager = (GroupManager) ContextHelper.getApplicationContext().getBean("GroupManager");
            NodeManager nodeManager = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");
            List<NodeGroup> nodeGroups = null;
            try
            {
                UUID userContextId = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();
                List<Node> parentNodes = nodeManager.getAllParentNodes(userContextId);
                // Falls back to the user's own context node when it has at most one parent node.
                UUID branchId = userContextId;

                if(parentNodes.size()>1){
                    // With parent nodes [a, b, c] the element at size-2, b, is used as the branch.
                    Node rootBranch = parentNodes.get(parentNodes.size()-2);
                    branchId = rootBranch.getNodeId();
                }

                nodeGroups = groupManager.getActiveGroupList(branchId);

                BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
                branch = branchEngine.loadBranchDetail(branchId);

                Map<String, Object> approverGroupMap = new HashMap<String,Object>();
                for (NodeGroup nodeGroup : nodeGroups) {
                    AVMApproverBranch avmApproverBranch = new AVMApproverBranch();
                    avmApproverBranch.setApproverId(nodeGroup.getGroupId());
                    avmApproverBranch.setApproverName(nodeGroup.getGroupName());
                    // Every candidate row carries the id and name of the same resolved branch.
                    avmApproverBranch.setBranchId(branch.getBranchId());
                    avmApproverBranch.setBranchName(branch.getBranchName());
                    // Groups are deduplicated by id string, keeping the first; this also keeps the
                    // checkbox ids built in the renderer unique.
                    if(!approverGroupMap.containsKey(avmApproverBranch.getApproverId().toString())){
                        approverGroupMap.put(avmApproverBranch.getApproverId().toString(), avmApproverBranch.getApproverName());
                        approverGroupModelList.add(avmApproverBranch);
                    }
                }

                indexForGridApproverGroup = 0;
                gridApproverGroup.setModel(approverGroupModelList);
                gridApproverGroup.setRowRenderer(createGridRowRendererApproverGroup());
            }
            catch (Exception e)
            {
                logger.error(e.getMessage(), e);
            }
        }
    }

    private SerializableRowRenderer createGridRowRendererApproverGroup()
    {
        return new SerializableRowRenderer()
        {
            private static final long serialVersionUID = 504645143077134403L;

            @Override
            public void render(Row row, Object data) throws Exception
            {
                renderDataRow(row, (AVMApproverBranch) data);
            }

            private void renderDataRow(Row row, AVMApproverBranch group)
            {
                // Numbering restarts at 1 because getApproverGroups resets the counter before
                // setModel.
                new Label(++indexForGridApproverGroup + "").setParent(row);
                new Label(group.getApproverName()).setParent(row);

                int selectedLevelSequence = (Integer)cmbApprovalLevel.getSelectedItem().getValue();

                Checkbox chkbox = new Checkbox();
                // The id encodes level sequence and group id, e.g. level 2 gives "chk-2-" followed
                // by the id; doValidate looks checkboxes up by the same pattern, so both must
                // change together.
                chkbox.setId("chk-" + (Integer)cmbApprovalLevel.getSelectedItem().getValue() + "-" + group.getApproverId().toString());
                logger.info("chkbox : " + chkbox.getId());

                new Label(Labels.getLabel(EQUAL_KEY)).setParent(row);

                // check the checkbox if the group is already an approver at the selected level
                ListModelList appGrpList = (ListModelList)arg.get("approverGroupList");
                for (Object obj : appGrpList) {
                    // Items that are not AVMApproverBranch are skipped instead of cast.
                    if (!(obj instanceof AVMApproverBranch)) continue;
                    AVMApproverBranch app = (AVMApproverBranch)obj;
                    // A group is pre-ticked only when it was an incoming approver at exactly the
                    // selected level.
                    if (group.getApproverId().equals(app.getApproverId()) && (selectedLevelSequence == app.getLevelSequence())) {
                        chkbox.setChecked(true);
                        break;
                    }
                }

                chkbox.setParent(row);
            }
        };
    }

    /**
     * Adds one Listitem per level, labelled "Level - " plus the level name, whose value is the
     * level sequence; the rest of the class casts that value to Integer.
     */
    private void getApprovalLevels() {
        approvalLevelList = (ListModelList)arg.get("approvalLevelList");
        for (Object object : approvalLevelList)
        {
             AVMLevelDomain avmLevelDomain = (AVMLevelDomain) object;
             String displayedLevelName = "Level - " + avmLevelDomain.getLevelName();
             Listitem listitem = new Listitem();
             listitem.setLabel(displayedLevelName);
             listitem.setValue(avmLevelDomain.getLevelSequence());
             listitem.setParent(cmbApprovalLevel);
        }
    }
    
    /**
     * Passes most incoming arguments through unchanged and swaps in the three approver lists built
     * by doValidate; it must run after a successful doValidate, otherwise those entries are null
     * or stale.
     */
    private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
        args.put("avm", arg.get("avm"));
        args.put("avmName", arg.get("avmName"));
		args.put("branch", arg.get("branch"));
		args.put("functionList", arg.get("functionList"));
		args.put("approvalLevelList", arg.get("approvalLevelList"));
		args.put("rejectionNote", arg.get("rejectionNote"));
		args.put("rejectBy", arg.get("rejectBy"));
		args.put("AVMData", arg.get("AVMData"));
		args.put("approvalModel", arg.get("approvalModel"));
        args.put("approverList", selectedApproverList);
        args.put("approverGroupList", selectedApproverGroupList);
        args.put("approverUserList", selectedApproverUserList);
		return args;
	}
    
    /**
     * Reloads both grids for the chosen level; an empty selection or a null value instead clears
     * the local copies and binds the grids to those empty lists.
     */
    public void onSelect$cmbApprovalLevel(Event e)
    {
        if(cmbApprovalLevel.getSelectedItem() != null
                && cmbApprovalLevel.getSelectedItem().getValue() != null)
        {
            getApproverGroups();
            getApproverUsers();
        }
        else
        {
            approverGroupList.clear();
            approverUserList.clear();
            approverList.clear();
            gridApproverGroup.setModel(approverGroupList);
            gridApproverUser.setModel(approverUserList);
        }
    }

    /**
     * Needs a selected level; otherwise only the error label is shown.
     */
    public void onClick$btnAddUser(Event e)
    {
        if(ComponentValidation.isSelected(cmbApprovalLevel))
        {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("processName", ProcessName.CREATE);
            // The current user list is passed by reference, and this composer goes along as caller
            // so the window can invoke doAfterSelectApprover.
            args.put("approverUserList", approverUserModelList);
            args.put("avmId", arg.get("avmId"));
            args.put("caller", this);

            errApprovalLevelNotSelected.setVisible(false);
            // The window is created as a child of divUser and then shown modally; a failure to go
            // modal is logged by message only.
            Window win = (Window)Executions.createComponents(ResourceHelper.getFoundationResource("zul.avmTemplateSetupLevelApproverUserAdd"), divUser, args);
            win.setClosable(true);
            win.setMaximized(false);
            win.setWidth("50%");
            try
            {
                win.doModal();
            }
            catch (Exception e2)
            {
                logger.error(e2.getMessage());
            }
        }
        else
        {
            errApprovalLevelNotSelected.setVisible(true);
        }
    }

    /**
     * Resets the row counter and rebinds the same list, so the user grid re-renders with numbering
     * from 1.
     */
    @Override
    public void doAfterSelectApprover() {
        indexForGridApproverUser = 0;
        gridApproverUser.setModel(approverUserModelList);
    }

    /**
     * Rebuilds the three selected lists: the selected level gets the ticked groups and the users
     * in the grid, and every other level gets back its incoming entries from the maps. Example:
     * groups at levels 1 and 2, users at level 1, level 1 selected, one group ticked and two users
     * shown give that group plus the level-2 groups, and the two users. Returns false when no
     * level is chosen or the merged list is empty.
     */
    public boolean doValidate()
    {
        boolean flag = true;
        if(cmbApprovalLevel.getSelectedItem() != null
                && cmbApprovalLevel.getSelectedItem().getValue() != null)
        {
            errApprovalLevelNotSelected.setVisible(false);
            int selectedLevelSequence = (Integer)cmbApprovalLevel.getSelectedItem().getValue();

            selectedApproverList = new ListModelList();
            selectedApproverGroupList = new ListModelList();
            selectedApproverUserList = new ListModelList();

            for (Object object : approverGroupModelList)
            {
                AVMApproverBranch avmApproverBranch = (AVMApproverBranch) object;
                // Finds the checkbox the group renderer created, using the same id pattern within
                // the grid's ID space.
                Checkbox chk = (Checkbox) gridApproverGroup.getFellowIfAny("chk-" + selectedLevelSequence + "-" + avmApproverBranch.getApproverId().toString());

                if(chk.isChecked())
                {
                    // Ticked groups are stamped with the selected level, EQUAL priority and the
                    // GROUP approver type, changing the objects in approverGroupModelList.
                    avmApproverBranch.setLevelSequence(selectedLevelSequence);
                    AVMApproverPriorityLevel priorityLevel = AVMApproverPriorityLevel.EQUAL;
                    avmApproverBranch.setPriorityLevel(priorityLevel.getCode());
                    avmApproverBranch.setApproverType((short)AVMApproverType.GROUP.getCode());
                    avmApproverBranch.setLevelSequence(selectedLevelSequence);
                    selectedApproverGroupList.add(avmApproverBranch);
                }
            }

            for (Object object : approverUserModelList)
            {
                AVMApproverBranch avmApproverBranch = (AVMApproverBranch) object;
                // Every user still in the grid is stamped with the selected level; the user grid
                // has no checkbox, so deletion is the only way to drop one.
                avmApproverBranch.setLevelSequence(selectedLevelSequence);
                selectedApproverUserList.add(avmApproverBranch);
            }

            // Other levels' groups are added back as received; HashMap iteration gives no defined
            // order of levels.
            for (String key : approverGroupPerLevelMap.keySet())
            {
                int levelSequence = Integer.parseInt(key);
                // The selected level's incoming entries are skipped here because the screen's
                // choices replace them.
                if(levelSequence != selectedLevelSequence)
                {
                    List<AVMApproverBranch> preservedApproverGroup = approverGroupPerLevelMap.get(key);
                    selectedApproverGroupList.addAll(preservedApproverGroup);
                }
            }

            for (String key : approverUserPerLevelMap.keySet())
            {
                int levelSequence = Integer.parseInt(key);
                if(levelSequence != selectedLevelSequence)
                {
                    List<AVMApproverBranch> preservedApproverUser = approverUserPerLevelMap.get(key);
                    selectedApproverUserList.addAll(preservedApproverUser);
                }
            }

            // The combined list holds groups first, then users.
            selectedApproverList.addAll(selectedApproverGroupList);
            selectedApproverList.addAll(selectedApproverUserList);

            // Empty only when no level, selected or preserved, has any approver.
            if(selectedApproverList.isEmpty())
            {
                flag = false;
                errApproverNotSelected.setVisible(true);
            }
        }
        else
        {
            // Only the level error is shown, so the two error labels never appear together.
            flag = false;
            errApprovalLevelNotSelected.setVisible(true);
            errApproverNotSelected.setVisible(false);
        }
        return flag;
    }
    
    /**
     * On failed validation only the error labels change; otherwise this window is replaced by the
     * resubmit page with the rebuilt lists.
     */
    public void onClick$btnSave(Event e) {
        if (doValidate())
            navigateTo(ResourceHelper.getFoundationResource("zul.foundationApprovalModelResubmit"), getArgs(), winApprovalModelEditApproverResubmit);
	}

	/**
	 * Returns to the parent's resubmit window without passing any edits made here.
	 */
	public void onClick$btnCancel(Event e) {
        backTo(parent.getWinResubmit(), winApprovalModelEditApproverResubmit);
	}
}
