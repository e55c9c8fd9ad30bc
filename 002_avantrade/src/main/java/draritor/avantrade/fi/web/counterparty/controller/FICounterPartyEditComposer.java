/*
 * Drives the edit form for an existing counterparty: on compose it loads the stored record by the
 * UUID in countPartyId and fills cascading country, province and city lists, preselecting the
 * saved address values. Selecting a country rebuilds the province and city lists, and selecting a
 * province rebuilds the city list, each time reloading the stored record so the saved code can be
 * reselected if the new list contains it. Submit runs doValidate, which shows or hides each
 * field's error label, and only if every check passes collects all field values with getArgs and
 * moves to a confirm page. The parent search window, stored on compose, provides the confirm
 * composer and the target for the back button.
 */
package draritor.avantrade.fi.web.counterparty.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.engine.CounterPartyEngine;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FICounterPartyEditComposer extends CommonComposer {
        private static final long          serialVersionUID = 1L;
        /**
         * Root window of the edit page; its parent must be an AbstractMainWindowSearch, which this
         * window registers with as the edit window.
         */
        private Window                     winFICounterPartySearchEdit;
        /**
         * Set in doAfterCompose and needed by getArgs and onClick$btnBack.
         */
        private AbstractMainWindowSearch                 parent;
        private Label                      txtCounterPartyCode;
        private Textbox                    txtFullName;
        private Textbox                    txtDisplayName;
        private Textbox                    txtSWIFTCode;
        private Textbox                    txtJSXCode;
        private Textbox                    txtBICode;
        private Textbox                    txtNPWP;
        private Label                      errFullNameEmpty;
        private Textbox                    txtAddrLine1;
        private Textbox                    txtAddrLine2;
        private Textbox                    txtAddrLine3;
        private Textbox                    txtAddrLine4;
        private Textbox                    txtPhoneNo;
        private Textbox                    txtFaxNo;
        /**
         * The province, city and country lists form a cascade: the country chosen decides which
         * states load into cmbAddrProvince, and the province chosen decides which cities load into
         * cmbAddrCity.
         */
        private Listbox                    cmbAddrProvince;
        private Listbox                    cmbAddrCity;
        private Textbox                    txtAddrPostalCode;
        private Listbox                    cmbAddrCountry;
        private Label                      errAddress1Empty;
        private Label                      errTelephoneEmpty;
        private Label                      errFaxNoEmpty;
        private Label                      errCountryEmpty;
        private Label                      errProvinceEmpty;
        private Label                      errCityEmpty;
        private Label                      errPostalCodeEmpty;
        private Textbox                    txtPrimaryContactName;
        private Textbox                    txtPrimaryContactOfficePhone;
        private Textbox                    txtPrimaryContactMobilePhone;
        private Textbox                    txtPrimaryContactEmail;
        private Label                      errPersonNameEmpty;
        private Label                      errPersonNameIllegal;
        private Label                      errOfficePhoneEmpty;
        private Label                      errEmailAddressIllegal;
        private Textbox                    txtSecondContactName;
        private Textbox                    txtSecondContactOfficePhone;
        private Textbox                    txtSecondContactMobilePhone;
        private Textbox                    txtSecondContactEmail;
        private Label                      errSecondaryEmailAddress;
        /**
         * Holds the counterparty UUID as text; every handler that reloads the record parses it
         * with UUID.fromString, which throws on malformed text.
         */
        private Textbox                    countPartyId;
        

        
        /**
         * Each check runs on its own instead of stopping at the first failure, so every invalid
         * field shows its error label in one pass; the result is true only when all checks pass.
         */
        public boolean doValidate(){
            boolean flag = true;
            
            if(ComponentValidation.isEmptyTextbox(this.txtFullName, this.errFullNameEmpty)){
                flag = false;
            }
            
            if(ComponentValidation.isEmptyTextbox(this.txtAddrLine1, this.errAddress1Empty)){
                flag = false;
            }
            
            if(ComponentValidation.isEmptyTextbox(this.txtPhoneNo, this.errTelephoneEmpty)){
                flag = false;
            }
            
            if(ComponentValidation.isEmptyTextbox(this.txtFaxNo, this.errFaxNoEmpty)){
                flag = false;
            }
            
            if(ComponentValidation.isEmptyCombobox(this.cmbAddrCountry, this.errCountryEmpty)){
                flag = false;
            }            
            
            if(ComponentValidation.isEmptyCombobox(this.cmbAddrProvince, this.errProvinceEmpty)){
                flag = false;
            }
            
            if(ComponentValidation.isEmptyCombobox(this.cmbAddrCity, this.errCityEmpty)){
                flag = false;
            }
            
            if(ComponentValidation.isEmptyTextbox(this.txtAddrPostalCode, this.errPostalCodeEmpty)){
                flag = false;
            }
            
            // The text-only check runs only when the name is not empty, so at most one of the two
            // name error labels is set by this step.
            if(ComponentValidation.isEmptyTextbox(this.txtPrimaryContactName, this.errPersonNameEmpty)){
                flag = false;
            }else if(!ComponentValidation.isTextOnly(this.txtPrimaryContactName, this.errPersonNameIllegal)){
                flag = false;
            }
            
            if(ComponentValidation.isEmptyTextbox(this.txtPrimaryContactOfficePhone, this.errOfficePhoneEmpty)){
                flag = false;
            }
            
            
            // Both email fields are optional: the format is checked only when text is present, and
            // a blank field hides its error label so a message left from an earlier attempt
            // disappears.
            if(!StringUtil.isNullStr(this.txtPrimaryContactEmail.getValue())){
                if(!ComponentValidation.isEmail(this.txtPrimaryContactEmail, this.errEmailAddressIllegal)){
                    flag = false;
                }
            }else{
                this.errEmailAddressIllegal.setVisible(false);
            }
                        
            if(!StringUtil.isNullStr(this.txtSecondContactEmail.getValue())){
                if(!ComponentValidation.isEmail(this.txtSecondContactEmail, this.errSecondaryEmailAddress)){
                    flag = false;
                }
            }else{
                this.errSecondaryEmailAddress.setVisible(false);
            }
            return flag;
        }
        
        /**
         * Fills the three address lists in order, country then state then city, because each
         * lookup takes its key from the item selected in the list before it.
         */
        @Override
        public void doAfterCompose(Component comp) throws Exception {
                super.doAfterCompose(comp);
                CounterPartyEngine countPartyEngine = (CounterPartyEngine) ContextHelper.getApplicationContext().getBean("countPartyEngine");
                ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
                parent = (AbstractMainWindowSearch) this.winFICounterPartySearchEdit.getParent();
                parent.setWinEdit(this.winFICounterPartySearchEdit);
                
                // The record is loaded once here; its address supplies the codes to preselect.
                CounterParty counterParty = countPartyEngine.loadCounterPartyDetail(UUID.fromString(this.countPartyId.getValue()));
                Address address = counterParty.getCounterPartyAddress();
                
                
                List<Country> countries = engineRef.getCountries();
                for(Country country:countries){
                    Listitem listitem = new Listitem();
                    listitem.setValue(country.getCountryCode());
                    listitem.setLabel(country.getShortName());
                    listitem.setParent(this.cmbAddrCountry);
                    
                    // Country codes are matched ignoring case; if no country matches,
                    // getSelectedItem() below returns null and the cast value lookup throws.
                    if(country.getCountryCode().equalsIgnoreCase(address.getCountry())){
                        listitem.setSelected(true);
                        this.cmbAddrCountry.selectItem(listitem);
                    }
                }
                
                // The state list is keyed by the country just selected, which should equal the
                // saved address country.
                List<State> states = engineRef.getStates((String) this.cmbAddrCountry.getSelectedItem().getValue());
                
                for(State state:states){
                    Listitem listitem = new Listitem();
                    listitem.setValue(state.getStateCode());
                    listitem.setLabel(state.getStateName());
                    listitem.setParent(this.cmbAddrProvince);
                    
                    if(state.getStateCode().equalsIgnoreCase(address.getProvince())){
                        listitem.setSelected(true);
                        this.cmbAddrProvince.selectItem(listitem);
                    }
                }
                
                
                // Same pattern one level down: the selected province supplies the key, so the
                // saved province must be found in the state list.
                List<City> cities = engineRef.getCities((String) this.cmbAddrProvince.getSelectedItem().getValue());
                for(City city:cities){
                    Listitem listitem = new Listitem();
                    listitem.setValue(city.getCityCode());
                    listitem.setLabel(city.getCityName());
                    listitem.setParent(this.cmbAddrCity);
                    
                    if(city.getCityCode().equalsIgnoreCase(address.getCity())){
                        listitem.setSelected(true);
                        this.cmbAddrCity.selectItem(listitem);
                    }
                }
                
                
                // Redraws both dependent lists after their items were appended.
                this.cmbAddrProvince.invalidate();
                this.cmbAddrCity.invalidate();
            }
            
            /**
             * Rebuilds the dependent lists when the country changes, so that a city from the old
             * country cannot stay selected.
             */
            public void onSelect$cmbAddrCountry(Event e) throws DraritorException {
                // An index of 0 or -1 is treated as no real country choice and leaves the lists as
                // they are.
                if (this.cmbAddrCountry.getSelectedIndex() > 0) {
                    CounterPartyEngine countPartyEngine = (CounterPartyEngine) ContextHelper.getApplicationContext().getBean("countPartyEngine");
                    ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

                    String countryCode = (String) this.cmbAddrCountry.getItemAtIndex(this.cmbAddrCountry.getSelectedIndex()).getValue();
                    Country country = engineRef.getCountryByCode(countryCode);
                    List<State> states = engineRef.getStates(country.getCountryCode());

                    // Both dependent lists are emptied and restarted with a placeholder item; the
                    // city placeholder has the value "sl", while the province placeholder has no
                    // value.
                    this.cmbAddrProvince.getChildren().clear();
                    Listitem li = new Listitem();
                    li.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
                    li.setParent(this.cmbAddrProvince);

                    this.cmbAddrCity.getChildren().clear();
                    Listitem lc = new Listitem();
                    lc.setValue("sl");
                    lc.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
                    lc.setParent(this.cmbAddrCity);
                    
                    CounterParty counterParty = countPartyEngine.loadCounterPartyDetail(UUID.fromString(this.countPartyId.getValue()));
                    // New states are added only when the stored address has a province, so with no
                    // saved province the list keeps only its placeholder; the saved province is
                    // marked selected only if its code is in the new country's list.
                    if(counterParty.getCounterPartyAddress().getProvince()!=null){
                        State bondState = engineRef.getStateByCode(counterParty.getCounterPartyAddress().getProvince());
                        
                        if (states.size() > 0) {
                            for (State state : states) {
                                Listitem stateItem = new Listitem();
                                
                                // Codes are compared with equals, which is case-sensitive, unlike
                                // the equalsIgnoreCase matching in doAfterCompose.
                                if(state.getStateCode().equals(bondState.getStateCode())){
                                    stateItem.setSelected(true);
                                }
                                
                                stateItem.setValue(state.getStateCode());
                                stateItem.setLabel(state.getStateName());
                                stateItem.setParent(this.cmbAddrProvince);
                            }
                        }                        
                    }

                    this.cmbAddrProvince.invalidate();
                    this.cmbAddrCity.invalidate();

                }
            }
            
            /**
             * Rebuilds only the city list for the chosen province, again skipping index 0, and
             * unlike the country handler does not call invalidate afterwards.
             */
            public void onSelect$cmbAddrProvince(Event e) throws DraritorException {
                if (this.cmbAddrProvince.getSelectedIndex() > 0) {
                    CounterPartyEngine countPartyEngine = (CounterPartyEngine) ContextHelper.getApplicationContext().getBean("countPartyEngine");
                    ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

                    String stateCode = (String) this.cmbAddrProvince.getItemAtIndex(this.cmbAddrProvince.getSelectedIndex()).getValue();
                    State state = engineRef.getStateByCode(stateCode);
                    List<City> cities = engineRef.getCities(state.getStateCode());
                    
                    this.cmbAddrCity.getChildren().clear();
                    Listitem li = new Listitem();
                    li.setValue("sl");
                    li.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
                    li.setParent(this.cmbAddrCity);
                    
                    CounterParty counterParty = countPartyEngine.loadCounterPartyDetail(UUID.fromString(this.countPartyId.getValue()));
                    // Cities are added only when the stored address has a city; the stored city
                    // code is fetched through getCityByCode and compared to each new entry to
                    // decide which one to select.
                    if(counterParty.getCounterPartyAddress().getCity()!=null){
                        City bondCity = engineRef.getCityByCode(counterParty.getCounterPartyAddress().getCity());

                        for (City city : cities) {
                            Listitem cityItem = new Listitem();

                            if(city.getCityCode().equals(bondCity.getCityCode())){
                                cityItem.setSelected(true);
                            }

                            cityItem.setValue(city.getCityCode());
                            cityItem.setLabel(city.getCityName());
                            cityItem.setParent(this.cmbAddrCity);
                        }      
                    }
                }
            }
            
            /**
             * Copies every form value into a map keyed mostly by component id, to be read by the
             * confirm page; the three address lists each give a display label and a code value.
             */
            public Map<String, Object> getArgs() {
                Map<String,Object> args = new HashMap<String, Object>();
                args.put("countPartyId", this.countPartyId.getValue());
                
                args.put("txtCounterPartyCode", this.txtCounterPartyCode.getValue());
                args.put("txtFullName", this.txtFullName.getValue());
                args.put("txtDisplayName", this.txtDisplayName.getValue());
                args.put("txtSWIFTCode", this.txtSWIFTCode.getValue());
                args.put("txtJSXCode", this.txtJSXCode.getValue());
                args.put("txtBICode", this.txtBICode.getValue());
                args.put("txtNPWP", this.txtNPWP.getValue());
                
                args.put("txtAddrLine1", this.txtAddrLine1.getValue());
                args.put("txtAddrLine2", this.txtAddrLine2.getValue());
                args.put("txtAddrLine3", this.txtAddrLine3.getValue());
                args.put("txtAddrLine4", this.txtAddrLine4.getValue());
                args.put("txtPhoneNo", this.txtPhoneNo.getValue());
                args.put("txtFaxNo", this.txtFaxNo.getValue());
                args.put("txtAddrPostalCode", this.txtAddrPostalCode.getValue());
                
                String label = "";
                String value = "";
                // With nothing selected (index -1) both label and value stay as empty strings, so
                // the confirm page always receives all six list keys.
                if(cmbAddrCountry.getSelectedIndex() != -1){
                    label = cmbAddrCountry.getItemAtIndex(cmbAddrCountry.getSelectedIndex()).getLabel();
                    // Value uses getItemAtIndexApi, whereas label uses getItemAtIndex, for the
                    // same selected index.
                    value = cmbAddrCountry.getItemAtIndexApi(cmbAddrCountry.getSelectedIndex()).getValue().toString();
                }
                args.put("countryLabel", label);
                args.put("cmbAddrCountryValue", value);
                
                label = "";
                value = "";
                if(cmbAddrProvince.getSelectedIndex() != -1){
                    label = cmbAddrProvince.getItemAtIndex(cmbAddrProvince.getSelectedIndex()).getLabel();
                    value = cmbAddrProvince.getItemAtIndexApi(cmbAddrProvince.getSelectedIndex()).getValue().toString();
                }
                args.put("stateLabel", label);
                args.put("cmbAddrProvinceValue", value);
                
                label = "";
                value = "";
                if(cmbAddrCity.getSelectedIndex() != -1){
                    label = cmbAddrCity.getItemAtIndex(cmbAddrCity.getSelectedIndex()).getLabel();
                    value = cmbAddrCity.getItemAtIndexApi(cmbAddrCity.getSelectedIndex()).getValue().toString();
                }
                args.put("cityLabel", label);
                args.put("cmbAddrCityValue", value);
                
                
                args.put("txtPrimaryContactName", this.txtPrimaryContactName.getValue());
                args.put("txtPrimaryContactOfficePhone", this.txtPrimaryContactOfficePhone.getValue());
                args.put("txtPrimaryContactMobilePhone", this.txtPrimaryContactMobilePhone.getValue());
                args.put("txtPrimaryContactEmail", this.txtPrimaryContactEmail.getValue());
                
                args.put("txtSecondContactName", this.txtSecondContactName.getValue());
                args.put("txtSecondContactOfficePhone", this.txtSecondContactOfficePhone.getValue());
                args.put("txtSecondContactMobilePhone", this.txtSecondContactMobilePhone.getValue());
                args.put("txtSecondContactEmail", this.txtSecondContactEmail.getValue());
                
                args.put("title", CommonFns.getLabel("lbl.fi.counterparty.editconfirmtitle"));                
                // The confirm page receives the parent's confirm-edit composer along with the
                // title.
                args.put("composer", parent.getConfirmEditComposer());
                return args;
            }
            
            /**
             * Navigation happens only after doValidate returns true; otherwise the user stays on
             * this window with the error labels it set.
             */
            public void onClick$btnSubmit(Event e) {
                if(this.doValidate()){
                    navigateTo(ResourceHelper.getFiResource("zul.fiCounterPartyConfirm"), 
                                    getArgs(), 
                                    this.winFICounterPartySearchEdit);  
                }                
            }
            
            /**
             * Closes whichever window the application desktop reports as active, without returning
             * to the search window.
             */
            public void onClick$btnClose(Event e) {
                ((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
            }

            /**
             * Returns to the parent's search window from this edit window, which needs parent to
             * have been set on compose.
             */
            public void onClick$btnBack(Event e) {
                this.backTo(this.parent.getWinSearch(),this.winFICounterPartySearchEdit);
            }
}
