package draritor.avantrade.foundation.web.parametermapping.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Edit form for one rejected parameter mapping. It is prefilled from args sent by the rejected
 * list and forwards the edited values to the confirm page.
 */
public class FoundationParameterMappingResubmitComposer extends CommonComposer {
	private static final long serialVersionUID = 6697164794280118851L;

	/** Main Window **/
	private Window winParameterMappingResubmit;

	/** Parent Class **/
	private AbstractMainWindowRejected parent;

	private Textbox txtMappingCode;
	private Textbox txtMappingValue;
	private Textbox txtMappingDescription;
	private Textbox txtAvantradeValue;
	private Textbox txtAvantradeDescription;

	private Listbox cmbStatus;

	/** Error Messages **/
	private Label errMappingValueEmpty;
	private Label errMappingDescriptionEmpty;
	private Label errAvantradeValueEmpty;
	private Label errAvantradeDescriptionEmpty;

	/** Resource Alias **/
	private static final String AVM_DATA = "AVMData";

	/**
	 * This method validates the textboxes in the form for empty values.
	 * <p>
	 * Validated Components:
	 * <ul>
	 * <li>txtMappingValue</li>
	 * <li>txtMappingDescription</li>
	 * <li>txtAvantradeValue</li>
	 * <li>txtAvantradeDescription</li>
	 * <ul>
	 * <p>
	 * 
	 * @return true if no errors, false otherwise
	 */
	public boolean doValidate() {
		// All four checks always run, so every empty field shows its error at once rather than
		// only the first.
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtMappingValue,
				errMappingValueEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtMappingDescription,
				errMappingDescriptionEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtAvantradeValue,
				errAvantradeValueEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtAvantradeDescription,
				errAvantradeDescriptionEmpty)) {
			flag = false;
		}

		return flag;
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Registering this window lets the confirm page's Back button return here.
		parent = (AbstractMainWindowRejected) winParameterMappingResubmit
				.getParent();
		parent.setWinResubmit(winParameterMappingResubmit);

		// Status arrives as a display label, not a code. Index 0 is Active and 1 is Inactive,
		// matching getArgs below; any other label leaves the listbox selection unchanged.
		String status = arg.get("status").toString();

		if (status.equals(Status.Active.getLabel())) {
			cmbStatus.setSelectedIndex(0);
		} else if (status.equals(Status.Inactive.getLabel())) {
			cmbStatus.setSelectedIndex(1);
		}
	}

	/**
	 * Collects all the arguments for the next page.
	 * <p>
	 * Following objects are included:
	 * <ul>
	 * <li>mappingType</li>
	 * <li>categoryName</li>
	 * <li>mappingCode</li>
	 * <li>mappingValue</li>
	 * <li>mappingDescription</li>
	 * <li>avantradeValue</li>
	 * <li>avantradeDescription</li>
	 * <li>status</li>
	 * <li>title</li>
	 * <li>rejectionNote</li>
	 * <li>rejectBy</li>
	 * <li>avmData</li>
	 * <ul>
	 * <p>
	 * 
	 * @return Map containing the objects to be transferred
	 */
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		// Type and category pass through from the incoming args; the remaining values come from
		// the edited form.
		args.put("mappingType", arg.get("mappingType").toString());
		args.put("categoryName", arg.get("categoryName").toString());
		args.put("mappingCode", txtMappingCode.getValue());
		args.put("mappingValue", txtMappingValue.getValue());
		args.put("mappingDescription", txtMappingDescription.getValue());
		args.put("avantradeValue", txtAvantradeValue.getValue());
		args.put("avantradeDescription", txtAvantradeDescription.getValue());
		// A status entry is put only when index 0 or 1 is selected.
		if (cmbStatus.getSelectedIndex() == 0) {
			args.put("status", Status.Active.getLabel());
		} else if (cmbStatus.getSelectedIndex() == 1) {
			args.put("status", Status.Inactive.getLabel());
		}
		args.put("title", CommonFns
				.getLabel("lbl.foundation.parametermapping.title.resubmitconfirm"));
		args.put("rejectionNote", arg.get("rejectionNote"));
		args.put("rejectBy", arg.get("rejectBy"));
		// The key is the same string as AVM_DATA, which the confirm page reads.
		args.put("AVMData", arg.get(AVM_DATA));
		return args;
	}

	/**
	 * Triggered when the save button is clicked.
	 * <p>
	 * Calls validation method and get arguments method before opening the
	 * confirmation page.
	 * 
	 * @param e
	 */
	public void onClick$btnSave(Event e) {
		// Navigation happens only after all four fields pass validation.
		if (doValidate()) {
			navigateTo(
					ResourceHelper
							.getFoundationResource("zul.parameterMappingResubmitConfirm"),
					getArgs(), winParameterMappingResubmit);
		}
	}

	/**
	 * Triggered when the back button is clicked.
	 * <p>
	 * Returns to the parameter mapping rejected composer.
	 *
	 * @param e
	 */
	public void onClick$btnBack(Event e) {
		// Returns to the list window that the rejected composer registered on the parent.
		backTo(parent.getWinRejectedList(),
				winParameterMappingResubmit);
	}

	/**
	 * Triggered when the close button is clicked.
	 * <p>
	 * Closes the active window.
	 *
	 * @param e
	 */
	@Override
	public void onClick$btnClose(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}
}
