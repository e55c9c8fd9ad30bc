package draritor.avantrade.foundation.web.sellingagent.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.SettlementTo;
import draritor.avantrade.foundation.model.domain.CashAccount;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * <p>Backing bean class for all use case part in Selling Agent Create Page(Tab).</p>
 */
public class FoundationSellingAgentCreateComposer extends CommonComposer implements FoundationSaAddCashAccountInterface,FoundationSaEditCashAccountInterface {
	
	/**
	 * provide for deserialization
	 */
	private static final long serialVersionUID = -5810036903615167929L;

	/**
	 * component id of create Selling agent popup window
	 */
	private Window winFoundationSellingAgentCreate;
	
	/**
	 * For processing parent of master data
	 */
	private AbstractMainWindowCreate parent;
	
	/**
	 * component id of Selling agent code textbox
	 */
	private Textbox txtSellingAgentCode;
	
	/**
	 * component id of Full name textbox
	 */
	private Textbox txtFullName;
	
	/**
	 * component id of Display name textbox
	 */
	private Textbox txtDisplayName;
	
	/**
	 * component id of Swift textbox
	 */
	private Textbox txtSellingAgentCodeSwift;
	
	/**
	 * component id of Sx textbox
	 */
	private Textbox txtSellingAgentCodeSx;
	
	/**
	 * component id of Cb textbox
	 */
	private Textbox txtSellingAgentCodeCb;
	
	/**
	 * component id of Tax identification no. textbox
	 */
	private Textbox txtTaxIdentificationNo;
	
	/**
	 * component id of Address line 1 textbox
	 */
	private Textbox txtAddrLine1;
	
	/**
	 * component id of Address line 2 textbox
	 */
	private Textbox txtAddrLine2;
	
	/**
	 * component id of Address line 3 textbox
	 */
	private Textbox txtAddrLine3;
	
	/**
	 * component id of Address line 4 textbox
	 */
	private Textbox txtAddrLine4;
	
	/**
	 * component id of Phone no. textbox
	 */
	private Textbox txtPhoneNo;
	
	/**
	 * component id of Fax no. textbox
	 */
	private Textbox txtFaxNo;
	
	/**
	 * component id of combo box Address city
	 */
	private Listbox cmbAddrCity;
	
	/**
	 * component id of combo box Address province
	 */
	private Listbox cmbAddrProvince;
	
	/**
	 * component id of textbox Address postal code
	 */
	private Textbox txtAddrPostalCode;
	
	/**
	 * component id of combo box Address country
	 */
	private Listbox cmbAddrCountry;
	
	/**
	 * component id of Primary contact name textbox
	 */
	private Textbox txtPrimaryContactName;
	
	/**
	 * component id of Primary office phone textbox
	 */
	private Textbox txtPrimaryOfficePhone;
	
	/**
	 * component id of Primary mobile phone textbox
	 */
	private Textbox txtPrimaryMobilePhone;
	
	/**
	 * component id of Primary contact email textbox
	 */
	private Textbox txtPrimaryContactEmail;
	
	/**
	 * component id of Second contact name textbox
	 */
	private Textbox txtSecondContactName;
	
	/**
	 * component id of Second office phone textbox
	 */
	private Textbox txtSecondOfficePhone;
	
	/**
	 * component id of Second mobile phone textbox
	 */
	private Textbox txtSecondMobilePhone;
	
	/**
	 * component id of Second contact email textbox
	 */
	private Textbox txtSecondContactEmail;
	
	/**
	 * component id of label to display error message of Selling agent code textbox is empty
	 */
	private Label errSellingAgentCodeEmpty;
	
	/**
	 * component id of label to display error message of Full name textbox is empty
	 */
	private Label errFullNameEmpty;
	
	/**
	 * component id of label to display error message of Display name textbox is empty
	 */
	private Label errDisplayNameEmpty;
	
	/**
	 * component id of label to display error message of address line 1 textbox is empty
	 */
	private Label errAddrLine1Empty;
	
	/**
	 * component id of label to display error message of Phone no. textbox is empty
	 */
	private Label errPhoneNoEmpty;
	
	/**
	 * component id of label to display error message of Fax no. textbox is empty
	 */
	private Label errFaxNoEmpty;
	
