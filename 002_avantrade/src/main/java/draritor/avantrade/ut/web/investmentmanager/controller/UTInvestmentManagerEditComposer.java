package draritor.avantrade.ut.web.investmentmanager.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Classification;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.engine.InvestmentManagerEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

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

/**This class implements Edit page of Investment Manager Edit Order
 */
public class UTInvestmentManagerEditComposer extends CommonComposer{

	/**
	 * Variable for main Window
	 */
	private Window winUTInvestmentManagerEdit;
	
	/**
	 * Variable to hold parent composer
	 */
	private AbstractMainWindowSearch parent;

	/**
 	 * Constant string declaration
	 */
	private static final String UT = "ut";
	
	/**
	 * Textbox for Investment Manager code
	 */
	private Textbox txtCode;
	
	/**
	 * Classification Radio group for Classification section
	 */
	private Radiogroup rgrClassification;
	
	/**
	 * Textbox for Full Name
	 */
	private Textbox txtFullName;
	
	/**
	 * Textbox for Display Name
	 */
	private Textbox txtDisplayName;
	
	/**
	 * Textbox for Issuer's Regulatory Code
	 */
	private Textbox txtIssuerRegulatoryCode;
	
	/**
	 * Radio group for ShowFee
	 */
	private Radiogroup rgrShowFee;
	
	 /**
	  * This label says Investment Manager Code is empty
	  */
	 private Label errInvestmentManagerCodeEmpty;

	/**
	 * This label says classification is empty
	 */
 	private Label errClassifyUnderEmpty;
 	
	/**
	 * This Label says full name is empty
	 */
	private Label errFullNameEmpty;
	
	 /**
	  * This Label says full name is illegal.
	  */
	private Label errFullNameIllegal;

	/**
	 * Textbox for Address Line 1 in address detail section
	 */
	private Textbox txtAddrLine1;
	
	/**
	 * Textbox for Address Line 2 in address detail section
	 */
	private Textbox txtAddrLine2;
	
	/**
	 * TextBox for Address Line 3 in address detail section
	 */
 	private Textbox txtAddrLine3;
	
	/**
	 * Textbox for Address Line 4 in address detail section
	 */
	private Textbox txtAddrLine4;
	
	/**
	 * This label says address line1 is empty
	 */
	private Label errAddress1Empty;
	
	/**
	 * Textbox for phone number
	 */
	private Textbox txtPhoneNo;
	
	/**
	 * Textbox for fax number
	 */
	private Textbox txtFaxNo;
	
	/**
	 * Listbox for Address country in address detail section
	 */
	private Listbox cmbAddrCountry; 
	
	/**
	 * Listbox for Address Province/State in address detail section
	 */
	private Listbox cmbAddrProvince;
	
	/**
	 * Listbox for Address City in address detail section
	 */
	private Listbox cmbAddrCity;
	
	/**
	 * Textbox for Address Postal code in address detail section
	 */
 	private Textbox txtAddrPostalCode;
 	
 	 /**
 	  * This label says Telephone is empty
 	  */
 	private Label errTelephoneEmpty;

	/**
	 * This label says Address Country is empty
	 */
	private Label errCountryEmpty;

	/**
	 * This label says address postal code empty
	 */
	private Label errPostalCodeEmpty;
	
	/**
	 * Textbox for Primary Contact Details Name
	 */
	private Textbox txtPrimaryContactName;
	
	/**
	 * Textbox for Primary Contact Details Office Phone
	 */
	private Textbox txtPrimaryContactOfficePhone;
	
	/**
	 * Textbox for Primary Contact Details Mobile Phone in Primary Details section
	 */
	private Textbox txtPrimaryContactMobilePhone;
	
	/**
	 * Textbox for Primary Contact Details Email in Primary Details section
	 */
	private Textbox txtPrimaryContactEmail;

	/**
	 * this label says person name is empty
	 */
	private Label errPersonNameEmpty;

