/*
 * A form controller for resubmitting a rejected custodian record. On setup, doAfterCompose
 * registers its window with the parent rejected-items window and rebuilds the original Custodian
 * from the serialized AVM data argument. It then fills the country, province and city lists. Save
 * runs doValidate and, only if every check passes, opens the confirm page with the map from
 * getArgs. Back returns to the parent's rejected list, and choosing a province reloads the city
 * list. doAfterCompose has to run before the loaders and handlers, because it sets parent and
 * custodian.
 */
package draritor.avantrade.foundation.web.custody.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.Custodian;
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
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationCustodyResubmitComposer extends CommonComposer {

    private static final long serialVersionUID = -2829882208618839971L;

    private Window winFoundationCustodyResubmit;
    /**
     * Set in doAfterCompose from the window's parent; the back handler uses it to find the
     * rejected list window.
     */
    private AbstractMainWindowRejected parent;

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
     * Rebuilt from the serialized AVM data; in this class it is used only to preselect the
     * country.
     */
    private Custodian custodian;

    /**
     * Read once when the class loads. It sets which states and cities load first, and whether
     * province and city are required.
     */
    private static final String defaultCountryCode_ = ResourceHelper.getFoundationResource("zul.defaultCountryCode");
    private Textbox txtCustodianId;
    /**
     * The argument key under which the incoming AVM data is read and passed on to the confirm
     * page.
     */
    private static final String AVM_DATA = "AVMData";

    /**
     * Every check runs on its own and only lowers flag, with no early return. So one call updates
     * all error labels at once, and the result is false if any check failed.
     */
    public boolean doValidate() {
        boolean flag = true;

        // A disabled custody code field is skipped.
        if (!txtCustodyCode.isDisabled() && ComponentValidation.isEmptyTextbox(txtCustodyCode, errCustodyCodeEmpty)) {
            flag = false;
        }

        // The secondary contact is optional as a group. Its name and phones become required only
        // when the email, mobile or office phone has a value; a name entered alone triggers no
        // checks.
        if (!txtSecondContactEmail.getValue().isEmpty()
                || !txtSecondMobilePhone.getValue().isEmpty()
                || !txtSecondOfficePhone.getValue().isEmpty()) {
            if (ComponentValidation.isEmptyTextbox(txtSecondContactName, errSecondaryContactNameEmpty)) {
                flag = false;
            }
            if (ComponentValidation.isEmptyTextbox(txtSecondOfficePhone, errCustodySecondOfficePhoneEmpty)) {
                flag = false;
            }
            // The format check runs after the empty check on the same label, so its message
            // replaces the one set before it.
            if (!ComponentValidation.isPhoneNo(txtSecondOfficePhone, errCustodySecondOfficePhoneEmpty)) {
                errCustodySecondOfficePhoneEmpty.setValue(Labels.getLabel("msg.custody.edit.phoneformaterror"));
                flag = false;
            }

            if (ComponentValidation.isEmptyTextbox(txtSecondMobilePhone, errCustodySecondMobilePhone)) {
                flag = false;
            }
            if (!ComponentValidation.isPhoneNo(txtSecondMobilePhone, errCustodySecondMobilePhone)) {
                errCustodySecondMobilePhone.setValue(Labels.getLabel("msg.custody.edit.phoneformaterror"));
                flag = false;
            }

        }
        // With all three trigger fields empty, this hides any secondary-contact error labels left
        // visible by an earlier validation.
        if (txtSecondContactEmail.getValue().isEmpty()
                && txtSecondMobilePhone.getValue().isEmpty()
                && txtSecondOfficePhone.getValue().isEmpty()) {
            errSecondaryContactNameEmpty.setVisible(false);
            errCustodySecondOfficePhoneEmpty.setVisible(false);
            errCustodySecondMobilePhone.setVisible(false);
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
        // The fax number is optional: its format is checked only when it has a value, and
        // otherwise its error label is hidden.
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
        if (ComponentValidation.isEmptyCombobox(cmbAddrCountry, errAddrCountryEmpty)) {
            flag = false;
        }
        // Reads the selected country's code; with no country selected it stays empty.
        String coutryCode = "";
        if (cmbAddrCountry.getSelectedIndex() > 0)
            coutryCode = cmbAddrCountry.getItemAtIndexApi(cmbAddrCountry.getSelectedIndex()).getValue().toString();
        // Province and city are required only for the default country. For example, with another
        // country selected, or with coutryCode left as "", both list checks are skipped.
        if (coutryCode.equals(defaultCountryCode_)) {
            if (ComponentValidation.isEmptyCombobox(cmbAddrProvince, errAddrProvinceEmpty)) {
                flag = false;
            }
            if (ComponentValidation.isEmptyCombobox(cmbAddrCity, errAddrCityEmpty)) {
                flag = false;
            }
        }
        if (ComponentValidation.isEmptyTextbox(txtPrimaryContactName, errPrimaryContactNameEmpty)) {
            flag = false;
        }
        // The empty message is set first, then replaced by the format message if isPhoneNo also
        // fails; the last setValue is the one shown.
        if (ComponentValidation.isEmptyTextbox(txtPrimaryOfficePhone, errPrimaryOfficePhoneEmpty)) {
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
        if (ComponentValidation.isEmptyTextbox(txtPrimaryContactEmail, errPrimaryContactEmail)) {
            errPrimaryContactEmail.setValue(Labels.getLabel("msg.custody.custodyemailempty"));
            flag = false;
        }
        if (!ComponentValidation.isEmail(txtPrimaryContactEmail, errPrimaryContactEmail)) {
            errPrimaryContactEmail.setValue(Labels.getLabel("msg.custody.emailalert"));
            flag = false;
        }
        // Unlike the other secondary-contact checks, the email check runs whether or not the
        // optional group was triggered.
        if (!ComponentValidation.isEmail(txtSecondContactEmail, errSecondContactEmail)) {
            flag = false;
        }

        return flag;
    }

    /**
     * The cast throws ClassCastException unless the window sits inside an
     * AbstractMainWindowRejected. The arg map must hold AVM data whose serialized form
     * deserializes to a Custodian. custodian is set before getCountries because getCountries reads
     * its address country. States load for the default country, not the custodian's. Cities get an
     * empty state code, so getCities takes the province that getStates preselected.
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        parent = (AbstractMainWindowRejected) winFoundationCustodyResubmit.getParent();
        parent.setWinResubmit(winFoundationCustodyResubmit);

        AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);

        Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
        custodian = (Custodian) serializedObject;

        getCountries();
        getStates(defaultCountryCode_);
        getCities(defaultCountryCode_, "");

    }

    /**
     * Appends one item per country, with the code as value and the short name as label, and no
     * placeholder or clearing first. The custodian's address country is matched
     * case-insensitively, so a stored "id" selects the item with code "ID".
     */
    private void getCountries() throws DraritorException {

        ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        List<Country> countries = engineRef.getCountries();

        for (Country country : countries) {
            Listitem listitem = new Listitem();
            listitem.setValue(country.getCountryCode());
            listitem.setLabel(country.getShortName());
            listitem.setParent(cmbAddrCountry);

            if (country.getCountryCode().equalsIgnoreCase(custodian.getCustodianAddress().getCountry())) {
                listitem.setSelected(true);
            }
        }

    }

    /**
     * Clears the list, then adds a placeholder with no value at index 0, which is why callers
     * treat index 0 as no choice and getArgs checks for a null value. A state is preselected when
     * its code exactly equals arg "stateValue".
     */
    private void getStates(String countryCode) throws DraritorException {

        cmbAddrProvince.getItems().clear();

        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        List<State> stateList = refEngine.getStates(countryCode);

        // default list item  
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

    /**
     * An empty stateCode is replaced by the selected province's code, but only when a real item
     * (index above 0) is chosen; otherwise the lookup runs with "". As in getStates, the
     * placeholder sits at index 0 and arg "cityValue" picks the preselected city.
     */
    private void getCities(String countryCode, String stateCode) throws DraritorException {

        cmbAddrCity.getItems().clear();
        if (stateCode.equals("") && cmbAddrProvince.getSelectedIndex() > 0) {
            stateCode = cmbAddrProvince.getItemAtIndexApi(cmbAddrProvince.getSelectedIndex()).getValue().toString();
        }
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        List<City> cityList = refEngine.getCities(stateCode);

        // default list item  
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

    /**
     * Builds the argument map for the confirm page from the current field values. The keys
     * "stateValue" and "cityValue" match the ones getStates and getCities read from arg, so if
     * this map is passed back in, those selections are restored.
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
        String stateLabel = "";
        String stateValue = "";
        // A selected index of -1 means nothing is selected, so both label and value stay "".
        if(cmbAddrProvince.getSelectedIndex()!=-1 ){
        stateLabel = cmbAddrProvince.getItemAtIndex(cmbAddrProvince.getSelectedIndex()).getLabel();
        // the "please select" item carries no value
        Object stateObject = cmbAddrProvince.getItemAtIndexApi(cmbAddrProvince.getSelectedIndex()).getValue();
        stateValue = stateObject == null ? "" : stateObject.toString();
        }
        args.put("stateValue", stateValue);
        args.put("stateLabel", stateLabel);
        String countryLabel = "";
        String countryValue = "";
        // The country value is converted with no null check; every country item gets a code in
        // getCountries, and no placeholder is added there.
        if(cmbAddrCountry.getSelectedIndex()!=-1){
        countryLabel = cmbAddrCountry.getItemAtIndex(cmbAddrCountry.getSelectedIndex()).getLabel();
        countryValue = cmbAddrCountry.getItemAtIndexApi(cmbAddrCountry.getSelectedIndex()).getValue().toString();
        }
        args.put("countryValue", countryValue);
        args.put("countryLabel", countryLabel);
        String cityLabel = "";
        String cityValue = "";
        if (cmbAddrCity.getSelectedIndex() != -1) {
            cityLabel = cmbAddrCity.getItemAtIndex(cmbAddrCity.getSelectedIndex()).getLabel();
            // the "please select" item carries no value
            Object cityObject = cmbAddrCity.getItemAtIndexApi(cmbAddrCity.getSelectedIndex()).getValue();
            cityValue = cityObject == null ? "" : cityObject.toString();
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

        args.put("title", CommonFns.getLabel("lbl.custody.title.resubmitconfirm"));
        args.put("custodianId", txtCustodianId.getValue());
        // The rejection note, rejecter and AVM data are passed on unchanged from the incoming arg,
        // so the confirm page gets them without this form showing them.
        args.put("rejectionNote", arg.get("rejectionNote"));
        args.put("rejectBy", arg.get("rejectBy"));
        args.put(AVM_DATA, arg.get(AVM_DATA));

        return args;
    }

    /**
     * Navigates only when doValidate returns true; otherwise the error labels it set stay on
     * screen.
     */
    public void onClick$btnSave(Event e) {
        if (doValidate()) {
            navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustodyResubmitConfirm"), getArgs(), winFoundationCustodyResubmit);
        }
    }

    /**
     * Returns to the list window held by parent, leaving this resubmit window.
     */
    public void onClick$btnBack(Event e) {
        backTo(parent.getWinRejectedList(), winFoundationCustodyResubmit);
    }

    /**
     * The placeholder at index 0 leaves selectedState as "". getCities then looks at the province
     * list, finds index 0 again, and loads cities for "". A real province passes its code, so the
     * city list is cleared and refilled for that province.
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
