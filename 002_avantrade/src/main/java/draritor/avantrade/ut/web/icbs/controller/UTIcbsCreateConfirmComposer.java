/*
 * Confirms the creation of a City. The confirm handler builds a City from the arg values
 * stateName, cityCode and cityName and from the status label, then submits it to cityEngine as
 * CREATE_CITY. On success it moves to the city notify page; on failure it shows the error in
 * place. Back returns to the create window.
 */
package draritor.avantrade.ut.web.icbs.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.engine.CityEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class UTIcbsCreateConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -9104089930834839334L;

	private Window winCityConfirm;
	private Window winCityCreate;
	private AbstractMainWindowCreate parent;
	private Label lblStatus;
	private Label errCommonError;
	/**
	 * Passed as the first message parameter when a thrown DraritorException is turned into text.
	 */
	private static final String MODULE_NAME = "City";

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The window must sit inside an AbstractMainWindowCreate for this cast and for
		// getCreateZul later.
		parent = (AbstractMainWindowCreate) winCityConfirm.getParent();
		parent.setWinConfirm(winCityConfirm);
	}

	/**
	 * Makes a new random id on every call, so each confirm click builds a different City. cityCode
	 * and cityName must be present in arg, since toString is called on them. The status is Active
	 * only when the label equals the Active label ignoring case: "ACTIVE" gives Active, and any
	 * other text gives Inactive.
	 */
	private City getCityObject() throws DraritorException {
		String stateCode = (String) arg.get("stateName");

		City city = new City();
		city.setCityId(UUID.randomUUID());
		city.setStateCode(stateCode);
		city.setCityCode(arg.get("cityCode").toString());
		city.setCityName(arg.get("cityName").toString());

		if (lblStatus.getValue().equalsIgnoreCase(Status.Active.getLabel())) {
			city.setStatus(Status.Active.getCode());
		} else {
			city.setStatus(Status.Inactive.getCode());
		}

		city.setDeleteStatus(BooleanStatus.No.getCode());
		return city;
	}

	public ReturnCode doInsert() throws DraritorException {
		City city = getCityObject();
		CityEngine cityEngine = (CityEngine) ContextHelper.getApplicationContext().getBean("cityEngine");
		return cityEngine.submitCity(TransactionType.CREATE_CITY, city, city, null);
	}

	/**
	 * On success it moves to the notify page with the result message. A returned error or a thrown
	 * DraritorException shows the message in place and scrolls it into view.
	 */
	public void onClick$btnConfirm(Event e) {
		// Hides the error left by an earlier attempt before trying again.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify page gets the create page path and title from here, and the message is added
		// only on success.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.city.create.createnotify"));

		try {
			ReturnCode result = doInsert();
			if (!result.isError()) {
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(ResourceHelper.getFoundationResource("zul.cityNotify"), args, winCityConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.city.createfailnotify",
						new Object[] { MessageHelper.getMessage(result) }));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// The code from the exception is formatted with the module name and the city name from
			// arg.
			errCommonError.setValue(CommonFns.getLabel("lbl.city.createfailnotify", new Object[] { MessageHelper
					.getMessage(e1.getCode(), new Object[] { MODULE_NAME, arg.get("cityName") }) }));
		}

	}

	public void onClick$btnBack(Event e) {
		backTo(winCityCreate, winCityConfirm);
	}
}
