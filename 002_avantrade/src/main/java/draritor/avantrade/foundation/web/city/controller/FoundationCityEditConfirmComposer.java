/*
 * Confirms an edit to a city record. On compose it registers its window with the parent search
 * window and fills a City from the "city" argument, taking the code, name and status from the
 * confirm labels. Confirm submits that City as an UPDATE_CITY transaction together with the stored
 * version. It then either moves to the notification page or shows the failure inline, and Back
 * returns to the edit window.
 */
package draritor.avantrade.foundation.web.city.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.engine.CityEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FoundationCityEditConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = 4617677301388709757L;
	private Window winCityConfirm;
	private Window winCityEdit;
	private AbstractMainWindowSearch parent;
	private Label lblCityCode;
	private Label lblCityName;
	private Label lblStatus;
	private Label errCommonError;
	
	private static final String MODULE_NAME = "City";
	private City city = null;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The confirm window must sit directly inside an AbstractMainWindowSearch, or this cast
		// fails.
		parent = (AbstractMainWindowSearch) winCityConfirm.getParent();
		parent.setWinConfirm(winCityConfirm);
		// Runs after super.doAfterCompose so the label fields are already wired and hold their
		// displayed values; arg must hold a City under "city".
		initCityObject();
	}
	
	private void initCityObject() {
		city = (City) arg.get("city");
		String stateCode = city.getStateCode();
		city.setStateCode(stateCode);
		city.setCityCode(lblCityCode.getValue());
		city.setCityName(lblCityName.getValue());
		// Status comes from the label text: only an exact match with the Active label gives the
		// Active code, and any other text gives Inactive.
		if (lblStatus.getValue().equals(Status.Active.getLabel())) {
			city.setStatus(Status.Active.getCode());
		} else {
			city.setStatus(Status.Inactive.getCode());
		}
	}
	
	public ReturnCode doEdit() throws DraritorException {
		CityEngine cityEngine = (CityEngine) ContextHelper.getApplicationContext().getBean("cityEngine");
		// The stored record is read by the same id before submitting, so the engine receives both
		// the edited and the previous state.
		City prevCity = cityEngine.loadCitydetail(city.getCityId());
		return cityEngine.submitCity(TransactionType.UPDATE_CITY, city, city,prevCity);
	}
	
	public void onClick$btnConfirm(Event e) {
		// Hidden first so that a message from an earlier failed attempt does not linger after a
		// retry.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.city.create.editnotify"));
		try {
			ReturnCode result = doEdit();
			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFoundationResource("zul.cityNotify"), args, winCityConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.city.editfailnotify", new Object[] {MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("lbl.city.editfailnotify", 
					new Object[] {MessageHelper.getMessage(e1.getCode(), new Object[] {MODULE_NAME , arg.get("cityName")})}));
		}
	}
	
	public void onClick$btnBack(Event e) {
		backTo(winCityEdit, winCityConfirm);
	}
}
