/*
 * Drives the new-city entry form: it fills the state list for one country code, defaults the
 * status, checks the required fields and opens the confirmation page with the entered values. If
 * the state lookup fails, it navigates to a notify page with the error message. The values travel
 * to the confirmation page as a map whose keys the confirm composer reads back; for example,
 * stateName carries the state code.
 */
package draritor.avantrade.foundation.web.city.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationCityCreateComposer extends CommonComposer {

	private static final long serialVersionUID = -7222235262950023768L;
	private Window winCityCreate;
	private AbstractMainWindowCreate parent;
	private static final String FOUNDATION = "foundation";
	private Listbox cmbStateName;
	private Textbox txtCityCode;
	private Textbox txtCityName;
	private Radiogroup rdStatus;
	private Label errStateNameEmpty;
	private Label errCityCodeEmpty;
	private Label errCityNameEmpty;

	
	/**
	 * Country code passed to getStates, so the list only offers states of this one country.
	 */
	private static final String countryCode = "ID";
	/*
	 * This method on first time composed,
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		
		// Starting with an empty list lets the loop below run without effect when the lookup
		// throws.
		List<State> states = new ArrayList<State>();
		try {
			states = engineRef.getStates(countryCode);
		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					args, winCityCreate);
		}

		// Each item keeps the state code as its value and the state name as its label.
		for (State state : states) {
			Listitem listitem = new Listitem();
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(cmbStateName);
		}

		// Selects the first status option so the form opens with a status already chosen.
		rdStatus.setSelectedIndex(0);

		parent = (AbstractMainWindowCreate) winCityCreate.getParent();
		parent.setWinCreate(winCityCreate);
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getArg() {
		// Keep the entered city data in a hash map
		Map<String, Object> arg = new HashMap<String, Object>();

		String tempStateName = "";
		String valStateName = "";

		// Index -1 means nothing is selected, and both entries then stay empty strings.
		if (cmbStateName.getSelectedIndex() != -1) {
			tempStateName = cmbStateName.getItemAtIndex(
					cmbStateName.getSelectedIndex()).getLabel();
			valStateName = cmbStateName.getItemAtIndex(
					cmbStateName.getSelectedIndex()).getValue().toString();
		}

		// cmbStateName carries the shown name for display, and stateName carries the code, which
		// FoundationCityCreateConfirmComposer stores as the city's state code.
		arg.put("cmbStateName", tempStateName);
		arg.put("stateName", valStateName);
		arg.put("cityCode", txtCityCode.getValue());
		arg.put("cityName", txtCityName.getValue());

		String tempStatus = "";
		// The rdStatus entry is added only when an option is selected; otherwise the key is absent
		// rather than empty.
		if (rdStatus.getSelectedIndex() != -1) {
			tempStatus = rdStatus.getItemAtIndexApi(rdStatus.getSelectedIndex())
					.getLabel();
			arg.put("rdStatus", tempStatus);
		}
		arg.put("title", CommonFns.getLabel("lbl.city.confirmtitle"));
		// The composer the parent supplies for the confirmation page is passed along under the
		// composer key.
		arg.put("composer", parent.getConfirmComposer());
		return arg;
	}

	public void onClick$btnSubmit(Event e) {
		if (doValidate()) {
			navigateTo(ResourceBundle.getBundle(FOUNDATION).getString(
					"zul.cityConfirm"), getArg(), winCityCreate);
		}
	}

	/**
	 * Every check runs without stopping at the first failure, so all empty fields are flagged in
	 * one pass; the result is false if any check reports an empty field.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation
				.isEmptyCombobox(cmbStateName, errStateNameEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtCityCode, errCityCodeEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtCityName, errCityNameEmpty)) {
			flag = false;
		}
		return flag;
	}

}
