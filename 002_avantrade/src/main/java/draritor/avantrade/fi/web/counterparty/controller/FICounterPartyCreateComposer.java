/*
 * Drives the counter party creation form. After composition it registers its window with the
 * enclosing AbstractMainWindowCreate and fills the country list from ReferenceLookupEngine.
 * Picking a country reloads the province list and resets the city list, and picking a province
 * reloads the city list, so the three address lists cascade in that order. On submit, doValidate
 * marks each bad field through its error label. Only when every check passes does getArgs copy all
 * fields into a map, which goes to the confirmation page together with the parent's confirm
 * composer.
 */
package draritor.avantrade.fi.web.counterparty.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FICounterPartyCreateComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	/**
	 * Root window of this form; doAfterCompose casts its parent to AbstractMainWindowCreate, so
	 * the page must place it inside such a container.
	 */
	private Window winFICounterPartyCreate;

	/**
	 * Set in doAfterCompose and used later by getArgs to fetch the confirm composer, so it must be
	 * set before a submit can happen.
	 */
	private AbstractMainWindowCreate parent;

	/******************************************************************
	 * CounterParty
	 ******************************************************************/
	/** Counter Party Section */
	private Textbox txtCounterPartyCode;
	private Textbox txtFullName;
	private Textbox txtDisplayName;
	private Textbox txtSWIFTCode;
	private Textbox txtJSXCode;
	private Textbox txtBICode;
	private Textbox txtNPWP;

	/** Error message is shown in Counter Party Section */
	private Label errCounterPartyCodeEmpty;
	private Label errFullNameEmpty;

	/******************************************************************
	 * Address
	 ******************************************************************/
	/** Address Section */
	private Textbox txtAddrLine1;
	private Textbox txtAddrLine2;
	private Textbox txtAddrLine3;
	private Textbox txtAddrLine4;
	private Textbox txtPhoneNo;
	private Textbox txtFaxNo;
	private Listbox cmbAddrProvince;
	private Listbox cmbAddrCity;
	private Textbox txtAddrPostalCode;
	private Listbox cmbAddrCountry;

	/** Error message is shown in Address Section */
	private Label errAddress1Empty;
	private Label errTelephoneEmpty;
	private Label errFaxNoEmpty;
	private Label errCountryEmpty;
	private Label errProvinceEmpty;
	private Label errCityEmpty;
	private Label errPostalCodeEmpty;

	/******************************************************************
	 * CounterParty Contact
	 ******************************************************************/
	/** Email Section */
	private Label errEmailAddressIllegal;
	private Label errSecondaryEmailAddress;

	/** Primary Contact Section */
	private Textbox txtPrimaryContactName;
	private Textbox txtPrimaryContactOfficePhone;
	private Textbox txtPrimaryContactMobilePhone;
	private Textbox txtPrimaryContactEmail;

	/** Error message shown in Primary Contact */
	private Label errPersonNameEmpty;
	private Label errPersonNameIllegal;
	private Label errOfficePhoneEmpty;

	/** Secondary Contact Section */
	private Textbox txtSecondContactName;
	private Textbox txtSecondContactOfficePhone;
	private Textbox txtSecondContactMobilePhone;
	private Textbox txtSecondContactEmail;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The engine is looked up by bean name from the application context; the two select
		// handlers repeat the same lookup.
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		/** Parent window is AbstractMainWindowCreate **/
		parent = (AbstractMainWindowCreate) winFICounterPartyCreate.getParent();

		/** Set current window to parent */
		parent.setWinCreate(winFICounterPartyCreate);

		/** Load the list of countries */
		List<Country> countries = engineRef.getCountries();

		// Each country becomes an item whose value is the country code and whose label is the
		// short name. The items are appended after whatever the list already holds. getArgs reads
		// both the label and the value, and onSelect$cmbAddrCountry looks the country up again by
		// that code.
		for (Country country : countries) {
			/** The following statements will process insertion of data to Country ComboBox */
			Listitem listitem = new Listitem();

			listitem.setValue(country.getCountryCode());

			listitem.setLabel(country.getShortName());

			listitem.setParent(cmbAddrCountry);
		}
	}

	/**
	 * Validates all fields in this window
	 * 
	 * @return true if there is no validation error, otherwise false
	 */
	public boolean doValidate() {
		// Every check runs even after an earlier one fails, so one pass updates the error labels
		// of all fields, not just the first bad one.
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtCounterPartyCode, errCounterPartyCodeEmpty))
			flag = false;
		if (ComponentValidation.isEmptyTextbox(txtFullName, errFullNameEmpty))
			flag = false;
		if (ComponentValidation.isEmptyTextbox(txtAddrLine1, errAddress1Empty))
			flag = false;
		if (ComponentValidation.isEmptyTextbox(txtPhoneNo, errTelephoneEmpty))
			flag = false;
		if (ComponentValidation.isEmptyTextbox(txtFaxNo, errFaxNoEmpty))
			flag = false;
		if (ComponentValidation.isEmptyCombobox(cmbAddrCountry, errCountryEmpty))
			flag = false;
		if (ComponentValidation.isEmptyCombobox(cmbAddrProvince, errProvinceEmpty))
			flag = false;
		if (ComponentValidation.isEmptyCombobox(cmbAddrCity, errCityEmpty))
			flag = false;
		if (ComponentValidation.isEmptyTextbox(txtAddrPostalCode, errPostalCodeEmpty))
			flag = false;

		// The text-only check runs only when a name is present, so an empty name shows just the
		// empty-name error and never both.
		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactName, errPersonNameEmpty))
			flag = false;
		else if (!ComponentValidation.isTextOnly(txtPrimaryContactName, errPersonNameIllegal))
			flag = false;

		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactOfficePhone, errOfficePhoneEmpty))
			flag = false;
		// Emails are optional. A blank address hides its error label and leaves flag unchanged,
		// while a filled one must pass the email check. For example, clearing a previously bad
		// primary email also clears its shown error.
		if (!StringUtil.isNullStr(txtPrimaryContactEmail.getValue())) {
			if (!ComponentValidation.isEmail(txtPrimaryContactEmail, errEmailAddressIllegal))
				flag = false;
		} else
			errEmailAddressIllegal.setVisible(false);

		if (!StringUtil.isNullStr(txtSecondContactEmail.getValue())) {
			if (!ComponentValidation.isEmail(txtSecondContactEmail, errSecondaryEmailAddress))
				flag = false;
		} else
			errSecondaryEmailAddress.setVisible(false);

		return flag;
	}

	/** @return (Map) The argument that is passed from this window */
	public Map<String, Object> getArgs() {
		// These keys are exactly what the confirmation composer reads back from its arg map with
		// toString, so renaming or dropping a key here breaks the confirm step.
		Map<String, Object> args = new HashMap<String, Object>();

		// Transfering the (CounterParty) value into (String)
		args.put("txtCounterPartyCode", txtCounterPartyCode.getValue());
		args.put("txtFullName", txtFullName.getValue());
		args.put("txtDisplayName", txtDisplayName.getValue());
		args.put("txtSWIFTCode", txtSWIFTCode.getValue());
		args.put("txtJSXCode", txtJSXCode.getValue());
		args.put("txtBICode", txtBICode.getValue());
		args.put("txtNPWP", txtNPWP.getValue());

		// Transfering the (Address) value into (String)
		args.put("txtAddrLine1", txtAddrLine1.getValue());
		args.put("txtAddrLine2", txtAddrLine2.getValue());
		args.put("txtAddrLine3", txtAddrLine3.getValue());
		args.put("txtAddrLine4", txtAddrLine4.getValue());
		args.put("txtPhoneNo", txtPhoneNo.getValue());
		args.put("txtFaxNo", txtFaxNo.getValue());

		String tempCountry = "";
		String valCountry = "";
		// When no country is selected (index -1), both the label and the code stay empty strings.
		if (!(cmbAddrCountry.getSelectedIndex() == -1)) {
			tempCountry = cmbAddrCountry.getItemAtIndex(cmbAddrCountry.getSelectedIndex()).getLabel();

			valCountry = cmbAddrCountry.getItemAtIndex(cmbAddrCountry.getSelectedIndex()).getValue().toString();
		}
		args.put("countryLabel", tempCountry);
		args.put("cmbAddrCountryValue", valCountry);

		String tempProvince = "";
		String valProvince = "";

		if (!(cmbAddrProvince.getSelectedIndex() == -1)) {
			tempProvince = cmbAddrProvince.getItemAtIndex(cmbAddrProvince.getSelectedIndex()).getLabel();
		}
		// The selected province is read without an index guard; on the submit path this relies on
		// doValidate having already required a province selection.
		valProvince = cmbAddrProvince.getItemAtIndex(cmbAddrProvince.getSelectedIndex()).getValue().toString();

		args.put("stateLabel", tempProvince);
		args.put("cmbAddrProvinceValue", valProvince);

		String tempCity = "";
		String valCity = "";

		if (!(cmbAddrCity.getSelectedIndex() == -1)) {
			tempCity = cmbAddrCity.getItemAtIndex(cmbAddrCity.getSelectedIndex()).getLabel();
		}

		// As with province, this relies on doValidate having required a city before getArgs runs
		// from onClick$btnSubmit.
		valCity = cmbAddrCity.getItemAtIndex(cmbAddrCity.getSelectedIndex()).getValue().toString();

		args.put("cityLabel", tempCity);
		args.put("cmbAddrCityValue", valCity);

		args.put("txtAddrPostalCode", txtAddrPostalCode.getValue());

		// Transfering the (CounterPartyContact) value into (String)
		args.put("txtPrimaryContactName", txtPrimaryContactName.getValue());
		args.put("txtPrimaryContactOfficePhone", txtPrimaryContactOfficePhone.getValue());
		args.put("txtPrimaryContactMobilePhone", txtPrimaryContactMobilePhone.getValue());
		args.put("txtPrimaryContactEmail", txtPrimaryContactEmail.getValue());

		args.put("txtSecondContactName", txtSecondContactName.getValue());
		args.put("txtSecondContactOfficePhone", txtSecondContactOfficePhone.getValue());
		args.put("txtSecondContactMobilePhone", txtSecondContactMobilePhone.getValue());
		args.put("txtSecondContactEmail", txtSecondContactEmail.getValue());

		// The title of Confirmation window
		args.put("title", CommonFns.getLabel("lbl.fi.counterparty.createconfirmtitle"));

		// The parent's confirm composer travels in the args, so the confirmation page receives it
		// alongside the field values.
		args.put("composer", parent.getConfirmComposer());

		return args;
	}

	/** Go to Confirmation window. */
	public void onClick$btnSubmit(Event e) {
		// From this handler, getArgs runs only after validation succeeds, so the confirmation page
		// is reached only with a validated form.
		if (doValidate()) {
			navigateTo(ResourceHelper.getFiResource("zul.fiCounterPartyConfirm"), getArgs(), winFICounterPartyCreate);
		}
	}

	/** Closes the active window */
	public void onClick$btnClose(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}

	/** To be called when Country is selected where this engine will load the list of Address Province */
	public void onSelect$cmbAddrCountry(Event e) {
		// Index 0 is ignored, so choosing the first entry leaves both dependent lists as they
		// were.
		if (cmbAddrCountry.getSelectedIndex() > 0) {
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
					.getBean("ReferenceLookupEngine");

			String label = (String) cmbAddrCountry.getItemAtIndex(cmbAddrCountry.getSelectedIndex()).getValue();

			List<State> states = new ArrayList<State>();

			try {
				// The country is fetched by the code stored as the item value, and its code is
				// then used to load the states.
				Country country = engineRef.getCountryByCode(label);
				states = engineRef.getStates(country.getCountryCode());
			} catch (DraritorException e1) {
				// On a lookup failure a notification page shows the mapped error. The states list
				// stays empty, so the code below still resets both lists to their placeholder
				// alone.
				Map<String, Object> args = new HashMap<String, Object>();

				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[0]));

				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFICounterPartyCreate);
			}

			// Clearing the cities together with the provinces keeps a city from the previously
			// chosen country from staying selectable.
			cmbAddrProvince.getChildren().clear();

			Listitem li = new Listitem(); // Select item
			li.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
			li.setParent(cmbAddrProvince);

			cmbAddrCity.getChildren().clear();

			Listitem lc = new Listitem(); // Select item
			// The city placeholder carries the value "sl", while the province placeholder above
			// gets no value at all.
			lc.setValue("sl");
			lc.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
			lc.setParent(cmbAddrCity);

			if (states.size() > 0) {
				for (State state : states) {
					// The following statements will process insertion of data to Province ComboBox
					Listitem stateItem = new Listitem();

					stateItem.setValue(state.getStateCode());

					stateItem.setLabel(state.getStateName());

					stateItem.setParent(cmbAddrProvince);
				}
			}

			// Both lists are redrawn after their children were replaced.
			cmbAddrProvince.invalidate();
			cmbAddrCity.invalidate();
		}
	}

	/** To be called when Province is selected which will load the list of City */
	public void onSelect$cmbAddrProvince(Event e) {
		// As with country, index 0 (the placeholder) is ignored and triggers no reload.
		if (cmbAddrProvince.getSelectedIndex() > 0) {
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
					.getBean("ReferenceLookupEngine");

			String label = (String) cmbAddrProvince.getItemAtIndex(cmbAddrProvince.getSelectedIndex()).getValue();

			List<City> cities = new ArrayList<City>();

			try {
				// The state is fetched by its stored code, and its code then loads the cities. A
				// failure below shows a notification and leaves the list with only the
				// placeholder.
				State state = engineRef.getStateByCode(label);
				cities = engineRef.getCities(state.getStateCode());
			} catch (DraritorException e1) {
				Map<String, Object> args = new HashMap<String, Object>();

				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[0]));

				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFICounterPartyCreate);
			}

			// Only the city list is reset here; the province list keeps its current selection.
			cmbAddrCity.getChildren().clear();

			Listitem li = new Listitem(); // Select item
			li.setValue("sl");
			li.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
			li.setParent(cmbAddrCity);

			for (City city : cities) {
				Listitem cityItem = new Listitem();

				cityItem.setValue(city.getCityCode());

				cityItem.setLabel(city.getCityName());

				cityItem.setParent(cmbAddrCity);
			}

			cmbAddrProvince.invalidate();
			cmbAddrCity.invalidate();
		}
	}
}
