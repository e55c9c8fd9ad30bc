/*
 * Drives a ZK form for resubmitting an investment manager record: it preloads choices from
 * serialized application data, validates the edited fields and forwards them as a map to a
 * confirmation page. doAfterCompose registers the window with its parent window and deserializes
 * the InvestmentManager held in investmentManager. It then fills the classification and fee radio
 * groups and the country, province and city listboxes, preselecting stored values. The three
 * listboxes cascade: a country change reloads or disables provinces and cities, and a province
 * change reloads cities. Save runs doValidate, then getArgs feeds the confirm page; Back returns
 * to the parent's rejected-list window.
 */
package draritor.avantrade.ut.web.investmentmanager.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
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
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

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

public class UTInvestmentManagerResubmitComposer extends CommonComposer {
	
	private static final long serialVersionUID = 8951312646138153310L;
	
	//Controls begin
	private Window winUTInvestmentManagerResubmit;
	/**
	 * Set in doAfterCompose from the window's parent; btnBack needs it to find the list window to
	 * return to.
	 */
	private AbstractMainWindowRejected parent;
	
	private Textbox txtCode;
	
	private Radiogroup rgrClassification;
	private Textbox txtFullName;
	private Textbox txtDisplayName;
	private Textbox txtIssuerRegulatoryCode;
	private Radiogroup rgrShowFee;
	
	//Error controls
	private Label errInvestmentManagerCodeEmpty;
	private Label errClassifyUnderEmpty;
	private Label errFullNameEmpty;
	private Label errFullNameIllegal;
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
	private Label errPostalCodeEmpty;
	
	//Primary Contact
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
	//Secondary Contact
	private Textbox txtSecondContactName;
	private Textbox txtSecondContactOfficePhone;
	private Textbox txtSecondContactMobilePhone;
	private Textbox txtSecondContactEmail;
	//Error controls
	private Label errSecondaryEmailAddress;
	private Label errSecondaryPersonNameEmpty;
	
	//Hidden control
	private Textbox txtInvMgrId;
	//Controls end
		
	private final static String AVM_DATA = "AVMData";
	/**
	 * Resolved once from the UT resources; only this country enables the province and city
	 * listboxes, and its states are loaded at start-up.
	 */
	private final static String DEFAULT_COUNTRY_CODE = ResourceHelper.getUtResource("zul.defaultCountryCode");
	/**
	 * Deserialized from the incoming AVM data; getCountries, getStates and getCities read its
	 * address to decide which items start selected, so it must be set before they run.
	 */
	private InvestmentManager investmentManager;
	