	/**
	 * This label says person name is illegal.
	 */
	private Label errPersonNameIllegal;
	
	 /**
 	  * This label says office phone is empty
 	  */
	private Label errOfficePhoneEmpty;
	
	/**
 	 * This label says mobile phone is empty.
 	 */
	private Label errMobilePhoneEmpty;
	
	/**
	 * This label says Email address is empty
	 */
	private Label errEmailAddressEmpty;

	/**
	 *The label errEmailAddressIllegal
	 */
	private Label errEmailAddressIllegal;
	
	/**
	 *Second contact name
	 */
	private Textbox txtSecondContactName;

	/**
	 * Second contact office phone
	 */
	private Textbox txtSecondContactOfficePhone;

	/**
	 * Second contact mobile phone
	 */
	private Textbox txtSecondContactMobilePhone;

	/**
	 * Second contact email.
	 */
	private Textbox txtSecondContactEmail;
	
	/**
	 * Person Email illegal.(Email format)
	 */
	private Label errSecondaryEmailAddress;
	
	/**
	 * Fax invalid
	 */
	private Label errFaxInvalid;
	
	/**
	 * Second Contact office phone
	 */
	private Label errSecondContactOfficePhone;
	
	/**
	 *Second Contact mobile phone
	 */
	private Label errSecondContactMobilePhone;
	
	/**
	 * Textbox for selected investment manager ID  (hidden)
	 */
	private Textbox txtInvMgrId;
	
	/**
	 *  Investment Manager being edited
	 */
	private InvestmentManager investmentManager;
	
	/**
 	 * Definition for Default Country Code
	 */
 	private static final String DEFAULT_COUNTRY_CODE = ResourceHelper
 			.getUtResource("zul.defaultCountryCode");

