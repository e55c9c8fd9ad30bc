/*
 * Edits a group's name, description and status, then passes them on to the management-edit page.
 * doAfterCompose registers the window with the enclosing search window and presets the status
 * radios from the "status" argument. On Next, the fields are validated first. getArg then copies
 * the pass-through ids and Group, plus the current field values, into a fresh map for the next
 * page.
 */
package draritor.avantrade.foundation.web.group.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Controller of foundation edit group zul.
 */
public class FoundationGroupEditComposer extends CommonComposer {

	private static final long					serialVersionUID		= 7879153628065542507L;

	private Window								winGroupEdit;

	private Window								winGroupSearch;

	private MainWinFoundationGroupSearch		parent;

	private Label								txtGroupCode;
	private Textbox								txtGroupName;
	private Textbox								txtGroupDescription;
	private Radiogroup							rgStatus;

	private Label								errGroupNameEmpty;
	private Label								errGroupDescriptionEmpty;

	/**
	 * Validate group name and group description.
	 */
	public boolean doValidate() {
		boolean flag = true;

		// The two checks run separately rather than short-circuiting. Both error labels are
		// therefore updated in one pass, even when the name is already empty.
		if (ComponentValidation.isEmptyTextbox(this.txtGroupName, this.errGroupNameEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(this.txtGroupDescription, this.errGroupDescriptionEmpty)) {
			flag = false;
		}

		return flag;
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Get parent window
		this.parent = (MainWinFoundationGroupSearch) this.winGroupEdit.getParent();

		// Set root window into parent window
		this.parent.setWinGroupEdit(this.winGroupEdit);

		// set Status
		if (this.arg.get("status").hashCode() == -1) {
			// The first radio is chosen only when the status argument's hash code equals -1; any
			// other value selects the second radio.
			this.rgStatus.setSelectedIndex(0);
		} else {
			this.rgStatus.setSelectedIndex(1);
		}

	}

	public Map<String, Object> getArg() {
		Map<String, Object> args = new HashMap<String, Object>();

		args.put("groupId", this.arg.get("groupId"));

		args.put("privId", this.arg.get("privId"));

		// The group code is a Label, not an input, so its value is passed along unchanged.
		args.put("groupCode", this.txtGroupCode.getValue());

		args.put("groupName", this.txtGroupName.getValue());

		args.put("groupDescription", this.txtGroupDescription.getValue());

		args.put("group", this.arg.get("group"));

		String tempStatus = "";

		// With no radio selected, neither "status" nor "statusLabel" is put, and the next page
		// receives no status.
		if (this.rgStatus.getSelectedIndex() != -1) {

			tempStatus = this.rgStatus.getItemAtIndexApi(this.rgStatus.getSelectedIndex()).getLabel();

			// Any label other than the exact text Active maps to Status.Inactive.
			if (tempStatus.equals("Active")) {
				args.put("status", Status.Active);

				args.put("statusLabel", "Active");

			} else {
				args.put("status", Status.Inactive);

				args.put("statusLabel", "Inactive");
			}

		}

		return args;
	}

	public void onClick$btnNext(Event e) {
		// Navigation happens only when both the name and the description are non-empty.
		if (this.doValidate()) {
			this.navigateTo(ResourceHelper.getFoundationResource("zul.groupManagementEdit"), this.getArg(), this.winGroupEdit);
		}
	}

	public void onClick$btnBack(Event e) {
		this.backTo(this.winGroupSearch, this.winGroupEdit);
	}

}
