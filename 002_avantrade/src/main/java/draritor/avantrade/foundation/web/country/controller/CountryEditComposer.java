/*
 * Edits a country's status in two steps within one window. doAfterCompose registers with
 * MainWinCountry, seeds the radio group from the status argument and keeps the Country object
 * passed in. Submit swaps the radio row for a read-only label and shows Confirm. Back either
 * undoes that swap or returns to the search window. Confirm calls doEdit, which writes the chosen
 * status onto the country and submits an update, then shows the notify page on success or an error
 * message on failure.
 */
package draritor.avantrade.foundation.web.country.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.engine.CountryEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class CountryEditComposer extends CommonComposer {

	private static final long serialVersionUID = -5193368880959678999L;

	private Window winCountryEdit;
	private MainWinCountry parent;

	private Label errCommonError;
	private Label lblStatus;

	private Panel panelCountryEdit;
	private Button btnSubmit;
	private Button btnConfirm;

	private Row rowRgStatus;
	private Row rowLbStatus;
	
	private Radiogroup rgrCountryStatus;

	private static final String MODULE_NAME = "Country";

	private Country country = null;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (MainWinCountry) winCountryEdit.getParent();
		parent.setWinEdit(winCountryEdit);

		// Index 0 stands for Active and 1 for Inactive, matching doEdit. Any status code other
		// than Active selects index 1.
		if ((Short) arg.get("rgrCountryStatus") == Status.Active.getCode())
			rgrCountryStatus.setSelectedIndex(0);
		else
			rgrCountryStatus.setSelectedIndex(1);

		initCountryObject();
		
		// The window opens in the edit step: the radio row is shown, and the read-only status row
		// and Confirm are hidden.
		rowLbStatus.setVisible(false);
		btnConfirm.setVisible(false);
	}

	/**
	 * Init Country model from the passed arguments
	 */
	private void initCountryObject() {
		// This is the same object the list screen's getArgs stores under "country", and doEdit
		// changes its status in place.
		country = (Country) arg.get("country");
	}

	public ReturnCode doEdit() throws DraritorException {
		if (rgrCountryStatus.getSelectedIndex() == 0)
			country.setStatus(Status.Active.getCode());
		else
			country.setStatus(Status.Inactive.getCode());

		CountryEngine countryEngine = (CountryEngine) ContextHelper.getApplicationContext().getBean("countryEngine");

		/* Load previous country data */
		Country prevCountry = countryEngine.loadCountrydetail(country.getCountryCode());

		// The edited country is passed twice, along with the stored record loaded just above, so
		// the engine gets both the new and the previous state of the same country code.
		return countryEngine.submitCountry(TransactionType.UPDATE_COUNTRY, country, country, prevCountry);
	}

	public void onClick$btnSubmit(Event e) {
		btnSubmit.setVisible(false);
		btnConfirm.setVisible(true);

		// The label copies the chosen radio item's text, so the confirm step shows exactly the
		// status that will be saved.
		lblStatus.setValue(rgrCountryStatus.getSelectedItem().getLabel());
		
		rowRgStatus.setVisible(false);
		rowLbStatus.setVisible(true);
		
		panelCountryEdit.setTitle(CommonFns.getLabel("lbl.country.countryeditconfirmtitle"));
	}

	public void onClick$btnConfirm(Event e) {
		errCommonError.setVisible(false);

		Map<String, Object> args = new HashMap<>();
		args.put("zul", parent.getCreateZul());
		args.put("new", CommonFns.getLabel("btn.common.createnew"));
		args.put("title", CommonFns.getLabel("lbl.country.countryeditnotificationtitle"));

		try {
			ReturnCode result = doEdit();
			// Success shows the engine's own return-code message. A failing code or exception is
			// wrapped in the notificationfail label and scrolled into view.
			if (!result.isError()) {
				args.put("Notification", MessageHelper
						.getMessage(result));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCountryEdit);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
	            errCommonError.setValue(CommonFns.getLabel("lbl.country.notificationfail",
	            		new Object[]{ MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
            errCommonError.setValue(CommonFns.getLabel("lbl.country.notificationfail",
            		new Object[]{ MessageHelper.getMessage(e1.getCode(), new Object[] {MODULE_NAME, arg.get("countryName")})}));
		}

	}

	public void onClick$btnBack(Event e) {
		// Confirm's visibility marks which step is showing. When it is visible, Back returns to
		// the edit step instead of leaving the window.
		if (btnConfirm.isVisible()) {
			rowLbStatus.setVisible(false);
			rowRgStatus.setVisible(true);
			btnConfirm.setVisible(false);
			btnSubmit.setVisible(true);
			
			panelCountryEdit.setTitle(CommonFns.getLabel("lbl.country.countryedittitle"));
		} else {
			backTo(parent.getWinSearch(), winCountryEdit);
		}
	}

}
