/*
 * Edits the priority of one approver passed in as "avmApproverBranch": it shows the name, type and
 * branch read-only, lists every AVMApproverPriorityLevel with the current one preselected, and on
 * save writes the chosen code back into that same object before notifying an optional caller with
 * the row index from the arguments.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.foundation.model.adapter.AVMApproverBranch;
import draritor.avantrade.foundation.model.constant.AVMApproverType;
import draritor.avm.constants.AVMApproverPriorityLevel;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

public class AVMTemplateSetupLevelApproverEditComposer extends CommonComposer {

    private static final long serialVersionUID = -3743443210254545149L;
    private Window winAVMTemplateSetupLevelApproverEdit;
    private Label lblApproverName;
    private Label lblApproverType;
    private Label lblBranchName;
    private Listbox cmbPriorityLevel;
    private AVMApproverBranch avmApproverBranch;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        avmApproverBranch = (AVMApproverBranch) arg.get("avmApproverBranch");
        getApproverName();
        getApproverType();
        getBranchName();
        getPriorityLevel();
    }

    private void getApproverName() {
        lblApproverName.setValue(avmApproverBranch.getApproverName());
    }

    private void getApproverType() {
        lblApproverType.setValue(String.valueOf(AVMApproverType.getAVMApproverType(avmApproverBranch.getApproverType())));
    }

    private void getBranchName() {
        lblBranchName.setValue(avmApproverBranch.getBranchName());
    }

    /**
     * Items keep the enum value itself; an item is preselected only when its code equals the
     * stored priority, so an unknown code leaves nothing selected.
     */
    private void getPriorityLevel() {
        for (AVMApproverPriorityLevel priority : AVMApproverPriorityLevel.values()) {
            Listitem listitem = new Listitem();
            listitem.setLabel(priority.toString());
            listitem.setValue(priority);
            listitem.setParent(cmbPriorityLevel);
            if (avmApproverBranch.getPriorityLevel() == priority.getCode()) {
                cmbPriorityLevel.setSelectedItem(listitem);
            }
        }
    }

    /**
     * Needs a selected priority item; it changes the passed object in place, so the caller sees
     * the new code even without the callback.
     */
    private void doEdit() {
        AVMApproverPriorityLevel priorityLevel = (AVMApproverPriorityLevel) cmbPriorityLevel.getSelectedItem().getValue();
        avmApproverBranch.setPriorityLevel(priorityLevel.getCode());
    }

    public void onClick$btnCancel(Event e) {
        winAVMTemplateSetupLevelApproverEdit.onClose();
    }

    public void onClick$btnSave(Event e) {
        doEdit();
        AVMTemplateSetupLevelApproverEditCallerInterface caller = (AVMTemplateSetupLevelApproverEditCallerInterface) arg.get("caller");
        if (caller != null) {
            // The "index" argument must be present as an Integer, since it is unboxed here
            // whenever a caller is given.
            caller.doAfterSelectBranch((Integer) arg.get("index"), avmApproverBranch);
        }
        winAVMTemplateSetupLevelApproverEdit.onClose();
    }
}
