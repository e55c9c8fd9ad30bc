/*
 * Drives the form for entering a new custodian. It fills cascading country, province and city
 * lists from the ReferenceLookupEngine bean, checks the entered fields, and on save hands every
 * value as a map to the confirm page. doAfterCompose registers this window with its parent and
 * loads the lists, and the select handlers reload provinces and cities as the choice above them
 * changes. onClick$btnSave runs doValidate first and only then calls getArgs and navigates, so the
 * confirm page receives only values that passed the checks. Province and city are enabled and
 * required only when the chosen country equals DEFAULT_COUNTRY_CODE.
 */
package draritor.avantrade.foundation.web.custody.controller;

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

public class FoundationCustodyCreateComposer extends CommonComposer {

	private static final long serialVersionUID = -5810036903615167929L;
	private Window winFoundationCustodyCreate;
	/**
	 * Set in doAfterCompose from the window's parent; getArgs later reads the confirm composer
	 * from it.
	 */
	private AbstractMainWindowCreate parent;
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
	private Textbox txtAddrPostalCode;
	private Listbox cmbAddrCity;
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
	 * Each label is handed to ComponentValidation together with its input, and several checks
	 * below then overwrite its text with a more specific message.
	 */
	private Label errCustodyCodeEmpty;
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
	private Label errPrimarymobilephoneEmpty;
	private Label errPrimaryContactEmail;
	private Label errSecondContactEmail;
	private Label errSecondaryContactNameEmpty;
	private Label errCustodySecondOfficePhoneEmpty;
	private Label errCustodySecondMobilePhone;
	
	/**
	 * Returns true only when every check passes. Each check runs even after an earlier one fails,
	 * so all failing fields are flagged in the same pass instead of stopping at the first.
	 */
	public boolean doValidate() {
		boolean flag = true;
		
		// The secondary contact is optional. Filling in any of its email, mobile or office phone
		// makes name, office phone and mobile phone required and format-checked. A name entered on
		// its own does not trigger these checks.
		if (!txtSecondContactEmail.getValue().isEmpty() || 
				!txtSecondMobilePhone.getValue().isEmpty() || 
				!txtSecondOfficePhone.getValue().isEmpty()) {
			if (ComponentValidation.isEmptyTextbox(txtSecondContactName, errSecondaryContactNameEmpty)) {
				flag = false;
			}
			if (ComponentValidation.isEmptyTextbox(txtSecondOfficePhone, errCustodySecondOfficePhoneEmpty)) {
				flag = false;
			}
			// The format check uses the same label as the empty check just above, so when it fails
			// its message replaces whatever the empty check wrote.
			if (!ComponentValidation.isPhoneNo(txtSecondOfficePhone, errCustodySecondOfficePhoneEmpty)) {
				errCustodySecondOfficePhoneEmpty.setValue(Labels.getLabel("msg.custody.create.phoneformaterror"));
				flag = false;
			}
			if (ComponentValidation.isEmptyTextbox(txtSecondMobilePhone, errCustodySecondMobilePhone)) {
				flag = false;
			}
			if (!ComponentValidation.isPhoneNo(txtSecondMobilePhone, errCustodySecondMobilePhone)) {
				errCustodySecondMobilePhone.setValue(Labels.getLabel("msg.custody.create.phoneformaterror"));
				flag = false;
			}
		}
		
		// When all three secondary fields are blank, the block above was skipped and flag is still
		// true here. This branch only hides secondary error labels that may still be visible from
		// an earlier attempt.
		if (txtSecondContactEmail.getValue().isEmpty() == true && txtSecondMobilePhone.getValue().isEmpty() == true && txtSecondOfficePhone.getValue().isEmpty() == true) {
			errSecondaryContactNameEmpty.setVisible(false);
			errCustodySecondOfficePhoneEmpty.setVisible(false);
			errCustodySecondMobilePhone.setVisible(false);
			errSecondContactEmail.setVisible(false);
			flag = true;
		}
		
		if (ComponentValidation.isEmptyTextbox(txtCustodyCode, errCustodyCodeEmpty)){
			flag = false;
		}
		
		if (ComponentValidation.isEmptyTextbox(txtFullName, errFullNameEmpty)){
			flag = false;
		}
		
		
		if (ComponentValidation.isEmptyTextbox(txtAddrLine1, errAddrLine1Empty)){
			flag = false;
		}
		
		// The empty check gets its own phone-specific message; the format check that follows can
		// overwrite it.
		if (ComponentValidation.isEmptyTextbox(txtPhoneNo, errPhoneNoEmpty)){
			errPhoneNoEmpty.setValue(Labels.getLabel("msg.custody.phonenoempty"));
			flag = false;
		}		
		
		if (!ComponentValidation.isPhoneNo(txtPhoneNo, errPhoneNoEmpty)) {
			errPhoneNoEmpty.setValue(Labels.getLabel("msg.custody.create.phoneformaterror"));
			flag = false;
		}
		
		// Fax is optional: only a non-empty value is format-checked, and an empty one hides its
		// error label.
		if (!ComponentValidation.isEmptyTextbox(txtFaxNo, errFaxNoEmpty)) {
			if (!ComponentValidation.isPhoneNo(txtFaxNo, errFaxNoEmpty)) {
				errFaxNoEmpty.setValue(Labels.getLabel("msg.custody.create.phoneformaterror"));
				flag = false;
			}
		} else {
			errFaxNoEmpty.setVisible(false);
 		}
		
		if (ComponentValidation.isEmptyTextbox(txtAddrPostalCode, errAddrPostalCodeEmpty)){
			flag = false;
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbAddrCountry, errAddrCountryEmpty)){
			flag = false;
		}
				
