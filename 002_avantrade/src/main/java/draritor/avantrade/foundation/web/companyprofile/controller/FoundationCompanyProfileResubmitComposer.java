/*
 * Drives the form for resubmitting a rejected company profile, built on ZK listboxes and
 * textboxes. doAfterCompose registers the window with its parent and deserializes the
 * CompanyProfile from the AVMApplicationData in the creation arguments. It then reads the
 * application type and fills the bank, country, state and city listboxes. Country and province
 * selection events refill the dependent listboxes through setProvinceAndCityListBox, getStates and
 * getCities. Save runs doValidate and, only if every check passes, opens the confirmation page
 * with the map built by getArgs; Back returns to the parent's rejected list.
 */
package draritor.avantrade.foundation.web.companyprofile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.CompanyProfile;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationCompanyProfileResubmitComposer extends CommonComposer {

    private static final long serialVersionUID = -2829882208618839971L;

    private final static Logger log = LogManager.getLogger(FoundationCompanyProfileResubmitComposer.class);

    // Parent Window
    private Window winFoundationCompanyProfileResubmit;
    /**
     * Parent window that hosts this form; doAfterCompose hands it this window, and Back navigates
     * to its rejected list window.
     */
    private AbstractMainWindowRejected parent;

    // ZK Component
    private Short appType;

    private Label lblAsterikBank;
    private Textbox txtFullName;
    private Textbox txtDisplayName;
    private Textbox txtShortName;
    private Listbox cmbBank;
    private Textbox txtTaxIdentificationNo;
    private Textbox txtAddrLine1;
    private Textbox txtAddrLine2;
    private Textbox txtAddrLine3;
    private Textbox txtAddrLine4;
    private Textbox txtPhoneNo;
    private Textbox txtFaxNo;
    private Listbox cmbAddrCity;
    private Textbox txtAddrPostalCode;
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

    // Error Component
    private Label errFullNameEmpty;
    private Label errShortNameEmpty;
    private Label errDisplayNameEmpty;
    private Label errBankEmpty;
    private Label errTaxIdNoEmpty;
    private Label errPhoneNoEmpty;
    private Label errFaxNoEmpty;
    private Label errAddrLine1Empty;
    private Label errAddrCityEmpty;
    private Label errAddrPostalCodeEmpty;
    private Label errAddrProvinceEmpty;
    private Label errAddrCountryEmpty;
    private Label errPrimaryContactNameEmpty;
    private Label errPrimaryOfficePhoneEmpty;
    private Label errPrimaryContactEmail;
    private Label errSecondContactEmail;
    private Label errSecondaryContactNameEmpty;
    private Label errCompanyProfileSecondOfficePhoneEmpty;
    private Label errCompanyProfileSecondMobilePhone;
    private Label errPrimarymobilephoneEmpty;

    /**
     * Profile as it was stored in the rejected application, used to preselect the bank and country
     * when the form opens.
     */
    private CompanyProfile companyProfile;

    /**
     * Resolved once, when the class loads, from the foundation resources; only this country
     * enables and requires the province and city listboxes.
     */
    private final static String DEFAULT_COUNTRY_CODE = ResourceHelper.getFoundationResource("zul.defaultCountryCode");

    /**
     * Key in the creation arguments under which the AVMApplicationData holding the serialized
     * profile arrives.
     */
    private static final String AVM_DATA = "AVMData";

    /**
     * Runs every check without stopping at the first failure, so each error label is updated in
     * one pass; any failed check sets flag to false.
     */
    public boolean doValidate() {
        boolean flag = true;
        if (ComponentValidation.isEmptyTextbox(txtShortName, errShortNameEmpty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyTextbox(txtDisplayName, errDisplayNameEmpty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyTextbox(txtTaxIdentificationNo, errTaxIdNoEmpty)) {
            flag = false;
        }
        // A bank is required only when the application type is custodian; initBankMandatory shows
        // the asterisk under the same condition.
        if (appType.shortValue() == ApplicationType.CUSTODIAN.getCode()) {
            if (ComponentValidation.isEmptyCombobox(cmbBank, errBankEmpty)) {
                flag = false;
            }
        }
        // Filling any one of secondary email, mobile or office phone makes the whole secondary
        // contact mandatory. For example, entering only a secondary email makes the name, office
        // phone and mobile phone required, and the two phones must also pass the phone format
        // check.
        if ((!txtSecondContactEmail.getValue().isEmpty()) || (!txtSecondMobilePhone.getValue().isEmpty()) || (!txtSecondOfficePhone.getValue().isEmpty())) {
            if (ComponentValidation.isEmptyTextbox(txtSecondContactName, errSecondaryContactNameEmpty)) {
                flag = false;
            }
            if (ComponentValidation.isEmptyTextbox(txtSecondOfficePhone, errCompanyProfileSecondOfficePhoneEmpty)) {
                flag = false;
            }
            if (!ComponentValidation.isPhoneNo(txtSecondOfficePhone, errCompanyProfileSecondOfficePhoneEmpty)) {
                // This runs after the empty check, so when both checks fail the format message is
                // the one left on the label.
                errCompanyProfileSecondOfficePhoneEmpty.setValue(Labels.getLabel("msg.custody.edit.phoneformaterror"));
                flag = false;
            }
            if (ComponentValidation.isEmptyTextbox(txtSecondMobilePhone, errCompanyProfileSecondMobilePhone)) {
                flag = false;
            }
            if (!ComponentValidation.isPhoneNo(txtSecondMobilePhone, errCompanyProfileSecondMobilePhone)) {
                errCompanyProfileSecondMobilePhone.setValue(Labels.getLabel("msg.custody.edit.phoneformaterror"));
                flag = false;
            }
        }
        // secondary contact is optional: hide its errors when left blank
        if ((txtSecondContactEmail.getValue().isEmpty()) && (txtSecondMobilePhone.getValue().isEmpty()) && (txtSecondOfficePhone.getValue().isEmpty())) {
            errSecondaryContactNameEmpty.setVisible(false);
            errCompanyProfileSecondOfficePhoneEmpty.setVisible(false);
            errCompanyProfileSecondMobilePhone.setVisible(false);
            errSecondContactEmail.setVisible(false);
        }
        if (ComponentValidation.isEmptyTextbox(txtFullName, errFullNameEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyTextbox(txtAddrLine1, errAddrLine1Empty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyTextbox(txtPhoneNo, errPhoneNoEmpty)) {
            flag = false;
        }

        // Fax is optional: a blank value only hides its error, while a filled value must pass the
        // phone format check.
        if (!ComponentValidation.isEmptyTextbox(txtFaxNo, errFaxNoEmpty)) {
            if (!ComponentValidation.isPhoneNo(txtFaxNo, errFaxNoEmpty)) {
                errFaxNoEmpty.setValue(Labels.getLabel("msg.custody.create.phoneformaterror"));
                flag = false;
            }
        } else {
            errFaxNoEmpty.setVisible(false);
        }

        if (ComponentValidation.isEmptyTextbox(txtAddrPostalCode, errAddrPostalCodeEmpty)) {
            flag = false;
        }

        // check country
        if (ComponentValidation.isEmptyCombobox(cmbAddrCountry, errAddrCountryEmpty)) {
            flag = false;
        }
        String coutryCode = "";
        // Index 0 counts as no selection here, so countryCode stays empty and province and city
        // are not required.
        if (cmbAddrCountry.getSelectedIndex() > 0)
            coutryCode = cmbAddrCountry.getItemAtIndexApi(cmbAddrCountry.getSelectedIndex()).getValue().toString();
        // Province and city are required only for the default country; for any other country both
        // listboxes are cleared and disabled by setProvinceAndCityListBox.
        if (coutryCode.equals(DEFAULT_COUNTRY_CODE)) {
            // check province
            if (ComponentValidation.isEmptyCombobox(cmbAddrProvince, errAddrProvinceEmpty)) {
                flag = false;
            }

            // check city
            if (ComponentValidation.isEmptyCombobox(cmbAddrCity, errAddrCityEmpty)) {
                flag = false;
            }
        }

        // check primary contact
        if (ComponentValidation.isEmptyTextbox(txtPrimaryContactName, errPrimaryContactNameEmpty)) {
            flag = false;
        }
        // check primary office phone
        if (ComponentValidation.isEmptyTextbox(txtPrimaryOfficePhone, errPrimaryOfficePhoneEmpty)) {
            // Replaces whatever text the empty check left with the office phone empty message; the
            // format check below may overwrite it again.
            errPrimaryOfficePhoneEmpty.setValue(Labels.getLabel("msg.custody.officephoneempty"));
            flag = false;
        }
        if (!ComponentValidation.isPhoneNo(txtPrimaryOfficePhone, errPrimaryOfficePhoneEmpty)) {
            errPrimaryOfficePhoneEmpty.setValue(Labels.getLabel("msg.custody.edit.phoneformaterror"));
            flag = false;
        }

        if (ComponentValidation.isEmptyTextbox(txtPrimaryMobilePhone, errPrimarymobilephoneEmpty)) {
            errPrimarymobilephoneEmpty.setValue(Labels.getLabel("msg.custody.mobilephoneempty"));
            flag = false;
        }
        if (!ComponentValidation.isPhoneNo(txtPrimaryMobilePhone, errPrimarymobilephoneEmpty)) {
            errPrimarymobilephoneEmpty.setValue(Labels.getLabel("msg.custody.edit.phoneformaterror"));
            flag = false;
        }

        // check email address
        if (ComponentValidation.isEmptyTextbox(txtPrimaryContactEmail, errPrimaryContactEmail)) {
            errPrimaryContactEmail.setValue(Labels.getLabel("msg.custody.custodyemailempty"));
            flag = false;
        }
        if (!ComponentValidation.isEmail(txtPrimaryContactEmail, errPrimaryContactEmail)) {
            errPrimaryContactEmail.setValue(Labels.getLabel("msg.custody.emailalert"));
            flag = false;
        }
        // Runs whether or not the secondary contact is filled, so its label can change after the
        // hiding step above.
        if (!ComponentValidation.isEmail(txtSecondContactEmail, errSecondContactEmail)) {
            flag = false;
        }

        return flag;
    }

    /**
     * Order matters: the profile must be deserialized before the bank and country lists preselect
     * from it, and appType must be set before initBankMandatory reads it.
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // The parent is stored first so that Back can later reach the rejected list window, and it
        // is told which window is the resubmit form.
        parent = (AbstractMainWindowRejected) winFoundationCompanyProfileResubmit.getParent();
        parent.setWinResubmit(winFoundationCompanyProfileResubmit);

        // arg is the map of arguments passed when this window was created.
        AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
        Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
        companyProfile = (CompanyProfile) serializedObject;

        initAppType();
        initBankMandatory();

        // Init all the reference
        getBanks();
        getCountries();
        // Runs after getCountries, which may already have filled these lists for the profile's
        // country. It rebuilds the state list for the default country whatever country is
        // selected, and for another country the lists stay disabled.
        getStates(DEFAULT_COUNTRY_CODE);
        // The empty state code makes getCities use the state that getStates just selected.
        getCities(DEFAULT_COUNTRY_CODE, "");

    }

    /**
     * Shows the bank asterisk only for custodian installations, matching the rule in doValidate.
     */
    private void initBankMandatory() {
        lblAsterikBank.setVisible(appType.shortValue() == ApplicationType.CUSTODIAN.getCode());
    }

    /**
     * Looks up the ReferenceLookupEngine bean and parses the APPLICATION_TYPE parameter into a
     * Short; parse and lookup failures are both logged and swallowed.
     */
    private void initAppType() {
        final ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        try {
            appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
        } catch (NumberFormatException e) {
            log.error(e.getMessage(), e);
        } catch (DraritorException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Fills the bank listbox with items labelled code-name, each carrying the bank id, and selects
     * the one matching the profile's bank id.
     */
    private void getBanks() {
        List<Bank> banks = new ArrayList<>();
        try {
            ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
            banks = refEngine.getBanks();
        } catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winFoundationCompanyProfileResubmit);
        }

        for (Bank bank : banks) {
            Listitem listitem = new Listitem();
            listitem.setValue(bank.getBankId());
            listitem.setLabel(bank.getBankCode() + "-" + bank.getBankName());
            listitem.setParent(cmbBank);

            if ((companyProfile.getBankId() != null) && (companyProfile.getBankId()).equals(bank.getBankId())) {
                listitem.setSelected(true);
            }
        }
    }

    /**
     * Lists all countries, selects the profile's country with a case-insensitive match, then
     * enables or disables province and city for that country; lookup errors go to the caller.
     */
    private void getCountries() throws DraritorException {
        ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        List<Country> countries = engineRef.getCountries();
        for (Country country : countries) {
            Listitem listitem = new Listitem();
            listitem.setValue(country.getCountryCode());
            listitem.setLabel(country.getShortName());
            listitem.setParent(cmbAddrCountry);
            if (country.getCountryCode().equalsIgnoreCase(companyProfile.getCompanyAddress().getCountry())) {
                listitem.setSelected(true);
            }
        }
        setProvinceAndCityListBox(companyProfile.getCompanyAddress().getCountry());
    }

    /**
     * Rebuilds the province list: a "please select" item with no value at index 0, then one item
     * per state of the country.
     */
    private void getStates(String countryCode) throws DraritorException {
        cmbAddrProvince.getItems().clear();
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        List<State> stateList = refEngine.getStates(countryCode);

        Listitem defaultListItem = new Listitem();
        defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
        defaultListItem.setParent(cmbAddrProvince);
        for (State state : stateList) {
            Listitem listitem = new Listitem();
            listitem.setValue(state.getStateCode());
            listitem.setLabel(state.getStateName());
            listitem.setParent(cmbAddrProvince);
            // Preselection comes from the stateValue creation argument, the same key getArgs
            // writes, not from the stored profile.
            if (state.getStateCode().equals(arg.get("stateValue"))) {
                listitem.setSelected(true);
            }
        }

    }

    /**
     * Rebuilds the city list for a state, preselecting the city equal to the cityValue creation
     * argument.
     */
    private void getCities(String countryCode, String stateCode) throws DraritorException {

        cmbAddrCity.getItems().clear();

        // An empty state code means the selected province is used instead. For example, with
        // stateCode "" and a selected province item whose value is a state code, the cities of
        // that state are loaded; the "please select" item has no value, so the code stays "".
        if ((stateCode != null) && stateCode.equals("") && (cmbAddrProvince.getItemAtIndexApi(cmbAddrProvince.getSelectedIndex()) != null) && (cmbAddrProvince.getItemAtIndexApi(cmbAddrProvince.getSelectedIndex()).getValue()) != null) {
            stateCode = cmbAddrProvince.getItemAtIndexApi(cmbAddrProvince.getSelectedIndex()).getValue().toString();
        }

        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

        // A null state code leaves the city list empty, with no "please select" item.
        if (stateCode != null) {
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
    }

    /**
     * Collects every form value into the map handed to the confirmation page. Listbox values and
     * labels become empty strings when nothing is selected, and rejectionNote, rejectBy and
     * AVMData are passed through unchanged from the creation arguments.
     */
    public Map<String, Object> getArgs() {
        Map<String, Object> args = new HashMap<>();
        args.put("shortName", txtShortName.getValue());
        args.put("fullName", txtFullName.getValue());
        args.put("displayName", txtDisplayName.getValue());
        // The bank is read with a selection check, like the address listboxes below.
        Listitem bankItem = cmbBank.getSelectedItem();
        args.put("bankId", bankItem != null ? bankItem.getValue() : "");
        // The label stored as bankCode is the combined code-name text built in getBanks.
        args.put("bankCode", bankItem != null ? bankItem.getLabel() : "");
        args.put("taxIdentificationNo", txtTaxIdentificationNo.getValue());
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
        args.put("primaryContactName", txtPrimaryContactName.getValue());
        args.put("primaryOfficePhone", txtPrimaryOfficePhone.getValue());
        args.put("primaryMobilePhone", txtPrimaryMobilePhone.getValue());
        args.put("primaryContactEmail", txtPrimaryContactEmail.getValue());
        args.put("secondContactName", txtSecondContactName.getValue());
        args.put("secondOfficePhone", txtSecondOfficePhone.getValue());
        args.put("secondMobilePhone", txtSecondMobilePhone.getValue());
        args.put("secondContactEmail", txtSecondContactEmail.getValue());
        args.put("title", CommonFns.getLabel("lbl.companyprofile.title.resubmitconfirm"));
        // Passed through so the confirmation page still has the rejection details and the
        // application data.
        args.put("rejectionNote", arg.get("rejectionNote"));
        args.put("rejectBy", arg.get("rejectBy"));
        args.put("AVMData", arg.get("AVMData"));
        return args;
    }

    /**
     * Navigation happens only after validation passes; otherwise the error labels set by
     * doValidate stay on screen.
     */
    public void onClick$btnSave(Event e) {
        if (doValidate()) {
            navigateTo(ResourceHelper.getFoundationResource("zul.foundationCompanyProfileResubmitConfirm"), getArgs(), winFoundationCompanyProfileResubmit);
        }
    }

    /**
     * Index 0 is treated as no country, which disables and clears province and city because ""
     * never equals the default code.
     */
    public void onSelect$cmbAddrCountry(Event e) throws DraritorException {
        String selectedCountry = "";
        if (cmbAddrCountry.getSelectedIndex() > 0) {
            selectedCountry = cmbAddrCountry.getSelectedItem().getValue().toString();
        }
        setProvinceAndCityListBox(selectedCountry);
    }

    /**
     * Default country: both listboxes are enabled, states are loaded, and cities are loaded for
     * the selected state, or with "" when the state is still "please select". Any other country:
     * both lists are emptied and disabled.
     */
    private void setProvinceAndCityListBox(String selectedCountry) throws DraritorException {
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
            cmbAddrProvince.getItems().clear();
            cmbAddrProvince.setDisabled(true);
            cmbAddrCity.getItems().clear();
            cmbAddrCity.setDisabled(true);
        }

    }

    /**
     * Returns to the rejected list window held by the parent.
     */
    public void onClick$btnBack(Event e) {
        backTo(parent.getWinRejectedList(), winFoundationCompanyProfileResubmit);
    }

    /**
     * Refills cities whenever the province changes; choosing "please select" at index 0 passes an
     * empty state code.
     */
    public void onSelect$cmbAddrProvince(Event e) throws DraritorException {
        String selectedState = "";
        if (cmbAddrProvince.getSelectedIndex() > 0) {
            selectedState = cmbAddrProvince.getSelectedItem().getValue().toString();
        }
        String selectedCountry = cmbAddrCountry.getSelectedItem().getValue().toString();
        getCities(selectedCountry, selectedState);
    }
}
