/*
 * Drives the screen for resubmitting a rejected bond issuer. doAfterCompose registers the window
 * with its parent, rebuilds the BondIssuer from the serialized AVM data argument, selects its
 * classification radio and fills the country, province and city listboxes, preselecting the
 * issuer's stored address codes. Country and province selections reload the dependent lists. Save
 * runs doValidate and, when every check passes, opens the confirm page with the map from getArgs.
 * Back returns to the parent's rejected-list window. bondIssuer and parent are set only in
 * doAfterCompose, so every other method relies on it having run first.
 */
package draritor.avantrade.fi.web.bondissuer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.foundation.model.constant.Classification;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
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
import org.zkoss.zul.Radio;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.api.Radiogroup;

public class FIBondIssuerResubmitComposer extends CommonComposer {

    private static final long serialVersionUID = -2829882208618839971L;

    /**
     * Read once when the class loads. Only for this country code does the form load, enable and
     * require province and city.
     */
    private static final String DEFAULT_COUNTRY_CODE = ResourceHelper.getFiResource("zul.defaultCountryCode");

    private Window winFIBondIssuerResubmit;
    /**
     * Assigned in doAfterCompose from the window's parent. Back navigation later uses its
     * rejected-list window.
     */
    private AbstractMainWindowRejected parent;

    private Textbox txtBondIssuerCode;

    private Radiogroup rgrClassification;
    private Textbox txtFullName;
    private Textbox txtClearStreamNumber;
    private Textbox txtEuroclearNumber;
    private Textbox txtOther;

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
    private Textbox txtPrimaryOfficePhone;
    private Textbox txtPrimaryMobilePhone;
    private Textbox txtPrimaryContactEmail;

    private Textbox txtSecondContactName;
    private Textbox txtSecondOfficePhone;
    private Textbox txtSecondMobilePhone;
    private Textbox txtSecondContactEmail;

    private Label errBondIssuerCodeEmpty;
    private Label errFullNameEmpty;
    private Label errOthersTextOnly;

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

    private Textbox bondIssuerId;
    /**
     * Rebuilt from the serialized AVM data in doAfterCompose. Its address supplies the codes that
     * getCountries, getStates and getCities preselect.
     */
    private BondIssuer bondIssuer;

    // Classification
    private Radio rdoBank;
    private Radio rdoNonBank;

    /**
     * These markers are shown or hidden together with the enabling of the province and city
     * listboxes in onSelect$lbAddrCountry.
     */
    private Label provinceMandatory;
    private Label cityMandatory;
    /**
     * Key used both to read the AVM data from the incoming arguments and to forward it unchanged
     * in getArgs.
     */
    private static final String AVM_DATA = "AVMData";

