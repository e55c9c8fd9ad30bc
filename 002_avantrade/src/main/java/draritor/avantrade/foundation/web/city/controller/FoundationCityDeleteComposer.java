/*
 * Confirms deletion of a city chosen on the search screen. At compose time it takes the City from
 * the window arguments and marks it deleted, and Confirm then submits it to the city engine as a
 * delete transaction. Success navigates to the city notify page, while an error code or a
 * DraritorException shows a failure message in errCommonError. Back returns to the search window.
 */
package draritor.avantrade.foundation.web.city.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.engine.CityEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FoundationCityDeleteComposer extends CommonComposer {

	private static final long serialVersionUID = -2407105862278333977L;

	private Window winCityConfirm;
	private Window winCitySearch;
	private AbstractMainWindowSearch parent;
	private static final String FOUNDATION = "foundation";
	private Label errCommonError;
	private static final String MODULE_NAME = "City";
	/**
	 * City received in the opening arguments and flagged deleted by initCityObject; doDelete
	 * submits this same object.
	 */
	private City city;

	/*
	 * This method on first time composed,
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowSearch) winCityConfirm.getParent();
		parent.setWinConfirm(winCityConfirm);

		initCityObject();
	}
	
	/**
	 * The delete flag is set on the passed-in object as soon as the window is composed, before the
	 * user confirms.
	 */
	private void initCityObject(){
		city = (City) arg.get("city");
		city.setDeleteStatus(BooleanStatus.Yes.getCode());
	}

	public ReturnCode doDelete() throws DraritorException {
		CityEngine cityEngine = (CityEngine) ContextHelper
				.getApplicationContext().getBean("cityEngine");
		// The city goes in as the second and fourth argument with null as the third, the reverse
		// of where the create flow puts its null.
		return cityEngine.submitCity(TransactionType.DELETE_CITY,
				city, null, city);
	}

	@SuppressWarnings("unchecked")
	public void onClick$btnConfirm(Event e) {
		errCommonError.setVisible(false);

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.city.create.deletenotify"));

		try {
			ReturnCode result = doDelete();

			if (result.isError() == false) {
				args.put("Notification", MessageHelper.getMessage(result));
				// The notify page path is read straight from the foundation resource bundle, where
				// the create flow uses ResourceHelper.
				navigateTo(ResourceBundle.getBundle(FOUNDATION).getString(
						"zul.cityNotify"), args, winCityConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel(
						"lbl.city.deletefailnotify",
						new Object[] { MessageHelper.getMessage(result) }));
			}
		} catch (DraritorException e1) {
			// Unlike the return-code branch, the exception message also gets the module name and
			// the cityName argument as parameters.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError
					.setValue(CommonFns.getLabel(
							"lbl.city.deletefailnotify",
							new Object[] { MessageHelper.getMessage(
									e1.getCode(), new Object[] { MODULE_NAME,
											arg.get("cityName") }) }));
		}
	}

	public void onClick$btnBack(Event e) {
		backTo(winCitySearch, winCityConfirm);
	}
}