	/**
	 * Every check runs even after one fails, so each error label is shown or hidden in one pass
	 * and the user sees all problems at once.
	 */
	public boolean doValidate() {
		boolean isValid = true;
		
		// The code is only required while its textbox is editable; a disabled code box is skipped
		// entirely.
		if(!txtCode.isDisabled()) {
			if(ComponentValidation.isEmptyTextbox(txtCode, errInvestmentManagerCodeEmpty)) {
				isValid = false;
			}
		}
		// Secondary contact name is required only when other secondary contact details are filled
		if(!(txtSecondContactEmail.getValue().isEmpty() && txtSecondContactMobilePhone.getValue().isEmpty() && txtSecondContactOfficePhone.getValue().isEmpty())){
			if(ComponentValidation.isEmptyTextbox(txtSecondContactName, errSecondaryPersonNameEmpty)) {
				isValid = false;
			}
		}
		// When all three secondary details are blank, the name error is hidden explicitly so a
		// message from an earlier failed save does not linger.
		if((txtSecondContactEmail.getValue().isEmpty() && txtSecondContactMobilePhone.getValue().isEmpty() && txtSecondContactOfficePhone.getValue().isEmpty())){
			errSecondaryPersonNameEmpty.setVisible(false);
		}
		if(ComponentValidation.isEmptyRadio(rgrClassification, errClassifyUnderEmpty)) {
			isValid = false;
		}
		
		// The text-only check runs only when the name is non-empty, so an empty name shows just
		// the empty-field message, not both.
		if(ComponentValidation.isEmptyTextbox(txtFullName, errFullNameEmpty)) {
			isValid = false;
		}else if(!ComponentValidation.isTextOnly(txtFullName, errFullNameIllegal)) {
			isValid = false;
		}
		
		if(ComponentValidation.isEmptyTextbox(txtAddrLine1, errAddress1Empty)) {
			isValid = false;
		}
		
		if(ComponentValidation.isEmptyTextbox(txtPhoneNo, errTelephoneEmpty)) {
			isValid = false;
		}
		
		if(ComponentValidation.isEmptyCombobox(cmbAddrCountry,errCountryEmpty)) {
			isValid = false;
		}
		
		if(ComponentValidation.isEmptyTextbox(txtAddrPostalCode, errPostalCodeEmpty)) {
			isValid = false;
		}
		
		if(ComponentValidation.isEmptyTextbox(txtPrimaryContactName, errPersonNameEmpty)) {
			isValid = false;
		}else if(!ComponentValidation.isTextOnly(txtPrimaryContactName, errPersonNameIllegal)) {
			isValid = false;
		}
		
		if(ComponentValidation.isEmptyTextbox(txtPrimaryContactOfficePhone, errOfficePhoneEmpty)) {
			isValid = false;
		}
		if(ComponentValidation.isEmptyTextbox(txtPrimaryContactMobilePhone, errMobilePhoneEmpty)) {
			isValid = false;
		}
		if(ComponentValidation.isEmptyTextbox(txtPrimaryContactEmail, errEmailAddressEmpty)) {
			isValid = false;
		}else if(!ComponentValidation.isEmail(txtPrimaryContactEmail, errEmailAddressIllegal)) {
			isValid = false;
		}
		// Unlike the primary email, the secondary email gets no emptiness check here and goes
		// straight to the format check.
		if(!ComponentValidation.isEmail(txtSecondContactEmail, errSecondaryEmailAddress)) {
			isValid = false;
		}
		
		return isValid;
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires the hosting parent to be an AbstractMainWindowRejected; registering
		// this window with it lets the parent keep track of the resubmit window.
		this.parent = (AbstractMainWindowRejected) winUTInvestmentManagerResubmit.getParent();
		parent.setWinResubmit(winUTInvestmentManagerResubmit);
		
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		// Without AVM data, nothing is deserialized and none of the lists are filled, leaving
		// investmentManager null.
		if(AVMData != null){
			Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
			investmentManager = (InvestmentManager) serializedObject;
			
			// Radio index 0 stands for the Bank code and index 1 for any other classification, so
			// any non-Bank value selects the second option.
			if(investmentManager.getClassification().shortValue() == (Classification.Bank.getCode())){
				rgrClassification.setSelectedIndex(0); 
			}else{
				rgrClassification.setSelectedIndex(1); 
			}
			
			// Likewise, index 0 means the Yes code and every other value falls to index 1.
			if(investmentManager.getShowFee().shortValue() == (BooleanStatus.Yes.getCode())){
				rgrShowFee.setSelectedIndex(0); 
			}else{
				rgrShowFee.setSelectedIndex(1);
			}
			
			getCountries();
			// States are always loaded for the default country rather than the stored one, and
			// cities for the stored province.
			getStates(DEFAULT_COUNTRY_CODE);
			getCities(investmentManager.getAddress().getProvince());
		}
	}
	
	/**
	 * Adds one item per country with no placeholder, so index 0 is a real country; the item whose
	 * code matches the stored country, compared ignoring case, is preselected.
	 */
	private void getCountries() throws DraritorException{
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<Country> countries = engineRef.getCountries();
		for (Country country : countries) {
			Listitem listitem = new Listitem();
			listitem.setValue(country.getCountryCode());
			listitem.setLabel(country.getShortName());
			listitem.setParent(cmbAddrCountry);
			if(country.getCountryCode().equalsIgnoreCase(investmentManager.getAddress().getCountry())){
				listitem.setSelected(true);
			}
		}
	}
	