    /**
     * Every check runs, even after one has failed, because flag is only ever set to false and
     * nothing returns early. Each helper is handed its own error label, so one save attempt covers
     * all the fields. Returns true only when no check failed.
     */
    public boolean doValidate() {
        boolean flag = true;

        // validation field bond issuer code

        if (!txtBondIssuerCode.isDisabled()) {
            if (ComponentValidation.isEmptyTextbox(txtBondIssuerCode, errBondIssuerCodeEmpty)) {
                flag = false;
            }
        }

        // A second contact name is required as soon as any one of the second contact's email,
        // mobile or office phone is filled in.
        if (!(txtSecondContactEmail.getValue().isEmpty()) || !(txtSecondMobilePhone.getValue().isEmpty())
                || !(txtSecondOfficePhone.getValue().isEmpty())) {
            if (ComponentValidation.isEmptyTextbox(txtSecondContactName, errSecondaryContactNameEmpty)) {
                flag = false;
            }
        }

        // When all three second-contact fields are empty, the name error is hidden explicitly.
        // This keeps a label shown by an earlier attempt from staying on screen after the other
        // fields were cleared.
        if (txtSecondContactEmail.getValue().isEmpty()) {
            if (txtSecondMobilePhone.getValue().isEmpty()) {
                if (txtSecondOfficePhone.getValue().isEmpty()) {
                    errSecondaryContactNameEmpty.setVisible(false);
                }
            }
        }

        // validation field full name
        if (ComponentValidation.isEmptyTextbox(txtFullName, errFullNameEmpty)) {
            flag = false;
        }

        // validation field other

        if (!txtOther.getValue().equalsIgnoreCase("")) {
            if (!ComponentValidation.isTextOnly(txtOther, errOthersTextOnly)) {
                flag = false;
            }
        }

        if (ComponentValidation.isEmptyTextbox(txtAddrLine1, errAddrLine1Empty)) {
            flag = false;
        }

        // validation field phone number
        if (ComponentValidation.isEmptyTextbox(txtPhoneNo, errPhoneNoEmpty)) {
            flag = false;
        }

        // validation field addr fax no
        if (ComponentValidation.isEmptyTextbox(txtFaxNo, errFaxNoEmpty)) {
            flag = false;
        }

        // validation field country
        String selectedCountry = "";
        // selectedCountry keeps its initial value unless a country passes the emptiness check.
        // Only then is the code read from the selected item.
        if (ComponentValidation.isEmptyCombobox(lbAddrCountry, errAddrCountryEmpty)) {
            flag = false;
        } else {
            selectedCountry = lbAddrCountry.getItemAtIndex(lbAddrCountry.getSelectedIndex()).getValue().toString();
        }

        // Province and city are mandatory only for the default country. For other countries
        // onSelect$lbAddrCountry clears and disables both lists, so checking them would always
        // fail.
        if (selectedCountry.equals(DEFAULT_COUNTRY_CODE)) {
            // validation field province
            if (ComponentValidation.isEmptyCombobox(lbAddrProvince, errAddrProvinceEmpty)) {
                flag = false;
            }

            // validation field city
            if (ComponentValidation.isEmptyCombobox(cmbAddrCity, errAddrCityEmpty)) {
                flag = false;
            }
        }

        // validation field postal code
        if (ComponentValidation.isEmptyTextbox(txtAddrPostalCode, errAddrPostalCodeEmpty)) {
            flag = false;
        }

        // Primary Contact Name
        if (ComponentValidation.isEmptyTextbox(txtPrimaryContactName, errPrimaryContactNameEmpty)) {
            flag = false;
        }

        // Primary Office Phone
        if (ComponentValidation.isEmptyTextbox(txtPrimaryOfficePhone, errPrimaryOfficePhoneEmpty)) {
            flag = false;
        }

        // validation field email
        if (!ComponentValidation.isEmail(txtPrimaryContactEmail, errPrimaryContactEmail)) {
            flag = false;
        }
        if (!ComponentValidation.isEmail(txtSecondContactEmail, errSecondContactEmail)) {
            flag = false;
        }

        return flag;
    }

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // The composer fields used below are referenced only after the superclass has finished
        // composing.
        super.doAfterCompose(comp);
        // The cast requires this window to be nested in an AbstractMainWindowRejected. Registering
        // the window lets the parent track it as its resubmit window.
        parent = (AbstractMainWindowRejected) winFIBondIssuerResubmit.getParent();
        parent.setWinResubmit(winFIBondIssuerResubmit);
        AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);

        Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
        // The cast requires the AVM payload to hold a BondIssuer. It has to be assigned before the
        // fill calls below, which read its address. Those calls always load provinces for
        // DEFAULT_COUNTRY_CODE. They then pass an empty state code, so the cities follow whatever
        // province getStates preselected.
        bondIssuer = (BondIssuer) serializedObject;

        // A class equal to the Bank code selects the bank radio. Any other value selects non-bank,
        // so exactly one radio ends up selected.
        if (bondIssuer.getBondIssuerClass().shortValue() == Classification.Bank.getCode()) {
            rdoBank.setSelected(true);
            rdoNonBank.setSelected(false);
        } else {
            rdoBank.setSelected(false);
            rdoNonBank.setSelected(true);
        }

        // fill in Country
        getCountries();
        // fill in state
        getStates(DEFAULT_COUNTRY_CODE);
        // fill in city
        getCities(DEFAULT_COUNTRY_CODE, "");
    }

    /**
     * Looks up ReferenceLookupEngine from the application context. Each country is appended with
     * its code as value and its short name as label. The one whose code matches the issuer's
     * address country, ignoring case, gets selected. No placeholder is added and nothing is
     * cleared first, which fits its single call from doAfterCompose.
     */
    private void getCountries() throws DraritorException {
        ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
        List<Country> countries = engineRef.getCountries();

        for (Country country : countries) {
            Listitem listitem = new Listitem();
            listitem.setValue(country.getCountryCode());
            listitem.setLabel(country.getShortName());
            listitem.setParent(lbAddrCountry);

            if (country.getCountryCode().equalsIgnoreCase(bondIssuer.getBndisrAddress().getCountry())) {
                listitem.setSelected(true);
            }
        }
    }

    /**
     * Rebuilds the province list for countryCode. Index 0 is a value-less "please select" item, so
     * a selected index above 0 always means a real state. The issuer's stored province is
     * reselected when it appears in the new list. invalidate makes ZK redraw the listbox.
     */
    private void getStates(String countryCode) throws DraritorException {
        ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
        // Cleared first, so that reloading on every country change replaces the items instead of
        // adding to them.
        lbAddrProvince.getItems().clear();

        List<State> stateList = engineRef.getStates(countryCode);

        Listitem defaultListItem = new Listitem();
        defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
        defaultListItem.setParent(lbAddrProvince);

        for (State state : stateList) {
            Listitem listitem = new Listitem();
            listitem.setValue(state.getStateCode());
            listitem.setLabel(state.getStateName());
            listitem.setParent(lbAddrProvince);

            if (state.getStateCode().equalsIgnoreCase(bondIssuer.getBndisrAddress().getProvince())) {
                listitem.setSelected(true);
            }
        }
        lbAddrProvince.invalidate();
    }

    /**
     * Rebuilds the city list with the same placeholder-then-items layout as getStates,
     * preselecting the issuer's stored city. The engine is queried by state code alone. For
     * example, after getStates has preselected province X, getCities(default, "") reads X from the
     * listbox and loads X's cities.
     */
    private void getCities(String countryCode, String stateCode) throws DraritorException {
        ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
        cmbAddrCity.getItems().clear();

        if (stateCode != null) {
            if (stateCode.equals("") && ComponentValidation.isSelected(lbAddrProvince)) {
                // An empty stateCode means "use the current province selection" when a province
                // other than the placeholder is selected; null is passed to the engine unchanged.
                stateCode = lbAddrProvince.getItemAtIndexApi(lbAddrProvince.getSelectedIndex()).getValue().toString();
            }
        }

        // If no real province is selected, the empty string reaches the engine unchanged. A null
        // stateCode skips the lookup above entirely.
        List<City> cityList = engineRef.getCities(stateCode);

        Listitem defaultListItem = new Listitem();
        defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
        defaultListItem.setParent(cmbAddrCity);

        for (City city : cityList) {
            Listitem listitem = new Listitem();
            listitem.setValue(city.getCityCode());
            listitem.setLabel(city.getCityName());
            listitem.setParent(cmbAddrCity);

            if (city.getCityCode().equalsIgnoreCase(bondIssuer.getBndisrAddress().getCity())) {
                listitem.setSelected(true);
            }
        }
        cmbAddrCity.invalidate();
    }

    /**
     * Builds the argument map for the confirm page. It holds raw textbox values, the
     * classification label, code and index, and a label and code for each listbox. It also passes
     * through the title, bondIssuerId and the rejection details and AVM data received by this
     * composer.
     */
    public Map<String, Object> getArgs() {
        Map<String, Object> args = new HashMap<String, Object>();

        args.put("bondIssuerCode", txtBondIssuerCode.getValue());
        args.put("fullName", txtFullName.getValue());
        String tempClassification = "";
        short selectedValue = 0;
        // The code comes from the bank radio alone. Whenever bank is not selected, NonBank is
        // used.
        if (rdoBank.isSelected()) {
            selectedValue = Classification.Bank.getCode();
        } else {
            selectedValue = Classification.NonBank.getCode();
        }
        // When no radio in the group is selected, all three classification keys are left out of
        // the map rather than set to defaults.
        if (rgrClassification.getSelectedIndex() != -1) {
            tempClassification = rgrClassification.getItemAtIndexApi(rgrClassification.getSelectedIndex()).getLabel();
            args.put("rgrClassification", tempClassification);
            args.put("rgrClassificationValue", selectedValue);
            args.put("rgrClassificationIndex", rgrClassification.getSelectedIndex());
        }
        args.put("clearStreamNumber", txtClearStreamNumber.getValue());
        args.put("euroclearNumber", txtEuroclearNumber.getValue());
        args.put("other", txtOther.getValue());

        args.put("addrLine1", txtAddrLine1.getValue());
        args.put("addrLine2", txtAddrLine2.getValue());
        args.put("addrLine3", txtAddrLine3.getValue());
        args.put("addrLine4", txtAddrLine4.getValue());
        args.put("phoneNo", txtPhoneNo.getValue());
        args.put("addrFaxNo", txtFaxNo.getValue());
        String tempCountry = "";
        String countryCode = "";
        // Only a selected index above 0 is read. Otherwise the label and code are sent as empty
        // strings. In getStates and getCities, index 0 is the "please select" placeholder.
        if (lbAddrCountry.getSelectedIndex() > 0) {
            tempCountry = lbAddrCountry.getItemAtIndex(lbAddrCountry.getSelectedIndex()).getLabel();
            countryCode = lbAddrCountry.getItemAtIndex(lbAddrCountry.getSelectedIndex()).getValue().toString();
        }
        args.put("lbAddrCountryLabel", tempCountry);
        args.put("countryCode", countryCode);

        String tempProvince = "";
        String provinceCode = "";
        // The province is read through the same index-above-0 rule. Leaving the province on its
        // placeholder sends empty strings.
        if (lbAddrProvince.getSelectedIndex() > 0) {
            tempProvince = lbAddrProvince.getItemAtIndex(lbAddrProvince.getSelectedIndex()).getLabel();
            provinceCode = lbAddrProvince.getItemAtIndex(lbAddrProvince.getSelectedIndex()).getValue().toString();
        }
        args.put("lbAddrProvinceLabel", tempProvince);
        args.put("provinceCode", provinceCode);

        String tempCity = "";
        String cityCode = "";
        // The city follows the same rule as the province. Its placeholder at index 0 yields an
        // empty label and code.
        if (cmbAddrCity.getSelectedIndex() > 0) {
            tempCity = cmbAddrCity.getItemAtIndex(cmbAddrCity.getSelectedIndex()).getLabel();
            cityCode = cmbAddrCity.getItemAtIndex(cmbAddrCity.getSelectedIndex()).getValue().toString();
        }
        args.put("lbAddrCityLabel", tempCity);
        args.put("cityCode", cityCode);

        args.put("addrPostalCode", txtAddrPostalCode.getValue());

        args.put("primaryContactName", txtPrimaryContactName.getValue());
        args.put("primaryOfficePhone", txtPrimaryOfficePhone.getValue());
        args.put("primaryMobilePhone", txtPrimaryMobilePhone.getValue());
        args.put("primaryContactEmail", txtPrimaryContactEmail.getValue());

        args.put("secondContactName", txtSecondContactName.getValue());
        args.put("secondOfficePhone", txtSecondOfficePhone.getValue());
        args.put("secondMobilePhone", txtSecondMobilePhone.getValue());
        args.put("secondContactEmail", txtSecondContactEmail.getValue());
        args.put("title", CommonFns.getLabel("lbl.bondissuer.title.resubmitconfirm"));
        args.put("bondIssuerId", bondIssuerId.getValue());
        // These values are copied from the arguments this window was opened with, so the confirm
        // page receives the same rejection context and AVM data.
        args.put("rejectionNote", arg.get("rejectionNote"));
        args.put("rejectBy", arg.get("rejectBy"));
        args.put(AVM_DATA, arg.get(AVM_DATA));
        return args;
    }

    /**
     * Choosing the default country shows the mandatory markers and enables both lists. It then
     * reloads the provinces, followed by the cities for whichever province ends up selected. Any
     * other choice, or none, empties and disables both lists and hides the markers. This mirrors
     * the conditional checks in doValidate.
     */
    public void onSelect$lbAddrCountry(Event e) throws DraritorException {
        String selectedCountry = "";
        if (lbAddrCountry.getSelectedIndex() > 0) {
            selectedCountry = lbAddrCountry.getSelectedItem().getValue().toString();
        }

        if (selectedCountry.equals(DEFAULT_COUNTRY_CODE)) {
            provinceMandatory.setVisible(true);
            cityMandatory.setVisible(true);
            lbAddrProvince.setDisabled(false);
            cmbAddrCity.setDisabled(false);
            getStates(selectedCountry);

            String selectedState = "";
            if (lbAddrProvince.getSelectedIndex() > 0) {
                selectedState = lbAddrProvince.getSelectedItem().getValue().toString();
            }

            // The cities are loaded after getStates, so selectedState reflects the issuer's
            // province if the new list contains it. Otherwise it is empty.
            getCities(selectedCountry, selectedState);
        } else {
            lbAddrProvince.getItems().clear();
            lbAddrProvince.setDisabled(true);
            cmbAddrCity.getItems().clear();
            cmbAddrCity.setDisabled(true);

            provinceMandatory.setVisible(false);
            cityMandatory.setVisible(false);
        }
    }

    /**
     * Reloads the cities for the chosen province. The country is read through getSelectedItem, so
     * a country must be selected. The province list is enabled only after the default country has
     * been picked.
     */
    public void onSelect$lbAddrProvince(Event e) throws DraritorException {
        String selectedState = "";
        if (lbAddrProvince.getSelectedIndex() > 0) {
            selectedState = lbAddrProvince.getSelectedItem().getValue().toString();
        }
        String selectedCountry = lbAddrCountry.getSelectedItem().getValue().toString();
        getCities(selectedCountry, selectedState);
    }

    /**
     * Navigation happens only when every validation passes. Otherwise the window stays open with
     * its error labels.
     */
    public void onClick$btnSave(Event e) {
        if (doValidate()) {
            navigateTo(ResourceHelper.getFiResource("zul.fiBondIssuerResubmitConfirm"), getArgs(), winFIBondIssuerResubmit);
        }
    }

    /**
     * Returns to the rejected-list window held by parent, which doAfterCompose set.
     */
    public void onClick$btnBack(Event e) {
        backTo(parent.getWinRejectedList(), winFIBondIssuerResubmit);
    }
}