	/**
	 * Definition for Default Serial Version Id
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Method Name :doValidate()
	 * Purpose     :client validation for radio button,combobox,textbox,numeric,
	 *              input length and mandatory field
	*/
	public boolean doValidate(){
		// Every check runs even after one fails, so all error labels are updated in a single pass.
		boolean   flag = true;
		//investment manager code
		if (ComponentValidation.isEmptyTextbox(txtCode, errInvestmentManagerCodeEmpty))
			flag = false;
		
		//Classification
		if (ComponentValidation.isEmptyRadio(rgrClassification, errClassifyUnderEmpty))
			flag = false;
		
		//Full Name
		if (ComponentValidation.isEmptyTextbox(txtFullName, errFullNameEmpty))
			flag = false;
		else if(!ComponentValidation.isTextOnly(txtFullName,errFullNameIllegal))
		flag = false;
		
		//Address Line 1
		if (ComponentValidation.isEmptyTextbox(txtAddrLine1, errAddress1Empty))
			flag = false;
		
		//Telephone
		if (ComponentValidation.isEmptyTextbox(txtPhoneNo, errTelephoneEmpty)){
			errTelephoneEmpty.setValue(Labels.getLabel("msg.ut.investmentmanager.telephoneempty"));
			flag = false;
		}
		// This runs even when the empty check above failed and shares its label. If it also
		// rejects, the format message replaces the empty message.
		if(!ComponentValidation.isPhoneNo(txtPhoneNo, errTelephoneEmpty)){
			errTelephoneEmpty.setValue(Labels.getLabel("msg.ut.edit.phoneformaterror"));
			flag = false;
		}
		
		//Fax
		if(!ComponentValidation.isEmptyTextbox(txtFaxNo, errFaxInvalid)){
			if(!ComponentValidation.isPhoneNo(txtFaxNo, errFaxInvalid)){
				errFaxInvalid.setValue(Labels.getLabel("msg.ut.edit.phoneformaterror"));
				flag = false;
			}
		}else{
			errFaxInvalid.setVisible(false);
		}
		
		//Country
		if (ComponentValidation.isEmptyCombobox(cmbAddrCountry, errCountryEmpty))
			flag = false;
		
		//Postal code
		if (ComponentValidation.isEmptyTextbox(txtAddrPostalCode,errPostalCodeEmpty))
			// PostalCode
			flag = false;
		
		// Primary Contact Details Name
		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactName, errPersonNameEmpty))
			flag = false;
		else if(!ComponentValidation.isTextOnly(txtPrimaryContactName,errPersonNameIllegal))
		flag = false;
		
		/*** Office Phone *******/
		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactOfficePhone, errOfficePhoneEmpty)){
			errOfficePhoneEmpty.setValue(Labels.getLabel("msg.ut.investmentmanager.officephoneempty"));
			flag = false;
		}
		if(!ComponentValidation.isPhoneNo(txtPrimaryContactOfficePhone, errOfficePhoneEmpty)){
			errOfficePhoneEmpty.setValue(Labels.getLabel("msg.ut.edit.phoneformaterror"));
			flag = false;
		}
		
		/*** Mobile Phone *******/
		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactMobilePhone, errMobilePhoneEmpty)){
			errMobilePhoneEmpty.setValue(Labels.getLabel("msg.ut.investmentmanager.mobilephoneempty"));
			flag = false;
		}
		if(!ComponentValidation.isPhoneNo(txtPrimaryContactMobilePhone, errMobilePhoneEmpty)){
			errMobilePhoneEmpty.setValue(Labels.getLabel("msg.ut.edit.phoneformaterror"));
			flag = false;
		}
		
		// Email Address 
		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactEmail, errEmailAddressEmpty))
			flag = false;
		else if(!ComponentValidation.isEmail(txtPrimaryContactEmail,errEmailAddressIllegal))
			flag = false;
		
	    //Secondary Contact Email ( Optional)
		if(!ComponentValidation.isEmail(txtSecondContactEmail,errSecondaryEmailAddress))
			flag = false;
		
		//Second Contact's Phone Number
		if(!ComponentValidation.isEmptyTextbox(txtSecondContactOfficePhone, errSecondContactOfficePhone)){
			if(!ComponentValidation.isPhoneNo(txtSecondContactOfficePhone, errSecondContactOfficePhone)){
				errSecondContactOfficePhone.setValue(Labels.getLabel("msg.ut.edit.phoneformaterror"));
				flag = false;
			}
		}else{
			errSecondContactOfficePhone.setVisible(false);
		}
		
		//Second Contact's Mobile Number
		if(!ComponentValidation.isEmptyTextbox(txtSecondContactMobilePhone, errSecondContactMobilePhone)){
			if(!ComponentValidation.isPhoneNo(txtSecondContactMobilePhone, errSecondContactMobilePhone)){
				errSecondContactMobilePhone.setValue(Labels.getLabel("msg.ut.edit.phoneformaterror"));
				flag = false;
			}
		}else{//clear error message
			errSecondContactMobilePhone.setVisible(false);
		}
		return flag;
	}//End of doValidate()
	
	/* (non-Javadoc)
	 * @see draritor.avantrade.common.controller.CommonComposer#doAfterCompose(org.zkoss.zk.ui.Component)
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		 InvestmentManagerEngine invEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean("invEngine");
		
		parent = (AbstractMainWindowSearch) winUTInvestmentManagerEdit.getParent();
		// The window is registered with the parent before any loading, so the parent holds it even
		// if a load below throws.
		parent.setWinEdit(winUTInvestmentManagerEdit);
		
		//load investment Manager details
		investmentManager = invEngine.loadInvestmentManagerdetail(UUID.fromString(txtInvMgrId.getValue()));
		
		 //Select Classification
		 if(investmentManager.getClassification().shortValue() == Classification.Bank.getCode())
			 rgrClassification.setSelectedIndex(0);
		 else
			 rgrClassification.setSelectedIndex(1);
	     //Select Show Fee
		 if(investmentManager.getShowFee().shortValue() == BooleanStatus.Yes.getCode())
			 rgrShowFee.setSelectedIndex(0);
		 else
			 rgrShowFee.setSelectedIndex(1);
		 //Get country dropdown list
		 getCountries();
		 
		 // retrieve state list
		getStates(DEFAULT_COUNTRY_CODE);
			
		// retrieve city list
		getCities(DEFAULT_COUNTRY_CODE, "");
	}
	
	/**
	 * This method will get the list of countries from the database
	 * 
	 * @throws DraritorException
	 */
	private void getCountries() throws DraritorException {
		 // Get bean
		InvestmentManagerEngine invEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean("invEngine");
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
 		 // Get the country
		List<Country> countries = engineRef.getCountries();
		// The preselected country comes from a record loaded here, independent of the
		// investmentManager field.
		InvestmentManager investmentManager = invEngine.loadInvestmentManagerdetail(UUID.fromString(txtInvMgrId.getValue()));

		Listitem listitem;
 		for (Country country : countries) {
			// Populate the country
			listitem = new Listitem();
			listitem.setValue(country.getCountryCode());
			listitem.setLabel(country.getShortName());
			listitem.setParent(cmbAddrCountry);
			// Country codes are matched ignoring case. The country list has no placeholder item,
			// so index 0 is a real country.
			if (country.getCountryCode().equalsIgnoreCase(
					investmentManager.getAddress().getCountry())) {
				listitem.setSelected(true);
			}
		}
	}
	
	/**
	 * This method will get the list of states from the database
	 * 
	 * @param countryCode
	 *            as the selected country
	 * @throws DraritorException
	 */
	private void getStates(String countryCode) throws DraritorException {
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		// Clear first until active items
		cmbAddrProvince.getItems().clear();
		Address address = investmentManager.getAddress(); 
		// Get the state
		List<State> stateList = engineRef.getStates(countryCode);
		// The "please select" item has no value and always sits at index 0. This is why the select
		// handlers treat index 0 as no choice.
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels
				.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbAddrProvince);
		for (State state : stateList) {
			// Populate the state
			Listitem listitem = new Listitem();
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(cmbAddrProvince);
			// Province codes are matched case-sensitively, unlike the country match in
			// getCountries.
			if (state.getStateCode().equals(address.getProvince())) {
				listitem.setSelected(true);
			}
		}
	}
	
	/**
	 * This method will get the list of cities from database
	 * 
	 * @param countryCode
	 *            as the selected country
	 * @param stateCode
	 *            as the selected state
	 * @throws DraritorException
	 */
	private void getCities(String countryCode, String stateCode)
			throws DraritorException {
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		cmbAddrCity.getItems().clear();
		Address address = investmentManager.getAddress();
		// get state code
		if ((stateCode!=null && stateCode.equals(""))
				&& cmbAddrProvince.getSelectedIndex() > 0) {
			stateCode = cmbAddrProvince
					.getItemAtIndexApi(cmbAddrProvince.getSelectedIndex())
					.getValue().toString();
		}
		// Get the city
		List<City> cityList = engineRef.getCities(stateCode);

		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels
				.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbAddrCity);
		// Populate the city
		for (City city : cityList) {
			Listitem listitem = new Listitem();
			listitem.setValue(city.getCityCode());
			listitem.setLabel(city.getCityName());
			listitem.setParent(cmbAddrCity);
			// A stored address without a city leaves only the placeholder or nothing selected.
			if (address.getCity()!=null&&city.getCityCode().equals(address.getCity())) {
				listitem.setSelected(true);
			}
		}
	}
	
	/**
	 * Method Name : getArgs
	 * Purpose     : Getting Modal dialog parameter
	 * @return return parameter of Edit page		
	*/
	public Map<String, Object> getArgs(){
		Map<String, Object> args = new HashMap<String, Object>();
		
		args.put("invMgrId", txtInvMgrId.getValue());
		//Display Investment Manager code
		args.put("txtCode", txtCode.getValue());
		
		//Classification
		String label="";
		String value="";
		// With no selection, label and value stay "" and the stored index is -1.
		if(rgrClassification.getSelectedIndex() != -1){
			label = rgrClassification.getItemAtIndexApi(rgrClassification.getSelectedIndex()).getLabel();
			value = rgrClassification.getItemAtIndexApi(rgrClassification.getSelectedIndex()).getValue();
		}
		args.put("rgrClassificationValue", value);
		args.put("rgrClassification", label);
		args.put("rgrClassificationIndex", rgrClassification.getSelectedIndex());
		
		//Show Fee
		if(rgrShowFee.getSelectedIndex() != -1){
			label = rgrShowFee.getItemAtIndexApi(rgrShowFee.getSelectedIndex()).getLabel();
			value = rgrShowFee.getItemAtIndexApi(rgrShowFee.getSelectedIndex()).getValue();
		}
		// Short.valueOf needs a numeric radio value and throws NumberFormatException otherwise.
		args.put("rgrShowFeeValue",Short.valueOf(value));
		args.put("rgrShowFee", label);
		args.put("rgrShowFeeIndex", rgrShowFee.getSelectedIndex());
		
		//Display Investment Manager Full Name
		args.put("txtFullName", txtFullName.getValue());
		
		//Display Investment Manager Display Name
		args.put("txtDisplayName", txtDisplayName.getValue());
		
		//Display Investment Manager Issuers Regulatory Code
		args.put("txtIssuerRegulatoryCode", txtIssuerRegulatoryCode.getValue());
		
		//Display Investment Manager Address detail
		args.put("txtAddrLine1", txtAddrLine1.getValue());
		args.put("txtAddrLine2", txtAddrLine2.getValue());
		args.put("txtAddrLine3", txtAddrLine3.getValue());
		args.put("txtAddrLine4", txtAddrLine4.getValue());
		args.put("txtPhoneNo",txtPhoneNo.getValue());
		args.put("txtFaxNo",txtFaxNo.getValue());
		
		// Resets label and value so the country entries do not carry over the Show Fee values.
		label = "";
	    value = "";
	    if(cmbAddrCountry.getSelectedIndex() != -1){
	    	label = cmbAddrCountry.getItemAtIndex(cmbAddrCountry.getSelectedIndex()).getLabel();
	    	value = cmbAddrCountry.getItemAtIndexApi(cmbAddrCountry.getSelectedIndex()).getValue().toString();
	    }		
		args.put("cmbAddrCountry",label);
		args.put("cmbAddrCountryValue", value);
		
		label = "";
		value = "";
		
		if(cmbAddrProvince.getSelectedIndex() > 0){
			label = cmbAddrProvince.getItemAtIndex(cmbAddrProvince.getSelectedIndex()).getLabel();
			value = cmbAddrProvince.getItemAtIndexApi(cmbAddrProvince.getSelectedIndex()).getValue().toString();
		}
		args.put("provinceLabel", label);
		args.put("cmbAddrProvinceValue", value);
		
		label = "";
		value = "";
		
		if(cmbAddrCity.getSelectedIndex() > 0){
			label = cmbAddrCity.getItemAtIndex(cmbAddrCity.getSelectedIndex()).getLabel();
			value = cmbAddrCity.getItemAtIndexApi(cmbAddrCity.getSelectedIndex()).getValue().toString();
		}
		args.put("cityLabel", label);
		args.put("cmbAddrCityValue", value);
		
		args.put("txtAddrPostalCode", txtAddrPostalCode.getValue());
		
		//Display Investment Manager Primary Contact detail
		args.put("txtPrimaryContactName", txtPrimaryContactName.getValue());
		args.put("txtPrimaryContactOfficePhone", txtPrimaryContactOfficePhone.getValue());
		args.put("txtPrimaryContactMobilePhone", txtPrimaryContactMobilePhone.getValue());
		args.put("txtPrimaryContactEmail", txtPrimaryContactEmail.getValue());
		
	  //Display Investment Manager Second Contact details
		args.put("txtSecondContactName", txtSecondContactName.getValue());
		args.put("txtSecondContactOfficePhone", txtSecondContactOfficePhone.getValue());
		args.put("txtSecondContactMobilePhone", txtSecondContactMobilePhone.getValue());
		args.put("txtSecondContactEmail", txtSecondContactEmail.getValue());
		
		// Confirm page title 
		args.put("title", CommonFns.getLabel("lbl.ut.investmentmanager.editconfirmtitle"));
		// Set Composer to be used
		args.put("composer",
				parent.getConfirmEditComposer());
		return args;
	}
	
	/**
	 * On Click Event for "Submit" button
	 * @param e Event
	 */
	public void onClick$btnSubmit(Event e){
		// getArgs is built only after validation passes, so the confirm page receives only
		// validated input.
		if(doValidate())
			navigateTo(ResourceBundle.getBundle(UT).getString("zul.utInvestmentManagerConfirm"), getArgs(),winUTInvestmentManagerEdit);
	}
	
	/**
	 *  Click event of button Back
	 *  @param e on click event
	 */
	public void onClick$btnBack(Event e){
		backTo(parent.getWinSearch(), winUTInvestmentManagerEdit);
	}

	/**
	 * Select event for "cmbAddrCountry" combobox
	 * @param e - select event
	 */
	public void onSelect$cmbAddrCountry(Event e) {        
		 String selectedCountry = "";
	        
	        try {
	            // Getting selected country
	            if (cmbAddrCountry.getSelectedIndex() > 0) {
	                selectedCountry = cmbAddrCountry.getSelectedItem().getValue().toString();
	            }
	            
	            // Only the default country has province and city lookups. Any other country leaves
	            // both lists empty and disabled.
	            if (selectedCountry.equals(DEFAULT_COUNTRY_CODE)) {
	                cmbAddrProvince.setDisabled(false);
	                cmbAddrCity.setDisabled(false);
	                
	                // Getting states list
	                getStates(selectedCountry);

	                String selectedState = "";
	                // Getting selected state
	                if (cmbAddrProvince.getSelectedIndex() > 0) {
	                    selectedState = cmbAddrProvince.getSelectedItem().getValue().toString();
	                }
	                
	                // Getting cities based on country state combination
	                getCities(selectedCountry, selectedState);
	            }
	            else {
	                // Clearing province list
	                cmbAddrProvince.getItems().clear();
	                cmbAddrProvince.setDisabled(true);

	                // Clearing city list
	                cmbAddrCity.getItems().clear();
	                cmbAddrCity.setDisabled(true);
	            }
	        }
	        catch (DraritorException e1) {
	        	// Get message
        		Map<String, Object> argError = new HashMap<String, Object>();
        		// A lookup failure replaces the edit flow with the common notification page. The
        		// message is resolved from the error code with no arguments.
        		argError.put("title",CommonFns.getLabel("msg.common.systemerror"));
        		argError.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[]{}));
        		navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTInvestmentManagerEdit);
	        }
	}
	
	/**
	 * Select event for "cmbAddrProvince" combobox
	 * @param e - select event
	 */
	public void onSelect$cmbAddrProvince(Event e) {
		 String selectedState = "";
	        
	        try {
	        	
	            if (cmbAddrProvince.getSelectedIndex() > 0)
	                selectedState = cmbAddrProvince.getSelectedItem().getValue().toString();
	            
	            // This requires a selected country. With none, getSelectedItem() returns null and
	            // toString() throws NullPointerException, which is not caught here.
	            String selectedCountry = cmbAddrCountry.getSelectedItem().getValue().toString();
	            
	            getCities(selectedCountry, selectedState);
	        }
	        catch (DraritorException e1) {
	        	// Get message
        		Map<String, Object> argError = new HashMap<String, Object>();
        		argError.put("title",CommonFns.getLabel("msg.common.systemerror"));
        		argError.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[]{}));
        		navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTInvestmentManagerEdit);
	        }
		
	}
}
