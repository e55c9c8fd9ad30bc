/*
 * Confirms creation of a new city: it turns the values passed from the entry form into a City with
 * a fresh random id and submits it to the city engine as a create transaction. Success navigates
 * to the city notify page with the engine's message. An error return code or a DraritorException
 * shows a failure message in errCommonError and keeps the user on this window. Back returns to the
 * entry window.
 */
package draritor.avantrade.foundation.web.city.controller;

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

public class FoundationCityCreateConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -9104089930834839334L;

	private Window winCityConfirm;
	private Window winCityCreate;
	private AbstractMainWindowCreate parent;
	private Label lblStatus;
	private Label errCommonError;
	private static final String MODULE_NAME = "City";

	/*
	 * This method on first time composed,
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowCreate) winCityConfirm.getParent();
		parent.setWinConfirm(winCityConfirm);
	}

	private City getCityObject() throws DraritorException {
		City city = new City();
		// A new random UUID is generated on each call, so each confirm click submits a city with a
		// different id.
		city.setCityId(UUID.randomUUID());
		// The stateName argument holds the state code chosen in the entry form, not its display
		// name.
		String stateCode = (String) arg.get("stateName");
		
		city.setStateCode(stateCode);
		city.setCityCode(arg.get("cityCode").toString());
		city.setCityName(arg.get("cityName").toString());

		// Status is set by comparing the label text with the Active label, ignoring case; any
		// other text, such as the Inactive label, gives the inactive code.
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
		CityEngine cityEngine = (CityEngine) ContextHelper
				.getApplicationContext().getBean("cityEngine");
		// The new city is passed as both the second and third argument, with null as the fourth;
		// the delete flow passes it second and fourth instead.
		return cityEngine.submitCity(TransactionType.CREATE_CITY,
				city, city, null);
	}

	@SuppressWarnings("unchecked")
	public void onClick$btnConfirm(Event e) {
		errCommonError.setVisible(false);

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.city.create.createnotify"));
		try {
			ReturnCode result = doInsert();

			if (result.isError() == false) {
				args.put("Notification", MessageHelper.getMessage(result));
				navigateTo(
						ResourceHelper
								.getFoundationResource("zul.cityNotify"),
						args, winCityConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel(
						"lbl.city.createfailnotify",
						new Object[] { MessageHelper.getMessage(result) }));
			}
		} catch (DraritorException e1) {
			// Unlike the return-code branch, the exception message is formatted with the module
			// name and the entered city name.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel(
					"lbl.city.createfailnotify",
					new Object[] { MessageHelper.getMessage(e1.getCode(),
							new Object[] { MODULE_NAME,
									arg.get("cityName") }) }));
		}
	}

	public void onClick$btnBack(Event e) {
		backTo(winCityCreate, winCityConfirm);
	}
}
