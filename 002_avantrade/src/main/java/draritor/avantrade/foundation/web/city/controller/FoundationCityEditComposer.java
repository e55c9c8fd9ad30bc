/*
 * Drives the city edit form: it loads the selected city by id to preset the status radio, then on
 * submit checks the name and opens the shared confirmation page with the edited values. State name
 * and city code are shown in labels and passed through unchanged, while only the name and status
 * come from editable inputs. A failed load navigates to a notify page, and Back returns to the
 * parent's search window.
 */
package draritor.avantrade.foundation.web.city.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.engine.CityEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationCityEditComposer  extends CommonComposer{

	private static final long serialVersionUID = 1604890290421851472L;
	
	private Window winCityEdit;
	private AbstractMainWindowSearch parent;
	private static final String FOUNDATION = "foundation";
	private Label lblStateName;
	private Label lblCityCode;
	private Textbox txtCityName;
	private Radiogroup rdStatus;
	private Label errCityNameEmpty;

	/*
	 * This method on first time composed,
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowSearch) winCityEdit.getParent();
		parent.setWinEdit(winCityEdit);
		
		/* Retrieve city detail */
		try {
			CityEngine cityEngine = (CityEngine) ContextHelper
					.getApplicationContext().getBean("cityEngine");

			// The cityId argument must be a UUID; the loaded city is used only to set the status
			// radio.
			City city = cityEngine.loadCitydetail((UUID) arg.get("cityId"));

			// An active city selects the first option; any other status selects the second.
			if (city.getStatus().shortValue() == Status.Active.getCode()) {
				rdStatus.setSelectedIndex(0);
			} else {
				rdStatus.setSelectedIndex(1);
			}

		} catch (DraritorException e) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
					args, winCityEdit);
		}
	}
	
	@SuppressWarnings("unchecked")
	public Map<String, Object> getArg() {
		// Keep the edited city data in a hash map
		Map<String,Object> arg = new HashMap<String, Object>();
		// The local map shadows the inherited arg field, so this.arg is needed to copy cityId and
		// city from the arguments this window was opened with.
		arg.put("cityId", this.arg.get("cityId"));
		// Values are read from the labels, so state and code reach the confirmation page exactly
		// as shown.
		arg.put("cmbStateName", lblStateName.getValue());
		arg.put("cityCode",lblCityCode.getValue());
		arg.put("cityName", txtCityName.getValue());

		String tempStatus = "";
		if (rdStatus.getSelectedIndex()!= -1) {
			tempStatus = rdStatus.getItemAtIndexApi(
					rdStatus.getSelectedIndex()).getLabel();
			arg.put("rdStatus", tempStatus);
		}

		arg.put("city", this.arg.get("city"));

		arg.put("title", CommonFns.getLabel("lbl.city.confirmtitle"));
		// Unlike the create form, the composer key gets the parent's edit-confirmation composer.
		arg.put("composer", parent.getConfirmEditComposer());
		
		return arg;
	}

	public boolean doValidate() {
		boolean flag = true;
		// Only the city name is checked, because state and code are not editable here.
		if (ComponentValidation.isEmptyTextbox(txtCityName, errCityNameEmpty)) {
			flag = false;
		}
		return flag;
	}
	
	public void onClick$btnSubmit(Event e){
		if (doValidate()) {
			navigateTo(ResourceBundle.getBundle(FOUNDATION).getString(
					"zul.cityConfirm"), getArg(), winCityEdit);
		}

	}
	
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winCityEdit);
	}
}
