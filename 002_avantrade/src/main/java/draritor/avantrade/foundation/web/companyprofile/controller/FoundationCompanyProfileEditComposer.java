/*
 * Drives a company profile screen that opens read-only, lets the user switch to editing, checks
 * the input and then passes it to a confirmation page. On composition the window registers itself
 * with its parent window, reads the application type, loads the single company profile and copies
 * it into the inputs. It then fills the bank, country, province and city lists, marking the
 * profile's own values as selected, and finally disables every input. The edit button and the
 * country and province selections reload the province and city lists. These lists are used only
 * when the chosen country equals DEFAULT_COUNTRY_CODE. Saving runs doValidate and, if it passes,
 * sends the map built by getArgs to the confirmation page.
 */
package draritor.avantrade.foundation.web.companyprofile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.CompanyContact;
import draritor.avantrade.foundation.model.domain.CompanyProfile;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.CompanyProfileEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Holds the loaded profile and the application type as shared state, so the list loaders and
 * getArgs depend on doAfterCompose having set them first.
 */
public class FoundationCompanyProfileEditComposer extends CommonComposer {

	private static final long serialVersionUID = -2829882208618839971L;

	private static final Logger log = LogManager.getLogger(FoundationCompanyProfileEditComposer.class);

	// Components
	private Window winFoundationCompanyProfileEdit;
	/**
	 * Taken from the window's parent in doAfterCompose; getArgs later asks it for the confirmation
	 * composer.
	 */
	private AbstractMainWindowCreate parent;

	/**
	 * Parsed from the APPLICATION_TYPE system parameter; stays null if that lookup or parse fails.
	 * Bank is mandatory only when this equals the CUSTODIAN code.
	 */
	private Short appType;

	/**
	 * Shown only for the custodian application type, to mark the bank list as required.
	 */
	private Label lblAsterikBank;

	private Textbox txtFullName;
	private Textbox txtDisplayName;
	private Textbox txtShortName;
	private Listbox cmbBank;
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

	/**
	 * Each error label is passed to the validation helper together with its input; several of them
	 * also get their text overwritten here to tell an empty value apart from a bad format.
	 */
	private Label errFullNameEmpty;
	private Label errShortNameEmpty;
	private Label errDisplayNameEmpty;
	private Label errBankEmpty;
	private Label errTaxIdNoEmpty;
	private Label errPhoneNoEmpty;
	private Label errFaxNoEmpty;
	private Label errAddrLine1Empty;
	private Label errAddrCityEmpty;
	private Label errAddrPostalCodeEmpty;
	private Label errAddrProvinceEmpty;
	private Label errAddrCountryEmpty;
	private Label errPrimaryContactNameEmpty;
	private Label errPrimaryOfficePhoneEmpty;
	private Label errPrimaryContactEmail;
	private Label errPrimarymobilephoneEmpty;
	

