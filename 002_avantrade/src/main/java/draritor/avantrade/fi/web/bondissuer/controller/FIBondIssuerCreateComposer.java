/*
 * Drives a ZK form for creating a bond issuer: it fills the address lookup lists, validates the
 * entered values, and hands them to a confirmation page. On compose it registers its window with
 * the parent create window, then fills countries, provinces for the default country, and cities.
 * Choosing a country or province refills or clears the dependent lists. On submit, doValidate runs
 * every check, and only if all pass does getArg pack the field values and error label texts into a
 * map that is passed to the confirmation page along with the parent's confirm composer.
 */
package draritor.avantrade.fi.web.bondissuer.controller;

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
import org.zkoss.zul.api.Radiogroup;

public class FIBondIssuerCreateComposer extends CommonComposer{

	private static final long serialVersionUID = -4049337980815292077L;
	
	/**
	 * Country code that makes province and city mandatory; it also decides which country is
	 * preselected and which provinces are loaded first.
	 */
	private static final String DEFAULT_COUNTRY_CODE = ResourceHelper.getFiResource("zul.defaultCountryCode");
	
	private Window winFIBondIssuerCreate;
	/**
	 * Owning create window, found in doAfterCompose; getArg later asks it for the confirmation
	 * composer, so it must be set before submit.
	 */
	private AbstractMainWindowCreate parent;
	
	private Textbox txtBondIssuerCode; 
	private Radiogroup rgrClassification;
	private Textbox txtFullName;
	private Textbox txtClearstreamNumber;
	private Textbox txtEuroclearNumber;
	private Textbox txtOthers;
	
	private Textbox txtAddrLine1;
	private Textbox txtAddrLine2;
	private Textbox txtAddrLine3;
	private Textbox txtAddrLine4;
	private Textbox txtPhoneNo;
	private Textbox txtFaxNo;
	private Listbox lbAddrCountry;
	private Listbox lbAddrProvince;			
	private Listbox cmbAddrCity;
	private Textbox txtAddrPostalCode;
	
	private Textbox txtPrimaryContactName;
	private Textbox txtPrimaryContactOfficePhone;
	private Textbox txtPrimaryContactMobilePhone;
	private Textbox txtPrimaryContactEmail;
	private Textbox txtSecondContactName;
	private Textbox txtSecondContactOfficePhone;
	private Textbox txtSecondContactMobilePhone;
	private Textbox txtSecondContactEmail;
	
	private Label errBondIssuerCodeEmpty;
	private Label errFullNameEmpty;
	private Label errFullNameTextOnly;
	private Label errOthersTextOnly;
	private Label errAddress1Empty;
	private Label errTelephoneEmpty;
	private Label errFaxInvalid;
	private Label errAddrCountryEmpty;
	private Label errPostalCodeEmpty;
	private Label errPersonNameEmpty;
	private Label errPersonNameTextOnly;
	private Label errOfficePhoneEmpty;
	private Label errEmailAddressEmpty;
	private Label errEmailAddressIlegal;
	private Label errSecondPersonNameTextOnly;
	private Label errSecondaryEmailAddressIlegal;
	private Label errPrimaryMobilePhoneEmpty;
	private Label errAddrProvinceEmpty;
	private Label errCityEmpty;
	private Label errSecondaryOfficePhone;
	private Label errSecondaryMobilePhone;
	
	/**
	 * Markers shown next to province and city only while the default country is selected.
	 */
	private Label provinceMandatory; 
	private Label cityMandatory;
	