	/**
	 * component id of label to display error message of city combo box is empty
	 */
	private Label errAddrCityEmpty;
	
	/**
	 * component id of label to display error message of Postal code textbox is empty
	 */
	private Label errAddrPostalCodeEmpty;
	
	/**
	 * component id of label to display error message of province combo box is empty
	 */
	private Label errAddrProvinceEmpty;
	
	/**
	 * component id of label to display error message of country combo box is empty
	 */
	private Label errAddrCountryEmpty;
	
	/**
	 * component id of label to display error message of Primary contact name textbox is empty
	 */
	private Label errPrimaryContactNameEmpty;
	
	/**
	 * component id of label to display error message of Primary office phone textbox is empty
	 */
	private Label errPrimaryOfficePhoneEmpty;
	
	/**
	 * component id of label to display error message of Primary mobile phone textbox is empty
	 */
	private Label errPrimarymobilephoneEmpty;
	
	/**
	 * component id of label to display error message of Primary email textbox is empty
	 */
	private Label errPrimaryContactEmail;
	
	/**
	 * component id of label to display error message of Second contact email textbox is empty
	 */
	private Label errSecondContactEmail;
	
	/**
	 * component id of label to display error message of Second contact name textbox is empty
	 */
	private Label errSecondaryContactNameEmpty;

	/**
	 * component id of label to display error message of Second office phone textbox is empty
	 */
	private Label errSellingAgentSecondOfficePhoneEmpty;
	
	/**
	 * component id of label to display error message of Second mobile phone textbox is empty
	 */
	private Label errSellingAgentSecondMobilePhone;
	
	/**
	 * component id of label to display error message of common error 
	 */
	private Label errCommonError;
	
	/**
	 * component id of label to display error message of cash account
	 */
	private Label errCashAccountEmpty;
	
	/**
	 * component id of label to display error message of default cash account not exist
	 */
	private Label errDefaultCashAccountNotExist;
	
	/**
	 * component id of label to display error message of Default cash account too many
	 */
	private Label errDefaultCashAccountTooMany;
	
	/**
	 * component id of radio group setting settlement to do 
	 */
	private Radiogroup rgrSettlementTo;
	
	/**
	 * component id of grid to display cash account
	 */
	private Grid grdCashAccount;
	
	/**
	 * index setting for Table List
	 */ 
	private int indexSetTable;
	/**
	 * save value of cash account after it is added
	 */
	private ListModelList cashAccountModelList = new ListModelList();
	
