/*
 * Lets a user edit and resubmit a counter party record that was rejected, inside a ZK window
 * hosted by a rejected-records main window. doAfterCompose deserializes the submitted CounterParty
 * from the AVMApplicationData passed in the composer's arg map and fills the country, province and
 * city listboxes in that order, since each lookup reads the item just selected in the listbox
 * before it. The select handlers for country and province rebuild the dependent listboxes when the
 * user changes them. Submit runs doValidate and, if it passes, opens the confirmation page with
 * the map built by getArgs; Back returns to the parent's rejected list.
 */
package draritor.avantrade.fi.web.counterparty.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.util.Serialization;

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

public class FICounterPartyResubmitComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	private Window winFICounterPartyResubmit;
	
	/**
	 * Host window, taken from this window's parent in doAfterCompose; onClick$btnBack reads its
	 * rejected list window, so it must be set before Back is clicked.
	 */
	private AbstractMainWindowRejected parent;
	
	/**Field Counter Party*/
	private Textbox 			txtCounterPartyCode;
	private Textbox 			txtFullName;
	private Textbox				txtDisplayName;
	private Textbox 			txtSWIFTCode;
	private Textbox				txtJSXCode;
	private Textbox				txtBICode;
	private Textbox				txtNPWP;
	
	/**Error Field*/
	private Label				errCounterPartyCodeEmpty;
	private Label 				errFullNameEmpty;
	
	/**Contact Detail*/
	private Textbox				txtAddrLine1;
	private Textbox 			txtAddrLine2;
	private Textbox 			txtAddrLine3;
	private Textbox 			txtAddrLine4;
	private Textbox				txtPhoneNo;
	private Textbox				txtFaxNo;	
	private Listbox				cmbAddrProvince;
	private Listbox 			cmbAddrCity;
	private Textbox 			txtAddrPostalCode;
	private Listbox 			cmbAddrCountry;
	
	/**Error Fields*/
	private Label 				errAddress1Empty;
	private Label 				errTelephoneEmpty;
	private Label 				errFaxNoEmpty;
	private Label				errCountryEmpty;
	private Label 				errProvinceEmpty;
	private Label 				errCityEmpty;
	private Label 				errPostalCodeEmpty;
	
	
	/**Primary Contact Detail*/	
	private Textbox 			txtPrimaryContactName;
	private Textbox				txtPrimaryContactOfficePhone;
	private Textbox				txtPrimaryContactMobilePhone;
	private Textbox 			txtPrimaryContactEmail;
	
	/**Error Fields*/
	private Label 				errPersonNameEmpty;
	private Label				errPersonNameIllegal;
	private Label				errOfficePhoneEmpty;
	private Label 				errEmailAddressIllegal;
	
	
	/**Second Contact Detail*/	
	private Textbox 			txtSecondContactName;
	private Textbox				txtSecondContactOfficePhone;
	private Textbox				txtSecondContactMobilePhone;
	private Textbox 			txtSecondContactEmail;
	
	/**Error Fields*/
	private Label 				errSecondaryEmailAddress;
	
	/**
	 * Key in the incoming arg map under which the AVMApplicationData of the rejected submission is
	 * passed.
	 */
	private static final String AVM_DATA 	= "AVMData";

	
	public void doAfterCompose(Component comp) throws Exception {
		// The parent composer runs first, so the window and listbox fields used below are expected
		// to be available by the next line.
		super.doAfterCompose(comp);
		//Reference Lookup Engine
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	
		parent = (AbstractMainWindowRejected) winFICounterPartyResubmit.getParent();
		// Registers this window with the host as its resubmit window.
		parent.setWinResubmit(winFICounterPartyResubmit);
		
		//Retrieve the submitted data and set it here
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		
		// The stored application data holds the counter party in serialized form; it is turned
		// back into an object and cast, so the data must hold a CounterParty or the cast fails.
		Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
		CounterParty counterParty = (CounterParty) serializedObject;
		
		//Counter Party Address Detail
		Address address = counterParty.getCounterPartyAddress();
		//Set Address Country
		List<Country> countries = engineRef.getCountries();
		// Each country becomes one item whose value is the country code and whose label is the
		// short name; the one matching the address country, ignoring case, is selected.
		for(Country country : countries){
			Listitem listitem = new Listitem();
			listitem.setValue(country.getCountryCode());
			listitem.setLabel(country.getShortName());
			listitem.setParent(cmbAddrCountry);
			
			//Check, if the country control equals with the selected item's country, 
			//pre-select item in country combobox
			if (country.getCountryCode().equalsIgnoreCase(address.getCountry())) {
	          	 listitem.setSelected(true);
	          	 cmbAddrCountry.selectItem(listitem);
            }
		}
		
		//Set Address Province
		List<State> states = engineRef.getStates((String) cmbAddrCountry.getSelectedItem().getValue());
        for (State state : states) {
        	Listitem listitem = new Listitem();
        	listitem.setValue(state.getStateCode());
		    listitem.setLabel(state.getStateName());
		    listitem.setParent(cmbAddrProvince);
		    
		    //Check, if the state control equals with the selected item's state, 
		    //pre-select item in province combobox
		    if (state.getStateCode().equalsIgnoreCase(address.getProvince())) {
           	 listitem.setSelected(true);
           	 cmbAddrProvince.selectItem(listitem);
             }
		}
        
        //setting up city    
        List<City> cities = engineRef.getCities((String) cmbAddrProvince.getSelectedItem().getValue());
        for (City city : cities) {
        	 Listitem listitem = new Listitem();
        	 listitem.setValue(city.getCityCode());
        	 listitem.setLabel(city.getCityName());
        	 listitem.setParent(cmbAddrCity);
        	 //Check, if the city control equals with the selected item's city, 
		     //pre-select item in city combobox
        	 if (city.getCityCode().equalsIgnoreCase(address.getCity())) {
           	  listitem.setSelected(true);
           	  cmbAddrCity.selectItem(listitem);
              }            	 
        }
        
        // Forces both listboxes to re-render with the items added above.
        cmbAddrProvince.invalidate();
        cmbAddrCity.invalidate();
	}
	
	/**
	 * Runs every check without stopping at the first failure, so each error label is shown or
	 * hidden in one pass and the result is false if any check failed.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtCounterPartyCode, errCounterPartyCodeEmpty)) flag = false;
		if (ComponentValidation.isEmptyTextbox(txtFullName, errFullNameEmpty)) flag = false;
		
		/** Address Validation */
		if (ComponentValidation.isEmptyTextbox(txtAddrLine1, errAddress1Empty)) flag = false;
		if (ComponentValidation.isEmptyTextbox(txtPhoneNo, errTelephoneEmpty)) flag = false;
		if (ComponentValidation.isEmptyTextbox(txtFaxNo, errFaxNoEmpty)) flag = false;
		if (ComponentValidation.isEmptyCombobox(cmbAddrCountry, errCountryEmpty)) flag = false;
		if (ComponentValidation.isEmptyCombobox(cmbAddrProvince, errProvinceEmpty)) flag = false;
		if (ComponentValidation.isEmptyCombobox(cmbAddrCity, errCityEmpty)) flag = false;
		if (ComponentValidation.isEmptyTextbox(txtAddrPostalCode, errPostalCodeEmpty)) flag = false;
		
		/** Person Validation */
		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactName, errPersonNameEmpty)) {
			flag = false;
		} else if (!ComponentValidation.isTextOnly(txtPrimaryContactName, errPersonNameIllegal)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactOfficePhone, errOfficePhoneEmpty)) flag = false;
		
		/**Email Validation*/
		if(!StringUtil.isNullStr(txtPrimaryContactEmail.getValue())){
			if(!ComponentValidation.isEmail(txtPrimaryContactEmail, errEmailAddressIllegal)){
				flag = false;
			}
		}else{
			errEmailAddressIllegal.setVisible(false);
		}
		
		// Same optional rule for the second contact's email, with its own error label.
		if(!StringUtil.isNullStr(txtSecondContactEmail.getValue())){
			if(!ComponentValidation.isEmail(txtSecondContactEmail, errSecondaryEmailAddress)){
				flag = false;
			}
		}else{
			errSecondaryEmailAddress.setVisible(false);
		}
		
		return flag;
	} 
	
	
	/**
	 * Builds the parameter map for the confirmation page from the current field values; keys for
	 * text fields repeat the component names.
	 */
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		/**Counter Party Detail*/
		args.put("txtCounterPartyCode", txtCounterPartyCode.getValue());
		args.put("txtFullName", txtFullName.getValue());
		args.put("txtDisplayName", txtDisplayName.getValue());
		args.put("txtSWIFTCode", txtSWIFTCode.getValue());
		args.put("txtJSXCode", txtJSXCode.getValue());
		args.put("txtBICode", txtBICode.getValue());
		args.put("txtNPWP", txtNPWP.getValue());
		
		/**Contact Detail*/
		args.put("txtAddrLine1",txtAddrLine1.getValue());
		args.put("txtAddrLine2",txtAddrLine2.getValue());
		args.put("txtAddrLine3",txtAddrLine3.getValue());
		args.put("txtAddrLine4",txtAddrLine4.getValue());
		args.put("txtPhoneNo",txtPhoneNo.getValue());
		args.put("txtFaxNo",txtFaxNo.getValue());
		
		String tempCountry = "";
		String valCountry = "";
		// For each listbox both the label and the value of the selected item are passed; with
		// selected index 2 the third item's label and value are used, with -1 (nothing selected)
		// both stay empty strings.
		if(cmbAddrCountry.getSelectedIndex() != -1){
			tempCountry = cmbAddrCountry.getItemAtIndex(cmbAddrCountry.getSelectedIndex()).getLabel();
			valCountry = cmbAddrCountry.getItemAtIndex(cmbAddrCountry.getSelectedIndex()).getValue().toString();
		}
		args.put("countryLabel",tempCountry);
		args.put("cmbAddrCountryValue",valCountry);
		
		String tempProvince ="";
		String valProvince = "";
		if(cmbAddrProvince.getSelectedIndex() != -1){
			tempProvince = cmbAddrProvince.getItemAtIndex(cmbAddrProvince.getSelectedIndex()).getLabel();
			valProvince = cmbAddrProvince.getItemAtIndex(cmbAddrProvince.getSelectedIndex()).getValue().toString();
		}
		args.put("stateLabel",tempProvince);
		args.put("cmbAddrProvinceValue",valProvince);
		
		String tempCity = "";
		String valCity = "";
		if(cmbAddrCity.getSelectedIndex() != -1){
			tempCity = cmbAddrCity.getItemAtIndex(cmbAddrCity.getSelectedIndex()).getLabel();
			valCity = cmbAddrCity.getItemAtIndex(cmbAddrCity.getSelectedIndex()).getValue().toString();
		}
		args.put("cityLabel",tempCity);
		args.put("cmbAddrCityValue",valCity);
		args.put("txtAddrPostalCode",txtAddrPostalCode.getValue());
		
		/**Primary Contact Detail*/
		args.put("txtPrimaryContactName", txtPrimaryContactName.getValue());
		args.put("txtPrimaryContactOfficePhone", txtPrimaryContactOfficePhone.getValue());
		args.put("txtPrimaryContactMobilePhone", txtPrimaryContactMobilePhone.getValue());		
		args.put("txtPrimaryContactEmail", txtPrimaryContactEmail.getValue());
		
		/**Second Contact Detail*/
		args.put("txtSecondContactName", txtSecondContactName.getValue());
		args.put("txtSecondContactOfficePhone", txtSecondContactOfficePhone.getValue());
		args.put("txtSecondContactMobilePhone", txtSecondContactMobilePhone.getValue());
		args.put("txtSecondContactEmail", txtSecondContactEmail.getValue());
		
		args.put("title",CommonFns.getLabel("lbl.fi.counterparty.createconfirmtitle"));
		
		/**Rejection Note Parameters*/
		args.put("rejectionNote",arg.get("rejectionNote"));
		args.put("rejectBy",arg.get("rejectBy"));
		args.put("AVMData",arg.get("AVMData"));

		return args;
	} 
	
	public void onClick$btnSubmit(final Event e){
		if(this.doValidate()){
			// Moves to the confirmation page only when validation passes; otherwise the error
			// labels set by doValidate stay visible on this window.
			navigateTo(ResourceHelper.getFiResource("zul.fiCounterPartyResubmitConfirm"),getArgs(),winFICounterPartyResubmit);
		}
	}
	
	public void onClick$btnClose(final Event e) {
		((DefaultDesktop)(Object)SessionManager.getAppDesktop()).closeActiveWindow(); 
	}
	/**
	 * Rebuilds the province list for the newly chosen country and resets the city list; index 0
	 * and no selection (-1) leave both lists as they are.
	 */
	public void onSelect$cmbAddrCountry(final Event e){
		if(cmbAddrCountry.getSelectedIndex() > 0){
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			// The item value holds the country code, which is looked up and then used to fetch
			// that country's states.
			String label = (String) cmbAddrCountry.getItemAtIndex(cmbAddrCountry.getSelectedIndex()).getValue();	
			
			List<State> states = new ArrayList<State>();
			try {
				Country country = engineRef.getCountryByCode(label);
				states = engineRef.getStates(country.getCountryCode());
			} catch (DraritorException ex) {
				/**sending system error notification*/				
				Map<String,Object> args = new HashMap<String,Object>();
				args.put("title",CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification", MessageHelper.getMessage(ex.getCode(), new Object[0]));
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFICounterPartyResubmit);
			}				
		
			// Old provinces and cities are cleared first so that items from the earlier country do
			// not remain; each list then starts with a "please select" item at index 0.
			cmbAddrProvince.getChildren().clear();
			Listitem li = new Listitem();
			li.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
			li.setParent(cmbAddrProvince);
			
			cmbAddrCity.getChildren().clear();
			Listitem lc = new Listitem();
			// Unlike the province placeholder, the city placeholder carries the value "sl".
			lc.setValue("sl");
			lc.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
			lc.setParent(cmbAddrCity);			
						
			if(states.size()>0){
			  for(State state : states){		
				Listitem stateItem = new Listitem();
				stateItem.setValue(state.getStateCode());
			    stateItem.setLabel(state.getStateName());
			    stateItem.setParent(cmbAddrProvince);
			  }
			}
			
			cmbAddrProvince.invalidate();
			cmbAddrCity.invalidate();
		}
	}
	
	/**
	 * Reloads the city list for the chosen province; as with country, index 0 and -1 are ignored.
	 */
	public void onSelect$cmbAddrProvince(final Event e){
		if(cmbAddrProvince.getSelectedIndex()> 0){
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			String label = (String) cmbAddrProvince.getItemAtIndex(cmbAddrProvince.getSelectedIndex()).getValue();	
		
			List<City> cities = new ArrayList<City>();
			try {
				// The province item's value is its state code, looked up before fetching the
				// cities that belong to it.
				State state = engineRef.getStateByCode(label);
				cities = engineRef.getCities(state.getStateCode());
			} catch (DraritorException ex) {
				/**sending system error notification*/				
				Map<String,Object> args = new HashMap<String,Object>();
				args.put("title",CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification", MessageHelper.getMessage(ex.getCode(), new Object[0]));
				navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFICounterPartyResubmit);
			}
			
			// Clearing the city list before refilling drops cities of the previously selected
			// province.
			cmbAddrCity.getChildren().clear();
			Listitem li = new Listitem();
			li.setValue("sl");
			li.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
			li.setParent(cmbAddrCity);
			
			for(City city : cities){
				Listitem cityItem = new Listitem();
				cityItem.setValue(city.getCityCode());
				cityItem.setLabel(city.getCityName());
				cityItem.setParent(cmbAddrCity);
			}
			cmbAddrProvince.invalidate();			
			cmbAddrCity.invalidate();			
		}
	}
	
	public void onClick$btnBack(final Event e) {
		// Returns to the host's rejected list window, leaving this resubmit window.
		backTo(parent.getWinRejectedList(), winFICounterPartyResubmit);
	}
}