	/**
	 * Rebuilds the province list from scratch: a value-less "please select" item at index 0, then
	 * one item per state, preselecting the stored province by case-sensitive match.
	 */
	private void getStates(String countryCode) throws DraritorException{
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		cmbAddrProvince.getItems().clear();
		Address address = investmentManager.getAddress();
		List<State> stateList = engineRef.getStates(countryCode);
		// Getting its label from the message bundle and no value marks this placeholder apart from
		// a real state, which getArgs and getCities rely on.
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbAddrProvince);
		for (State state : stateList) {
			Listitem listitem = new Listitem();
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(cmbAddrProvince);
			if(state.getStateCode().equals(address.getProvince())){
				listitem.setSelected(true);
			}
		}
	}
	
	/**
	 * Rebuilds the city list with the same placeholder-then-items layout as the province list,
	 * preselecting the stored city.
	 */
	private void getCities(String stateCode) throws DraritorException{
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		cmbAddrCity.getItems().clear();
		Address address = investmentManager.getAddress();
		// A blank code falls back to the province currently selected. For example, if the
		// placeholder is selected, its value is null, so stateCode becomes "" and the engine is
		// asked for cities of "".
		if(stateCode == null || stateCode.equals("")){
			if(cmbAddrProvince.getItemAtIndexApi(cmbAddrProvince.getSelectedIndex()) == null || cmbAddrProvince.getItemAtIndexApi(cmbAddrProvince.getSelectedIndex()).getValue() == null){
				stateCode = "";
			}else{
				stateCode = cmbAddrProvince.getItemAtIndexApi(cmbAddrProvince.getSelectedIndex()).getValue().toString();
			}
		}
		List<City> cityList = engineRef.getCities(stateCode);
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbAddrCity);
		for (City city : cityList) {
			Listitem listitem = new Listitem();
			listitem.setValue(city.getCityCode());
			listitem.setLabel(city.getCityName());
			listitem.setParent(cmbAddrCity);
			if(city.getCityCode().equals(address.getCity())){
				listitem.setSelected(true);
			}
		}
	}
	
	/**
	 * Collects every field, plus label, value and index for each choice control, into a map for
	 * the confirm page; choice controls with no real selection contribute empty strings.
	 */
	public Map<String, Object> getArgs(){
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("txtCode", txtCode.getValue());
		
		String label = "";
		String value = "";
		// Label and value are reused across the choice controls below, so each block resets or
		// overwrites them before use.
		if(rgrClassification.getSelectedIndex()!=-1){
			label =  rgrClassification.getItemAtIndexApi(rgrClassification.getSelectedIndex()).getLabel();
			value =  rgrClassification.getItemAtIndexApi(rgrClassification.getSelectedIndex()).getValue();
		}
		args.put("rgrClassificationValue", value);
		args.put("rgrClassification", label);
		args.put("rgrClassificationIndex", rgrClassification.getSelectedIndex());
		
		if(rgrShowFee.getSelectedIndex()!=-1){
			label =  rgrShowFee.getItemAtIndexApi(rgrShowFee.getSelectedIndex()).getLabel();
			value =  rgrShowFee.getItemAtIndexApi(rgrShowFee.getSelectedIndex()).getValue();
		}
		// The fee value is converted to a Short here, so the radio item values must be numeric
		// strings.
		args.put("rgrShowFeeValue", Short.valueOf(value));
		args.put("rgrShowFee", label);
		args.put("rgrShowFeeIndex", rgrShowFee.getSelectedIndex());
		
		args.put("txtFullName", txtFullName.getValue());
		args.put("txtDisplayName", txtDisplayName.getValue());
		args.put("txtIssuerRegulatoryCode", txtIssuerRegulatoryCode.getValue());
		args.put("txtAddrLine1", txtAddrLine1.getValue());
		args.put("txtAddrLine2", txtAddrLine2.getValue());
		args.put("txtAddrLine3", txtAddrLine3.getValue());
		args.put("txtAddrLine4", txtAddrLine4.getValue());
		args.put("txtPhoneNo", txtPhoneNo.getValue());
		args.put("txtFaxNo", txtFaxNo.getValue());
		
		label ="";
		value = "";
		// The country check is != -1 because the country list has no placeholder; province and
		// city below use > 0 to exclude their placeholder at index 0.
		if(cmbAddrCountry.getSelectedIndex()!=-1){
			label =  cmbAddrCountry.getItemAtIndex(cmbAddrCountry.getSelectedIndex()).getLabel();
			value =  cmbAddrCountry.getItemAtIndexApi(cmbAddrCountry.getSelectedIndex()).getValue().toString();
		}
		args.put("cmbAddrCountry", label);
		args.put("cmbAddrCountryValue", value);
		
		label ="";
		value = "";
		if(cmbAddrProvince.getSelectedIndex() > 0){
			label =  cmbAddrProvince.getItemAtIndex(cmbAddrProvince.getSelectedIndex()).getLabel();
			value =  cmbAddrProvince.getItemAtIndexApi(cmbAddrProvince.getSelectedIndex()).getValue().toString();
		}
		args.put("cmbAddrProvince", label);
		args.put("cmbAddrProvinceValue", value);
		
		label ="";
		value = "";
		if(cmbAddrCity.getSelectedIndex() > 0){
			label =  cmbAddrCity.getItemAtIndex(cmbAddrCity.getSelectedIndex()).getLabel();
			value =  cmbAddrCity.getItemAtIndexApi(cmbAddrCity.getSelectedIndex()).getValue().toString();
		}
		args.put("cmbAddrCity", label);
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
		
		args.put("title", CommonFns.getLabel("lbl.ut.title.resubmitconfirm"));
		
		args.put("invMgrId", txtInvMgrId.getValue());
		// The rejection details and the original AVM data are passed through unchanged from the
		// incoming arguments, so the confirm page receives them as well.
		args.put("rejectionNote", arg.get("rejectionNote"));
		args.put("rejectBy", arg.get("rejectBy"));
		args.put(AVM_DATA, arg.get(AVM_DATA));
		return args;
	}
	
	public void onClick$btnSave(Event e){
		// If validation fails the form stays open with its error labels showing, and nothing is
		// sent.
		if(doValidate()){
			navigateTo(ResourceHelper.getUtResource("zul.utInvestmentManagerResubmitConfirm"), getArgs(), winUTInvestmentManagerResubmit);
		}
	}
	
	public void onClick$btnBack(Event e){
		// Returns to the list window the parent registered, closing this form.
		backTo(parent.getWinRejectedList(), winUTInvestmentManagerResubmit);
	}
	
	public void onSelect$cmbAddrCountry(Event e) {
		String selectedCountry = "";
		try {
			// Index 0 is skipped here, so selecting the first country leaves selectedCountry empty
			// and takes the non-default branch.
			if (cmbAddrCountry.getSelectedIndex() > 0) {
				selectedCountry = cmbAddrCountry.getSelectedItem().getValue()
						.toString();
			}

			// Only display state / city when country is the default country
			if (selectedCountry.equals(DEFAULT_COUNTRY_CODE)) {
				cmbAddrProvince.setDisabled(false);
				cmbAddrCity.setDisabled(false);

				// get state
				getStates(selectedCountry);
	
				// get city
				String selectedState = "";
				if(cmbAddrProvince.getSelectedIndex() > 0){
					selectedState = cmbAddrProvince.getSelectedItem().getValue().toString();
				}
				getCities(selectedState);
			}else{
				// For any other country the lists are emptied as well as disabled, so getArgs
				// later reports blank province and city.
				cmbAddrProvince.getItems().clear();
				cmbAddrProvince.setDisabled(true);
				cmbAddrCity.getItems().clear();
				cmbAddrCity.setDisabled(true);
			}
		} catch (DraritorException e1) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e1.getCode()));
			
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTInvestmentManagerResubmit);
		}

	}
	
	public void onSelect$cmbAddrProvince(Event e) {
		String selectedState = "";
		try {
			// Selecting the placeholder leaves selectedState blank, and getCities then resolves it
			// to "" from the same placeholder.
			if(cmbAddrProvince.getSelectedIndex() > 0){
				selectedState = cmbAddrProvince.getSelectedItem().getValue().toString();
			}
			getCities(selectedState);
		} catch (DraritorException e1) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e1.getCode()));
			
			navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winUTInvestmentManagerResubmit);
		}
	}
}
