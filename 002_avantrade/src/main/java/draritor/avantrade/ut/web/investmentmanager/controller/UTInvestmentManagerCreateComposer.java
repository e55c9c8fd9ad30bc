/*
 * Drives the form for creating an investment manager: it fills cascading country, province and
 * city list boxes from the ReferenceLookupEngine bean, checks the entered fields, and packs them
 * into a map for the confirmation page. doAfterCompose must run first, because it registers this
 * window with the enclosing AbstractMainWindowCreate and loads the lists for the default country.
 * On Submit, doValidate runs, then getArgs collects the values, and navigateTo opens the confirm
 * page with them. Province and city stay enabled only while the default country is selected, and
 * the onSelect handlers refill them whenever the selection changes.
 */
package draritor.avantrade.ut.web.investmentmanager.controller;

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
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * This class is responsible to perform user interaction on UTInvestmentManagerCreate.zul.
 */
public class UTInvestmentManagerCreateComposer extends CommonComposer {

	/**
	 * window
	 */
	private Window winUTInvestmentManagerCreate;

	/**
	 * Enclosing main window, set in doAfterCompose; getArgs calls it for the confirm composer, so
	 * it must be set before Submit is handled.
	 */
	private AbstractMainWindowCreate parent;
	
	private Textbox txtCode;
	private Radiogroup rgrClassification;
	private Textbox txtFullName;
	private Textbox txtDisplayName;
	private Textbox txtIssuerRegulatoryCode;
	private Radiogroup rgrShowFee;
	
	private Label errInvestmentManagerCodeEmpty;
	private Label errClassifyUnderEmpty;
	private Label errFullNameEmpty;
	private Label errFullNameIllegal;
	private Label errShowFeeEmpty;
	
	private Textbox txtAddrLine1;
	private Textbox txtAddrLine2;
	private Textbox txtAddrLine3;
	private Textbox txtAddrLine4;
	private Label errAddress1Empty;
	private Textbox txtPhoneNo;
	private Textbox txtFaxNo;
	
	private Listbox cmbAddrCountry;
	private Listbox cmbAddrProvince;
	private Listbox cmbAddrCity;
	private Textbox txtAddrPostalCode;
	private Label errTelephoneEmpty;
	private Label errCountryEmpty;
	private Label errProvinceEmpty;
	private Label errCityEmpty;
	private Label errPostalCodeEmpty;
	private Label errFaxInvalid;
	
	private Textbox txtPrimaryContactName;
	private Textbox txtPrimaryContactOfficePhone;
	private Textbox txtPrimaryContactMobilePhone;
	private Textbox txtPrimaryContactEmail;
	private Label errPersonNameEmpty;
	private Label errPersonNameIllegal;
	private Label errOfficePhoneEmpty;
	private Label errMobilePhoneEmpty;
	private Label errEmailAddressEmpty;
	private Label errEmailAddressIllegal;
	
	private Textbox txtSecondContactName;
	private Textbox txtSecondContactOfficePhone;
	private Textbox txtSecondContactMobilePhone;
	private Textbox txtSecondContactEmail;
	private Label errSecondaryEmailAddress;
	private Label errSecondContactOfficePhone;
	private Label errSecondContactMobilePhone;
	
	// Default country code
	private static final String DEFAULT_COUNTRY_CODE = ResourceHelper.getUtResource("zul.defaultCountryCode");

	private static final long serialVersionUID = 1L;

