/*
 * Drives the form for resubmitting a rejected selling agent, prefilled from a SellingAgent
 * deserialized from the AVM data passed in arg. doAfterCompose registers the window with its
 * parent rejected-list window and fills the country, province and city listboxes, the settlement
 * radios and the cash account grid. Cash accounts are added and edited through dialogs opened via
 * Search, which receive this composer as caller and report back through doAfterAddCashAccount and
 * doAfterEditCashAccount. Save runs doValidate and, when it passes, hands the map built by getArgs
 * to the confirm page. The grid renderer numbers rows and binds edit/delete links through the
 * shared counter indexSetTable, which add and delete reset to 0 before the grid is re-rendered.
 */
package draritor.avantrade.foundation.web.sellingagent.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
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
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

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

public class FoundationSellingAgentResubmitComposer extends CommonComposer implements
        FoundationSaAddCashAccountInterface, FoundationSaEditCashAccountInterface {

    private static final long serialVersionUID = -2829882208618839971L;
    private Window winFoundationSellingAgentResubmit;
    private AbstractMainWindowRejected parent;
    private Textbox txtSellingAgentCode;
    private Textbox txtFullName;
    private Textbox txtDisplayName;
    private Textbox txtSellingAgentCodeSwift;
    private Textbox txtSellingAgentCodeSx;
    private Textbox txtSellingAgentCodeCb;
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
    private Label errSellingAgentCodeEmpty;
    private Label errDisplayNameEmpty;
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
    private Label errSellingAgentSecondOfficePhoneEmpty;
    private Label errSellingAgentSecondMobilePhone;
    private SellingAgent sellingagent;
    /**
     * Read once when the class loads; the province and city listboxes become mandatory only when
     * the selected country's value equals this code.
     */
    private final static String DEFAULT_COUNTRY_CODE = ResourceHelper.getFoundationResource("zul.defaultCountryCode");
    private Textbox txtSellingAgentId;
    private Label errCommonError;
    private Label errCashAccountEmpty;
    private Label errDefaultCashAccountNotExist;
    private Label errDefaultCashAccountTooMany;
    private Radiogroup rgrSettlementTo;
    private Grid grdCashAccount;
    /**
     * Running row counter for the cash account grid: each rendered row takes the current value as
     * its list position and shows it plus one, then increments it, so it must be 0 before a full
     * re-render.
     */
    private int indexSetTable;
    /**
     * The empty model is replaced in doAfterCompose by one built from the cashAccountList arg; the
     * same object is handed to the add/edit dialogs and forwarded to the confirm page by getArgs.
     */
    private ListModelList cashAccountModelList = new ListModelList();
    /**
     * Key of the AVM application data in arg; doAfterCompose deserializes the agent from it and
     * getArgs forwards it unchanged.
     */
    private static final String AVM_DATA = "AVMData";

    /**
     * Do Validate method
     *
     * @return validation
     */
    public boolean doValidate() {
        // Each check below only clears this flag, so every check runs and every failing field
        // shows its own error label in one pass.
        boolean validation = true;

        errCashAccountEmpty.setVisible(false);

        // A disabled code box is not required, so only an editable code is checked for emptiness.
        if (!txtSellingAgentCode.isDisabled()) {
            if (ComponentValidation.isEmptyTextbox(txtSellingAgentCode, errSellingAgentCodeEmpty)) {
                validation = false;
            }
        }

        // Filling any one of the second contact's email, mobile or office phone makes that
        // contact's name, office phone and mobile phone all required, and both phones must pass
        // the phone format check; the email is only format-checked, further down.
        if (!(txtSecondContactEmail.getValue().isEmpty()) || !(txtSecondMobilePhone.getValue().isEmpty())
                || !(txtSecondOfficePhone.getValue().isEmpty())) {
            if (ComponentValidation.isEmptyTextbox(txtSecondContactName, errSecondaryContactNameEmpty)) {
                validation = false;
            }
            if (ComponentValidation.isEmptyTextbox(txtSecondOfficePhone, errSellingAgentSecondOfficePhoneEmpty)) {
                validation = false;
            }
            // When the format check fails, its message is written over the label text, so the
            // format error is what the user sees.
            if (!ComponentValidation.isPhoneNo(txtSecondOfficePhone, errSellingAgentSecondOfficePhoneEmpty)) {
                errSellingAgentSecondOfficePhoneEmpty.setValue(Labels.getLabel(
                        "msg.sellingagent.edit.phoneformaterror"));
                validation = false;
            }
            if (ComponentValidation.isEmptyTextbox(txtSecondMobilePhone, errSellingAgentSecondMobilePhone)) {
                validation = false;
            }
            if (!ComponentValidation.isPhoneNo(txtSecondMobilePhone, errSellingAgentSecondMobilePhone)) {
                errSellingAgentSecondMobilePhone.setValue(Labels.getLabel(
                        "msg.sellingagent.edit.phoneformaterror"));
                validation = false;
            }

        }

        // When all three second-contact fields are empty the block above is skipped, so these
        // labels are hidden here to clear errors left over from an earlier save attempt.
        if ((txtSecondContactEmail.getValue().isEmpty()) && (txtSecondMobilePhone.getValue().isEmpty())
                && (txtSecondOfficePhone.getValue().isEmpty())) {
            errSecondaryContactNameEmpty.setVisible(false);
            errSellingAgentSecondOfficePhoneEmpty.setVisible(false);
            errSellingAgentSecondMobilePhone.setVisible(false);
            errSecondContactEmail.setVisible(false);
        }

        if (ComponentValidation.isEmptyTextbox(txtFullName, errFullNameEmpty)) {
            validation = false;
        }
        if (ComponentValidation.isEmptyTextbox(txtDisplayName, errDisplayNameEmpty)) {
            validation = false;
        }
        if (ComponentValidation.isEmptyTextbox(txtAddrLine1, errAddrLine1Empty)) {
            validation = false;
        }
        if (ComponentValidation.isEmptyTextbox(txtPhoneNo, errPhoneNoEmpty)) {
            validation = false;
        }
        // The fax number is optional: a filled fax must pass the phone format check, while an
        // empty one just hides its error label.
        if (!(ComponentValidation.isEmptyTextbox(txtFaxNo, errFaxNoEmpty))) {
            if (!ComponentValidation.isPhoneNo(txtFaxNo, errFaxNoEmpty)) {
                errFaxNoEmpty.setValue(Labels.getLabel("msg.sellingagent.create.phoneformaterror"));
                validation = false;
            }
        } else {
            errFaxNoEmpty.setVisible(false);
        }
        if (ComponentValidation.isEmptyTextbox(txtAddrPostalCode, errAddrPostalCodeEmpty)) {
            validation = false;
        }
        if (ComponentValidation.isEmptyCombobox(cmbAddrCountry, errAddrCountryEmpty)) {
            validation = false;
        }

        // coutryCode stays empty unless the selected index is above 0; for example, with the first
        // listed country selected it stays "" and cannot equal DEFAULT_COUNTRY_CODE, so province
        // and city are not required.
        String coutryCode = "";
        if (cmbAddrCountry.getSelectedIndex() > 0)
            coutryCode = cmbAddrCountry.getItemAtIndexApi(cmbAddrCountry.getSelectedIndex()).getValue().toString();
        // Province and city are only mandatory for the default country.
        if (coutryCode.equals(DEFAULT_COUNTRY_CODE)) {
            if (ComponentValidation.isEmptyCombobox(cmbAddrProvince, errAddrProvinceEmpty)) {
                validation = false;
            }
            if (ComponentValidation.isEmptyCombobox(cmbAddrCity, errAddrCityEmpty)) {
                validation = false;
            }
        }

        // PRIMARY CONTACT VALIDATION
        if (ComponentValidation.isEmptyTextbox(txtPrimaryContactName, errPrimaryContactNameEmpty)) {
            validation = false;
        }
        if (ComponentValidation.isEmptyTextbox(txtPrimaryOfficePhone, errPrimaryOfficePhoneEmpty)) {
            errPrimaryOfficePhoneEmpty.setValue(Labels.getLabel("msg.sellingagent.officephoneempty"));
            validation = false;
        }
        if (!ComponentValidation.isPhoneNo(txtPrimaryOfficePhone, errPrimaryOfficePhoneEmpty)) {
            errPrimaryOfficePhoneEmpty.setValue(Labels.getLabel("msg.sellingagent.edit.phoneformaterror"));
            validation = false;
        }
        if (ComponentValidation.isEmptyTextbox(txtPrimaryMobilePhone, errPrimarymobilephoneEmpty)) {
            errPrimarymobilephoneEmpty.setValue(Labels.getLabel("msg.sellingagent.mobilephoneempty"));
            validation = false;
        }
        if (!ComponentValidation.isPhoneNo(txtPrimaryMobilePhone, errPrimarymobilephoneEmpty)) {
            errPrimarymobilephoneEmpty.setValue(Labels.getLabel("msg.sellingagent.edit.phoneformaterror"));
            validation = false;
        }
        if (ComponentValidation.isEmptyTextbox(txtPrimaryContactEmail, errPrimaryContactEmail)) {
            errPrimaryContactEmail.setValue(Labels.getLabel("msg.sellingagent.sellingagentemailempty"));
            validation = false;
        }
        if (!ComponentValidation.isEmail(txtPrimaryContactEmail, errPrimaryContactEmail)) {
            errPrimaryContactEmail.setValue(Labels.getLabel("msg.sellingagent.emailalert"));
            validation = false;
        }
        if (!ComponentValidation.isEmail(txtSecondContactEmail, errSecondContactEmail)) {
            validation = false;
        }

        // The radio values are the decimal SettlementTo codes written by getSettlementTo, so this
        // parses them back to compare; a radio must be selected, which getSettlementTo ensures
        // when the settlementTo arg matches a code.
        if (Integer.parseInt(this.rgrSettlementTo.getSelectedItem().getValue()) == SettlementTo.SELLING_AGENT.getCode()) {
            errCashAccountEmpty.setVisible(false);
            errDefaultCashAccountNotExist.setVisible(false);
            errDefaultCashAccountTooMany.setVisible(false);
            // When settlement goes to the selling agent, at least one cash account is needed and
            // at least one of them must be an all-products (default) account.
            if (cashAccountModelList.size() != 0) {
                List<String> currency = new ArrayList<String>();

                // only one default (all products) cash account is allowed per currency
                for (Iterator iterator = cashAccountModelList.iterator(); iterator.hasNext();) {
                    Object caObj = iterator.next();
                    if (caObj instanceof CashAccount) {
                        CashAccount ca = (CashAccount) caObj;
                        if (ca.getAllowForAllProducts() == BooleanStatus.Yes.getCode()) {
                            if (currency.contains(ca.getCurrencyCode())) {
                                validation = false;
                                errDefaultCashAccountTooMany.setVisible(true);
                                break;
                            }
                            currency.add(ca.getCurrencyCode());
                        }
                    }
                }
                // An empty currency list here means no account was marked for all products, since
                // any default account adds its currency before a break could happen.
                if (currency.isEmpty()) {
                    errDefaultCashAccountNotExist.setVisible(true);
                    validation = false;
                }
            } else {
                errCashAccountEmpty.setVisible(true);
                validation = false;
            }
        }

        // The common banner mirrors the overall result, so any single failed check shows it and a
        // full pass hides it.
        errCommonError.setVisible(!validation);

        return validation;
    }

    /**
     * Do after compose method
     */
    public void doAfterCompose(Component comp) throws Exception {
        // The wired fields used below are only read after the superclass call.
        super.doAfterCompose(comp);

        // get parent window
        parent = (AbstractMainWindowRejected) winFoundationSellingAgentResubmit.getParent();
        parent.setWinResubmit(winFoundationSellingAgentResubmit);
        AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
        // The agent must be deserialized before getCountries, which preselects the country
        // matching the agent's address.
        Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
        sellingagent = (SellingAgent) serializedObject;
        getCountries();
        // Provinces and cities are loaded for the default country, and their preselection comes
        // from the stateValue and cityValue args, not from the agent object.
        getStates(DEFAULT_COUNTRY_CODE);
        // getStates must run first: passing "" makes getCities take the state code from the
        // province getStates has just preselected.
        getCities(DEFAULT_COUNTRY_CODE, "");
        // The settlementTo arg must be present, since its string form is parsed as a short to
        // choose the selected radio.
        getSettlementTo(Short.parseShort(arg.get("settlementTo").toString()));
        cashAccountModelList = new ListModelList((List) arg.get("cashAccountList"));
        grdCashAccount.setModel(cashAccountModelList);
        grdCashAccount.setRowRenderer(createGridCashAccountRowRenderer());
    }

    /**
     * Adds one radio per SettlementTo constant, with the localized label and the code as its
     * value, and selects the one whose code equals the given code; with no match none is selected.
     */
    private void getSettlementTo(short code) {
        for (SettlementTo st : SettlementTo.values()) {
            Radio radio = new Radio(Labels.getLabel(st.getValue()));
            radio.setValue(Integer.toString(st.getCode()));
            radio.setParent(rgrSettlementTo);
            if (st.getCode() == code) {
                radio.setSelected(true);
            }
        }
    }

    /*
     * Row renderer for the cash account grid
     */
    protected SerializableRowRenderer createGridCashAccountRowRenderer() {
        // Each row shows the row number, account number, holder, bank, currency, the all-products
        // flag, the product code and edit/delete links.
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CashAccount) data);
            }

            private void renderDataRow(Row row, final CashAccount cashAccount) {
                // The row's position is captured from the shared counter, so rows must be rendered
                // in model order starting from 0; for example the third row gets ind 2 and shows
                // 3.
                final Integer ind = indexSetTable;
                new Label((ind + 1) + "").
                        setParent(row);
                new Label(cashAccount.getCashAccountNo()).setParent(row);
                new Label(cashAccount.getHolderName()).setParent(row);
                new Label(cashAccount.getBankCode()).setParent(row);
                new Label(cashAccount.getCurrencyCode()).setParent(row);
                new Label(BooleanStatus.fromInt(cashAccount.getAllowForAllProducts()).getDescription()).setParent(row);
                // The product column is blank for all-products accounts and shows the product code
                // only for accounts limited to one product.
                new Label(
                        cashAccount.getAllowForAllProducts() == BooleanStatus.No.getCode()
                        ? cashAccount.getProductCode() : "").setParent(row);
                Div div = new Div();
                A edit = new A(CommonFns.getLabel("lbl.common.edit"));
                edit.addEventListener("onClick", new SerializableEventListener() {

                    private static final long serialVersionUID = 673019365512199997L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {
                            Map<String, Object> args = new HashMap<String, Object>();
                            // The edit dialog gets the account, this composer as caller for
                            // doAfterEditCashAccount, the shared model and the captured position
                            // to write back to.
                            args.put("currentCashAccount", cashAccount);
                            args.put("caller", FoundationSellingAgentResubmitComposer.this);
                            args.put("cashAccountModelList", cashAccountModelList);
                            args.put("ind", ind);
                            Search.editCashAccount(winFoundationSellingAgentResubmit, args, cashAccount);
                        }
                    }
                });
                edit.setParent(div);
                div.appendChild(new Space());
                A delete = new A(CommonFns.getLabel("lbl.common.delete"));
                delete.addEventListener("onClick", new SerializableEventListener() {

                    private static final long serialVersionUID = 673019365512199997L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {
                            // Removes the entry at the captured position, then resets the model
                            // and the counter so the grid renumbers from 1; deleting position 1 of
                            // three rows leaves rows shown as 1 and 2.
                            cashAccountModelList.remove(ind.intValue());
                            grdCashAccount.setModel(cashAccountModelList);
                            indexSetTable = 0;
                        }
                    }
                });
                delete.setParent(div);
                div.setParent(row);
                // Advanced after the row is built so the next row gets the next position.
                indexSetTable = indexSetTable + 1;
            }
        };
    }

    /*
     * Method to get list country
     */
    private void getCountries() throws DraritorException {
        // The country listbox gets no placeholder item, and the country equal to the agent's
        // address country, ignoring case, is selected.
        ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
                "ReferenceLookupEngine");
        List<Country> countries = engineRef.getCountries();
        Listitem listitem;

        for (Country country : countries) {
            listitem = new Listitem();
            listitem.setValue(country.getCountryCode());
            listitem.setLabel(country.getShortName());
            listitem.setParent(cmbAddrCountry);
            if (country.getCountryCode().equalsIgnoreCase(sellingagent.getSellingAgentAddress().getCountry())) {
                listitem.setSelected(true);
            }
        }
    }

    /*
     * Method to get list state
     */
    private void getStates(String countryCode) throws DraritorException {
        // Cleared first so repeated calls do not append a second set; the placeholder without a
        // value sits at index 0, which the index checks elsewhere treat as no selection.
        cmbAddrProvince.getItems().clear();
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
                "ReferenceLookupEngine");
        List<State> stateList = refEngine.getStates(countryCode);
        Listitem listitem;
        Listitem defaultListItem = new Listitem();
        defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
        defaultListItem.setParent(cmbAddrProvince);
        for (State state : stateList) {
            listitem = new Listitem();
            listitem.setValue(state.getStateCode());
            listitem.setLabel(state.getStateName());
            listitem.setParent(cmbAddrProvince);
            // The province to preselect comes from the stateValue arg, compared by exact state
            // code.
            if (state.getStateCode().equals(arg.get("stateValue"))) {
                listitem.setSelected(true);
            }
        }
    }

    /*
     * Method to get list city
     */
    private void getCities(String countryCode, String stateCode) throws DraritorException {
        // Cleared first so a new province selection replaces the previous city list rather than
        // adding to it.
        cmbAddrCity.getItems().clear();
        // An empty state code means the currently selected province is used, when a real province
        // (not the placeholder) is selected.
        if (stateCode.equals("") && cmbAddrProvince.getSelectedIndex() > 0) {
            stateCode = cmbAddrProvince.getItemAtIndexApi(cmbAddrProvince.getSelectedIndex()).getValue().toString();
        }
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
                "ReferenceLookupEngine");
        // Cities are looked up by state code alone.
        List<City> cityList = refEngine.getCities(stateCode);
        Listitem listitem;
        Listitem defaultListItem = new Listitem();
        defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
        defaultListItem.setParent(cmbAddrCity);
        for (City city : cityList) {
            listitem = new Listitem();
            listitem.setValue(city.getCityCode());
            listitem.setLabel(city.getCityName());
            listitem.setParent(cmbAddrCity);
            // The city to preselect comes from the cityValue arg, compared by exact city code.
            if (city.getCityCode().equals(arg.get("cityValue"))) {
                listitem.setSelected(true);
            }
        }
    }

    /*
     * Method to get arguments
     */
    public Map<String, Object> getArgs() {
        // Builds the map the confirm page receives, with the keys doAfterCompose reads
        // (settlementTo, cashAccountList, stateValue, cityValue, AVMData) among them.
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("sellingAgentCode", txtSellingAgentCode.getValue());
        args.put("fullName", txtFullName.getValue());
        args.put("displayName", txtDisplayName.getValue());
        args.put("sellingAgentCodeSwift", txtSellingAgentCodeSwift.getValue());
        args.put("sellingAgentCodeSx", txtSellingAgentCodeSx.getValue());
        args.put("sellingAgentCodeCb", txtSellingAgentCodeCb.getValue());
        args.put("taxIdentificationNo", txtTaxIdentificationNo.getValue());
        args.put("addrLine1", txtAddrLine1.getValue());
        args.put("addrLine2", txtAddrLine2.getValue());
        args.put("addrLine3", txtAddrLine3.getValue());
        args.put("addrLine4", txtAddrLine4.getValue());
        args.put("phoneNo", txtPhoneNo.getValue());
        args.put("addrFaxNo", txtFaxNo.getValue());
        String stateLabel = "";
        String stateValue = "";
        // Index -1 means nothing is selected, leaving both label and value as empty strings.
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
        //PRIMARY CONTACT
        args.put("primaryContactName", txtPrimaryContactName.getValue());
        args.put("primaryOfficePhone", txtPrimaryOfficePhone.getValue());
        args.put("primaryMobilePhone", txtPrimaryMobilePhone.getValue());
        args.put("primaryContactEmail", txtPrimaryContactEmail.getValue());
        //SECUNDARY CONTACT
        args.put("secondContactName", txtSecondContactName.getValue());
        args.put("secondOfficePhone", txtSecondOfficePhone.getValue());
        args.put("secondMobilePhone", txtSecondMobilePhone.getValue());
        args.put("secondContactEmail", txtSecondContactEmail.getValue());

        args.put("title", CommonFns.getLabel("lbl.sellingagent.title.resubmitconfirm"));
        args.put("sellingAgentId", txtSellingAgentId.getValue());
        // Rejection note, rejecting user and AVM data are passed through from arg unchanged.
        args.put("rejectionNote", arg.get("rejectionNote"));
        args.put("rejectBy", arg.get("rejectBy"));
        // Both settlement entries need a selected radio; the value is the code string set by
        // getSettlementTo.
        args.put("settlementToLabel", rgrSettlementTo.getSelectedItem().getLabel());
        // The live model is passed, not a copy, so the confirm page sees the accounts as edited
        // here.
        args.put("cashAccountList", cashAccountModelList);
        args.put("settlementTo", rgrSettlementTo.getSelectedItem().getValue());
        args.put(AVM_DATA, arg.get(AVM_DATA));
        return args;
    }

    public void onClick$btnSave(Event e) {
        // Navigation happens only after every check passes; otherwise the error labels set by
        // doValidate stay on screen.
        if (doValidate()) {
            navigateTo(ResourceHelper.getFoundationResource("zul.foundationSellingAgentResubmitConfirm"), getArgs(),
                    winFoundationSellingAgentResubmit);
        }
    }

    public void onClick$btnBack(Event e) {
        // Returns to the rejected-list window the parent supplies and leaves this window.
        backTo(parent.getWinRejectedList(), winFoundationSellingAgentResubmit);
    }

    public void onSelect$cmbAddrProvince(Event e) throws DraritorException {
        String selectedState = "";
        // Index 0 is the placeholder, so choosing it passes an empty state, and getCities then
        // lists no city.
        if (cmbAddrProvince.getSelectedIndex() > 0) {
            selectedState = cmbAddrProvince.getSelectedItem().getValue().toString();
        }
        // The country must have a selection here, since its value is read without an index check.
        String selectedCountry = cmbAddrCountry.getSelectedItem().getValue().toString();
        getCities(selectedCountry, selectedState);
    }

    @Override
    public void doAfterAddCashAccount(CashAccount cashAccount) {
        // Accounts whose holder name is null or blank are ignored; others are marked as not
        // deleted and appended.
        if ((cashAccount.getHolderName() != null) && !cashAccount.getHolderName().trim().equals("")) {
            // The counter is reset before the model is set again so the re-rendered rows are
            // numbered from 1.
            indexSetTable = 0;
            cashAccount.setDeleteStatus(BooleanStatus.No.getCode());
            cashAccountModelList.add(cashAccount);
            grdCashAccount.setModel(cashAccountModelList);
            grdCashAccount.setVisible(true);
        }
    }

    @Override
    public void doAfterEditCashAccount(Integer ind, CashAccount cashAccount) {
        // Replaces the entry at the position the edit dialog was given, keeping the same row slot
        // in the grid.
        cashAccountModelList.set(ind, cashAccount);
        indexSetTable = ind;
    }

    public void onClick$btnAddCashAccount(Event e) {
        Map<String, Object> arg = new HashMap<String, Object>();
        // A new blank account is handed to the add dialog, which reports the result back through
        // doAfterAddCashAccount on the caller given here.
        CashAccount cashAccount = new CashAccount();
        arg.put("caller", this);
        arg.put("cashAccountModelList", cashAccountModelList);
        Search.addCashAccount(winFoundationSellingAgentResubmit, arg, cashAccount);
    }
}