	/**
	 * Do Validate.
	 * @return true if no error, false if there is error
	 */
	public boolean doValidate() {
		boolean valid = true;
		
		if (txtSecondContactEmail.getValue().isEmpty() &&
			txtSecondMobilePhone.getValue().isEmpty() &&
			!txtSecondOfficePhone.getValue().isEmpty()) {
		}
		if (txtSecondContactEmail.getValue().isEmpty() &&
				txtSecondMobilePhone.getValue().isEmpty() &&
				txtSecondOfficePhone.getValue().isEmpty()) {
			valid = true;
		}

		// Each check sets valid to false but does not return, so every field is checked and all
		// error labels are updated in one pass.
		if (ComponentValidation.isEmptyTextbox(txtFullName, errFullNameEmpty)) {
			valid = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtShortName, errShortNameEmpty)) {
			valid = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtDisplayName, errDisplayNameEmpty)) {
			valid = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtTaxIdentificationNo, errTaxIdNoEmpty)) {
			valid = false;
		}
		// The bank list is required only for the custodian application type; for any other type an
		// empty bank passes.
		if (appType.shortValue() == ApplicationType.CUSTODIAN.getCode()) {
			if (ComponentValidation.isEmptyCombobox(cmbBank, errBankEmpty)) {
				valid = false;
			}
		}
		if (ComponentValidation.isEmptyTextbox(txtAddrLine1, errAddrLine1Empty)) {
			valid = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtPhoneNo, errPhoneNoEmpty)) {
			errPhoneNoEmpty.setValue(Labels.getLabel("msg.custody.phonenoempty"));
			valid = false;
		}
		// The format check runs even when the empty check above already failed, so if both fail
		// the label ends up with the format message, not the empty message.
		if (!ComponentValidation.isPhoneNo(txtPhoneNo, errPhoneNoEmpty)) {
			errPhoneNoEmpty.setValue(Labels.getLabel("msg.custody.edit.phoneformaterror"));
			valid = false;	
		}
		// Fax is optional: it is format-checked only when filled in, and an empty fax hides any
		// earlier error label.
		if (!ComponentValidation.isEmptyTextbox(txtFaxNo, errFaxNoEmpty)) {
			if (!ComponentValidation.isPhoneNo(txtFaxNo, errFaxNoEmpty)) {
				errFaxNoEmpty.setValue(Labels.getLabel("msg.custody.edit.phoneformaterror"));
				valid = false;
			}
		} else {
			errFaxNoEmpty.setVisible(false);
		}
		if (ComponentValidation.isEmptyTextbox(txtAddrPostalCode, errAddrPostalCodeEmpty)) {
			valid = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbAddrCountry, errAddrCountryEmpty)) {
			valid = false;
		}

		// no country selected means the province and city checks are skipped
		String coutryCode = "";
		// A selected index of -1, or 0 (the placeholder), means no country is selected. The code then
		// stays empty and never matches the default country.
		if (cmbAddrCountry.getSelectedIndex() > 0) {
			coutryCode = cmbAddrCountry.getItemAtIndexApi(cmbAddrCountry.getSelectedIndex()).getValue().toString();
		}
		// Province and city become mandatory only for the default country; for any other country,
		// and when no country is chosen, they are not checked.
		if (coutryCode.equals(DEFAULT_COUNTRY_CODE)) {
			if (ComponentValidation.isEmptyCombobox(cmbAddrProvince, errAddrProvinceEmpty)) {
				valid = false;
			}
			if (ComponentValidation.isEmptyCombobox(cmbAddrCity, errAddrCityEmpty)) {
				valid = false;
			}
		}

		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactName, errPrimaryContactNameEmpty)) {
			valid = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtPrimaryOfficePhone, errPrimaryOfficePhoneEmpty)) {
			errPrimaryOfficePhoneEmpty.setValue(Labels.getLabel("msg.custody.officephoneempty"));
			valid = false;
		}
		// As with the company phone, the format message overwrites the empty message when both
		// checks fail; the mobile phone and email checks below follow the same pattern.
		if (!ComponentValidation.isPhoneNo(txtPrimaryOfficePhone, errPrimaryOfficePhoneEmpty)) {
			errPrimaryOfficePhoneEmpty.setValue(Labels.getLabel("msg.custody.edit.phoneformaterror"));
			valid = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtPrimaryMobilePhone, errPrimarymobilephoneEmpty)) {
			errPrimarymobilephoneEmpty.setValue(Labels.getLabel("msg.custody.mobilephoneempty"));
			valid = false;
		}
		if (!ComponentValidation.isPhoneNo(txtPrimaryMobilePhone, errPrimarymobilephoneEmpty)) {
			errPrimarymobilephoneEmpty.setValue(Labels.getLabel("msg.custody.edit.phoneformaterror"));
			valid = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactEmail, errPrimaryContactEmail)) {
			errPrimaryContactEmail.setValue(Labels.getLabel("msg.custody.custodyemailempty"));
			valid = false;
		}
		if (!ComponentValidation.isEmail(txtPrimaryContactEmail, errPrimaryContactEmail)) {
			errPrimaryContactEmail.setValue(Labels.getLabel("msg.custody.emailalert"));		
			valid = false;
		}

		// The second contact's fields are never checked, so any of them can be left empty.
		return valid;
	}

	/**
	 * Read once from the foundation resources, under the key zul.defaultCountryCode, when the
	 * class loads; the only country that enables the province and city lists.
	 */
	private static final String DEFAULT_COUNTRY_CODE =  ResourceHelper.getFoundationResource("zul.defaultCountryCode");

	/**
	 * Set by getCompanyProfile and may be null; the list loaders use it to preselect items, and
	 * getArgs passes it on as prevCompanyProfile.
	 */
	private CompanyProfile companyProfile;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The parent must be an AbstractMainWindowCreate, otherwise the cast throws.
		parent = (AbstractMainWindowCreate) winFoundationCompanyProfileEdit.getParent();
		parent.setWinCreate(winFoundationCompanyProfileEdit);
		
		// initAppType must run before initBankMandatory, which reads appType.
		initAppType();
		initBankMandatory();

		// The profile is loaded before any list is filled because each loader compares its items
		// with it to choose the selected one.
		getCompanyProfile();
		if (companyProfile != null) {
			initField();
		}
		// Province and city are first filled for the default country; getCountries may then reload
		// or clear them again once it selects the profile's country.
		getStates(DEFAULT_COUNTRY_CODE);
		getCities(DEFAULT_COUNTRY_CODE, "");
		getBanks();
		getCountries();
		// Disabling comes last, so the screen opens read-only until the edit button is pressed.
		setDisabledComponent(true);
	}

	private void initBankMandatory() {
		lblAsterikBank.setVisible(appType.shortValue() == ApplicationType.CUSTODIAN.getCode());
	}

	private void initAppType() {
		final ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			// The parameter value is parsed as a short; a non-numeric value or a lookup failure is
			// only logged.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		} catch (NumberFormatException e) {
			log.error(e.getMessage(), e);
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
	}

	private void initField() {
		txtFullName.setValue(companyProfile.getFullName());
		txtShortName.setValue(companyProfile.getShortName());
		txtDisplayName.setValue(companyProfile.getDisplayName());
		txtTaxIdentificationNo.setValue(companyProfile.getTaxIdNo());
		txtAddrLine1.setValue(companyProfile.getCompanyAddress().getLine1());
		txtAddrLine2.setValue(companyProfile.getCompanyAddress().getLine2());
		txtAddrLine3.setValue(companyProfile.getCompanyAddress().getLine3());
		txtAddrLine4.setValue(companyProfile.getCompanyAddress().getLine4());
		txtAddrPostalCode.setValue(companyProfile.getCompanyAddress().getPostalCode());
		txtFaxNo.setValue(companyProfile.getCompanyAddress().getFaxNo());
		txtPhoneNo.setValue(companyProfile.getCompanyAddress().getPhoneNo());

		// Expects at least one contact; the first one fills the primary contact fields.
		CompanyContact contact = companyProfile.getCompanyContacts().get(0);

		txtPrimaryContactName.setValue(contact.getFirstName());
		txtPrimaryOfficePhone.setValue(contact.getOfficePhoneNo());
		txtPrimaryMobilePhone.setValue(contact.getMobilePhoneNo());
		txtPrimaryContactEmail.setValue(contact.getEmailAddress());

		// A second contact, if present, fills the second contact fields; any contacts after the
		// second are not shown.
		if (companyProfile.getCompanyContacts().size() > 1) {
			contact = companyProfile.getCompanyContacts().get(1);

			txtSecondContactName.setValue(contact.getFirstName());
			txtSecondOfficePhone.setValue(contact.getOfficePhoneNo());
			txtSecondMobilePhone.setValue(contact.getMobilePhoneNo());
			txtSecondContactEmail.setValue(contact.getEmailAddress());
		}
	}

	private void getCompanyProfile() throws DraritorException {
		final CompanyProfileEngine companyProfileEngine =
				(CompanyProfileEngine) ContextHelper.getApplicationContext().getBean("companyProfileEngine");

		companyProfile = companyProfileEngine.getCompanyProfile();
	}

	private void getBanks() {

		List<Bank> banks = new ArrayList<Bank>();

		try {
			final ReferenceLookupEngine refEngine =
					(ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

			banks = refEngine.getBanks();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] { }));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winFoundationCompanyProfileEdit);
		}

		for (Bank bank : banks) {

			Listitem listitem = new Listitem();
			listitem.setValue(bank.getBankId());
			// The label joins code and name with a hyphen, for example code BC and name Bank A
			// give "BC-Bank A".
			listitem.setLabel(bank.getBankCode() + "-" + bank.getBankName());
			listitem.setParent(cmbBank);
			// Preselects the profile's bank only when the profile exists and has a bank id.
			if ((companyProfile != null) && (companyProfile.getBankId() != null) && (companyProfile.getBankId().equals(bank.getBankId()))) {
				listitem.setSelected(true);
			}
		}
	}

	private void getCountries() throws DraritorException {
		List<Country> countries = new ArrayList<Country>();

		try {
			final ReferenceLookupEngine refEngine =
					(ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

			countries = refEngine.getCountries();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] { }));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winFoundationCompanyProfileEdit);
		}

		for (Country country : countries) {

			Listitem listitem = new Listitem();
			listitem.setValue(country.getCountryCode());
			listitem.setLabel(country.getShortName());
			listitem.setParent(cmbAddrCountry);

			if ((companyProfile != null)
					&& (companyProfile.getCompanyAddress().getCountry().equals(country.getCountryCode()))) {

				listitem.setSelected(true);
				// Selecting the profile's country also reloads or clears the province and city
				// lists to match that country.
				setProvinceAndCityListBox(companyProfile.getCompanyAddress().getCountry());
			}
		}
	}

	private void getStates(String countryCode) throws DraritorException {
		// Clearing first prevents duplicate items when the list is reloaded.
		cmbAddrProvince.getItems().clear();

		final ReferenceLookupEngine refEngine =
				(ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		List <State> stateList = refEngine.getStates(countryCode);

		// The placeholder is added at index 0 with no value, which is why callers treat a selected
		// index of 0 as nothing selected.
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbAddrProvince);

		for (State state : stateList) {
			Listitem listitem = new Listitem();
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(cmbAddrProvince);
			// Preselects the profile's province, so every reload brings back the saved province
			// rather than an earlier user choice.
			if (companyProfile != null && state.getStateCode().equals(companyProfile.getCompanyAddress().getProvince())) {
				listitem.setSelected(true);
			}
		}
	}

	private void getCities(String countryCode, String stateCode) throws DraritorException {

		cmbAddrCity.getItems().clear();

		// An empty stateCode means "use the currently selected province"; if that item has no
		// value, such as the placeholder, it stays empty and is passed to the lookup as is.
		if (stateCode != null) {
			if ((stateCode.equals(""))
					&& (cmbAddrProvince.getItemAtIndexApi(cmbAddrProvince.getSelectedIndex()) != null)
					&& (cmbAddrProvince.getItemAtIndexApi(cmbAddrProvince.getSelectedIndex()).getValue() != null)) {

				stateCode = cmbAddrProvince.getItemAtIndexApi(cmbAddrProvince.getSelectedIndex()).getValue().toString();
			}
		}

		final ReferenceLookupEngine refEngine =
				(ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		// countryCode is not used here; cities are looked up by state code only.
		if (stateCode != null) {
			List <City> cityList = refEngine.getCities(stateCode);

			Listitem defaultListItem = new Listitem();
			defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
			defaultListItem.setParent(cmbAddrCity);

			for (City city : cityList) {
				Listitem listitem = new Listitem();
				listitem.setValue(city.getCityCode());
				listitem.setLabel(city.getCityName());
				listitem.setParent(cmbAddrCity);

				// Preselects the profile's city whenever it is in the reloaded list.
				if ((companyProfile != null)
						&& (city.getCityCode().equals(this.companyProfile.getCompanyAddress().getCity()))) {
					listitem.setSelected(true);
				}
			}
		}
	}

	/**
	 * Fill arguments into map.
	 * @return map
	 */
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();

		args.put("fullName", txtFullName.getValue());
		args.put("displayName", txtDisplayName.getValue());
		args.put("shortName", txtShortName.getValue());
		// With no bank selected, bankId is null and bankCode is empty.
		args.put("bankId", cmbBank.getSelectedItem() != null ? cmbBank.getSelectedItem().getValue() : null);
		// bankCode carries the whole item label, for example "BC-Bank A", not only the code.
		args.put("bankCode", cmbBank.getSelectedItem() != null ? cmbBank.getSelectedItem().getLabel() : "");

		args.put("taxIdentificationNo", txtTaxIdentificationNo.getValue());

		args.put("addrLine1", txtAddrLine1.getValue());
		args.put("addrLine2", txtAddrLine2.getValue());
		args.put("addrLine3", txtAddrLine3.getValue());
		args.put("addrLine4", txtAddrLine4.getValue());
		args.put("phoneNo", txtPhoneNo.getValue());
		args.put("addrFaxNo", txtFaxNo.getValue());

		String stateLabel = "";
		String stateValue = "";
		// With no selection (index -1) both the state label and the state value are sent as empty
		// strings; country and city below do the same.
		if (cmbAddrProvince.getSelectedIndex() != -1) {
			stateLabel = cmbAddrProvince.getItemAtIndex(cmbAddrProvince.getSelectedIndex()).getLabel();
			stateValue = cmbAddrProvince.getItemAtIndexApi(cmbAddrProvince.getSelectedIndex()).getValue().toString();
		}
		args.put("stateValue", stateValue);
		args.put("stateLabel", stateLabel);

		String countryLabel = "";
		String countryValue = "";
		if (cmbAddrCountry.getSelectedIndex() != -1) {
			countryLabel = cmbAddrCountry.getItemAtIndex(cmbAddrCountry.getSelectedIndex()).getLabel();
			countryValue = cmbAddrCountry.getItemAtIndexApi(cmbAddrCountry.getSelectedIndex()).getValue().toString();
		}

		args.put("countryValue", countryValue);
		args.put("countryLabel", countryLabel);

		String cityLabel = "";
		String cityValue = "";
		if (cmbAddrCity.getSelectedIndex() != -1) {
			cityLabel = cmbAddrCity.getItemAtIndex(cmbAddrCity.getSelectedIndex()).getLabel();
			cityValue = cmbAddrCity.getItemAtIndexApi(cmbAddrCity.getSelectedIndex()).getValue().toString();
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

		// The profile as loaded, before any edits, goes to the confirmation page alongside the
		// edited values.
		args.put("prevCompanyProfile", companyProfile);
		args.put("title", CommonFns.getLabel("lbl.companyprofile.editconfirm"));
		// The confirmation page receives the composer held by the parent window.
		args.put("composer", parent.getConfirmComposer());

		return args;
	}

	/**
	 *  on btnSave event, navigate to zul foundationCompanyProfileConfirm if validation passes.
	 *  @param e Event
	 */
	public void onClick$btnSave(Event e) {
		// When validation fails nothing else happens; the error labels set by doValidate stay on
		// screen.
		if (doValidate()) {
			navigateTo(ResourceHelper.getFoundationResource("zul.foundationCompanyProfileConfirm"), getArgs(), winFoundationCompanyProfileEdit);
		}
	}

	/**
	 * on btnEdit event, enable the components for editing.
	 * @param e Event
	 * @throws DraritorException DraritorException
	 */
	public void onClick$btnEdit(Event e) throws DraritorException {
		// Enabling everything also enables province and city, so the country rule below must run
		// afterwards to set them again.
		setDisabledComponent(false);

		String selectedCountry = "";
		if (cmbAddrCountry.getSelectedIndex() > 0) {
			selectedCountry = cmbAddrCountry.getSelectedItem().getValue().toString();
		}

		// Same steps as setProvinceAndCityListBox: the default country reloads its provinces and
		// then the cities of the selected province, while any other country empties and disables
		// both lists.
		if (selectedCountry.equals(DEFAULT_COUNTRY_CODE)) {
			cmbAddrProvince.setDisabled(false);
			cmbAddrCity.setDisabled(false);

			// Reloading the provinces reselects the profile's province, and its cities are then
			// loaded from that selection.
			getStates(selectedCountry);

			String selectedState = "";

			if (cmbAddrProvince.getSelectedIndex() > 0) {
				selectedState = cmbAddrProvince.getSelectedItem().getValue().toString();
			}

			getCities(selectedCountry, selectedState);
		} else {
			cmbAddrProvince.getItems().clear();
			cmbAddrProvince.setDisabled(true);
			cmbAddrCity.getItems().clear();
			cmbAddrCity.setDisabled(true);
		}
	}
	/**
	 * Set Province and City listbox status (selected and disabled).
	 * @param e Event
	 * @throws DraritorException DraritorException
	 */
	public void onSelect$cmbAddrCountry(Event e) throws DraritorException {
		// Repeats the country rule each time the country changes, so a switch away from the
		// default country drops any province and city already chosen.
		String selectedCountry = "";
		if (cmbAddrCountry.getSelectedIndex() > 0) {
			selectedCountry = cmbAddrCountry.getSelectedItem().getValue().toString();
		}

		if (selectedCountry.equals(DEFAULT_COUNTRY_CODE)) {
			cmbAddrProvince.setDisabled(false);
			cmbAddrCity.setDisabled(false);

			getStates(selectedCountry);

			String selectedState = "";
			if (cmbAddrProvince.getSelectedIndex() > 0) {
				selectedState = cmbAddrProvince.getSelectedItem().getValue().toString();
			}
			getCities(selectedCountry, selectedState);
		} else {
			cmbAddrProvince.getItems().clear();
			cmbAddrProvince.setDisabled(true);
			cmbAddrCity.getItems().clear();
			cmbAddrCity.setDisabled(true);
		}
	}

	/**
	 * Load listbox City based on selected listbox Province.
	 * @param e Event
	 * @throws DraritorException DraritorException
	 */
	public void onSelect$cmbAddrProvince(Event e) throws DraritorException {

		// Choosing the placeholder gives an empty state code, which getCities then resolves from
		// the current province selection.
		String selectedState = "";
		if (cmbAddrProvince.getSelectedIndex() > 0) {
			selectedState = cmbAddrProvince.getSelectedItem().getValue().toString();
		}

		// Reads the selected country without a check; the country value is passed on but getCities
		// does not use it.
		String selectedCountry = cmbAddrCountry.getSelectedItem().getValue().toString();
		getCities(selectedCountry, selectedState);

	}

	/**
	 * Shared by getCountries when it selects the profile's country; the edit and selection
	 * handlers repeat the same steps inline.
	 */
	private void setProvinceAndCityListBox(String selectedCountry) throws DraritorException {
		if (selectedCountry.equals(DEFAULT_COUNTRY_CODE)) {
			cmbAddrProvince.setDisabled(false);
			cmbAddrCity.setDisabled(false);

			getStates(selectedCountry);

			String selectedState = "";
			if (cmbAddrProvince.getSelectedIndex() > 0) {
				selectedState = cmbAddrProvince.getSelectedItem().getValue().toString();
			}
			getCities(selectedCountry, selectedState);
		} else {
			cmbAddrProvince.getItems().clear();
			cmbAddrProvince.setDisabled(true);
			cmbAddrCity.getItems().clear();
			cmbAddrCity.setDisabled(true);
		}
	}

	/**
	 * Disabled component.
	 * @param flag flag
	 */
	public void setDisabledComponent(boolean flag) {
		// Toggles every input, including province and city, but not the bank asterisk, so callers
		// that enable the inputs must reapply the country rule.
		txtFullName.setDisabled(flag);
		txtShortName.setDisabled(flag);
		txtDisplayName.setDisabled(flag);

		cmbBank.setDisabled(flag);

		txtTaxIdentificationNo.setDisabled(flag);

		txtAddrLine1.setDisabled(flag);
		txtAddrLine2.setDisabled(flag);
		txtAddrLine3.setDisabled(flag);
		txtAddrLine4.setDisabled(flag);

		cmbAddrCountry.setDisabled(flag);
		cmbAddrProvince.setDisabled(flag);
		cmbAddrCity.setDisabled(flag);

		txtAddrPostalCode.setDisabled(flag);
		txtPhoneNo.setDisabled(flag);
		txtFaxNo.setDisabled(flag);

		txtPrimaryContactName.setDisabled(flag);
		txtPrimaryOfficePhone.setDisabled(flag);
		txtPrimaryMobilePhone.setDisabled(flag);
		txtPrimaryContactEmail.setDisabled(flag);

		txtSecondContactName.setDisabled(flag);
		txtSecondOfficePhone.setDisabled(flag);
		txtSecondMobilePhone.setDisabled(flag);
		txtSecondContactEmail.setDisabled(flag);
	}
}