	/**
	 * Runs every check in turn and clears the flag on any failure without stopping early, so each
	 * helper gets its own error label in one pass; returns true only if no check failed.
	 */
	public boolean doValidate() {
		boolean flag = true;
		
		if (ComponentValidation.isEmptyTextbox(txtCode, errInvestmentManagerCodeEmpty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyRadio(rgrClassification, errClassifyUnderEmpty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyRadio(rgrShowFee, errShowFeeEmpty)) {
			flag = false;
		}
		
		// The text-only check runs only when the name is not empty, so at most one of the two name
		// errors applies.
		if (ComponentValidation.isEmptyTextbox(txtFullName, errFullNameEmpty)) {
			flag = false;
		} else {
			if(!ComponentValidation.isTextOnly(txtFullName, errFullNameIllegal)) {
				flag = false;
			}	
		}
		
		if (ComponentValidation.isEmptyTextbox(txtAddrLine1, errAddress1Empty)) {
			flag = false;
		}
		
		// The empty check and the format check share one error label; when both fail, the format
		// message set second is the text the label ends with.
		if (ComponentValidation.isEmptyTextbox(txtPhoneNo, errTelephoneEmpty)) {
			errTelephoneEmpty.setValue(Labels.getLabel("msg.ut.investmentmanager.telephoneempty"));
			flag = false;
		}
		
		if (!ComponentValidation.isPhoneNo(txtPhoneNo, errTelephoneEmpty)) {
			errTelephoneEmpty.setValue(Labels.getLabel("msg.ut.create.phoneformaterror"));
			flag = false;
		}
		
		// Fax is optional: its format is checked only when something was typed, otherwise its
		// error label is hidden.
		if (!ComponentValidation.isEmptyTextbox(txtFaxNo, errFaxInvalid)) { 
		    if (!ComponentValidation.isPhoneNo(txtFaxNo, errFaxInvalid)) {
		    	errFaxInvalid.setValue(Labels.getLabel("msg.ut.create.phoneformaterror"));		            
				flag = false;
		    }
		} else {
			errFaxInvalid.setVisible(false);
		}
		
		// Country and postal code are required. Province and city are required only while enabled,
		// i.e. for the default country.
		if (ComponentValidation.isEmptyCombobox(cmbAddrCountry, errCountryEmpty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyTextbox(txtAddrPostalCode, errPostalCodeEmpty)) {
			flag = false;
		}
		
		// Province and city are checked only while enabled; onSelect$cmbAddrCountry disables them
		// for any country other than the default.
		if (!cmbAddrProvince.isDisabled() && ComponentValidation.isEmptyCombobox(cmbAddrProvince, errProvinceEmpty)) {
			flag = false;
		}
		
		if (!cmbAddrCity.isDisabled() && ComponentValidation.isEmptyCombobox(cmbAddrCity, errCityEmpty)) {
			flag = false;
		}
		
		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactName, errPersonNameEmpty)) {
			flag = false;
		} else {
			if(!ComponentValidation.isTextOnly(txtPrimaryContactName, errPersonNameIllegal)) {
				flag = false;
			}
		}
		
		// Same pattern as the telephone: the format check below runs even after an empty result
		// and overwrites the label text if it also fails.
		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactOfficePhone, errOfficePhoneEmpty)) {
			errOfficePhoneEmpty.setValue(Labels.getLabel("msg.ut.investmentmanager.officephoneempty"));
			flag = false;
		}

