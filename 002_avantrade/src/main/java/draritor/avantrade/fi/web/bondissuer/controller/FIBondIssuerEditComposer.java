/*
 * Drives the bond issuer edit form and its hand-off to a confirmation page. On compose it
 * registers its window with the parent search window and preselects the Bank or NonBank radio from
 * the incoming arguments. It then fills the country, province and city listboxes from the
 * reference lookup engine, preselecting entries whose codes match values in those arguments.
 * Choosing a country or province refills the dependent lists. Submit runs every field check and,
 * only if all pass, packs the form values into a map and navigates to the confirmation page. Back
 * returns to the parent's search window.
 */
package draritor.avantrade.fi.web.bondissuer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Classification;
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

public class FIBondIssuerEditComposer extends CommonComposer 
{
	private static final long serialVersionUID = -4049337980815292077L;
	/**
	 * Read once when the class loads; this is the only country for which province and city are
	 * listed and required.
	 */
	private static final String DEFAULT_COUNTRY_CODE = ResourceHelper.getFiResource("zul.defaultCountryCode");

	private org.zkoss.zul.Window winFIBondIssuerEdit;
	
	/**
	 * Assigned in doAfterCompose; getArg and the back handler both dereference it, so those calls
	 * depend on compose having finished.
	 */
	private AbstractMainWindowSearch parent;
	
	private org.zkoss.zul.Label txtBondIssuerCode;

	private org.zkoss.zul.api.Radiogroup rgrClassification;

	private org.zkoss.zul.Textbox txtFullName;
	private org.zkoss.zul.Textbox txtClearstreamNumber;
	private org.zkoss.zul.Textbox txtEuroclearNumber;
	private org.zkoss.zul.Textbox txtOthers;

	private org.zkoss.zul.Textbox txtAddrLine1;
	private org.zkoss.zul.Textbox txtAddrLine2;
	private org.zkoss.zul.Textbox txtAddrLine3;
	private org.zkoss.zul.Textbox txtAddrLine4;
	private org.zkoss.zul.Textbox txtPhoneNo;
	private org.zkoss.zul.Textbox txtFaxNo;
	private Listbox lbAddrCountry;	
	private Listbox lbAddrProvince;	
	private Listbox cmbAddrCity;	
	private org.zkoss.zul.Textbox txtAddrPostalCode;
	
	private org.zkoss.zul.Textbox txtPrimaryContactName;
	private org.zkoss.zul.Textbox txtPrimaryContactOfficePhone;
	private org.zkoss.zul.Textbox txtPrimaryContactMobilePhone;
	private org.zkoss.zul.Textbox txtPrimaryContactEmail;
	
	private org.zkoss.zul.Textbox txtSecondContactName;
	private org.zkoss.zul.Textbox txtSecondContactOfficePhone;
	private org.zkoss.zul.Textbox txtSecondContactMobilePhone;
	private org.zkoss.zul.Textbox txtSecondContactEmail;

	private org.zkoss.zul.Label errFullNameEmpty;
	private org.zkoss.zul.Label errFullNameTextOnly;
	private org.zkoss.zul.Label errOthersTextOnly;
	
	private org.zkoss.zul.Label errAddress1Empty;
	private org.zkoss.zul.Label errTelephoneEmpty;
	private org.zkoss.zul.Label errAddrCountryEmpty;
	private org.zkoss.zul.Label errPostalCodeEmpty;
	
	private org.zkoss.zul.Label errPersonNameEmpty;
	private org.zkoss.zul.Label errPersonNameTextOnly;
	private org.zkoss.zul.Label errOfficePhoneEmpty;
	private org.zkoss.zul.Label errEmailAddressEmpty;
	private org.zkoss.zul.Label errEmailAddressIlegal;
	private org.zkoss.zul.Label errSecondPersonNameTextOnly;
	private org.zkoss.zul.Label errSecondaryEmailAddressIlegal;
	private org.zkoss.zul.Label errAddrProvinceEmpty;
	private org.zkoss.zul.Label errAddrCityEmpty;