	/**
	 * Runs every check without stopping at the first failure, so all relevant error labels are
	 * updated in one pass; the result is false if any check fails.
	 */
	public boolean doValidate() {
		boolean isValid = true;
		if (ComponentValidation.isEmptyTextbox(txtBondIssuerCode, errBondIssuerCodeEmpty)) {
			isValid = false;
		}
		
		if (ComponentValidation.isEmptyTextbox(txtFullName, errFullNameEmpty)) {
			isValid = false;
		}else{
			 if (!ComponentValidation.isTextOnly(txtFullName, errFullNameTextOnly)	) {
				isValid = false;
			}
		}
		// Others is optional, so it is checked for text only when something was entered.
		if(!txtOthers.getValue().equalsIgnoreCase("")){
			if (!ComponentValidation.isTextOnly(txtOthers, errOthersTextOnly)) {
				isValid= false;
			}
		}
		if(ComponentValidation.isEmptyTextbox(txtAddrLine1, errAddress1Empty)){
			isValid=false;
		}
		// The empty check and the format check both run on the same label; if both fail, the later
		// setValue wins and the label shows the invalid-format message.
		if(ComponentValidation.isEmptyTextbox(txtPhoneNo, errTelephoneEmpty)){
			errTelephoneEmpty.setValue(CommonFns.getLabel("msg.fi.bondissuer.codeempty"));
			isValid=false;
		}
		
		if(!ComponentValidation.isPhoneNo(txtPhoneNo, errTelephoneEmpty)){
			errTelephoneEmpty.setValue(CommonFns.getLabel("msg.fi.bondissuer.invalidphoneformat"));
			isValid = false;
		}
		
		// The fax number goes through the same empty and format checks as the phone number, so it
		// is required here.
		if(ComponentValidation.isEmptyTextbox(txtFaxNo, errFaxInvalid)){
			errFaxInvalid.setValue(CommonFns.getLabel("msg.bondissuer.addrfaxnoempty"));
			isValid=false;
		}
		
		if(!ComponentValidation.isPhoneNo(txtFaxNo, errFaxInvalid)){
			errFaxInvalid.setValue(CommonFns.getLabel("msg.fi.bondissuer.invalidphoneformat"));
			isValid = false;
		}
		
		if (ComponentValidation.isEmptyTextbox(txtAddrPostalCode, errPostalCodeEmpty)) {
			isValid = false;
		}
		
		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactName, errPersonNameEmpty)) {
			isValid = false;
		}else{
			 if (!ComponentValidation.isTextOnly(txtPrimaryContactName, errPersonNameTextOnly)	) {
				isValid = false;
			}
		}
		
		if(ComponentValidation.isEmptyTextbox(txtPrimaryContactOfficePhone, errOfficePhoneEmpty)){
			isValid=false;
		}
		
		if(!ComponentValidation.isPhoneNo(txtPrimaryContactOfficePhone, errOfficePhoneEmpty)){
			errOfficePhoneEmpty.setValue(CommonFns.getLabel("msg.fi.bondissuer.invalidphoneformat"));;
			isValid = false;
		}
		if(ComponentValidation.isEmptyTextbox(txtPrimaryContactMobilePhone, errPrimaryMobilePhoneEmpty)){
			errPrimaryMobilePhoneEmpty.setValue(CommonFns.getLabel("msg.fi.bondissuer.codeempty"));
			isValid=false;
		}
		
		if(!ComponentValidation.isPhoneNo(txtPrimaryContactMobilePhone, errPrimaryMobilePhoneEmpty)){
			errPrimaryMobilePhoneEmpty.setValue(CommonFns.getLabel("msg.fi.bondissuer.invalidphoneformat"));
			isValid = false;
		}
		
		// Both the empty and the format check run on the primary email, each reporting to its own
		// label.
		if(ComponentValidation.isEmptyTextbox(txtPrimaryContactEmail, errEmailAddressEmpty)){
			isValid=false;
		}
		
		if(!ComponentValidation.isEmail(txtPrimaryContactEmail, errEmailAddressIlegal)){
			isValid=false;
		}
		
		// Secondary name and email are checked only when a secondary name was entered; an email
		// without a name is not checked.
		if(!txtSecondContactName.getValue().equalsIgnoreCase("")){
			if (!ComponentValidation.isTextOnly(txtSecondContactName, errSecondPersonNameTextOnly)	) {
				isValid = false;
			}
			
			if(!ComponentValidation.isEmail(txtSecondContactEmail, errSecondaryEmailAddressIlegal)){
				isValid=false;
			}
		}
		
		// Secondary phones are always passed to the format check; on success their labels are
		// hidden explicitly so a message from an earlier submit is cleared.
		if (!ComponentValidation.isPhoneNo(txtSecondContactOfficePhone, errSecondaryOfficePhone)) {
			isValid=false;
		} else{
			errSecondaryOfficePhone.setVisible(false);
		}
		
		if (!ComponentValidation.isPhoneNo(txtSecondContactMobilePhone, errSecondaryMobilePhone)) {
			isValid=false;
		} else{
			errSecondaryMobilePhone.setVisible(false);
		}
		
		// Stays empty when no country is chosen, so the province and city checks below are skipped
		// in that case.
		String selectedCountry = "";
		if(ComponentValidation.isEmptyCombobox(lbAddrCountry, errAddrCountryEmpty)){
			isValid = false;
		} else{
			selectedCountry = lbAddrCountry.getItemAtIndex(lbAddrCountry.getSelectedIndex()).getValue().toString();
		}
		
		// Province and city are required only for the default country, matching the lists that
		// onSelect$lbAddrCountry enables.
		if(selectedCountry.equals(DEFAULT_COUNTRY_CODE)){
			if(ComponentValidation.isEmptyCombobox(lbAddrProvince, errAddrProvinceEmpty)){
				isValid = false;
			} 
		
			if(ComponentValidation.isEmptyCombobox(cmbAddrCity, errCityEmpty)){
				isValid = false;
			} 
		}
		
		return isValid;
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Must run first so that the window and component fields are in place before they are used
		// below.
		super.doAfterCompose(comp);
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		//Parent controller
		 parent = (AbstractMainWindowCreate) winFIBondIssuerCreate.getParent();
		 // Lets the parent window reach this create window.
		 parent.setWinCreate(winFIBondIssuerCreate);
		 
		 
		 //Populate Country
		 List<Country> countries = engineRef.getCountries();
		 
		 // Fills the country list before the dependent lists, so the default country is already
		 // selected when provinces and cities load.
		 getCountries();
		 
		 //Populate Province
		 getStates(DEFAULT_COUNTRY_CODE);
		 
		 //Populate Cities
		 getCities(DEFAULT_COUNTRY_CODE,"");
	}


	/**
	 * Populate country listbox
	 */
	private void getCountries(){	
		// Adds one list item per country and preselects the one matching DEFAULT_COUNTRY_CODE.
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		int selectedIndex = -1;
		// Counting starts at 1 because the other handlers treat index 0 as no choice; for example,
		// if the default country is the third country returned, selectedIndex becomes 3. If no
		// country matches, it stays -1 and no item is selected.
		int count = 1;
		List<Country> countries = new ArrayList<Country>();
		try {
			countries = engineRef.getCountries();
		}catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winFIBondIssuerCreate);
		}
		for (Country country : countries) {
			 Listitem listitem = new Listitem();
			 listitem.setValue(country.getCountryCode());
			 listitem.setLabel(country.getShortName());
			 if(country.getCountryCode().equals(DEFAULT_COUNTRY_CODE)){
				 selectedIndex = count;
			 }
			 listitem.setParent(lbAddrCountry);
			 count++;
		 }
		
		 lbAddrCountry.setSelectedIndex(selectedIndex);		
	}
	
	/**
	 * Populate province listbox
	 * @param countryCode
	 * @throws DraritorException 
	 */
	private void getStates(String countryCode) throws DraritorException{
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// Old items are removed first, so switching countries does not pile up entries.
		lbAddrProvince.getItems().clear();
		List<State> stateList = engineRef.getStates(countryCode);
		// The placeholder takes index 0, which is why the selection checks elsewhere test for an
		// index greater than 0.
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(lbAddrProvince);
		 for (State state : stateList) {
			Listitem listitem = new Listitem();
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(lbAddrProvince);		 
         }
		 
		 // Forces the listbox to redraw after its children change.
		 lbAddrProvince.invalidate();
	}
	
	/**
	 * Populate city listbox reference data
	 * @param countryCode
	 * @param stateCode
	 * @throws DraritorException
	 */
	private void getCities(String countryCode, String stateCode) throws DraritorException {
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		cmbAddrCity.getItems().clear();
		// Cities are looked up by state code only; the initial call from doAfterCompose passes an
		// empty state code.
		List<City> cityList = engineRef.getCities(stateCode);
		
		// Adds a placeholder at index 0, the same pattern as the province list.
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbAddrCity);
		 for (City city : cityList){
			Listitem listitem = new Listitem();
			listitem.setValue(city.getCityCode());
			listitem.setLabel(city.getCityName());
			listitem.setParent(cmbAddrCity);		 
         }
		 
		 cmbAddrCity.invalidate();
	}
	
	

	/**
	 * For the default country it enables province and city, shows their markers, and reloads
	 * provinces then cities; for any other country it clears both lists, disables them, and hides
	 * their error labels so stale messages do not stay on screen.
	 */
	public void onSelect$lbAddrCountry(Event e) throws DraritorException{
		String selectedCountry = "";
		// Index 0 counts as no choice, so selecting it leaves selectedCountry empty and takes the
		// else branch.
		if(lbAddrCountry.getSelectedIndex()>0){
			selectedCountry = lbAddrCountry.getSelectedItem().getValue().toString();
		}
		if(selectedCountry.equals(DEFAULT_COUNTRY_CODE)){
			
			provinceMandatory.setVisible(true);
			cityMandatory.setVisible(true);
			lbAddrProvince.setDisabled(false);
			cmbAddrCity.setDisabled(false);
			
			getStates(selectedCountry);
			
			String selectedState = "";
			
			// The province list was just rebuilt, so a real state code is used only if an item
			// past the placeholder is selected; otherwise cities are loaded with an empty state
			// code.
			if (lbAddrProvince.getSelectedIndex() > 0) {
				selectedState = lbAddrProvince.getSelectedItem().getValue().toString();
			}
			getCities(selectedCountry, selectedState);
		} else{
			errAddrProvinceEmpty.setVisible(false);
			errCityEmpty.setVisible(false);
			provinceMandatory.setVisible(false);
			cityMandatory.setVisible(false);
			
			lbAddrProvince.getItems().clear();
			lbAddrProvince.setDisabled(true);
			
			cmbAddrCity.getItems().clear();
			cmbAddrCity.setDisabled(true);
		}
	}
	
	/**
	 * Reloads the city list for the chosen province; choosing the placeholder loads cities with an
	 * empty state code.
	 */
	public void onSelect$lbAddrProvince(Event e) throws DraritorException{
		String selectedState = "";
		
		if (lbAddrProvince.getSelectedIndex() > 0) {
			selectedState = lbAddrProvince.getSelectedItem().getValue().toString();
		}
		
		// Reads the country from the current selection; the province list is enabled only while
		// the default country is chosen.
		String selectedCountry = lbAddrCountry.getSelectedItem().getValue().toString();
		getCities(selectedCountry, selectedState);
	}

	/**
	 * Builds the argument map for the confirmation page, holding both the field values and the
	 * current texts of several error labels under keys named after the components.
	 */
	public Map<String, Object> getArg(){
		Map<String, Object> arg  = new HashMap<String, Object>();
		arg.put("txtBondIssuerCode", txtBondIssuerCode.getValue());
		
		String tempClassification = "";
		String value = "";
		// An index of -1 means no classification was picked, so both the label and the value are
		// stored as empty strings.
		if(rgrClassification.getSelectedIndex() != -1){
			tempClassification = rgrClassification.getItemAtIndexApi(rgrClassification.getSelectedIndex()).getLabel();
			value = rgrClassification.getItemAtIndexApi(rgrClassification.getSelectedIndex()).getValue();
		}
		arg.put("classifyUnder",tempClassification);
		arg.put("classificationValue",value);
		
		arg.put("txtFullName", txtFullName.getValue());
		arg.put("txtClearstreamNumber",txtClearstreamNumber.getValue());
		arg.put("txtEuroclearNumber",txtEuroclearNumber.getValue());
		arg.put("txtOthers",txtOthers.getValue());
		
		arg.put("errBondIssuerCodeEmpty", errBondIssuerCodeEmpty.getValue());
		arg.put("errFullNameEmpty", errFullNameEmpty.getValue());
		arg.put("errFullNameTextOnly", errFullNameTextOnly.getValue());
		arg.put("errOthersTextOnly", errOthersTextOnly.getValue());
		
		
		
		arg.put("txtAddrLine1", txtAddrLine1.getValue());
		arg.put("txtAddrLine2", txtAddrLine2.getValue());
		arg.put("txtAddrLine3", txtAddrLine3.getValue());
		arg.put("txtAddrLine4", txtAddrLine4.getValue());
		arg.put("txtPhoneNo", txtPhoneNo.getValue());
		// When txtFaxNo is null the key is left out instead of being stored with a null value; the
		// same applies to the postal code and the primary office phone below.
		if(txtFaxNo != null){
			arg.put("txtFaxNo", txtFaxNo.getValue());
		}
			
		String tempCountry = "";
		String countryCode = "";
		// Position 0 is treated as no choice, so the label and code stay empty; the province and
		// city blocks follow the same rule.
		if (lbAddrCountry.getSelectedIndex() > 0) {
			tempCountry = lbAddrCountry.getItemAtIndex(lbAddrCountry.getSelectedIndex()).getLabel();
			countryCode = lbAddrCountry.getItemAtIndex(lbAddrCountry.getSelectedIndex()).getValue().toString();
		}
		arg.put("lbAddrCountryLabel", tempCountry);
		arg.put("countryCode", countryCode);
		
		String tempProvince = "";
		String provinceCode = "";
		
		if (lbAddrProvince.getSelectedIndex() > 0) {
			tempProvince = lbAddrProvince.getItemAtIndex(lbAddrProvince.getSelectedIndex()).getLabel();
			provinceCode = lbAddrProvince.getItemAtIndex(lbAddrProvince.getSelectedIndex()).getValue().toString();
		}
		arg.put("lbAddrProvinceLabel", tempProvince);
		arg.put("provinceCode", provinceCode);
		
		String tempCity = "";
		String cityCode = "";
		if (cmbAddrCity.getSelectedIndex() > 0) {
			tempCity = cmbAddrCity.getItemAtIndex(cmbAddrCity.getSelectedIndex()).getLabel();
			cityCode = cmbAddrCity.getItemAtIndex(cmbAddrCity.getSelectedIndex()).getValue().toString();
		}
		arg.put("lbAddrCityLabel", tempCity);
		arg.put("cityCode", cityCode);
			
		if(txtAddrPostalCode != null){
			arg.put("txtAddrPostalCode", txtAddrPostalCode.getValue());
		}
			
		arg.put("errAddress1Empty", errAddress1Empty.getValue());
		arg.put("errTelephoneEmpty", errTelephoneEmpty.getValue());
		arg.put("errAddrCountryEmpty", errAddrCountryEmpty.getValue());
		arg.put("errPostalCodeEmpty", errPostalCodeEmpty.getValue());
				
		arg.put("txtPrimaryContactName", txtPrimaryContactName.getValue());
		if(txtPrimaryContactOfficePhone != null){
			arg.put("txtPrimaryContactOfficePhone", txtPrimaryContactOfficePhone.getValue());
		}
		arg.put("txtPrimaryContactMobilePhone", txtPrimaryContactMobilePhone.getValue());
		arg.put("txtPrimaryContactEmail", txtPrimaryContactEmail.getValue());
		arg.put("errPersonNameEmpty" ,errPersonNameEmpty.getValue());
		arg.put("errPersonNameTextOnly", errPersonNameTextOnly.getValue());
		arg.put("errOfficePhoneEmpty", errOfficePhoneEmpty.getValue());
		arg.put("errEmailAddressEmpty", errEmailAddressEmpty.getValue());
		arg.put("errEmailAddressIlegal", errEmailAddressIlegal.getValue());
		
		
		arg.put("txtSecondContactName", txtSecondContactName.getValue());
		arg.put("txtSecondContactOfficePhone", txtSecondContactOfficePhone.getValue());
		arg.put("txtSecondContactMobilePhone", txtSecondContactMobilePhone.getValue());
		arg.put("txtSecondContactEmail", txtSecondContactEmail.getValue());
		arg.put("errSecondPersonNameTextOnly", errSecondPersonNameTextOnly.getValue());
		arg.put("errSecondaryEmailAddressIlegal", errSecondaryEmailAddressIlegal.getValue());
		
		arg.put("title", CommonFns.getLabel("lbl.fi.bondissuer.createconfirmtitle"));
		// The confirmation page receives the composer supplied by the parent window, so the parent
		// must have been set in doAfterCompose.
		arg.put("composer",parent.getConfirmComposer());
		return arg;
	}
	
	/**
	 * Opens the confirmation page only after doValidate passes; otherwise the form stays open with
	 * its error labels updated.
	 */
	public void onClick$btnSubmit(Event e){
		if(doValidate()){
			navigateTo(ResourceHelper.getFiResource("zul.fiBondIssuerConfirm"), getArg(), winFIBondIssuerCreate);
		}
	}
}