		if (!ComponentValidation.isPhoneNo(txtPrimaryContactOfficePhone, errOfficePhoneEmpty)) {
			errOfficePhoneEmpty.setValue(Labels.getLabel("msg.ut.create.phoneformaterror"));
			flag = false;
		}
		
		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactMobilePhone, errMobilePhoneEmpty)) {
			errMobilePhoneEmpty.setValue(Labels.getLabel("msg.ut.investmentmanager.mobilephoneempty"));
			flag = false;
		}

		if (!ComponentValidation.isPhoneNo(txtPrimaryContactMobilePhone, errMobilePhoneEmpty)) {
			errMobilePhoneEmpty.setValue(Labels.getLabel("msg.ut.create.phoneformaterror"));
			flag = false;
		}
		
		// The format check runs only when the primary email is filled, so an empty address reports
		// just the empty error.
		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactEmail, errEmailAddressEmpty)) {
			flag = false;
		} else {
			if(!ComponentValidation.isEmail(txtPrimaryContactEmail, errEmailAddressIllegal)) {
				flag = false;
			}
		}
		
		// Unlike the primary email, no empty check comes first, so whether a blank secondary email
		// passes depends on isEmail alone.
		if(!ComponentValidation.isEmail(txtSecondContactEmail, errSecondaryEmailAddress)) {
			flag = false;
		}
		
		// Secondary office and mobile phones follow the fax rule: format checked only when filled,
		// error label hidden when blank.
		if (!ComponentValidation.isEmptyTextbox(txtSecondContactOfficePhone, errSecondContactOfficePhone)) { 
		    if (!ComponentValidation.isPhoneNo(txtSecondContactOfficePhone, errSecondContactOfficePhone)) {
		    	errSecondContactOfficePhone.setValue(Labels.getLabel("msg.ut.create.phoneformaterror"));		            
				flag = false;
		    }
		} else {
			errSecondContactOfficePhone.setVisible(false);
		}
		
		if (!ComponentValidation.isEmptyTextbox(txtSecondContactMobilePhone, errSecondContactMobilePhone)) { 
		    if (!ComponentValidation.isPhoneNo(txtSecondContactMobilePhone, errSecondContactMobilePhone)) {
		    	errSecondContactMobilePhone.setValue(Labels.getLabel("msg.ut.create.phoneformaterror"));		            
				flag = false;
		    }
		} else {
			errSecondContactMobilePhone.setVisible(false);
		}
		
		return flag;
	}
	
	/**
	 * Initialize value.
	 */
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The create window must sit inside an AbstractMainWindowCreate, or this cast fails;
		// registering it lets the confirm page's Back return here.
		parent = (AbstractMainWindowCreate) winUTInvestmentManagerCreate.getParent();
		parent.setWinCreate(winUTInvestmentManagerCreate);
		
		// Countries load first; then provinces for the default country and cities for an empty
		// state code, which matches the placeholder each province list starts with.
		getCountries();
		getStates(DEFAULT_COUNTRY_CODE);
		getCities(DEFAULT_COUNTRY_CODE, "");
	}
	
	/**
	 * Get and fill combobox of Country.
	 * @throws DraritorException
	 */
	private void getCountries() throws DraritorException {
		// Fills the country list box and preselects the default country. The engine bean is
		// fetched from the application context by name on each call.
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		int selectedIndex = -1;
		// Positions count from 1, so a default found as the third country gives selectedIndex 3.
		// ZK indexes list items from 0, so this points at the matching item only when one item
		// comes before the countries. If no code matches, -1 leaves nothing selected.
		int count = 1;
		
		Listitem listitem;
		List<Country> countries = engineRef.getCountries();
		for (Country country : countries) {
			listitem = new Listitem();
			listitem.setValue(country.getCountryCode());
			listitem.setLabel(country.getShortName());
			
			// If the same code appears twice, the later position is kept.
			if (country.getCountryCode().equals(DEFAULT_COUNTRY_CODE)) {
				selectedIndex = count;	
			}
			
			listitem.setParent(cmbAddrCountry);
			count++;
		}
		
		cmbAddrCountry.setSelectedIndex(selectedIndex);
	}
	
	/**
	 * Get and fill combobox of State (Province).
	 * @param countryCode
	 * @throws DraritorException
	 */
	private void getStates(String countryCode) throws DraritorException {
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Clearing first keeps repeated calls from the onSelect handlers from piling up items.
		cmbAddrProvince.getItems().clear();
		
		Listitem listitem;
		List<State> stateList = engineRef.getStates(countryCode); 
		
		// "Please Select" item, selected by default
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbAddrProvince);
		defaultListItem.setSelected(true);
		
		for (State state : stateList) {
			listitem = new Listitem();  
			listitem.setValue(state.getStateCode());  
			listitem.setLabel(state.getStateName());  
			listitem.setParent(cmbAddrProvince);  
		}
	}
		
	/**
	 * Get and fill combobox of City.
	 * @param countryCode
	 * @param stateCode
	 * @throws DraritorException
	 */
	private void getCities(String countryCode, String stateCode) throws DraritorException {
		// Cities are looked up by the state code alone; an empty code is what is passed when no
		// province is chosen.
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		cmbAddrCity.getItems().clear();
		
		Listitem listitem;
		List<City> cityList = engineRef.getCities(stateCode); 
		
		// "Please Select" item, selected by default
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbAddrCity);
		defaultListItem.setSelected(true);
		
		for (City city : cityList) {
			listitem = new Listitem();
			listitem.setValue(city.getCityCode());
			listitem.setLabel(city.getCityName()); 
			listitem.setParent(cmbAddrCity);
		}
	}
	
	/**
	 * Get the arguments from current zul to save the information (before sent to calling composer) in Map.
	 * 
	 * @return arguments to be saved
	 */
	public Map<String, Object> getArgs() {
		// Every key put here is read back by the confirm composer's getInvestmentManagerObject,
		// which calls toString on most of them, so renaming a key or leaving it out breaks that
		// page.
		Map<String, Object> args = new HashMap<String, Object>();
		
		args.put("txtCode", txtCode.getValue());

		String label = "";
		String value = "";
		// An unselected radio group gives -1, leaving the label and value as empty strings.
		if (rgrClassification.getSelectedIndex() != -1) {
			label = rgrClassification.getItemAtIndexApi(rgrClassification.getSelectedIndex()).getLabel();
			value = rgrClassification.getItemAtIndexApi(rgrClassification.getSelectedIndex()).getValue();
		}
		args.put("rgrClassificationValue", value);
		args.put("rgrClassification", label);
		args.put("rgrClassificationIndex", rgrClassification.getSelectedIndex());
		
		args.put("txtFullName", txtFullName.getValue());
		args.put("txtDisplayName", txtDisplayName.getValue());
		args.put("txtIssuerRegulatoryCode", txtIssuerRegulatoryCode.getValue());
		
		if (rgrShowFee.getSelectedIndex() != -1) {
			label = rgrShowFee.getItemAtIndexApi(rgrShowFee.getSelectedIndex()).getLabel();
			value = rgrShowFee.getItemAtIndexApi(rgrShowFee.getSelectedIndex()).getValue();
		}
		// The value must be a numeric string here; the confirm page casts this entry back to
		// Short. Submit reaches getArgs only after doValidate has required a Show Fee choice.
		args.put("rgrShowFeeValue", Short.valueOf(value));
		args.put("rgrShowFee", label);
		args.put("rgrShowFeeIndex", rgrShowFee.getSelectedIndex());
		
		args.put("txtAddrLine1", txtAddrLine1.getValue());
		args.put("txtAddrLine2", txtAddrLine2.getValue());
		args.put("txtAddrLine3", txtAddrLine3.getValue());
		args.put("txtAddrLine4", txtAddrLine4.getValue());
		args.put("txtPhoneNo", txtPhoneNo.getValue());
		args.put("txtFaxNo", txtFaxNo.getValue());
		
		// The label and value are reset before each list box, so a box with nothing selected
		// stores empty strings.
		label = "";
		value = "";
		if (cmbAddrCountry.getSelectedIndex() != -1) {
			label = cmbAddrCountry.getItemAtIndex(cmbAddrCountry.getSelectedIndex()).getLabel();
			value = cmbAddrCountry.getItemAtIndexApi(cmbAddrCountry.getSelectedIndex()).getValue().toString();
		}
		args.put("cmbAddrCountry", label);
		args.put("cmbAddrCountryValue", value);
		
		label = "";
		value = "";
		if (cmbAddrProvince.getSelectedIndex() != -1) {
			label = cmbAddrProvince.getItemAtIndex(cmbAddrProvince.getSelectedIndex()).getLabel();
			value = cmbAddrProvince.getItemAtIndexApi(cmbAddrProvince.getSelectedIndex()).getValue().toString();	
		}
		args.put("provinceLabel", label);
		args.put("cmbAddrProvinceValue", value);
		
		label = "";
		value = "";
		if (cmbAddrCity.getSelectedIndex() != -1) {
			label = cmbAddrCity.getItemAtIndex(cmbAddrCity.getSelectedIndex()).getLabel();
			value = cmbAddrCity.getItemAtIndexApi(cmbAddrCity.getSelectedIndex()).getValue().toString();
		}
		args.put("cityLabel", label);
		args.put("cmbAddrCityValue", value);
		
		args.put("txtAddrPostalCode", txtAddrPostalCode.getValue());
		
		args.put("txtPrimaryContactName", txtPrimaryContactName.getValue());
		args.put("txtPrimaryContactOfficePhone", txtPrimaryContactOfficePhone.getValue());
		args.put("txtPrimaryContactMobilePhone", txtPrimaryContactMobilePhone.getValue());
		args.put("txtPrimaryContactEmail", txtPrimaryContactEmail.getValue());
		
		args.put("txtSecondContactName", txtSecondContactName.getValue());
		args.put("txtSecondContactOfficePhone", txtSecondContactOfficePhone.getValue());
		args.put("txtSecondContactMobilePhone", txtSecondContactMobilePhone.getValue());
		args.put("txtSecondContactEmail", txtSecondContactEmail.getValue());

		// The title and the confirm composer taken from the parent window are passed along with
		// the form values.
		args.put("title", CommonFns.getLabel("lbl.ut.investmentmanager.createconfirmtitle"));
		args.put("composer", parent.getConfirmComposer());
		
		return args;
	}
	
	/**
	 * On 'Submit' Click, navigate to UTInvestmentManagerCreateConfirm.zul.
	 * @param e
	 */
	public void onClick$btnSubmit(Event e) {
		// getArgs and navigation run only after every check passes; a failed check keeps the user
		// on the form.
		if (doValidate()) {
			navigateTo(ResourceHelper.getUtResource("zul.utInvestmentManagerConfirm"), getArgs(), winUTInvestmentManagerCreate);
		}
	}
	
	/**
	 * On select of Country combobox, populate the combobox of state / province and city.
	 * @param e
	 * @throws DraritorException
	 */
	public void onSelect$cmbAddrCountry(Event e) throws DraritorException {
		// Index 0 is the placeholder, so only a real choice sets a code; an empty code never
		// equals the default and falls to the disable branch.
		String selectedCountry = "";
		if (cmbAddrCountry.getSelectedIndex() > 0) {
			selectedCountry = cmbAddrCountry.getSelectedItem().getValue().toString();
		}
		
		if (selectedCountry.equals(DEFAULT_COUNTRY_CODE)) {	// selected country is the default country
			cmbAddrProvince.setDisabled(false);
			cmbAddrCity.setDisabled(false);
			
			getStates(selectedCountry);
			
			String selectedState = "";
			// Just after getStates the placeholder is selected, so this normally leaves the state
			// code empty and the city list is refilled for no province.
			if (cmbAddrProvince.getSelectedIndex() > 0) {
				selectedState = cmbAddrProvince.getSelectedItem().getValue().toString();
			}
			
			getCities(selectedCountry, selectedState);
		} else {
			// Emptied, disabled lists are skipped by doValidate, and getArgs then stores empty
			// province and city values.
			cmbAddrProvince.getItems().clear();
			cmbAddrProvince.setDisabled(true);
			cmbAddrCity.getItems().clear();
			cmbAddrCity.setDisabled(true);
		}
	}
	
	/**
	 * On select of State / Province combobox, populate the combobox of city.
	 * @param e
	 * @throws DraritorException
	 */
	public void onSelect$cmbAddrProvince(Event e) throws DraritorException {
		// Choosing the placeholder (index 0) refills the cities for an empty state code. The
		// country is read without a check, which depends on a country being selected whenever the
		// province list is enabled.
		String selectedState = "";
		if (cmbAddrProvince.getSelectedIndex() > 0) {
			selectedState = cmbAddrProvince.getSelectedItem().getValue().toString();
		}
		String selectedCountry = cmbAddrCountry.getSelectedItem().getValue().toString();
		getCities(selectedCountry, selectedState);
	}
	
	
}