	private Label errFaxNoEmpty;


	/**
	 * Mandatory markers for province and city; onSelect$lbAddrCountry shows them only for the
	 * default country.
	 */
	private Label provinceMandatory;
	private Label cityMandatory;

	
	private org.zkoss.zul.Radio rdoBank;
	private org.zkoss.zul.Radio rdoNonBank;

	/**
	 * Its value is copied into the argument map under "bondIssuerId".
	 */
	private Label bondIssuerId;


	/**
	 * Each check is a separate if that only clears the flag, so every check runs even after one
	 * fails. This lets every failing field show its error label at once. Full name and primary
	 * contact name must be both non-empty and text-only.
	 */
	public boolean doValidate()
	{
		boolean isValid = true;

		if (ComponentValidation.isEmptyTextbox(txtFullName, errFullNameEmpty))
			isValid = false;
		if (!ComponentValidation.isTextOnly(txtFullName, errFullNameTextOnly))
			isValid = false;
		
		// The text-only rule applies only when Others is non-empty. The value is compared
		// untrimmed here, unlike the second contact name below, so whitespace alone still goes to
		// isTextOnly.
		if (!txtOthers.getValue().equals(""))
			if (!ComponentValidation.isTextOnly(txtOthers, errOthersTextOnly))
				isValid = false;
		if (ComponentValidation.isEmptyTextbox(txtAddrLine1, errAddress1Empty))
			isValid = false;
		if (ComponentValidation.isEmptyTextbox(txtPhoneNo, errTelephoneEmpty))
			isValid = false;
		if (ComponentValidation.isEmptyTextbox(txtFaxNo, errFaxNoEmpty))
			isValid = false;

		if (ComponentValidation.isEmptyTextbox(txtAddrPostalCode, errPostalCodeEmpty))
			isValid = false;

		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactName, errPersonNameEmpty))
			isValid = false;
		if (!ComponentValidation.isTextOnly(txtPrimaryContactName, errPersonNameTextOnly))
			isValid = false;
		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactOfficePhone, errOfficePhoneEmpty))
			isValid = false;
		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactEmail, errEmailAddressEmpty))
			isValid = false;
		if (!ComponentValidation.isEmail(txtPrimaryContactEmail, errEmailAddressIlegal))
			isValid = false;
		
		if (!(txtSecondContactName.getValue().trim().equals("")))
			if (!ComponentValidation.isTextOnly(txtSecondContactName, errSecondPersonNameTextOnly))
				isValid = false;
		
		// Apart from the null guard, this check does not skip an empty value the way the name
		// check above does.
		if (txtSecondContactEmail!=null)
			if (!ComponentValidation.isEmail(txtSecondContactEmail, errSecondaryEmailAddressIlegal))
				isValid = false;
		

		String selectedCountry = "";
		
		// selectedCountry is filled only when the country check passes; otherwise it keeps its
		// initial value.
		if (ComponentValidation.isEmptyCombobox(lbAddrCountry, errAddrCountryEmpty))
			isValid = false;
		else
			selectedCountry = lbAddrCountry.getItemAtIndex(lbAddrCountry.getSelectedIndex()).getValue().toString(); 

		// Province and city are checked only for the default country; any other selected country
		// skips both checks.
		if (selectedCountry.equals(DEFAULT_COUNTRY_CODE))
		{
			if (ComponentValidation.isEmptyCombobox(lbAddrProvince, errAddrProvinceEmpty))
				isValid = false;
			if (ComponentValidation.isEmptyCombobox(cmbAddrCity, errAddrCityEmpty))
				isValid = false;
		}
		
		return isValid;
	}


	@Override
	public void doAfterCompose(Component comp) throws Exception 
	{
		// The superclass call comes first because the wired window, the radios and the inherited
		// arg map are used right after it.
		super.doAfterCompose(comp);
				
		parent = (AbstractMainWindowSearch) winFIBondIssuerEdit.getParent();
		parent.setWinEdit(winFIBondIssuerEdit);

		// "classifyUnderCode" must be present and numeric. A missing key fails on toString and
		// non-numeric text makes Short.valueOf throw NumberFormatException.
		short classifyUnder = Short.valueOf(arg.get("classifyUnderCode").toString());
		// The radios carry the enum names as values; getArg reads them back as
		// "rgrClassificationValue".
		rdoBank.setValue(Classification.Bank.toString());
		rdoNonBank.setValue(Classification.NonBank.toString());
		// Only Bank's code selects Bank; any other code selects NonBank.
		if (classifyUnder == Classification.Bank.getCode())
		{
			rdoBank.setSelected(true);
			rdoNonBank.setSelected(false);
		}
		else
		{
			rdoBank.setSelected(false);
			rdoNonBank.setSelected(true);
		}
		// The lists are loaded for the default country whatever country the arguments carry.
		// Passing "" as the state makes getCities fall back to the province getStates preselected.
		this.getCountries();
		this.getStates(DEFAULT_COUNTRY_CODE);
		this.getCities(DEFAULT_COUNTRY_CODE,"");

	}
	

	/**
	 * Unlike provinces and cities, no placeholder item is added, so countries start at index 0.
	 * The match against the "lbAddrCountry" argument ignores case.
	 */
	private void getCountries() throws DraritorException
	{
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<Country> countries = engineRef.getCountries();
		Listitem listitem;
		
		for (Country country : countries) 
		{
			listitem = new Listitem();
			listitem.setValue(country.getCountryCode());
			listitem.setLabel(country.getShortName());
			listitem.setParent(lbAddrCountry);
			
			if (country.getCountryCode().equalsIgnoreCase((String)arg.get("lbAddrCountry"))){
				listitem.setSelected(true);
			}
		}
		
	}		

	
	/**
	 * Clears the list, adds an unvalued placeholder at index 0, then one item per state. The
	 * placeholder is why callers treat only index > 0 as a real choice. The preselect match
	 * against "lbAddrProvince" is case-sensitive.
	 */
	private void getStates(String countryCode) throws DraritorException
	{
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		this.lbAddrProvince.getItems().clear();
		List<State> stateList = engineRef.getStates(countryCode);
		
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(this.lbAddrProvince);
		
		Listitem listitem;
		for (State state : stateList)
		{
			listitem = new Listitem();
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(this.lbAddrProvince);
			if (state.getStateCode().equals(arg.get("lbAddrProvince"))){
				listitem.setSelected(true);
			}
			
		}
		// Makes ZK redraw the listbox after its items were replaced.
		this.lbAddrProvince.invalidate();
		
	}

	
	/**
	 * Rebuilds the city list for a state, with the same placeholder-then-items layout as
	 * getStates. The preselect matches the "cmbAddrCity" argument. The lookup uses only the state
	 * code.
	 */
	private void getCities(String countryCode, String stateCode) throws DraritorException
	{
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		this.cmbAddrCity.getItems().clear();
		
		// Example: doAfterCompose passes "". If getStates preselected the province named in the
		// arguments, that province's code is used to fetch cities.
		if (stateCode.equals("") && ComponentValidation.isSelected(lbAddrProvince))
			stateCode = lbAddrProvince.getItemAtIndexApi(lbAddrProvince.getSelectedIndex()).getValue().toString();
		
		List<City> cityList = engineRef.getCities(stateCode);
		
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(this.cmbAddrCity);
		
		Listitem listitem;
		for (City city : cityList)
		{
			listitem = new Listitem();
			listitem.setValue(city.getCityCode());
			listitem.setLabel(city.getCityName());
			listitem.setParent(this.cmbAddrCity);
			if (city.getCityCode().equals(arg.get("cmbAddrCity"))){
				listitem.setSelected(true);
			}
			
		}
		this.cmbAddrCity.invalidate();
	}
	
	
	/**
	 * Any pick not above index 0 is treated as no country.
	 */
	public void onSelect$lbAddrCountry(Event e) throws DraritorException 
	{
		String selectedCountry = "";

		if (lbAddrCountry.getSelectedIndex()>0)
		{
			selectedCountry = lbAddrCountry.getSelectedItem().getValue().toString();
		}

		// For the default country the province and city lists are enabled and refilled. Cities
		// follow the province preselected from the arguments, or the fallback in getCities when
		// none is selected.
		if(selectedCountry.equals(DEFAULT_COUNTRY_CODE))
		{
			provinceMandatory.setVisible(true);
			cityMandatory.setVisible(true);
			lbAddrProvince.setDisabled(false);
			cmbAddrCity.setDisabled(false);
			getStates(selectedCountry);
			String selectedState = "";
			if (lbAddrProvince.getSelectedIndex() > 0)
				selectedState = lbAddrProvince.getSelectedItem().getValue().toString();
			getCities(selectedCountry,selectedState);
		}
		else 
		{
			// For any other country both lists lose all items, placeholders included, and are
			// disabled, so getArg later sends empty province and city values.
			lbAddrProvince.getItems().clear();
			lbAddrProvince.setDisabled(true);
			cmbAddrCity.getItems().clear();
			cmbAddrCity.setDisabled(true);
			provinceMandatory.setVisible(false);
			cityMandatory.setVisible(false);
		}
	}

	/**
	 * Picking the placeholder gives an empty state, so getCities falls back to the current
	 * province selection. A country must be selected, since its item is dereferenced directly.
	 */
	public void onSelect$lbAddrProvince(Event e) throws DraritorException 
	{
		String selectedState = "";

		if (lbAddrProvince.getSelectedIndex()>0)
			selectedState = lbAddrProvince.getSelectedItem().getValue().toString();
			
		String selectedCountry = lbAddrCountry.getSelectedItem().getValue().toString();
		getCities(selectedCountry,selectedState);
	}

		
	/**
	 * Builds a new map that shadows the inherited arg field, so the incoming arguments are left
	 * untouched. Most keys are component ids. Each listbox contributes both a display label and a
	 * code.
	 */
	public Map<String, Object> getArg()
	{
		Map<String, Object> arg = new HashMap<String, Object>();
		
		//FOR ISSUER IDENTIFICATION
		
		String tempClassification;
		String countryCode="";
		String tempProvince;
		String tempCity;
		String tempCountry;
		String provinceCode="";
		String cityCode="";
		
		arg.put("txtBondIssuerCode", txtBondIssuerCode.getValue());
		
		tempClassification="";
		// -1 means no radio is chosen. The three classification keys are then left out of the map
		// rather than set to empty.
		if (rgrClassification.getSelectedIndex() != -1)
		{
			tempClassification = rgrClassification.getItemAtIndexApi(rgrClassification.getSelectedIndex()).getLabel();
			arg.put("classifyUnder",  tempClassification);
			arg.put("rgrClassificationValue",rgrClassification.getItemAtIndexApi(rgrClassification.getSelectedIndex()).getValue());// to set rgrClassification value
			arg.put("rgrClassificationIndex", rgrClassification.getSelectedIndex());

		}

		arg.put("txtFullName", txtFullName.getValue());
		arg.put("txtClearstreamNumber", txtClearstreamNumber.getValue());
		arg.put("txtEuroclearNumber", txtEuroclearNumber.getValue());
		arg.put("txtOthers", txtOthers.getValue());
		
		//FOR ADDRESS INFORMATION
		arg.put("txtAddrLine1", txtAddrLine1.getValue());
		arg.put("txtAddrLine2", txtAddrLine2.getValue());
		arg.put("txtAddrLine3", txtAddrLine3.getValue());
		arg.put("txtAddrLine4", txtAddrLine4.getValue());
		arg.put("txtPhoneNo", txtPhoneNo.getValue());
		// The keys behind the null guards are absent, not empty, when the component is not wired.
		if (txtFaxNo!=null)
			arg.put("txtFaxNo", txtFaxNo.getValue());
		
		tempCountry="";
		countryCode="";
		
		// Index 0 is skipped for country, province and city alike. Label and code then stay "" in
		// the map.
		if (lbAddrCountry.getSelectedIndex() > 0)
		{
			tempCountry = lbAddrCountry.getItemAtIndex(lbAddrCountry.getSelectedIndex()).getLabel();
			countryCode = lbAddrCountry.getItemAtIndex(lbAddrCountry.getSelectedIndex()).getValue().toString();
		}
		arg.put("lbAddrCountryLabel",  tempCountry);
		arg.put("countryCode",  countryCode);
		
		tempProvince="";
		provinceCode="";

		if (lbAddrProvince.getSelectedIndex() > 0){
			tempProvince = lbAddrProvince.getItemAtIndex(lbAddrProvince.getSelectedIndex()).getLabel();
			provinceCode = lbAddrProvince.getItemAtIndex(lbAddrProvince.getSelectedIndex()).getValue().toString();
		}
		arg.put("lbAddrProvinceLabel",  tempProvince);
		arg.put("provinceCode",  provinceCode);
		
		tempCity="";
		cityCode="";

		if (cmbAddrCity.getSelectedIndex() > 0){
			tempCity = cmbAddrCity.getItemAtIndex(cmbAddrCity.getSelectedIndex()).getLabel();
			cityCode = cmbAddrCity.getItemAtIndex(cmbAddrCity.getSelectedIndex()).getValue().toString();
		}
		arg.put("lbAddrCityLabel",  tempCity);
		arg.put("cityCode",  cityCode);

		if (txtAddrPostalCode!=null)
			arg.put("txtAddrPostalCode", txtAddrPostalCode.getValue());

		//FOR CONTACT INFORMATION
		arg.put("txtPrimaryContactName", txtPrimaryContactName.getValue());
		if (txtPrimaryContactOfficePhone!=null)
			arg.put("txtPrimaryContactOfficePhone", txtPrimaryContactOfficePhone.getValue());
		arg.put("txtPrimaryContactMobilePhone", txtPrimaryContactMobilePhone.getValue());
		arg.put("txtPrimaryContactEmail", txtPrimaryContactEmail.getValue());

		arg.put("txtSecondContactName", txtSecondContactName.getValue());
		arg.put("txtSecondContactOfficePhone", txtSecondContactOfficePhone.getValue());
		arg.put("txtSecondContactMobilePhone", txtSecondContactMobilePhone.getValue());
		arg.put("txtSecondContactEmail", txtSecondContactEmail.getValue());
		
    	//FOR ERROR LABEL
		arg.put("errSecondPersonNameTextOnly", errSecondPersonNameTextOnly.getValue());
		arg.put("errSecondaryEmailAddressIlegal", errSecondaryEmailAddressIlegal.getValue());
		
		//FOR ID
		arg.put("bondIssuerId", bondIssuerId.getValue());
		// The confirmation page also receives a title and the composer supplied by the parent
		// search window.
		arg.put("title", CommonFns.getLabel("lbl.fi.bondissuer.editconfirmtitle"));
		arg.put("composer",parent.getConfirmEditComposer());
		return arg;
	}

	public void onClick$btnSubmit(Event e)
	{
		// getArg runs only after validation passes. On failure nothing navigates and the error
		// labels are left as the checks set them.
		if (doValidate())
		{			
			navigateTo(ResourceHelper.getFiResource("zul.fiBondIssuerConfirm"), getArg(), winFIBondIssuerEdit);
		}
	}

    public void onClick$btnBack(Event e)
    {
    	// Returns to the search window held by the parent.
    	backTo(parent.getWinSearch(), winFIBondIssuerEdit);
    }

}
