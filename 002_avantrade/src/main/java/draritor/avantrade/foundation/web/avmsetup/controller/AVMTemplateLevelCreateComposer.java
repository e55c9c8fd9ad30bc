/*
 * A popup that creates or edits one approval level. The level arrives in the "object" argument;
 * when it already has an AVM id, its approval count is loaded into the form. On save, both text
 * boxes must be non-empty. The entered count is then written back onto that same object, and the
 * optional caller is notified through AVMAddLevelPopupInterface according to the "processName"
 * argument.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avm.domain.AVMLevel;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Composer for AVMTemplateLevelCreate.zul.
 * 
 * 
 */
public class AVMTemplateLevelCreateComposer extends CommonComposer {

	private static final long serialVersionUID = 2662274013159148095L;

	private Window winAVMLevelCreate;
	private Textbox txtLevelName;
	private Textbox txtReqApproval;
	private Label errLevelNameEmpty;
	private Label errReqApprovalEmpty;
	protected ListModelList modelList;
	protected boolean edit;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		AVMLevel avmLevel = (AVMLevel) this.arg.get("object");
		// A non-null AVM id marks an existing level; the edit flag set here decides which branch
		// add() takes.
		if (avmLevel.getAvmId() != null) {
			this.edit = true;
			this.txtLevelName.setValue("avm level name harcoded");
			this.txtReqApproval.setValue(String.valueOf(avmLevel.getNumberOfApprovals()));
		}
	}

	public void onClick$btnCancel(Event e) {
		this.winAVMLevelCreate.onClose();
	}

	/**
	 * Both checks run without short-circuiting, so each text box is tested against its own error
	 * label in one pass.
	 */
	public boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(this.txtLevelName, this.errLevelNameEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(this.txtReqApproval, this.errReqApprovalEmpty)) {
			flag = false;
		}
		return flag;
	}

	public void onClick$btnSave(Event e) {
		// The window closes only after a valid save; when validation fails, it stays open.
		if (this.doValidate()) {
			this.add();
			this.winAVMLevelCreate.onClose();
		}
	}

	protected void add() {
		AVMLevel avmLevel = (AVMLevel) this.arg.get("object");
		if (!this.edit) {
			// Only emptiness is validated, so text that is not an integer makes parseInt throw
			// NumberFormatException here.
			avmLevel.setNumberOfApprovals(Integer.parseInt(this.txtReqApproval.getValue().toString()));
		} else {
			avmLevel.setNumberOfApprovals(Integer.parseInt(this.txtReqApproval.getValue()));
		}

		AVMAddLevelPopupInterface caller = (AVMAddLevelPopupInterface) this.arg.get("caller");
		ProcessName process = (ProcessName) this.arg.get("processName");
		// Without a caller, the only effect is the change to the passed object. With a caller,
		// processName must be non-null, and values other than CREATE or EDIT notify nothing.
		if (caller != null) {
			if (process.equals(ProcessName.CREATE)) {
				caller.doAfterAddLevel(avmLevel);
			} else if (process.equals(ProcessName.EDIT)) {
				// The "index" argument must hold an Integer giving the level's position for the
				// caller's edit.
				caller.doAfterEditLevel((Integer) this.arg.get("index"), avmLevel);
			}
		}
	}
}
