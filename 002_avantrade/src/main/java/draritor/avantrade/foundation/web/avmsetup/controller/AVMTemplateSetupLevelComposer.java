/*
 * Fills the form from the level passed as "avmLevelDomain" when one is given, validates the name
 * and the approval count, and on save returns a copy of the incoming arguments with the level list
 * and the saved level. An edit changes the passed level object in place; a create builds a new
 * level placed after the existing ones. Cancel returns the same copy without "avmLevelDomain", so
 * the parent page sees no change.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.adapter.AVMLevelDomain;
import draritor.avm.domain.AVMRuleExpression;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * The level page of the approval model setup (zul.avmTemplateSetupLevelCreate and
 * zul.avmTemplateSetupLevelEdit): the name of a level and the approvals it needs. It receives the
 * setup page's state (AVMTemplateSetupComposer.getArgs), with the level to edit as "avmLevelDomain",
 * and hands it back to the page named by "parentZul" (default zul.avmTemplateSetup) with the new or
 * changed level as "avmLevelDomain". The approvers of a level come from the submitter's branch; a
 * level has no rule.
 */
public class AVMTemplateSetupLevelComposer extends CommonComposer {

	private static final long serialVersionUID = 4108266437795302517L;

	/** The domain of a level whose approvers come from the submitter's branch (AVMEntityHelper). */
	private static final UUID DEFAULT_DOMAIN = UUID.fromString("00000000-0000-0000-0000-000000000000");
	private static final String DEFAULT_DOMAIN_DESC = "Same branch with Submitter";

	private Window winAVMTemplateSetupLevel;
	private Textbox txtLevelName;
	private Intbox intRequiredApproval;
	private Label errLevelNameEmpty;
	private Label errRequiredApprovalEmpty;

	/**
	 * Null when creating; otherwise the very object from the caller's arguments, so saving changes
	 * that object in place.
	 */
	private AVMLevelDomain editedLevel;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		this.editedLevel = (AVMLevelDomain) this.arg.get("avmLevelDomain");
		if (this.editedLevel != null) {
			this.txtLevelName.setValue(this.editedLevel.getLevelName());
			this.intRequiredApproval.setValue(this.editedLevel.getRequiredApproval());
		}
	}

	public boolean doValidate() {
		boolean flag = true;
		// Both checks always run, so both error labels can show after one click.
		if (ComponentValidation.isEmptyTextbox(this.txtLevelName, this.errLevelNameEmpty)) {
			flag = false;
		}
		// The value is read only when isEmptyIntbox returns false; a count of 0 or below shows the
		// same label as an empty box.
		if (ComponentValidation.isEmptyIntbox(this.intRequiredApproval, this.errRequiredApprovalEmpty)
				|| this.intRequiredApproval.getValue().intValue() < 1) {
			this.errRequiredApprovalEmpty.setVisible(true);
			flag = false;
		}
		return flag;
	}

	public void onClick$btnSave(Event e) {
		if (this.doValidate()) {
			// A new model copied from the caller's list, so removing the edited level here leaves
			// the caller's own list untouched.
			ListModelList levels = new ListModelList();
			if (this.arg.get("approvalLevelList") != null) {
				levels.addAll((ListModelList) this.arg.get("approvalLevelList"));
			}
			AVMLevelDomain level = this.editedLevel;
			if (level == null) {
				level = new AVMLevelDomain();
				// The new level's sequence is the current list size: with three levels held, it
				// gets 3.
				level.setLevelSequence(levels.size());
				level.setDomainId(DEFAULT_DOMAIN);
				level.setDomainName(DEFAULT_DOMAIN_DESC);
				level.setDomainDescription(DEFAULT_DOMAIN_DESC);
				level.setAvmRuleExpression(new AVMRuleExpression());
				level.setRule("");
			} else {
				// the setup page adds "avmLevelDomain" to the list it gets back
				levels.remove(level);
			}
			// Trimmed before storing; validation has already rejected an empty box.
			level.setLevelName(this.txtLevelName.getValue().trim());
			level.setRequiredApproval(this.intRequiredApproval.getValue().intValue());
			// A copy of the incoming arguments, so the entries put here never change this.arg.
			Map<String, Object> args = back();
			args.put("approvalLevelList", levels);
			args.put("avmLevelDomain", level);
			navigateTo(ResourceHelper.getFoundationResource(parentZul()), args, this.winAVMTemplateSetupLevel);
		}
	}

	public void onClick$btnCancel(Event e) {
		Map<String, Object> args = back();
		// Without the level the parent page takes nothing as saved; form edits are lost, since
		// they reach the level object only on save.
		args.remove("avmLevelDomain");
		navigateTo(ResourceHelper.getFoundationResource(parentZul()), args, this.winAVMTemplateSetupLevel);
	}

	/** The state of the calling page, handed back to it. */
	private Map<String, Object> back() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.putAll(this.arg);
		return args;
	}

	private String parentZul() {
		String parentZul = (String) this.arg.get("parentZul");
		return parentZul != null ? parentZul : "zul.avmTemplateSetup";
	}
}
