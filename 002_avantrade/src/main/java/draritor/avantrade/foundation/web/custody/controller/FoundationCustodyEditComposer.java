/*
 * Backs the custodian edit form. It fills the country, province and city lists from the reference
 * lookup engine and checks the form when the user saves. If the form is valid, it opens the edit
 * confirmation page with every field value packed into an argument map. The province and city
 * lists depend on the selected country: only the configured default country enables them and
 * requires them, and any other country clears and disables both. The window's incoming arguments
 * "stateValue" and "cityValue" choose the preselected state and city, and DEFAULT_COUNTRY_CODE
 * chooses the initial country. The parent search window gets this window as its edit window and
 * supplies the confirm composer and the search window used by the back button.
 */
package draritor.avantrade.foundation.web.custody.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationCustodyEditComposer extends CommonComposer {

	private static final long serialVersionUID = -2829882208618839971L;
	private Window winFoundationCustodyEdit;
	private AbstractMainWindowSearch parent;
	private Textbox txtCustodyCode;
	private Textbox txtFullName;
	private Textbox txtDisplayName;
	private Textbox txtCustodyCodeSwift;
	private Textbox txtCustodyCodeSx;
	private Textbox txtCustodyCodeCb;
	private Textbox txtTaxIdentificationNo;
	private Textbox txtAddrLine1;
	private Textbox txtAddrLine2;
	private Textbox txtAddrLine3;
	private Textbox txtAddrLine4;
	private Textbox txtPhoneNo;
	private Textbox txtFaxNo;
	private Listbox cmbAddrCity;
	private Textbox txtAddrPostalCode;
	private Listbox cmbAddrProvince;
	private Listbox cmbAddrCountry;
	private Textbox txtPrimaryContactName;
	private Textbox txtPrimaryOfficePhone;
	private Textbox txtPrimaryMobilePhone;
	private Textbox txtPrimaryContactEmail;
	private Textbox txtSecondContactName;
	private Textbox txtSecondOfficePhone;
	private Textbox txtSecondMobilePhone;
	private Textbox txtSecondContactEmail;
	private Label errFullNameEmpty;
	private Label errAddrLine1Empty;
	private Label errPhoneNoEmpty;
	private Label errFaxNoEmpty;
	private Label errAddrCityEmpty;
	private Label errAddrPostalCodeEmpty;
	private Label errAddrProvinceEmpty;
	private Label errAddrCountryEmpty;
	private Label errPrimaryContactNameEmpty;
	private Label errPrimaryOfficePhoneEmpty;
	private Label errPrimaryContactEmail;
	private Label errSecondContactEmail;
	private Label errSecondaryContactNameEmpty;
	private Label errCustodySecondOfficePhoneEmpty;
	private Label errCustodySecondMobilePhone;
	private Label errPrimarymobilephoneEmpty;
	/**
	 * Passed unchanged to the confirmation page as "custodianId".
	 */
	private Textbox txtCustodianId;

	/**
	 * This function to do validation
	 * @return true if all fields are valid
	 */
	public boolean doValidate() {
		
		// Every check runs and none returns early, so a single save refreshes every error label.
		// The second contact block applies only when its email, mobile or office phone is filled;
		// in that case the name, office phone and mobile become required and both phones are
		// format checked.
		boolean flag = true;
		// validation for second contact info
		if (!(txtSecondContactEmail.getValue().isEmpty())
				|| !(txtSecondMobilePhone.getValue().isEmpty())
				|| !(txtSecondOfficePhone.getValue().isEmpty())) {
			// Empty 2nd Contact Name
			if (ComponentValidation.isEmptyTextbox(txtSecondContactName,
					errSecondaryContactNameEmpty)) {
				flag = false;
			}
			// If Empty 2nd Office Phone No
			if (ComponentValidation.isEmptyTextbox(txtSecondOfficePhone,
					errCustodySecondOfficePhoneEmpty)) {
				flag = false;
			}
			// Phone No Format Check
			if (!ComponentValidation.isPhoneNo(txtSecondOfficePhone,
					errCustodySecondOfficePhoneEmpty)) {
				// The format check writes to the same label as the empty check, so when both fail
				// the format message is the one left showing.
				errCustodySecondOfficePhoneEmpty
						.setValue(Labels
								.getLabel("msg.custody.edit.phoneformaterror"));
				flag = false;
			}
			// If Empty 2nd Mobile Phone
			if (ComponentValidation.isEmptyTextbox(txtSecondMobilePhone,
					errCustodySecondMobilePhone)) {
				flag = false;
			}
			// Mobile Phone Format Check
			if (!ComponentValidation.isPhoneNo(txtSecondMobilePhone,
					errCustodySecondMobilePhone)) {
				errCustodySecondMobilePhone.setValue(Labels
						.getLabel("msg.custody.edit.phoneformaterror"));
				flag = false;
			}
		}
		if ((txtSecondContactEmail.getValue().isEmpty())
				&& (txtSecondMobilePhone.getValue().isEmpty())
				&& (txtSecondOfficePhone.getValue()).isEmpty()) {
			// When all three optional second contact fields are empty, the second contact is
			// treated as absent, and its error labels are hidden in case an earlier save showed
			// them.
			errSecondaryContactNameEmpty.setVisible(false);
			errCustodySecondOfficePhoneEmpty.setVisible(false);
			errCustodySecondMobilePhone.setVisible(false);
			errSecondContactEmail.setVisible(false);
			// Resetting here discards nothing, because the second contact block above cannot have
			// run when all three fields are empty.
			flag = true;
		}
		// empty textbox for "txtFullName" field
		if (ComponentValidation.isEmptyTextbox(txtFullName, errFullNameEmpty)) {
			flag = false;
		}
		// empty textbox for "txtAddrLine1" field
		if (ComponentValidation.isEmptyTextbox(txtAddrLine1, errAddrLine1Empty)) {
			flag = false;
		}
		// empty textbox for "txtPhoneNo" field
		if (ComponentValidation.isEmptyTextbox(txtPhoneNo, errPhoneNoEmpty)) {
			// The empty message is set explicitly because the format check shares this label and
			// may have left its own text there after an earlier save.
			errPhoneNoEmpty.setValue(Labels
					.getLabel("msg.custody.phonenoempty"));
			flag = false;
		}
		// Phone No Format Check
		if (!ComponentValidation.isPhoneNo(txtPhoneNo, errPhoneNoEmpty)) {
			errPhoneNoEmpty.setValue(Labels
					.getLabel("msg.custody.edit.phoneformaterror"));
			flag = false;
		}
		// format check for the optional "txtFaxNo" field
		if (!ComponentValidation.isEmptyTextbox(txtFaxNo, errFaxNoEmpty)) {
			if (!ComponentValidation.isPhoneNo(txtFaxNo, errFaxNoEmpty)) {
				errFaxNoEmpty
						.setValue(Labels
								.getLabel("msg.custody.edit.phoneformaterror"));
				flag = false;
			}
		} else {
			errFaxNoEmpty.setVisible(false);
		}
		// empty textbox for "txtAddrPostalCode" field
		if (ComponentValidation.isEmptyTextbox(txtAddrPostalCode,
				errAddrPostalCodeEmpty)) {
			flag = false;
		}
		// empty combobox for "cmbAddrCountry" field
		if (ComponentValidation.isEmptyCombobox(cmbAddrCountry,
				errAddrCountryEmpty)) {
			flag = false;
		}
		// Province and city are only mandatory for the default country
		String coutryCode = "";
		// Only an index above 0 is read as a chosen country; otherwise coutryCode stays empty and
		// the province and city checks are skipped.
		if (cmbAddrCountry.getSelectedIndex() > 0) {
			coutryCode = cmbAddrCountry.getItemAtIndexApi(
					cmbAddrCountry.getSelectedIndex()).getValue().toString();
		}
		// Any country other than the default skips the province and city checks, which matches
		// onSelect$cmbAddrCountry disabling both lists.
		if (coutryCode.equals(DEFAULT_COUNTRY_CODE)) {
			if (ComponentValidation.isEmptyCombobox(cmbAddrProvince,
					errAddrProvinceEmpty)) {
				flag = false;
			}

			// empty combobox for "cmbAddrCity" field
			if (ComponentValidation.isEmptyCombobox(cmbAddrCity,
					errAddrCityEmpty)) {
				flag = false;
			}
		}
		// empty textbox for "txtPrimaryContactName" field
		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactName,
				errPrimaryContactNameEmpty)) {
			flag = false;
		}
		// empty textbox for "txtPrimaryOfficePhone" field
		if (ComponentValidation.isEmptyTextbox(txtPrimaryOfficePhone,
				errPrimaryOfficePhoneEmpty)) {
			errPrimaryOfficePhoneEmpty.setValue(Labels
					.getLabel("msg.custody.officephoneempty"));
			flag = false;
		}
		// Phone No Format Check
		if (!ComponentValidation.isPhoneNo(txtPrimaryOfficePhone,
				errPrimaryOfficePhoneEmpty)) {
			errPrimaryOfficePhoneEmpty.setValue(Labels
					.getLabel("msg.custody.edit.phoneformaterror"));
			flag = false;
		}
		// empty textbox for "txtPrimaryMobilePhone" field
		if (ComponentValidation.isEmptyTextbox(txtPrimaryMobilePhone,
				errPrimarymobilephoneEmpty)) {
			errPrimarymobilephoneEmpty.setValue(Labels
					.getLabel("msg.custody.mobilephoneempty"));
			flag = false;
		}
		// Mobile Phone Format Check
		if (!ComponentValidation.isPhoneNo(txtPrimaryMobilePhone,
				errPrimarymobilephoneEmpty)) {
			errPrimarymobilephoneEmpty.setValue(Labels
					.getLabel("msg.custody.edit.phoneformaterror"));
			flag = false;
		}
		// Primary Email must be filled & format email
		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactEmail,
				errPrimaryContactEmail)) {
			errPrimaryContactEmail.setValue(Labels
					.getLabel("msg.custody.custodyemailempty"));
			flag = false;
		}
		// Runs even when the email is empty, so the alert text can replace the empty message on
		// the shared label.
		if (!ComponentValidation.isEmail(txtPrimaryContactEmail,
				errPrimaryContactEmail)) {
			errPrimaryContactEmail.setValue(Labels
					.getLabel("msg.custody.emailalert"));
			flag = false;
		}
		// 2nd Contact Email
		if (!ComponentValidation.isEmail(txtSecondContactEmail,
				errSecondContactEmail)) {
			// The second email is format checked whatever the other second contact fields hold,
			// and a failure here alone fails the form.
			flag = false;
		}
		
		return flag;
	}

	/**
	 * Read from the foundation resources once, when the class is initialised, and shared by every
	 * instance.
	 */
	private static final String DEFAULT_COUNTRY_CODE = ResourceHelper
			.getFoundationResource("zul.defaultCountryCode");

	/**
	 * This function is to get the parent component when compose
	 */
	@SuppressWarnings("unchecked")
	public void doAfterCompose(Component comp) throws Exception {
		// Must run first so that the wired components such as winFoundationCustodyEdit are set
		// before they are used below.
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSearch) winFoundationCustodyEdit
				.getParent();
		parent.setWinEdit(winFoundationCustodyEdit);
		// The order matters. Countries load first, then the states of the default country, which
		// preselects "stateValue". Cities load last with an empty state, so getCities falls back
		// to the province that getStates preselected.
		getCountries();
		getStates(DEFAULT_COUNTRY_CODE);
		getCities(DEFAULT_COUNTRY_CODE, "");
	}

	/**
	 * This function is used to get countries
	 */
	@SuppressWarnings("unchecked")
	private void getCountries() {
		// Stays -1 when no country matches the default, so the list is left with nothing selected.
		int selectedIndex = -1;
		// Counting starts at 1, so a match's index is its position in the returned list plus one;
		// for example, the default as the third country gives selectedIndex 3.
		int count = 1;
		List<Country> countries = new ArrayList<Country>();
		try {
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");
			countries = refEngine.getCountries();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification",
					MessageHelper.getMessage(e.getCode(), new Object[] {}));
			navigateTo(ResourceHelper
					.getFoundationResource("zul.notify"), argError,
					winFoundationCustodyEdit);
		}
		for (Country country : countries) {
			Listitem listitem = new Listitem();
			listitem.setValue(country.getCountryCode());
			listitem.setLabel(country.getShortName());

			if (country.getCountryCode().equals(DEFAULT_COUNTRY_CODE)) {
				selectedIndex = count;
			}

			listitem.setParent(cmbAddrCountry);
			count++;
		}
		cmbAddrCountry.setSelectedIndex(selectedIndex);
	}

	/**
	 * This function is used to get states according to country
	 * 
	 * @param countryCode
	 * @throws DraritorException
	 */
	@SuppressWarnings("unchecked")
	private void getStates(String countryCode) throws DraritorException {
		// Clearing first stops repeated calls from piling up items when the country changes.
		cmbAddrProvince.getItems().clear();
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<State> stateList = refEngine.getStates(countryCode);

		// select default item
		Listitem defaultListItem = new Listitem();
		// The placeholder always sits at index 0, which is why callers treat only indexes above 0
		// as a real state.
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbAddrProvince);

		for (State state : stateList) {
			Listitem listitem = new Listitem();
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(cmbAddrProvince);
			// Preselects the state passed in the window arguments; if the key is missing,
			// equals(null) is false and nothing is selected.
			if (state.getStateCode().equals(arg.get("stateValue"))) {
				listitem.setSelected(true);
			}
		}
	}

	/**
	 * This function is used to get cities according to state
	 * 
	 * @param countryCode
	 * @param stateCode
	 * @throws DraritorException
	 */
	@SuppressWarnings("unchecked")
	private void getCities(String countryCode, String stateCode)
			throws DraritorException {
		cmbAddrCity.getItems().clear();
		// An empty stateCode falls back to the province currently selected, skipping the
		// placeholder at index 0; with no such province the engine is queried with the empty code.
		if (stateCode.equals("") && cmbAddrProvince.getSelectedIndex() > 0) {
			stateCode = cmbAddrProvince.getItemAtIndexApi(
					cmbAddrProvince.getSelectedIndex()).getValue().toString();
		}
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<City> cityList = refEngine.getCities(stateCode);

		// select default item
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbAddrCity);

		for (City city : cityList) {
			Listitem listitem = new Listitem();
			listitem.setValue(city.getCityCode());
			listitem.setLabel(city.getCityName());
			listitem.setParent(cmbAddrCity);
			// Preselects the city the same way getStates preselects the state, keyed by
			// "cityValue".
			if (city.getCityCode().equals(arg.get("cityValue"))) {
				listitem.setSelected(true);
			}
		}
	}

	/**
	 * This function to get current component values to pass into confirmation
	 * window
	 * @return the arguments for the confirmation window
	 */
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();

		// Forwards the previous custodian unchanged from this window's own arguments.
		args.put("prevCustodian", arg.get("prevCustodian"));

		args.put("custodyCode", txtCustodyCode.getValue());
		args.put("fullName", txtFullName.getValue());
		args.put("displayName", txtDisplayName.getValue());
		args.put("custodyCodeSwift", txtCustodyCodeSwift.getValue());
		args.put("custodyCodeSx", txtCustodyCodeSx.getValue());
		args.put("custodyCodeCb", txtCustodyCodeCb.getValue());
		args.put("taxIdentificationNo", txtTaxIdentificationNo.getValue());

		args.put("addrLine1", txtAddrLine1.getValue());
		args.put("addrLine2", txtAddrLine2.getValue());
		args.put("addrLine3", txtAddrLine3.getValue());
		args.put("addrLine4", txtAddrLine4.getValue());
		args.put("phoneNo", txtPhoneNo.getValue());
		args.put("addrFaxNo", txtFaxNo.getValue());

		String stateLabel = "";
		String stateValue = "";
		// The label comes from getItemAtIndex and the value from getItemAtIndexApi; with no
		// selection (-1) both stay empty strings.
		if (cmbAddrProvince.getSelectedIndex() != -1) {
			stateLabel = cmbAddrProvince.getItemAtIndex(
					cmbAddrProvince.getSelectedIndex()).getLabel();
			stateValue = cmbAddrProvince.getItemAtIndexApi(
					cmbAddrProvince.getSelectedIndex()).getValue().toString();
		}
		args.put("stateValue", stateValue);
		args.put("stateLabel", stateLabel);

		String countryLabel = "";
		String countryValue = "";
		if (cmbAddrCountry.getSelectedIndex() != -1) {
			countryLabel = cmbAddrCountry.getItemAtIndex(
					cmbAddrCountry.getSelectedIndex()).getLabel();
			countryValue = cmbAddrCountry.getItemAtIndexApi(
					cmbAddrCountry.getSelectedIndex()).getValue().toString();
		}
		args.put("countryValue", countryValue);
		args.put("countryLabel", countryLabel);

		String cityLabel = "";
		String cityValue = "";
		if (cmbAddrCity.getSelectedIndex() != -1) {
			cityLabel = cmbAddrCity.getItemAtIndex(
					cmbAddrCity.getSelectedIndex()).getLabel();
			cityValue = cmbAddrCity.getItemAtIndexApi(
					cmbAddrCity.getSelectedIndex()).getValue().toString();
		}
		args.put("cityValue", cityValue);
		args.put("cityLabel", cityLabel);
		args.put("addrPostalCode", txtAddrPostalCode.getValue());
		args.put("primaryContactName", txtPrimaryContactName.getValue());
		args.put("primaryOfficePhone", txtPrimaryOfficePhone.getValue());
		args.put("primaryMobilePhone", txtPrimaryMobilePhone.getValue());
		args.put("primaryContactEmail", txtPrimaryContactEmail.getValue());
		args.put("secondContactName", txtSecondContactName.getValue());
		args.put("secondOfficePhone", txtSecondOfficePhone.getValue());
		args.put("secondMobilePhone", txtSecondMobilePhone.getValue());
		args.put("secondContactEmail", txtSecondContactEmail.getValue());
		
		args.put("title", CommonFns.getLabel("lbl.custody.editconfirm"));
		// The confirmation page receives the parent's edit confirm composer, which will act on the
		// custodian id added next.
		args.put("composer", parent.getConfirmEditComposer());
		args.put("custodianId", txtCustodianId.getValue());
		return args;
	}

	/**
	 * This function to navigate into confirm page when save button clicked
	 */
	public void onClick$btnSave(Event e) {
		// Navigates only when every check in doValidate passes; otherwise the error labels it set
		// stay visible and the user stays on this window.
		if (doValidate()) {
			navigateTo(ResourceHelper
					.getFoundationResource("zul.foundationCustodyConfirm"),
					getArgs(), winFoundationCustodyEdit);
		}
	}

	/**
	 * This function to go back to the search window when back button clicked
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winFoundationCustodyEdit);
	}

	/**
	 * This function is to reload states and cities when a country is selected
	 * 
	 * @param e
	 * @throws DraritorException
	 */
	public void onSelect$cmbAddrCountry(Event e) throws DraritorException {
		String selectedCountry = "";
		// Index 0 counts as no selection, which gives an empty code and takes the else branch
		// below.
		if (cmbAddrCountry.getSelectedIndex() > 0) {
			selectedCountry = cmbAddrCountry.getSelectedItem().getValue()
					.toString();
		}

		if (selectedCountry.equals(DEFAULT_COUNTRY_CODE)) {
			cmbAddrProvince.setDisabled(false);
			cmbAddrCity.setDisabled(false);

			// Reloading the states applies the "stateValue" preselection again, and that state, if
			// one is selected, decides the city list.
			getStates(selectedCountry);

			String selectedState = "";
			if (cmbAddrProvince.getSelectedIndex() > 0) {
				selectedState = cmbAddrProvince.getSelectedItem().getValue()
						.toString();
			}
			getCities(selectedCountry, selectedState);
		} else {
			// For a non-default country both lists are emptied and disabled, and doValidate does
			// not require either of them.
			cmbAddrProvince.getItems().clear();
			cmbAddrProvince.setDisabled(true);
			cmbAddrCity.getItems().clear();
			cmbAddrCity.setDisabled(true);
		}

	}

	/**
	 * This function is to get cities when select province
	 * 
	 * @param e
	 * @throws DraritorException
	 */
	public void onSelect$cmbAddrProvince(Event e) throws DraritorException {
		String selectedState = "";
		if (cmbAddrProvince.getSelectedIndex() > 0) {
			selectedState = cmbAddrProvince.getSelectedItem().getValue()
					.toString();
		}
		// The country is read without an index check, unlike the province above, so a country must
		// be selected whenever a province is chosen.
		String selectedCountry = cmbAddrCountry.getSelectedItem().getValue()
				.toString();
		getCities(selectedCountry, selectedState);

	}
}