	/**
	 * Method to validate input from form create Selling agent
	 * @return boolean
	 */
	public boolean doValidate(){
		boolean noError = true;
		// Hidden at the start so a message from an earlier Save does not linger if settlement no
		// longer goes to the selling agent.
		errCashAccountEmpty.setVisible(false);
		
		// The second contact is optional. Once any of its email, mobile or office phone is filled,
		// the name and both phones become required.
		if(!txtSecondContactEmail.getValue().isEmpty() || !txtSecondMobilePhone.getValue().isEmpty() || !txtSecondOfficePhone.getValue().isEmpty()){
			if (ComponentValidation.isEmptyTextbox(txtSecondContactName, errSecondaryContactNameEmpty)) {
				noError = false;
			}
			if (ComponentValidation.isEmptyTextbox(txtSecondOfficePhone, errSellingAgentSecondOfficePhoneEmpty)) {
				noError = false;
			}
			// When a phone is both empty and fails the format check, the format message set later
			// replaces the empty message.
			if (!ComponentValidation.isPhoneNo(txtSecondOfficePhone, errSellingAgentSecondOfficePhoneEmpty)) {
				errSellingAgentSecondOfficePhoneEmpty.setValue(Labels.getLabel("msg.sellingagent.create.phoneformaterror"));
				noError = false;
			}
			if (ComponentValidation.isEmptyTextbox(txtSecondMobilePhone, errSellingAgentSecondMobilePhone)) {
				noError = false;
			}
			if (!ComponentValidation.isPhoneNo(txtSecondMobilePhone, errSellingAgentSecondMobilePhone)) {
				errSellingAgentSecondMobilePhone.setValue(Labels.getLabel("msg.sellingagent.create.phoneformaterror"));
				noError = false;
			}
		}
		
		if(txtSecondContactEmail.getValue().isEmpty() && txtSecondMobilePhone.getValue().isEmpty() && txtSecondOfficePhone.getValue().isEmpty()){
			errSecondaryContactNameEmpty.setVisible(false);
			errSellingAgentSecondOfficePhoneEmpty.setVisible(false);
			errSellingAgentSecondMobilePhone.setVisible(false);
			errSecondContactEmail.setVisible(false);
			// Both conditions cannot hold together, so noError is still true here. The reset only
			// hides second-contact error labels left over from an earlier Save.
			noError=true;
		}
		
		if (ComponentValidation.isEmptyTextbox(txtSellingAgentCode, errSellingAgentCodeEmpty)) {
			noError = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtFullName, errFullNameEmpty)) {
			noError = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtDisplayName, errDisplayNameEmpty)) {
			noError = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtAddrLine1, errAddrLine1Empty)) {
			noError = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtPhoneNo, errPhoneNoEmpty)) {
			errPhoneNoEmpty.setValue(Labels.getLabel("msg.sellingagent.phonenoempty"));
			noError = false;
		}
		if (!ComponentValidation.isPhoneNo(txtPhoneNo, errPhoneNoEmpty)) {
			errPhoneNoEmpty.setValue(Labels.getLabel("msg.sellingagent.create.phoneformaterror"));
			noError = false;
		}
		// Fax is optional. It is format-checked only when filled, and otherwise its error label is
		// hidden.
		if (!ComponentValidation.isEmptyTextbox(txtFaxNo, errFaxNoEmpty)) {
			if (!ComponentValidation.isPhoneNo(txtFaxNo, errFaxNoEmpty)) {
				errFaxNoEmpty.setValue(Labels.getLabel("msg.sellingagent.create.phoneformaterror"));
				noError = false;
			}
		} else {
			errFaxNoEmpty.setVisible(false);
		}
		if (ComponentValidation.isEmptyTextbox(txtAddrPostalCode, errAddrPostalCodeEmpty)) {
			noError = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbAddrCountry, errAddrCountryEmpty)) {
			noError = false;
		}
		// Province and city are required only for the default country. For other countries these
		// listboxes are cleared and disabled on country selection.
		String coutryCode = "";
		if (cmbAddrCountry.getSelectedIndex() > 0)
			coutryCode = cmbAddrCountry.getItemAtIndexApi(cmbAddrCountry.getSelectedIndex()).getValue().toString();
		if(coutryCode.equals(DEFAULT_COUNTRY_CODE)) {
			if (ComponentValidation.isEmptyCombobox(cmbAddrProvince, errAddrProvinceEmpty)) {
				noError = false;
			}
			if (ComponentValidation.isEmptyCombobox(cmbAddrCity, errAddrCityEmpty)) {
				noError = false;
			}
		}
		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactName, errPrimaryContactNameEmpty)) {
			noError = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtPrimaryOfficePhone, errPrimaryOfficePhoneEmpty)) {
			errPrimaryOfficePhoneEmpty.setValue(Labels.getLabel("msg.sellingagent.officephoneempty"));
			noError = false;
		}
		if (!ComponentValidation.isPhoneNo(txtPrimaryOfficePhone, errPrimaryOfficePhoneEmpty)) {
			errPrimaryOfficePhoneEmpty.setValue(Labels.getLabel("msg.sellingagent.create.phoneformaterror"));
			noError = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtPrimaryMobilePhone, errPrimarymobilephoneEmpty)) {
			errPrimarymobilephoneEmpty.setValue(Labels.getLabel("msg.sellingagent.mobilephoneempty"));
			noError = false;
		}
		if (!ComponentValidation.isPhoneNo(txtPrimaryMobilePhone, errPrimarymobilephoneEmpty)) {
			errPrimarymobilephoneEmpty.setValue(Labels.getLabel("msg.sellingagent.create.phoneformaterror"));
			noError = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtPrimaryContactEmail, errPrimaryContactEmail)) {
			errPrimaryContactEmail.setValue(Labels.getLabel("msg.sellingagent.sellingagentemailempty"));
			noError = false;
		}
		if (!ComponentValidation.isEmail(txtPrimaryContactEmail, errPrimaryContactEmail)) {
			errPrimaryContactEmail.setValue(Labels.getLabel("msg.sellingagent.emailalert"));
			noError = false;
		}
		if (!ComponentValidation.isEmail(txtSecondContactEmail, errSecondContactEmail)) {
			errSecondContactEmail.setVisible(true);
			noError = false;
		}
		
		// Radio values are the SettlementTo codes written as strings in doAfterCompose, so parsing
		// recovers the code. Cash accounts are required only when settlement goes to the selling
		// agent.
		if (Integer.parseInt(rgrSettlementTo.getSelectedItem().getValue()) == SettlementTo.SELLING_AGENT.getCode()) {
			errCashAccountEmpty.setVisible(false);
			errDefaultCashAccountNotExist.setVisible(false);
			errDefaultCashAccountTooMany.setVisible(false);
			if(cashAccountModelList.size() != 0){
				List<String> currency = new ArrayList<String>();
				for(Object caObj : cashAccountModelList){
					if(caObj instanceof CashAccount){
						
						// Rule: at most one "allow for all products" account per currency. For
						// example, two such accounts in the same currency fail, and one in each of
						// two currencies passes. The method stops at the first duplicate, so any
						// later accounts are not checked.
						if(((CashAccount)caObj).getAllowForAllProducts() == BooleanStatus.Yes.getCode() ){
							if (currency.contains(((CashAccount)caObj).getCurrencyCode())) {
								noError = false;
								errDefaultCashAccountTooMany.setVisible(true);
								errCommonError.setVisible(!noError);
								return noError;
							} else {
								currency.add(((CashAccount)caObj).getCurrencyCode());
							}
						}
					}
				}
				if(currency.isEmpty()){
					errDefaultCashAccountNotExist.setVisible(true);
					noError = false;
				}
			}else{
				errCashAccountEmpty.setVisible(true);
				noError = false;
			}
		}
		
		// The common error label mirrors the overall result. The early return above sets it itself
		// before leaving.
		errCommonError.setVisible(!noError);
		return noError;
	}
	
	/**
	 * Indicate country location
	 */
	private static final String DEFAULT_COUNTRY_CODE = ResourceHelper.getFoundationResource("zul.defaultCountryCode");
	
	/**
	 * Method to do after component create
	 * @param comp - UI component to do some initialization
	 */
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);			
		// The window's parent must be an AbstractMainWindowCreate, or the cast throws. The window
		// is registered with it as its create window.
		this.parent = (AbstractMainWindowCreate) winFoundationSellingAgentCreate.getParent();
		parent.setWinCreate(winFoundationSellingAgentCreate);
		// retrieve list of countries from reference maintenance engine
		getCountries();
		getStates(DEFAULT_COUNTRY_CODE);
		// With an empty state code, the city list starts out loaded before any province is chosen.
		getCities(DEFAULT_COUNTRY_CODE, "");
		
		// One radio is added per SettlementTo constant. Its value is the code as a string, which
		// doValidate parses back.
		for (SettlementTo st : SettlementTo.values()) {
			Radio radio = new Radio(Labels.getLabel(st.getValue()));
			radio.setValue(Integer.toString(st.getCode()));
			radio.setParent(rgrSettlementTo);
		}
		// Index 1 selects the second SettlementTo constant in declaration order as the default.
		// This needs at least two constants.
		rgrSettlementTo.setSelectedIndex(1);
		
		// Setup grid of cash accounts
		grdCashAccount.setRowRenderer(createGridCashAccountRowRenderer());
	}
	
	protected SerializableRowRenderer createGridCashAccountRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1L;

			public void render(Row row, Object data) throws Exception {
				// Row render data
				CashAccount cashAccount = (CashAccount) data;
				renderDataRow(row, cashAccount);
			}

			private void renderDataRow(Row row, final CashAccount cashAccount) {
				// indexSetTable is a running counter shared by all rows. Each row captures it at
				// render time as ind, a 0-based position shown as ind + 1, and its edit and delete
				// links act on that position. Rows therefore number correctly only if the counter
				// is reset to 0 before the whole grid renders again.
				final Integer ind = indexSetTable;
				new Label((ind +1)+"").setParent(row);
				new Label(cashAccount.getCashAccountNo()).setParent(row);
				new Label(cashAccount.getHolderName()).setParent(row);
				new Label(cashAccount.getBankCode()).setParent(row);
				new Label(cashAccount.getCurrencyCode()).setParent(row);
				new Label(BooleanStatus.fromInt(cashAccount.getAllowForAllProducts()).getDescription()).setParent(row);
				new Label(cashAccount.getAllowForAllProducts() == BooleanStatus.No.getCode() ? cashAccount.getProductCode() : "").setParent(row);
				Div div = new Div();
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					
					private static final long serialVersionUID = 673019365512199997L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("currentCashAccount", cashAccount);
							args.put("caller", FoundationSellingAgentCreateComposer.this);
							args.put("ind", ind);
							args.put("cashAccountModelList", cashAccountModelList);
							Search.editCashAccount(winFoundationSellingAgentCreate, args, cashAccount);
							return;
						}
	                    return;
					}
				});
				edit.setParent(div);
				div.appendChild(new Space());
				
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = 673019365512199997L;
					
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							cashAccountModelList.remove(ind.intValue());
							grdCashAccount.setModel(cashAccountModelList);
							// Resetting the counter after setModel lets the re-rendered rows
							// renumber from 0. The remaining rows then get fresh indexes, so later
							// deletes remove the right entry.
							indexSetTable = 0;
							return;
						}
	                    return;
					}
				});
				delete.setParent(div);
				
				div.setParent(row);
				indexSetTable++;
			}
		};
	}
	
	/**
	 * Method to retrieve country list from engine
	 */
	private void getCountries() {
		int selectedIndex = -1;
		// count starts at 1, so selectedIndex matches the item's position only if one item
		// precedes the countries in the listbox. onSelect$cmbAddrCountry likewise treats index 0
		// as no country. If the default country is absent, the index stays -1 and nothing is
		// selected.
		int count = 1;
		List<Country> countries = new ArrayList<Country>();
		try {
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
					"ReferenceLookupEngine");
			countries = refEngine.getCountries();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winFoundationSellingAgentCreate);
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
	 * Method to load Province combo box
	 * @param countryCode String value indicating country code
	 */
	private void getStates(String countryCode) throws DraritorException {
		// Items are cleared first so repeated country changes do not stack up old provinces.
		cmbAddrProvince.getItems().clear();
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		List<State> stateList = refEngine.getStates(countryCode);

		// The first item has a label but no value, which is why the select handlers read a value
		// only when the index is above 0.
		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbAddrProvince);

		for (State state : stateList) {
			Listitem listitem = new Listitem();
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(cmbAddrProvince);
		}
	}
	
	/**
	 * Method to load City combo box
	 * @param countryCode String value indicating country code
	 * @param stateCode String value indicating state code
	 */
	private void getCities(String countryCode, String stateCode) throws DraritorException {
		// Cleared first so each province change replaces the city list rather than appending to
		// it.
		cmbAddrCity.getItems().clear();
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		List<City> cityList = refEngine.getCities(stateCode);

		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbAddrCity);

		for (City city : cityList) {
			Listitem listitem = new Listitem();
			listitem.setValue(city.getCityCode());
			listitem.setLabel(city.getCityName());
			listitem.setParent(cmbAddrCity);
		}
	}
	
	/**
	 * Method to store temporarily arguments sent to confirm page
	 * @return Map<String, Object> contain list of data
	 */
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("sellingagentCode", txtSellingAgentCode.getValue());
		args.put("fullName", txtFullName.getValue());
		args.put("displayName", txtDisplayName.getValue());
		args.put("sellingagentCodeSwift", txtSellingAgentCodeSwift.getValue());
		args.put("sellingagentCodeSx", txtSellingAgentCodeSx.getValue());
		args.put("sellingagentCodeCb", txtSellingAgentCodeCb.getValue());
		args.put("taxIdentificationNo", txtTaxIdentificationNo.getValue());
		args.put("addrLine1", txtAddrLine1.getValue());
		args.put("addrLine2", txtAddrLine2.getValue());
		args.put("addrLine3", txtAddrLine3.getValue());
		args.put("addrLine4", txtAddrLine4.getValue());
		args.put("phoneNo", txtPhoneNo.getValue());
		args.put("addrFaxNo", txtFaxNo.getValue());
		String stateLabel = "";
		String stateValue = "";
		// An index of -1 means nothing is selected, and then both label and value are passed as
		// empty strings.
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
		args.put("title", CommonFns.getLabel("lbl.sellingagent.titlepage.createconfirm"));
		args.put("settlementTo", rgrSettlementTo.getSelectedItem().getValue());
		args.put("settlementToLabel", rgrSettlementTo.getSelectedItem().getLabel());
		// The same list instance is passed, not a copy, so the confirm page sees the accounts
		// exactly as held here.
		args.put("cashAccountList", cashAccountModelList);
		args.put("composer", this.parent.getConfirmComposer());
		return args;
	}
	
	/**
	 * Method that is invoked when Save button is clicked
	 * @param e contains component's event info
	 */
	public void onClick$btnSave(Event e) {
		// do any necessary validation
		if (doValidate()) {
			navigateTo(ResourceHelper.getFoundationResource("zul.foundationSellingAgentTabConfirm"), getArgs(),
					winFoundationSellingAgentCreate);
		}
	}
	
	/**
	 * Method that is invoked when onSelect is clicked for countries combo box
	 * @param e contains component's event info
	 */
	public void onSelect$cmbAddrCountry(Event e) throws DraritorException {
		String selectedCountry = "";
		// Index 0 is not taken as a country, so selectedCountry stays empty and the else branch
		// runs.
		if (cmbAddrCountry.getSelectedIndex() > 0) {
			selectedCountry = cmbAddrCountry.getSelectedItem().getValue().toString();
		}
		// if selected country is the default country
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
			// For a non-default country, province and city are emptied and disabled, matching
			// doValidate, which requires them only for the default country.
			cmbAddrProvince.getItems().clear();
			cmbAddrProvince.setDisabled(true);
			cmbAddrCity.getItems().clear();
			cmbAddrCity.setDisabled(true);
		}
	}

	/**
	 * Method that is invoked when onSelect is clicked for provinces combo box
	 * @param e contains component's event info
	 */
	public void onSelect$cmbAddrProvince(Event e) throws DraritorException {
		String selectedState = "";
		// An index of 0 means no state, and an empty state code is then used for the city lookup.
		if (cmbAddrProvince.getSelectedIndex() > 0) {
			selectedState = cmbAddrProvince.getSelectedItem().getValue().toString();
		}
		String selectedCountry = cmbAddrCountry.getSelectedItem().getValue().toString();
		getCities(selectedCountry, selectedState);
	}
	
	/**
	 * Method that is invoked when add cash account button is clicked
	 * @param e contains component's event info
	 */
	public void onClick$btnAddCashAccount(Event e) {
		Map<String, Object> arg = new HashMap<String, Object>();
		CashAccount cashAccount = new CashAccount();
		// This composer is passed as caller, and it implements both cash account callback
		// interfaces, doAfterAddCashAccount and doAfterEditCashAccount.
		arg.put("caller", this);
		arg.put("cashAccountModelList", cashAccountModelList);
		Search.addCashAccount(winFoundationSellingAgentCreate, arg, cashAccount);
	}

	
	public void doAfterAddCashAccount(CashAccount cashAccount) {
		// A cash account with a null or blank holder name is ignored, and the list and grid stay
		// unchanged.
		if (cashAccount.getHolderName() != null && !cashAccount.getHolderName().trim().equals("")) {
			// The counter is reset before setModel so the re-rendered rows number 1..n again.
			indexSetTable = 0;
			// New accounts always start with delete status No.
			cashAccount.setDeleteStatus(BooleanStatus.No.getCode());
			cashAccountModelList.add(cashAccount);
			grdCashAccount.setModel(cashAccountModelList);
			grdCashAccount.setVisible(true);
		}
	}
	
	public void doAfterEditCashAccount(Integer ind, CashAccount cashAccount) {
		// ind is the 0-based row position captured by the row renderer. The list entry at that
		// position is replaced in place.
		cashAccountModelList.set(ind, cashAccount);
		// Setting the counter to ind makes the replaced row, when it renders again, take back its
		// own index and number instead of the next free one.
		indexSetTable = ind;
	}
	
}
