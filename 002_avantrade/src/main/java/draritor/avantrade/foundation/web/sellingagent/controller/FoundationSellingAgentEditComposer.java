/*
 * Drives the edit form for a selling agent in a ZK window. doAfterCompose links the window to its
 * hosting search window, fills the country, province and city listboxes and the settlement radios
 * from the window arguments, and binds the cash account grid to a model list. Province and city
 * follow the chosen country and stay active only for the default country. Cash accounts are added
 * and edited through dialogs opened via Search, with this composer as caller, while each grid
 * row's delete link removes its entry directly. On save, doValidate must pass before getArgs packs
 * the form into a map for the confirm page, using the same country, state and city keys that this
 * composer reads when it loads the listboxes.
 */
package draritor.avantrade.foundation.web.sellingagent.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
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
import java.util.Iterator;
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
 * Implements both cash account callback interfaces and passes itself to the add and edit dialogs
 * under the caller key, together with the shared model list.
 */
public class FoundationSellingAgentEditComposer extends CommonComposer implements FoundationSaAddCashAccountInterface,
		FoundationSaEditCashAccountInterface{

	private static final long serialVersionUID = -2829882208618839971L;

	private Window   winFoundationSellingAgentEdit;
	/**
	 * Hosting search window, taken from the edit window's parent in doAfterCompose; it supplies
	 * the search window for Back and the confirm composer sent to the confirm page.
	 */
	private AbstractMainWindowSearch parent;

	private Textbox  txtSellingAgentCode;
    private Textbox  txtFullName;
    private Textbox  txtDisplayName;
    private Textbox  txtSellingAgentCodeSwift;
    private Textbox  txtSellingAgentCodeSx;
    private Textbox  txtSellingAgentCodeCb;
    private Textbox  txtTaxIdentificationNo;
    private Textbox  txtAddrLine1;
    private Textbox  txtAddrLine2;
    private Textbox  txtAddrLine3;
    private Textbox  txtAddrLine4;
    private Textbox  txtPhoneNo;
    private Textbox  txtFaxNo;
    private Listbox  cmbAddrCity;
    private Textbox  txtAddrPostalCode;
    private Listbox  cmbAddrProvince;
    private Listbox  cmbAddrCountry;
    private Textbox  txtPrimaryContactName;
    private Textbox  txtPrimaryOfficePhone;
    private Textbox  txtPrimaryMobilePhone;
    private Textbox  txtPrimaryContactEmail;
    private Textbox  txtSecondContactName;
    private Textbox  txtSecondOfficePhone;
    private Textbox  txtSecondMobilePhone;
    private Textbox  txtSecondContactEmail;

    /**
     * Error labels paired with the inputs they report on; the validation helpers receive each
     * label with its input, and several have their text replaced here to tell an empty value from
     * a badly formatted one.
     */
    private Label errFullNameEmpty;
    private Label errDisplayNameEmpty;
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
    private Label errSellingAgentSecondOfficePhoneEmpty;
    private Label errSellingAgentSecondMobilePhone;
    private Label errPrimarymobilephoneEmpty;
    /**
     * Holds the agent id, which getArgs forwards as sellingagentId.
     */
    private Textbox txtSellingAgentId;
    private Label             errCommonError;
    
    /**
     * Cash account errors, used only when settlement goes to the selling agent: no accounts at
     * all, no account open to all products, or two such accounts in one currency.
     */
    private Label errCashAccountEmpty;
    private Label errDefaultCashAccountNotExist;
    private Label errDefaultCashAccountTooMany;
    
    private Radiogroup rgrSettlementTo; 
    private Grid grdCashAccount;
    /**
     * Running row counter for the cash account renderer: each rendered row takes its current value
     * as its list index, shows it plus one, then bumps it, so each path that re-sets the grid
     * model also sets it back to 0.
     */
    private int indexSetTable;

	
	/**
	 * Backs the cash account grid; starts empty and is replaced in doAfterCompose by the list
	 * passed in under cashAccountList. The same object is handed to the add and edit dialogs and
	 * to the confirm page.
	 */
	private ListModelList cashAccountModelList = new ListModelList();
	
	/**
	 * Runs every check instead of stopping at the first failure, so all error labels are updated
	 * in one pass, and returns false when any check failed.
	 */
	public boolean doValidate() {

        boolean ret = true;
        this.errCashAccountEmpty.setVisible(false);

        // The second contact becomes mandatory once any of its email, mobile or office phone is
        // filled; the name alone does not trigger these checks.
        if (!txtSecondContactEmail.getValue().isEmpty() || !txtSecondMobilePhone.getValue().isEmpty() || 
        	!txtSecondOfficePhone.getValue().isEmpty()) 
        {
        	if (ComponentValidation.isEmptyTextbox(txtSecondContactName, errSecondaryContactNameEmpty)) {
                ret =  false;
            }
        	
            if (ComponentValidation.isEmptyTextbox(txtSecondOfficePhone, errSellingAgentSecondOfficePhoneEmpty)) {
                ret = false;
            }
            
            // Runs after the empty check on the same label, so a format failure replaces whatever
            // text the label held with the format message.
            if(!ComponentValidation.isPhoneNo(txtSecondOfficePhone, errSellingAgentSecondOfficePhoneEmpty)) {
            	errSellingAgentSecondOfficePhoneEmpty.setValue(Labels.getLabel("msg.sellingagent.edit.phoneformaterror"));
            	ret = false;
            }

            if (ComponentValidation.isEmptyTextbox(txtSecondMobilePhone, errSellingAgentSecondMobilePhone)) {
                ret = false;
            }
            
            if(!ComponentValidation.isPhoneNo(txtSecondMobilePhone, errSellingAgentSecondMobilePhone)) {
            	errSellingAgentSecondMobilePhone.setValue(Labels.getLabel("msg.sellingagent.edit.phoneformaterror"));
            	ret = false;
            }
        }
        // Exact opposite of the condition above, so ret is still true here; this branch only hides
        // second contact errors still visible from an earlier save attempt.
        if (txtSecondContactEmail.getValue().isEmpty() && txtSecondMobilePhone.getValue().isEmpty() && 
            	txtSecondOfficePhone.getValue().isEmpty()) 
        {
	        this.errSecondaryContactNameEmpty.setVisible(false);
	        this.errSellingAgentSecondOfficePhoneEmpty.setVisible(false);
	        this.errSellingAgentSecondMobilePhone.setVisible(false);
	        this.errSecondContactEmail.setVisible(false);
	        ret = true;
        }

        if (ComponentValidation.isEmptyTextbox(txtFullName, errFullNameEmpty)) {
            ret = false;
        }

        if (ComponentValidation.isEmptyTextbox(txtAddrLine1, errAddrLine1Empty)) {
            ret = false;
        }

        if (ComponentValidation.isEmptyTextbox(txtDisplayName, errDisplayNameEmpty)) {
            ret = false;
        }

        if (ComponentValidation.isEmptyTextbox(txtPhoneNo, errPhoneNoEmpty)) {
        	// Sets the empty-phone text explicitly because the same label also carries the format
        	// message set below.
        	errPhoneNoEmpty.setValue(Labels.getLabel("msg.sellingagent.phonenoempty"));
            ret = false;
        }

        if(!ComponentValidation.isPhoneNo(txtPhoneNo, errPhoneNoEmpty)) {
        	errPhoneNoEmpty.setValue(Labels.getLabel("msg.sellingagent.edit.phoneformaterror"));
        	ret = false;
        }

        // Fax number is optional: its format is checked only when a value is present, and an empty
        // fax hides the label.
        if(!ComponentValidation.isEmptyTextbox(txtFaxNo, errFaxNoEmpty)) {
        	if(!ComponentValidation.isPhoneNo(txtFaxNo, errFaxNoEmpty)) {
        		errFaxNoEmpty.setValue(Labels.getLabel("msg.sellingagent.edit.phoneformaterror"));
        		ret = false;
        	}
        }else this.errFaxNoEmpty.setVisible(false);

        if (ComponentValidation.isEmptyTextbox(txtAddrPostalCode, errAddrPostalCodeEmpty)) {
            ret = false;
        }

        if (ComponentValidation.isEmptyCombobox(cmbAddrCountry, errAddrCountryEmpty)) {
            ret = false;
        }

        // Index 0 is treated as no country, so coutryCode stays empty and the province and city
        // checks are skipped.
        String coutryCode = "";
        if (cmbAddrCountry.getSelectedIndex() > 0)
            coutryCode = cmbAddrCountry.getItemAtIndexApi(cmbAddrCountry.getSelectedIndex()).getValue().toString();
        // Province and city are required only for the default country; for other countries
        // onSelect$cmbAddrCountry clears and disables both listboxes.
        if (coutryCode.equals(DEFAULT_COUNTRY_CODE)) {

            if (ComponentValidation.isEmptyCombobox(cmbAddrProvince, errAddrProvinceEmpty)) {
                ret = false;
            }

            if (ComponentValidation.isEmptyCombobox(cmbAddrCity, errAddrCityEmpty)) {
                ret = false;
            }
        }

        if(ComponentValidation.isEmptyTextbox(txtPrimaryContactName, errPrimaryContactNameEmpty)) {
            ret = false;
        }
        
        if (ComponentValidation.isEmptyTextbox(txtPrimaryOfficePhone, errPrimaryOfficePhoneEmpty)) {
            errPrimaryOfficePhoneEmpty.setValue(Labels.getLabel("msg.sellingagent.officephoneempty"));
            ret = false;
        }

        if(!ComponentValidation.isPhoneNo(txtPrimaryOfficePhone, errPrimaryOfficePhoneEmpty)) {
            errPrimaryOfficePhoneEmpty.setValue(Labels.getLabel("msg.sellingagent.edit.phoneformaterror"));
            ret = false;
        }

        if (ComponentValidation.isEmptyTextbox(txtPrimaryMobilePhone, errPrimarymobilephoneEmpty)) {
            errPrimarymobilephoneEmpty.setValue(Labels.getLabel("msg.sellingagent.mobilephoneempty"));
            ret = false;
        }

        if(!ComponentValidation.isPhoneNo(txtPrimaryMobilePhone, errPrimarymobilephoneEmpty)) {
        	errPrimarymobilephoneEmpty.setValue(Labels.getLabel("msg.sellingagent.edit.phoneformaterror"));
        	ret = false;
        }


        if (ComponentValidation.isEmptyTextbox(txtPrimaryContactEmail, errPrimaryContactEmail)) {
            errPrimaryContactEmail.setValue(Labels.getLabel("msg.sellingagent.sellingagentemailempty"));
            ret = false;
        }

        // The primary email also goes through the format check, and a failure there replaces the
        // label text with the email alert.
        if (!ComponentValidation.isEmail(txtPrimaryContactEmail, errPrimaryContactEmail)) {
        	errPrimaryContactEmail.setValue(Labels.getLabel("msg.sellingagent.emailalert"));
        	ret = false;
        }

        // The second email gets its format check outside the second contact block, so it runs on
        // every save.
        if (!ComponentValidation.isEmail(txtSecondContactEmail, errSecondContactEmail)) {
            ret = false;
        }

        // Radio values are SettlementTo codes written as strings by getSettlementTo, so parsing
        // gives the code back; this needs a radio to be selected.
        if (Integer.parseInt(rgrSettlementTo.getSelectedItem().getValue()) == SettlementTo.SELLING_AGENT.getCode()) {
            this.errCashAccountEmpty.setVisible(false);
            this.errDefaultCashAccountNotExist.setVisible(false);
            this.errDefaultCashAccountTooMany.setVisible(false);
        	// When settlement goes to the selling agent, the list needs at least one account, and
        	// among accounts open to all products each currency may appear once, with at least one
        	// such account. For example, USD for all products plus EUR for one product passes; two
        	// USD all-products accounts fail as too many; only product-specific accounts fail as
        	// no default.
        	if (cashAccountModelList.size() != 0) {
        		List<String> currency = new ArrayList<String>();
        		
        		for(Iterator<Object> iterator = cashAccountModelList.iterator(); iterator.hasNext();) {

                	Object caObj = iterator.next();
                	if (caObj instanceof CashAccount) {
                		if (((CashAccount) caObj).getAllowForAllProducts() == BooleanStatus.Yes.getCode()) {
                			if (currency.contains(((CashAccount) caObj).getCurrencyCode())) {
                				ret = false;
                    			errDefaultCashAccountTooMany.setVisible(true);
        	                    // Stops at the first repeated currency; currency then holds at
        	                    // least one entry, so the no-default error below stays hidden.
        	                    break;
                			} else currency.add(((CashAccount) caObj).getCurrencyCode());
                		}
                    }  
                }
        		if (currency.isEmpty()) {
        			errDefaultCashAccountNotExist.setVisible(true);
        			ret =  false;
        		}
        	}
        	else {
        		this.errCashAccountEmpty.setVisible(true);
            	ret = false;
            }
        }

     
        // The common error label mirrors the overall result: shown when any check failed.
        errCommonError.setVisible(!ret);
        return ret;
    }

	// get settlementto
    private void getSettlementTo(short code) {
    	// Adds one radio per SettlementTo constant, labelled from its label key and valued with
    	// its code as a string, and selects the one whose code matches; if none matches, no radio
    	// is selected. Radios are appended to whatever the group already holds.
    	for (SettlementTo st : SettlementTo.values()){
            Radio rdo = new Radio(Labels.getLabel(st.getValue()));
            rdo.setValue(Integer.toString(st.getCode()));
            rdo.setParent(rgrSettlementTo);
            if (st.getCode() == code)
            	rdo.setSelected(true);
        }
    }
    
	// get country
	private static final String DEFAULT_COUNTRY_CODE = ResourceHelper.getFoundationResource("zul.defaultCountryCode");
   
	/**
	 * Fills the country listbox from the reference lookup engine and preselects the saved country
	 * from the window arguments, or the default country when none was saved. If the lookup fails,
	 * a notification page opens and the list stays empty, so nothing is added or selected.
	 */
	private void getCountries() {
		// Stays -1, meaning no selection, when the saved (or else the default) country is not in
		// the list.
		int selectedIndex = -1;
		// Starts at 1 and rises by one per country, so the third country in the list records index
		// 3.
		int count = 1;

		List<Country> countries = new ArrayList<Country>();
		try {
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");
			countries = refEngine.getCountries();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {} ));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winFoundationSellingAgentEdit);
		}

		Object savedCountry = arg.get("countryValue");
		// An empty saved value counts as not saved and falls back to DEFAULT_COUNTRY_CODE.
		String preselectCode = savedCountry != null && !savedCountry.toString().equals("")
				? savedCountry.toString() : DEFAULT_COUNTRY_CODE;

		for (Country country : countries) {
			Listitem listitem = new Listitem();
			listitem.setValue(country.getCountryCode());
			listitem.setLabel(country.getShortName());
			if (country.getCountryCode().equals(preselectCode)) {
				selectedIndex = count;
			}
			listitem.setParent(cmbAddrCountry);
			count++;
		}

		cmbAddrCountry.setSelectedIndex(selectedIndex);
	}

	// get states
	private void getStates(String countryCode) throws DraritorException {
		// Clears old items first so repeated country selections do not stack lists; a prompt item
		// with no value goes in at index 0 ahead of the states, and the state saved under
		// stateValue in the window arguments is preselected.
		cmbAddrProvince.getItems().clear();

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		List<State> stateList = refEngine.getStates(countryCode);

		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbAddrProvince);

		for (State state : stateList) {
			Listitem listitem = new Listitem();
			listitem.setValue(state.getStateCode());
			listitem.setLabel(state.getStateName());
			listitem.setParent(cmbAddrProvince);

			if (state.getStateCode().equals(arg.get("stateValue"))) {
				listitem.setSelected(true);
			}
		}
	}

	// get cities
	private void getCities(String countryCode, String stateCode)
			throws DraritorException {
		// Rebuilt the same way as the province list: cleared, prompt item at index 0, then the
		// state's cities, preselecting the saved cityValue. Only the state code is passed to the
		// city lookup.
		cmbAddrCity.getItems().clear();

		// An empty state code falls back to the province currently selected, when a real province
		// (not the prompt) is selected. This lets the initial load use the state preselected by
		// getStates.
		if (stateCode.equals("") && cmbAddrProvince.getSelectedIndex() > 0) {
			stateCode = cmbAddrProvince.getItemAtIndexApi(cmbAddrProvince.getSelectedIndex()).getValue().toString();
		}

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		List<City> cityList = refEngine.getCities(stateCode);

		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setParent(cmbAddrCity);

		for (City city : cityList) {
			Listitem listitem = new Listitem();
			listitem.setValue(city.getCityCode());
			listitem.setLabel(city.getCityName());
			listitem.setParent(cmbAddrCity);

			if (city.getCityCode().equals(arg.get("cityValue"))) {
				listitem.setSelected(true);
			}
		}
	}

    @Override
	public void doAfterCompose(Component comp) throws Exception {
		// Wires the components through the superclass first, since every field used below is read
		// from them.
		super.doAfterCompose(comp);

		// set sell-agent window
		parent = (AbstractMainWindowSearch) winFoundationSellingAgentEdit.getParent();
		// Registers this window with the search window as its edit window.
		parent.setWinEdit(winFoundationSellingAgentEdit);
		
		// set country, state, city
		getCountries();
		// States and cities always load for the default country here, preselecting any saved state
		// and city; lookup failures propagate out of doAfterCompose.
		getStates(DEFAULT_COUNTRY_CODE);
		// An empty state code makes getCities use the province just preselected by getStates.
		getCities(DEFAULT_COUNTRY_CODE, "");
		
		// The arguments must hold settlementTo as text that parses to a short code.
		getSettlementTo(Short.parseShort(arg.get("settlementTo").toString()));
		
		cashAccountModelList = new ListModelList((java.util.List<Object>) arg.get("cashAccountList"));
		grdCashAccount.setModel(cashAccountModelList);
		// The renderer reads indexSetTable, which is 0 on first render, so rows are numbered from
		// 1.
		grdCashAccount.setRowRenderer(createGridCashAccountRowRenderer());
	}

    /**
     * Packs the form into the argument map for the confirm page; listbox selections go in as both
     * label and code, with empty strings when nothing is selected (index -1).
     */
    public Map<String, Object> getArgs() {

        Map<String, Object> args = new HashMap<String, Object>();
        
        //back button
        args.put("prevSellingAgent", arg.get("prevSellingAgent"));

        // Identity
        args.put("sellingagentCode", txtSellingAgentCode.getValue());
        args.put("fullName", txtFullName.getValue());
        args.put("displayName", txtDisplayName.getValue());
        args.put("sellingagentCodeSwift", txtSellingAgentCodeSwift.getValue());
        args.put("sellingagentCodeSx", txtSellingAgentCodeSx.getValue());
        args.put("sellingagentCodeCb", txtSellingAgentCodeCb.getValue());
        args.put("taxIdentificationNo", txtTaxIdentificationNo.getValue());

        // Contact
        args.put("addrLine1", txtAddrLine1.getValue());
        args.put("addrLine2", txtAddrLine2.getValue());
        args.put("addrLine3", txtAddrLine3.getValue());
        args.put("addrLine4", txtAddrLine4.getValue());
        args.put("phoneNo", txtPhoneNo.getValue());
        args.put("addrFaxNo", txtFaxNo.getValue());
        
        String stateLabel = "";
        String stateValue = "";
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

        // Primary Contact
        args.put("primaryContactName", txtPrimaryContactName.getValue());
        args.put("primaryOfficePhone", txtPrimaryOfficePhone.getValue());
        args.put("primaryMobilePhone", txtPrimaryMobilePhone.getValue());
        args.put("primaryContactEmail", txtPrimaryContactEmail.getValue());

        // Second Contact
        args.put("secondContactName", txtSecondContactName.getValue());
        args.put("secondOfficePhone", txtSecondOfficePhone.getValue());
        args.put("secondMobilePhone", txtSecondMobilePhone.getValue());
        args.put("secondContactEmail", txtSecondContactEmail.getValue());

        args.put("title", CommonFns.getLabel("lbl.sellingagent.editconfirm"));
        args.put("composer", parent.getConfirmEditComposer());
        // Passes the live model list itself, so the confirm page sees the same object the grid
        // uses.
        args.put("cashAccountList", cashAccountModelList);
        
        args.put("sellingagentId", txtSellingAgentId.getValue());
        // Needs a selected radio; the value is the SettlementTo code as a string.
        args.put("settlementTo", rgrSettlementTo.getSelectedItem().getValue());
        args.put("settlementToLabel", rgrSettlementTo.getSelectedItem().getLabel());

        return args;
    }
	
	//************************************************************
	//*** BUTTONS CLICK ********************************************
	//************************************************************
	public void onClick$btnSave(Event e) {
		// Navigates only when every check passes; otherwise the error labels set by doValidate
		// stay shown.
		if (doValidate()){
			navigateTo(ResourceHelper.getFoundationResource("zul.foundationSellingAgentTabConfirm"), getArgs(), winFoundationSellingAgentEdit);
		}
	}

	public void onClick$btnBack(Event e) {
		// Goes back to the search window held by the parent.
		backTo(parent.getWinSearch(), winFoundationSellingAgentEdit);
	}

	public void onSelect$cmbAddrCountry(Event e) throws DraritorException {
		String selectedCountry = "";
		// Index 0 counts as no country, which falls into the else branch below.
		if (cmbAddrCountry.getSelectedIndex() > 0) {
			selectedCountry = cmbAddrCountry.getSelectedItem().getValue()
					.toString();
		}

		// Only the default country keeps province and city active: both are reloaded, with the
		// city list following whatever province getStates preselected. Any other country clears
		// and disables both, which matches doValidate skipping them.
		if (selectedCountry.equals(DEFAULT_COUNTRY_CODE)) {
			cmbAddrProvince.setDisabled(false);
			cmbAddrCity.setDisabled(false);

			getStates(selectedCountry);

			String selectedState = "";
			if (cmbAddrProvince.getSelectedIndex() > 0) {
				selectedState = cmbAddrProvince.getSelectedItem().getValue()
						.toString();
			}

			getCities(selectedCountry, selectedState);
		} else {
			cmbAddrProvince.getItems().clear();
			cmbAddrProvince.setDisabled(true);
			cmbAddrCity.getItems().clear();
			cmbAddrCity.setDisabled(true);
		}
	}

	public void onSelect$cmbAddrProvince(Event e) throws DraritorException {
		String selectedState = "";
		// Index 0 is the prompt item, which leaves the state empty, and getCities then lists no
		// city.
		if (cmbAddrProvince.getSelectedIndex() > 0) {
			selectedState = cmbAddrProvince.getSelectedItem().getValue()
					.toString();
		}

		// Uses getSelectedItem without a check, so a country must already be selected.
		String selectedCountry = cmbAddrCountry.getSelectedItem().getValue()
				.toString();
		getCities(selectedCountry, selectedState);
	}
	
	
	/**
	 * Builds one grid row per cash account: position, account details, the all-products flag, the
	 * product code only for accounts not open to all products, then edit and delete links.
	 */
	protected SerializableRowRenderer createGridCashAccountRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CashAccount) data);
			}

			private void renderDataRow(final Row row,
					final CashAccount cashAccount) {
				
				// Freezes this row's list index so the link handlers act on the right entry after
				// the counter moves on; three accounts rendered from 0 get ind 0, 1, 2 and show 1,
				// 2, 3.
				final Integer ind = indexSetTable;
				
				new Label(((Integer) indexSetTable + 1) + "").setParent(row);
				new Label(cashAccount.getCashAccountNo()).setParent(row);
				new Label(cashAccount.getHolderName()).setParent(row);
				new Label(cashAccount.getBankCode()).setParent(row);
				new Label(cashAccount.getCurrencyCode()).setParent(row);
				new Label(BooleanStatus.fromInt(cashAccount.getAllowForAllProducts()).getDescription()).setParent(row);
				new Label(cashAccount.getAllowForAllProducts() == BooleanStatus.No.getCode() ?
						cashAccount.getProductCode() : "").setParent(row);

				Div div = new Div();

				// edit link
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				// Hands the edit dialog this composer as caller, the row's account, its frozen
				// index and the shared list; doAfterEditCashAccount takes such an index to replace
				// the entry.
				edit.addEventListener("onClick", new SerializableEventListener() {
							private static final long serialVersionUID = 673019365512199997L;
							
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onClick")) {
									Map<String, Object> args = new HashMap<String, Object>();
									args.put("currentCashAccount", cashAccount);
									args.put("caller", FoundationSellingAgentEditComposer.this);
									args.put("cashAccountModelList", cashAccountModelList);
									args.put("ind", ind);
									
									Search.editCashAccount(winFoundationSellingAgentEdit, args, cashAccount);
								}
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
	                	   // Removes by the frozen index, then re-sets the model and resets the
	                	   // counter so the remaining rows are numbered again from 1.
	                	   cashAccountModelList.remove(ind.intValue());
	                       grdCashAccount.setModel(cashAccountModelList);
	                       indexSetTable = 0 ;
	                   }
	                }
	            });
	            delete.setParent(div);
	            
				div.setParent(row);
				// Advances the counter for the next row rendered.
				indexSetTable ++;
			}
		};
	}
	
	/**
	 * Opens the add dialog with a fresh CashAccount, this composer as caller and the shared list.
	 */
	public void onClick$btnAddCashAccount(Event e){
		Map<String, Object> arg = new HashMap<String, Object>();
		CashAccount cashAccount = new CashAccount();
		arg.put("caller", this);
		arg.put("cashAccountModelList", cashAccountModelList);
		Search.addCashAccount(winFoundationSellingAgentEdit, arg, cashAccount);
	}

	@Override
	public void doAfterAddCashAccount(CashAccount cashAccount) {
		// An account with a null or blank holder name adds nothing.
		if(cashAccount.getHolderName() != null && !cashAccount.getHolderName().trim().equals("")) {
			// Counter reset before re-setting the model so numbering restarts at 1; each added
			// account is marked as not deleted.
			indexSetTable = 0;
			
			cashAccount.setDeleteStatus(BooleanStatus.No.getCode());
			cashAccountModelList.add(cashAccount);
			grdCashAccount.setModel(cashAccountModelList);
			grdCashAccount.setVisible(true);
		}
	}

	@Override
	public void doAfterEditCashAccount(Integer ind, CashAccount cashAccount) {
		// Replaces the entry at ind in place, so the row keeps its position; ind must lie within
		// the list size.
		cashAccountModelList.set(ind, cashAccount);
		indexSetTable = 0;
		grdCashAccount.setModel(cashAccountModelList);
	}
}