		// Index 0 counts as no country, which leaves the code empty so the province and city
		// checks below are skipped.
		String coutryCode = "";
		if (cmbAddrCountry.getSelectedIndex() > 0) {
			coutryCode = cmbAddrCountry.getItemAtIndexApi(
					cmbAddrCountry.getSelectedIndex()).getValue().toString();
		}
		// Province and city are required only for the default country. For any other country, the
		// country select handler clears and disables both lists.
		if (coutryCode.equals(DEFAULT_COUNTRY_CODE)) {
			if (ComponentValidation.isEmptyCombobox(cmbAddrProvince, errAddrProvinceEmpty)){
				flag = false;
			}
			
			if (ComponentValidation.isEmptyCombobox(cmbAddrCity, errAddrCityEmpty)){
				flag = false;
			}
		}
		
		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactName, errPrimaryContactNameEmpty)){
			flag = false;
		}
		
		if (ComponentValidation.isEmptyTextbox(txtPrimaryOfficePhone, errPrimaryOfficePhoneEmpty)){
			errPrimaryOfficePhoneEmpty.setValue(Labels.getLabel("msg.custody.officephoneempty"));
			flag = false;
		}
		
		if (!ComponentValidation.isPhoneNo(txtPrimaryOfficePhone, errPrimaryOfficePhoneEmpty)) {
			errPrimaryOfficePhoneEmpty.setValue(Labels.getLabel("msg.custody.create.phoneformaterror"));
			flag = false;
		}
		
		if (ComponentValidation.isEmptyTextbox(txtPrimaryMobilePhone, errPrimarymobilephoneEmpty)){
			errPrimarymobilephoneEmpty.setValue(Labels.getLabel("msg.custody.mobilephoneempty"));
			flag = false;
		}
		
		if (!ComponentValidation.isPhoneNo(txtPrimaryMobilePhone, errPrimarymobilephoneEmpty)) {
			errPrimarymobilephoneEmpty.setValue(Labels.getLabel("msg.custody.create.phoneformaterror"));
			flag = false;
		}
		
		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactEmail, errPrimaryContactEmail)){
			errPrimaryContactEmail.setValue(Labels.getLabel("msg.custody.custodyemailempty"));
			flag = false;
		}
		
		if (!ComponentValidation.isEmail(txtPrimaryContactEmail, errPrimaryContactEmail)) {
			errPrimaryContactEmail.setValue(Labels.getLabel("msg.custody.emailalert"));
			flag = false;
		}
		
		// Runs for the secondary email whether or not the secondary block ran. On failure it
		// forces the label visible, because the all-blank branch above may have hidden it.
		if (!ComponentValidation.isEmail(txtSecondContactEmail, errSecondContactEmail)) {
			errSecondContactEmail.setVisible(true);
			flag = false;
		}
		
		return flag;
	}
	
	/**
	 * Loaded once for the class from the foundation resources. It picks the preselected country
	 * and the states loaded at startup, and decides which country makes province and city
	 * required.
	 */
	private final static String DEFAULT_COUNTRY_CODE 
	 	= ResourceHelper.getFoundationResource("zul.defaultCountryCode");

	/**
	 * Registers this window as the parent's create window, which the confirm page's back button
	 * returns to. It then fills the countries and the default country's states. Cities are loaded
	 * with an empty state code, since no province is chosen yet.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowCreate) winFoundationCustodyCreate.getParent();
		parent.setWinCreate(winFoundationCustodyCreate);
		
		getCountries();
		getStates(DEFAULT_COUNTRY_CODE);
		getCities(DEFAULT_COUNTRY_CODE, "");
	}
	
	/**
	 * Adds one item per country, with the code as value and the short name as label, and
	 * preselects the default country. If the lookup throws, a notify page opens with the message
	 * for the error code and the country list gets no items, leaving selectedIndex at -1.
	 */
	private void getCountries () {
		
		int selectedIndex = -1;
		// count starts at 1, so the n-th country added records index n: if the default is the
		// third country, selectedIndex becomes 3.
		int count = 1;
		List<Country> countries = new ArrayList<Country>();
		
		try {
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			countries = refEngine.getCountries();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
						
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winFoundationCustodyCreate);	
		}
		
		
		for(Country country : countries){
			Listitem listitem = new Listitem();
			listitem.setValue(country.getCountryCode());
			listitem.setLabel(country.getShortName());
			if(country.getCountryCode().equals(DEFAULT_COUNTRY_CODE)){
				selectedIndex = count;
			}
			
			listitem.setParent(cmbAddrCountry);
			count++;
		}
		
		// The value -1 leaves no item selected, which happens when no country code matches the
		// default.
		cmbAddrCountry.setSelectedIndex(selectedIndex);
	}
	
	/**
	 * Rebuilds the province list for countryCode. A value-less "please select" item goes at index
	 * 0, then one item per state, which is why the handlers treat index 0 as nothing chosen.
	 * Lookup errors propagate to the caller.
	 */
	private void getStates(String countryCode) throws DraritorException  {
		cmbAddrProvince.getItems().clear();
		
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<State> stateList = refEngine.getStates(countryCode);
		
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbAddrProvince);
		
		for(State state : stateList) {
			Listitem listitem = new Listitem();
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(cmbAddrProvince);
		}		
	}
	
	/**
	 * Rebuilds the city list the same way, with the placeholder at index 0. The lookup passes only
	 * stateCode, so an empty state code from the placeholder reaches the engine as is.
	 */
	private void getCities(String countryCode, String stateCode) throws DraritorException {
		cmbAddrCity.getItems().clear();
		
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<City> cityList = refEngine.getCities(stateCode);
		
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbAddrCity);
		
		for(City city : cityList) {
			Listitem listitem = new Listitem();
			listitem.setValue(city.getCityCode());
			listitem.setLabel(city.getCityName());
			listitem.setParent(cmbAddrCity);
		}
	}
	
	/**
	 * Collects every entered value under the keys the confirm page reads back, using empty strings
	 * for lists with no selection. For each list, both the item label and its value (the code) are
	 * sent. The confirm composer comes from parent, so doAfterCompose must have run first.
	 */
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		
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
		
		// provinceState
		String stateLabel = "";
		String stateValue = "";
		// Only -1 is taken as no selection here; any other index is read for both label and value.
		if (cmbAddrProvince.getSelectedIndex() != -1) {
			stateLabel = cmbAddrProvince.getItemAtIndex(cmbAddrProvince.getSelectedIndex()).getLabel();
			stateValue = cmbAddrProvince.getItemAtIndexApi(cmbAddrProvince.getSelectedIndex())
					.getValue().toString();
		}
		args.put("stateValue", stateValue);		
		args.put("stateLabel", stateLabel);
		
		//addrCountry
		String countryLabel = "";
		String countryValue = "";
		if (cmbAddrCountry.getSelectedIndex() != -1) {
			countryLabel = cmbAddrCountry.getItemAtIndex(cmbAddrCountry.getSelectedIndex()).getLabel();
			countryValue = cmbAddrCountry.getItemAtIndexApi(cmbAddrCountry.getSelectedIndex())
					.getValue().toString();
		}
		args.put("countryValue", countryValue);
		args.put("countryLabel", countryLabel);
		
		//cityPlace
		String cityLabel = "";
		String cityValue = "";
		if (cmbAddrCity.getSelectedIndex() != -1) {
			cityLabel = cmbAddrCity.getItemAtIndex(cmbAddrCity.getSelectedIndex()).getLabel();
			cityValue = cmbAddrCity.getItemAtIndexApi(cmbAddrCity.getSelectedIndex())
					.getValue().toString();
		}
		args.put("cityValue", cityValue);
		args.put("cityLabel", cityLabel);
		args.put("addrPostalCode", txtAddrPostalCode.getValue());
		// The current texts of the three address error labels travel along with the form values.
		args.put("errAddrCityEmpty", errAddrCityEmpty.getValue());
		args.put("errAddrProvinceEmpty", errAddrProvinceEmpty.getValue());
		args.put("errAddrCountryEmpty", errAddrCountryEmpty.getValue());		
		
		args.put("primaryContactName", txtPrimaryContactName.getValue());
		args.put("primaryOfficePhone", txtPrimaryOfficePhone.getValue());
		args.put("primaryMobilePhone", txtPrimaryMobilePhone.getValue());
		args.put("primaryContactEmail", txtPrimaryContactEmail.getValue());
		
		args.put("secondContactName", txtSecondContactName.getValue());
		args.put("secondOfficePhone", txtSecondOfficePhone.getValue());
		args.put("secondMobilePhone", txtSecondMobilePhone.getValue());
		args.put("secondContactEmail", txtSecondContactEmail.getValue());
		
		
		args.put("title", CommonFns.getLabel("lbl.custody.titlepage.createconfirm"));
		args.put("composer", parent.getConfirmComposer());
		
		return args;
	}
	
	/**
	 * Opens the confirm page only when doValidate passes; otherwise the form stays as it is, with
	 * its error labels.
	 */
	public void onClick$btnSave(Event e) {
		if (doValidate() == true){
			navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustodyConfirm"), getArgs(), winFoundationCustodyCreate);	
		} else {
			return;			
		}
	}
	
	/**
	 * Choosing the default country enables and reloads the provinces, then loads cities for
	 * whatever province is selected after that reload. Any other country empties and disables both
	 * lists. Index 0 is read as no country, which falls into the disabling branch.
	 */
	public void onSelect$cmbAddrCountry(Event e) throws DraritorException {
		String selectedCountry = "";
		if(cmbAddrCountry.getSelectedIndex() > 0){
			selectedCountry = cmbAddrCountry.getSelectedItem().getValue().toString();
		}
		
		if (selectedCountry.equals(DEFAULT_COUNTRY_CODE))
		{
			cmbAddrProvince.setDisabled(false);
			cmbAddrCity.setDisabled(false);
			getStates(selectedCountry);

			String selectedState = "";
			if(cmbAddrProvince.getSelectedIndex() > 0){
				selectedState = cmbAddrProvince.getSelectedItem().getValue().toString();
			}
			getCities(selectedCountry, selectedState);
		}
		else
		{
			cmbAddrProvince.getItems().clear();
			cmbAddrProvince.setDisabled(true);
			cmbAddrCity.getItems().clear();
			cmbAddrCity.setDisabled(true);
		}
	}
	
	/**
	 * Reloads cities for the chosen province; the placeholder at index 0 gives an empty state
	 * code. The country's selected item is read without an index check.
	 */
	public void onSelect$cmbAddrProvince(Event e) throws DraritorException  {
		String selectedState = "";
		if(cmbAddrProvince.getSelectedIndex() > 0){
			selectedState = cmbAddrProvince.getSelectedItem().getValue().toString();
		}
		String selectedCountry = cmbAddrCountry.getSelectedItem().getValue().toString();
		getCities(selectedCountry, selectedState);
	}

}
