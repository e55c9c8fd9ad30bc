/*
 * Collects a name, a duration and a duration mode for a new AVM, checks that none is empty, and
 * sends them to the create-confirm page; Cancel goes back to the template window registered with
 * the enclosing MainWinAVMTemplateCreate.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAVMCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class AVMTemplateCreateComposer extends CommonComposer {
	private static final long serialVersionUID = 2662274013159148095L;

	private Window winAVMTemplateCreate;
	private AbstractMainWindowAVMCreate parent;

	private Textbox txtName;
	private Textbox txtDuration;
	private Listbox cmbDurationMode;

	private Label errNameEmpty;
	private Label errDurationEmpty;
	private Label errDurationModeEmpty;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (MainWinAVMTemplateCreate) winAVMTemplateCreate.getParent();
		parent.setWinCreateAVM(winAVMTemplateCreate);
		getDurationMode();
	}
	
	@SuppressWarnings("deprecation")
	private void getDurationMode() {
		// Days is added first and Hours second, so their list indexes are 0 and 1.
		Listitem day = new Listitem();
		day.setLabel("Days");
		Listitem hour = new Listitem();
		hour.setLabel("Hours");
		
		day.setParent(cmbDurationMode);
		hour.setParent(cmbDurationMode);
	}
	
	public void onClick$btnCancel(Event e) {
		backTo(parent.getWinTemplate(), winAVMTemplateCreate);
	}
	
	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("name", txtName.getValue());
		// Sent as typed; the confirm page parses it as an int.
		args.put("duration", txtDuration.getValue());
		
		String label = "";
		// Only an index above 0 is read, so choosing Days (index 0) or nothing (-1) sends an empty
		// label; the confirm page treats any label other than Hours as days.
		if(cmbDurationMode.getSelectedIndex() > 0) {
			label = cmbDurationMode.getItemAtIndex(cmbDurationMode.getSelectedIndex()).getLabel();
		}
		args.put("durationMode", label);
		return args;
	}
	
	public boolean doValidate() {
		// Each check runs regardless of earlier results, so all empty fields flag their errors
		// together.
		boolean flag = true;
		if(ComponentValidation.isEmptyTextbox(txtName, errNameEmpty)) {
			flag = false;
		} 
		if(ComponentValidation.isEmptyTextbox(txtDuration, errDurationEmpty)) {
			flag = false;
		} 
		if(ComponentValidation.isEmptyCombobox(cmbDurationMode, errDurationModeEmpty)) {
			flag = false;
		} 
		return flag;
	}
	
	public void onClick$btnSave(Event e) {
		if(doValidate()) {
			navigateTo(ResourceHelper.getFoundationResource("zul.avmTemplateCreateConfirm"),
					getArgs(), winAVMTemplateCreate);
		}
	}
	
}
