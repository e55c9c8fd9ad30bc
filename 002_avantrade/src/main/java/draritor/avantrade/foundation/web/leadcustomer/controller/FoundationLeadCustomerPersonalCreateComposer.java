/*
 * Runs the form for creating a personal lead customer. After composition it fills the lookup
 * listboxes, the radio and citizenship choices and the address country and province lists. It then
 * shows or hides the branch, RO, selling-agent and hold-mail rows according to the
 * APPLICATION_TYPE system parameter. Identification, beneficiary and document rows come from
 * Search dialogs that call back into the doAfter methods, which change three ListModelList fields
 * that also back the result grids. On submit, doValidate checks every section; if it passes,
 * getArg builds a LeadCustomer from all widgets and the three lists, and navigation moves to the
 * confirmation page.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.EmploymentStatus;
import draritor.avantrade.foundation.model.constant.Gender;
import draritor.avantrade.foundation.model.constant.HoldMail;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerBeneficiary;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.CustomerInterest;
import draritor.avantrade.foundation.model.domain.LeadCustomer;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerAddDocumentInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerAddIdentificationInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerPersonalBeneficiaryInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerSearchROCodeInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationSearchBranchCodeCallerInterface;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

/**
 * Implements the five caller interfaces because every Search dialog opened here receives this
 * composer under the "caller" key and reports its result through the matching doAfter method.
 */
public class FoundationLeadCustomerPersonalCreateComposer extends CommonComposer
        implements
        FoundationCustomerSearchROCodeInterface,
        FoundationSearchBranchCodeCallerInterface,
        FoundationCustomerAddIdentificationInterface,
        FoundationCustomerPersonalBeneficiaryInterface,
        FoundationCustomerAddDocumentInterface {

    private static final long serialVersionUID = 2767600287091692518L;
    private static final Logger log = LogManager.getLogger(FoundationLeadCustomerPersonalCreateComposer.class);
    /**
     * Main Window
     */
    private Window winCommonLeadCustomerPersonalTabCreate;
    /**
     * The enclosing window of this tab, found by casting the tab window's parent in
     * doAfterCompose; it is given the tab window through setWinCreate.
     */
    private MainWinFoundationLeadCustomerPersonalCreate parent;

    /**
     * Compared with the lookup code stored under LISTBOX_ATTRIBUTE_VALUE, not with the UUID value
     * of the marital status item.
     */
    private static final String MARRIED_MARITAL_STATUS = "3";
    /**
     * Attribute key under which getLookupCategory stores each item's lookup code, alongside the
     * lookup detail UUID kept as the item value; setMaritalStatus reads it back.
     */
    private static final String LISTBOX_ATTRIBUTE_VALUE = "listbox_value";
    /**
     * Resolved once when the class loads. It selects the initial country in all three address
     * country lists and decides which provinces doAfterCompose loads at startup.
     */
    private static final String DEFAULT_COUNTRY_CODE = ResourceHelper.getFoundationResource("zul.defaultCountryCode");

    /**
     * Editable only while the selected customer segment is the lookup with code "EMR", as
     * onSelect$cmbCustomerSegment decides; getArg copies its text into cardNo in every case.
     */
    private Textbox txtBECNumber;

    /**
     *
     * Common Customer Personal Create widgets
     */
    // General Information
    private Textbox txtCustomerCIF;
    private Listbox cmbSalutation;
    private Textbox txtFirstName;
    private Textbox txtMiddleName;
    private Textbox txtLastName;
    private Radiogroup rgrGender;
    private Textbox txtPlaceOfBirth;
    private DateboxRefined dtbDateOfBirth;
    private Listbox cmbMaritalStatus;
    private Textbox txtSpouseName;
    private Listbox cmbEducationalBackground;
    private Listbox cmbReligion;
    private Textbox txtDescription;
    private Textbox txtMotherName;
    private Listbox cmbCitizenship;
    private Listbox cmbCustomerSegment;
    private Textbox txtBranchCode;
    private Textbox txtBranchName;
    private Textbox txtRoCode;
    private Textbox txtRoName;
    private Radiogroup rgrHoldMail;
    private Textbox txtNpwp;

    private Listbox cmbInvPurpose;
    private Listbox cmbSourceOfIncome;
    private Listbox cmbTotalIncomeAnnum;
    private Listbox cmbEmploymentStatus;
    private DateboxRefined dtbSpouseDateBirth;
    /**
     * Container whose children are Checkbox widgets built by getLookupCategoryCheckBox; getArg
     * walks these children and turns each ticked box into a CustomerInterest.
     */
    private Vbox chkInterest;
    /**
     * Free-text interest switch; onCheck$chkOther enables txtOther only while it is ticked, and
     * getArg adds an extra interest holding that text.
     */
    private Checkbox chkOther;
    private Textbox txtOther;
    private Listbox cmbSellingAgent;
    private Textbox txtSellingAgentName;

    // Error Notification Label
    private Label errBankCifEmpty;
    private Label errFirstNameEmpty;
    private Label errGenderEmpty;
    private Label errPlaceOfBirthEmpty;
    private Label errDateOfBirthEmpty;
    private Label errDateOfBirthNoFuture;
    private Label errCitizenshipEmpty;
    private Label errCustomerSegmentEmpty;
    private Label errBranchCodeEmpty;
    private Label errRoCodeEmpty;
    private Label errNpwpEmpty;
    private Label errInvPurposeEmpty;
    private Label errLadrPostalCodeNumericOnly;
    private Label errOfficeContactNumericOnly;
    private Label errMobileContactNumericOnly;
    private Label errResidentContactNumericOnly;
    private Label errReligionEmpty;
    private Label errEducationalEmpty;
    /**
     * Marker shown by onSelect$cmbCitizenship when the citizenship label equals the WNI value,
     * signalling that doValidate will demand txtNpwp.
     */
    private Label npwpmandatory;
    /**
     * Its text is set by doValidate to a personal-id or a passport message, depending on the
     * selected citizenship.
     */
    private Label errMissingId;
    private Label errSellingAgentEmpty;
    private Label errMaritalStatusEmpty;
    private Label errSourceOfIncomeEmpty;
    private Label errTotalIncomePerAnnumEmpty;

    /**
     * Legal Address Widget tab create
     */
    private Textbox txtLadrLine1;
    private Textbox txtLadrLine2;
    private Textbox txtLadrLine3;
    private Textbox txtLadrLine4;
    private Listbox cmbLadrCountry;
    private Listbox cmbLadrProvince;
    private Listbox cmbLadrCity;
    private Textbox txtLadrPostalCode;
    private Checkbox chkSameLegalAddress;

    /**
     * Home Address Widget tab create
     */
    private Textbox txtHadrLine1;
    private Textbox txtHadrLine2;
    private Textbox txtHadrLine3;
    private Textbox txtHadrLine4;
    private Listbox cmbHadrCountry;
    private Listbox cmbHadrProvince;
    private Listbox cmbHadrCity;
    private Textbox txtHadrPostalCode;
    private Checkbox chkSameHomeAddress;

    /**
     * Mailing Address Widget tab create
     */
    private Textbox txtMadrLine1;
    private Textbox txtMadrLine2;
    private Textbox txtMadrLine3;
    private Textbox txtMadrLine4;
    private Listbox cmbMadrCountry;
    private Listbox cmbMadrProvince;
    private Listbox cmbMadrCity;
    private Textbox txtMadrPostalCode;

    // Error Notification Label
    private Label errLadrLine1Empty;
    private Label errLadrCountryEmpty;
    private Label errLadrProvinceEmpty;
    private Label errLadrPostalCodeEmpty;
    private Label errMadrLine1Empty;
    private Label errMadrCountryEmpty;
    private Label errMadrProvinceEmpty;
    private Label errMadrPostalCodeEmpty;
    private Label errHadrLine1Empty;
    private Label errHadrCountryEmpty;
    private Label errHadrProvinceEmpty;
    private Label errHadrPostalCodeEmpty;
    private Label errHadrPostalCodeNumericOnly;
    private Label errMadrPostalCodeNumericOnly;
    private Label errLadrCityEmpty;
    private Label errMadrCityEmpty;
    private Label errHadrCityEmpty;

    /**
     * Contact Widget tab create
     */
    private Textbox txtResidentContactNo;
    private Textbox txtMobileContactNo;
    private Textbox txtOfficeContactNo;
    private Textbox txtFaxNo;
    private Textbox txtEmail;
    private Listbox cmbPreferContact;
    private Listbox cmbContactTime;
    private Listbox cmbContactLanguage;
    private Listbox cmbPreferMedia;
    private Listbox cmbPreferEvent;

    /**
     * Error Notification Label
     */
    private Label errResidentContactNoEmpty;
    private Label errMobileContactNoEmpty;
    private Label errEmailInvalid;

    /**
     * Additional Information Widget tab create
     */
    private Textbox txtOrgName;
    private Listbox cmbJobTitle;
    private Listbox cmbIndustry;
    private DateboxRefined txtEmploymentDate;
    private Listbox cmbProfession;
    private Label errProfessionEmpty;
    /**
     * Beneficiary section
     */
    private Div divCommonCustomerPersonalBeneficiaryCreate;
    private Grid gridBeneficiaryResult;
    /**
     * Identification section
     */
    private Div divCommonCustomerPersonalIdentificationCreate;
    private Grid gridIdentificationResult;
    /**
     * Documents section
     */
    private Div divCommonCustomerPersonalDocumentsCreate;
    private Grid gridDocumentResult;
    // Common variable
    private Label errCommonError;
    /**
     * Stays null until applyConditionalAttribute (custodian mode) or doAfterSearchROCode sets it;
     * getArg copies it into the customer as is.
     */
    private UUID salesId = null;
    /**
     * Set in custodian mode from the signed-in principal's branch, or by doAfterSelectBranch;
     * getArg copies it unchanged, including null.
     */
    private UUID branchId = null;
    /**
     * Parsed from the APPLICATION_TYPE system parameter; it stays at its default when parsing
     * fails, and doValidate uses it to choose whether the selling-agent or the branch-code check
     * applies.
     */
    private short appType;
    private Row rowSellingAgentCode;
    private Row rowSellingAgentName;
    private Row rowBranchCode;
    private Row rowBranchName;
    private Row rowROCode;
    private Row rowROName;
    private Row rowHoldMail;
    // Identification table
    private int indexIdSearch;
    /**
     * Backs gridIdentificationResult and is also passed to the identification dialog as
     * "customerIds". doValidate and getArg cast it to List<CustomerId>, so it should only ever
     * hold CustomerId objects.
     */
    private ListModelList modelIdList = new ListModelList();
    // Beneficiary table
    private int indexBeneficiarySearch;
    /**
     * Backs gridBeneficiaryResult; doAfterAddPersonalBeneficiary appends or replaces entries, and
     * getArg hands this same list to the customer.
     */
    private ListModelList modelBeneficiaryList = new ListModelList();
    // Document table
    private int indexDocumentSearch;
    /**
     * Backs gridDocumentResult; doAfterAddDocument appends entries, and getArg hands it to the
     * customer through a cast to List<CustomerDocument>.
     */
    private ListModelList modelDocumentList = new ListModelList();

    ListModelList entityModelList;

    /**
     * Used as the parent component when opening the branch search dialog.
     */
    private Div divCommonCustomerPersonalGeneralInfoCreate;

    /**
     * Order matters here. The fields are used only after the super call, the radios created in
     * initGeneralInfo must exist before applyConditionalAttribute selects a hold-mail radio, and
     * the province lists are loaded after initAddress has preselected the default country. Any
     * DraritorException from the province loads leaves this method.
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        parent = (MainWinFoundationLeadCustomerPersonalCreate) winCommonLeadCustomerPersonalTabCreate.getParent();
        parent.setWinCreate(winCommonLeadCustomerPersonalTabCreate);
        initGeneralInfo();
        initContact();
        initAddress();
        getStatesHadr(DEFAULT_COUNTRY_CODE);
        getStatesMadr(DEFAULT_COUNTRY_CODE);
        getStatesLadr(DEFAULT_COUNTRY_CODE);
        applyConditionalAttribute();
    }

    /**
     * Reads the application type and adjusts the form. In selling-agent mode the branch, RO and
     * hold-mail rows are shown and filled in by the user. In custodian mode those rows are hidden
     * and filled automatically: the branch comes from the principal's context id, the RO from the
     * first sales record, and hold mail is set to No. Any other type value leaves every row as the
     * page defines it.
     */
    private void applyConditionalAttribute() {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext()
                .getBean("ReferenceLookupEngine");
        try {
            // A non-numeric parameter raises NumberFormatException, which the catch below only
            // logs, so appType keeps its default and neither branch runs.
            appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE)
                    .getParamValue());

            if (appType == ApplicationType.SELLINGAGENT.getCode()) {
                rowSellingAgentCode.setVisible(false);
                rowSellingAgentName.setVisible(false);
                rowBranchCode.setVisible(true);
                rowBranchName.setVisible(true);
                rowROCode.setVisible(true);
                rowROName.setVisible(true);
                rowHoldMail.setVisible(true);
            } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
                rowSellingAgentCode.setVisible(true);
                rowSellingAgentName.setVisible(true);
                rowBranchCode.setVisible(false);
                rowBranchName.setVisible(false);

                Branch branch = referenceLookupEngine.getBranchById(SecurityContextHelper
                        .getAuthenticatedPrincipal()
                        .getContextId());
                // The branch id is kept only when present, but code and name are written into the
                // hidden textboxes so that doValidate's txtRoCode and other checks see filled
                // values.
                if (branch.getBranchId() != null) {
                    this.branchId = branch.getBranchId();
                }
                txtBranchCode.setValue(branch.getBranchCode());
                txtBranchName.setValue(branch.getBranchName());

                rowROCode.setVisible(false);
                rowROName.setVisible(false);
                List<?> salesList = referenceLookupEngine.getListSales();
                // When the sales list is empty, salesId and the RO textboxes stay as they were.
                // doValidate still checks txtRoCode in this mode, so it depends on this prefill.
                if (!salesList.isEmpty()) {
                    Sales sales = (Sales) salesList.get(0);
                    if (sales.getSalesId() != null) {
                        this.salesId = sales.getSalesId();
                    }
                    txtRoCode.setValue(sales.getSalesCode());
                    txtRoName.setValue(sales.getSalesName());
                }

                rowHoldMail.setVisible(false);
                // Index 1 is the No radio, because initGeneralInfo adds the Yes radio first and
                // the No radio second.
                this.rgrHoldMail.setSelectedIndex(1);
            }
        } catch (NumberFormatException e) {
            log.error(e.getMessage(), e);
        } catch (DraritorException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Navigation happens only when every check in doValidate passes; otherwise the page stays as
     * it is, with the error labels doValidate made visible.
     */
    public void onClick$btnSubmit(Event e)
            throws DraritorException {
        log.debug("onClick");
        if (doValidate() == true) {
            navigateTo(ResourceHelper.getFoundationResource("zul.foundationLeadCustomerPersonalConfirm"),
                    getArg(),
                    winCommonLeadCustomerPersonalTabCreate);
        }
    }

    /**
     * Builds a new LeadCustomer on every call, with fresh random UUIDs for the customer, each
     * address, the contact and each interest, so two calls never share ids. The returned map
     * carries the confirm composer class under "confirmComposer", a label under "title" and the
     * customer under "customer".
     */
    public Map<String, Object> getArg() {
        Map<String, Object> args = new HashMap<String, Object>();
        List<CustomerInterest> customerInterestList = new ArrayList<CustomerInterest>();

        LeadCustomer customer = new LeadCustomer();
        customer.setLeadCustId(UUID.randomUUID());
        customer.setCustomerType(CustomerType.PERSONAL.getCode());
        customer.setDeleteStatus(BooleanStatus.No.getCode());

        args.put("confirmComposer",
                ResourceHelper.getFoundationResource("class.FoundationLeadCustomerPersonalCreateConfirmComposer"));
        args.put("title", CommonFns.getLabel("lbl.foundation.customer.personal.createconfirmtitle"));
        //GENERAL INFO
        if (cmbSalutation.getSelectedItem() != null && cmbSalutation.getSelectedIndex() > 0) {
            customer.setSalutation((UUID) cmbSalutation.getSelectedItem().getValue());
        }

        customer.setFirstName(txtFirstName.getValue());
        customer.setMiddleName(txtMiddleName.getValue());
        customer.setLastName(txtLastName.getValue());
        if (rgrGender.getSelectedItem() != null) {
            // The radio values are Gender codes written as strings in initGeneralInfo, so parsing
            // them returns the original short code.
            customer.setGender(Short.parseShort(rgrGender.getSelectedItem().getValue()));
        }
        customer.setBirthPlace(txtPlaceOfBirth.getValue());
        customer.setBirthDate(DateUtil.getDateOnly(dtbDateOfBirth.getValue()));
        if (cmbMaritalStatus.getSelectedItem() != null && cmbMaritalStatus.getSelectedIndex() > 0) {
            customer.setMaritalStatus((UUID) cmbMaritalStatus.getSelectedItem().getValue());
        }

        customer.setSpouseName(txtSpouseName.getValue());
        customer.setSpouseDateOfBirth(DateUtil.getDateOnly(dtbSpouseDateBirth.getValue()));

        if (cmbEducationalBackground.getSelectedItem() != null && cmbEducationalBackground.getSelectedIndex() > 0) {
            customer.setEducationBackground((UUID) cmbEducationalBackground.getSelectedItem().getValue());
        }
        // The item value is the SellingAgent object itself (see setSellingAgent), so id, code and
        // display name are read straight from it without a further lookup.
        if (cmbSellingAgent.getSelectedItem() != null && cmbSellingAgent.getSelectedIndex() > 0) {
            SellingAgent sa = (SellingAgent) cmbSellingAgent.getSelectedItem().getValue();
            customer.setSellingAgentId(sa.getSellingAgentId());
            customer.setSellingAgentCode(sa.getSellingAgentCode());
            customer.setSellingAgentName(sa.getDisplayName());
        }

        if (cmbReligion.getSelectedItem() != null && cmbReligion.getSelectedIndex() > 0) {
            customer.setReligion((UUID) cmbReligion.getSelectedItem().getValue());
        }

        customer.setDescription(txtDescription.getValue());
        customer.setMotherMaidenName(txtMotherName.getValue());

        if (cmbCitizenship.getSelectedItem() != null && cmbCitizenship.getSelectedIndex() > 0) {
            // Citizenship item values are code strings set in initGeneralInfo, so toString
            // followed by parseShort recovers the Citizenship code.
            customer.setCitizenship(Short.parseShort(cmbCitizenship.getSelectedItem().getValue().toString()));
        }
        if (cmbCustomerSegment.getSelectedItem() != null && cmbCustomerSegment.getSelectedIndex() > 0) {
            customer.setSegment((UUID) cmbCustomerSegment.getSelectedItem().getValue());
        }
        customer.setCardNo(txtBECNumber.getValue());
        customer.setSalesId(salesId);
        customer.setBranchId(branchId);

        if (rgrHoldMail.getSelectedItem() != null) {
            customer.setHoldMail(Short.parseShort(rgrHoldMail.getSelectedItem().getValue()));
        }
        customer.setTaxIdNo(txtNpwp.getValue());

        // Each checkbox value is the lookup detail UUID as text, set by getLookupCategoryCheckBox,
        // and UUID.fromString turns it back into the interest type id.
        List<Checkbox> checkboxList = chkInterest.getChildren();
        for (Checkbox checkbox : checkboxList) {
            log.debug("checkbox : " + checkbox.isChecked() + ", " + checkbox.getLabel() + ", " + checkbox.getValue());
            if (checkbox.isChecked()) {
                CustomerInterest interest = new CustomerInterest();
                interest.setIntCustId(UUID.randomUUID());
                interest.setInterestType(UUID.fromString(checkbox.getValue()));
                customerInterestList.add(interest);
            }
        }

        // The free-text interest has otherValue set but no interestType, which sets it apart from
        // the lookup-based interests.
        if (chkOther.isChecked()) {
            CustomerInterest interest = new CustomerInterest();
            interest.setIntCustId(UUID.randomUUID());
            interest.setOtherValue(txtOther.getValue());

            customerInterestList.add(interest);
        }

        customer.setCustomerInterests(customerInterestList);
        if (cmbInvPurpose.getSelectedItem() != null && cmbInvPurpose.getSelectedIndex() > 0) {
            customer.setInvestmentPurpose((UUID) cmbInvPurpose.getSelectedItem().getValue());
        }

        if (cmbSourceOfIncome.getSelectedItem() != null && cmbSourceOfIncome.getSelectedIndex() > 0) {
            customer.setFundSource((UUID) cmbSourceOfIncome.getSelectedItem().getValue());
        }

        log.info("customer employement status");
        // The employment status is matched by label against the same resource strings
        // getEmploymentStatus used as labels, not by the item value. A label matching neither
        // string leaves employementStatus unset.
        if (cmbEmploymentStatus.getSelectedItem() != null && cmbEmploymentStatus.getSelectedIndex() > 0) {

            log.info(cmbEmploymentStatus.getSelectedItem().getLabel());
            log.info(ResourceHelper.getFoundationResource(EmploymentStatus.EMPLOYEE.getValue()));
            log.info(ResourceHelper.getFoundationResource(EmploymentStatus.NON_EMPLOYEE.getValue()));
            if (cmbEmploymentStatus.getSelectedItem().getLabel()
                    .equals(ResourceHelper.getFoundationResource(EmploymentStatus.EMPLOYEE.getValue()))) {
                customer.setEmployementStatus(EmploymentStatus.EMPLOYEE.getCode());
            } else if (cmbEmploymentStatus.getSelectedItem().getLabel()
                    .equals(ResourceHelper.getFoundationResource(EmploymentStatus.NON_EMPLOYEE.getValue()))) {
                customer.setEmployementStatus(EmploymentStatus.NON_EMPLOYEE.getCode());
            }

            log.info(customer.getEmployementStatus());
        }
        log.info("customer employement status");
        if (cmbTotalIncomeAnnum.getSelectedItem() != null && cmbTotalIncomeAnnum.getSelectedIndex() > 0) {
            customer.setIncome((UUID) cmbTotalIncomeAnnum.getSelectedItem().getValue());
        }

        /**
         * ADDRESS
         */
        List<CustomerAddress> customerAddressList = new ArrayList<CustomerAddress>();

        //Legal Address
        CustomerAddress legalAddress = new CustomerAddress();
        legalAddress.setAddressId(UUID.randomUUID());
        legalAddress.setAddressType(AddressType.LEGAL_ADDRESS.getCode());
        legalAddress.setLine1(txtLadrLine1.getValue());
        legalAddress.setLine2(txtLadrLine2.getValue());
        legalAddress.setLine3(txtLadrLine3.getValue());
        legalAddress.setLine4(txtLadrLine4.getValue());
        if (cmbLadrCountry.getSelectedItem() != null && cmbLadrCountry.getSelectedIndex() > 0) {
            legalAddress.setCountry(cmbLadrCountry.getSelectedItem().getValue().toString());
        }
        if (cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0) {
            legalAddress.setProvince(cmbLadrProvince.getSelectedItem().getValue().toString());
        }
        if (cmbLadrCity.getSelectedItem() != null && cmbLadrCity.getSelectedIndex() > 0) {
            legalAddress.setCity(cmbLadrCity.getSelectedItem().getValue().toString());
        }
        legalAddress.setPostalCode(txtLadrPostalCode.getValue());
        legalAddress.setDeleteStatus(BooleanStatus.No.getCode());

        customerAddressList.add(legalAddress);

        //Mailing Address
        CustomerAddress mailingAddress = new CustomerAddress();
        mailingAddress.setAddressId(UUID.randomUUID());
        mailingAddress.setAddressType(AddressType.MAILING_ADDRESS.getCode());
        mailingAddress.setLine1(txtMadrLine1.getValue());
        mailingAddress.setLine2(txtMadrLine2.getValue());
        mailingAddress.setLine3(txtMadrLine3.getValue());
        mailingAddress.setLine4(txtMadrLine4.getValue());
        if (cmbMadrCountry.getSelectedItem() != null && cmbMadrCountry.getSelectedIndex() > 0) {
            mailingAddress.setCountry(cmbMadrCountry.getSelectedItem().getValue().toString());
        }
        if (cmbMadrProvince.getSelectedItem() != null && cmbMadrProvince.getSelectedIndex() > 0) {
            mailingAddress.setProvince(cmbMadrProvince.getSelectedItem().getValue().toString());
        }
        if (cmbMadrCity.getSelectedItem() != null && cmbMadrCity.getSelectedIndex() > 0) {
            mailingAddress.setCity(cmbMadrCity.getSelectedItem().getValue().toString());
        }
        mailingAddress.setPostalCode(txtMadrPostalCode.getValue());
        mailingAddress.setDeleteStatus(BooleanStatus.No.getCode());

        customerAddressList.add(mailingAddress);

        //Home Address
        CustomerAddress homeAddress = new CustomerAddress();
        homeAddress.setAddressId(UUID.randomUUID());
        homeAddress.setAddressType(AddressType.HOME_ADDRESS.getCode());
        homeAddress.setLine1(txtHadrLine1.getValue());
        homeAddress.setLine2(txtHadrLine2.getValue());
        homeAddress.setLine3(txtHadrLine3.getValue());
        homeAddress.setLine4(txtHadrLine4.getValue());
        if (cmbHadrCountry.getSelectedItem() != null && cmbHadrCountry.getSelectedIndex() > 0) {
            homeAddress.setCountry(cmbHadrCountry.getSelectedItem().getValue().toString());
        }
        if (cmbHadrProvince.getSelectedItem() != null && cmbHadrProvince.getSelectedIndex() > 0) {
            homeAddress.setProvince(cmbHadrProvince.getSelectedItem().getValue().toString());
        }
        if (cmbHadrCity.getSelectedItem() != null && cmbHadrCity.getSelectedIndex() > 0) {
            homeAddress.setCity(cmbHadrCity.getSelectedItem().getValue().toString());
        }
        homeAddress.setPostalCode(txtHadrPostalCode.getValue());
        homeAddress.setDeleteStatus(BooleanStatus.No.getCode());

        customerAddressList.add(homeAddress);

        customer.setCustomerAddresses(customerAddressList);

        /**
         * Contact
         */
        CustomerContact customerContact = new CustomerContact();
        customerContact.setContactId(UUID.randomUUID());

        customerContact.setResidentPhoneNo(txtResidentContactNo.getValue());
        customerContact.setMobilePhoneNo(txtMobileContactNo.getValue());
        customerContact.setOfficePhoneNo(txtOfficeContactNo.getValue());
        customerContact.setFaxNo(txtFaxNo.getValue());
        customerContact.setEmailAddress(txtEmail.getValue());
        if (cmbPreferContact.getSelectedItem() != null && cmbPreferContact.getSelectedIndex() > 0) {
            customerContact.setPreferredContact((UUID) cmbPreferContact.getSelectedItem().getValue());
        }
        if (cmbContactTime.getSelectedItem() != null && cmbContactTime.getSelectedIndex() > 0) {
            log.debug("cmbContactTime : " + cmbContactTime.getSelectedItem().getValue());
            customerContact.setPreferredContactTime(UUID
                    .fromString(cmbContactTime.getSelectedItem().getValue().toString()));
        }
        if (cmbContactLanguage.getSelectedItem() != null && cmbContactLanguage.getSelectedIndex() > 0) {
            log.debug("cmbContactLanguage: " + cmbContactLanguage.getSelectedItem().getValue());

            customerContact.setPreferredLanguage(UUID.fromString(cmbContactLanguage.getSelectedItem().getValue()
                    .toString()));
        }
        if (cmbPreferMedia.getSelectedItem() != null && cmbPreferMedia.getSelectedIndex() > 0) {
            log.debug("cmbPreferMedia: " + cmbPreferMedia.getSelectedItem().getLabel());
            customerContact.setPreferredContactMedia((UUID) cmbPreferMedia.getSelectedItem().getValue());
        }
        if (cmbPreferEvent.getSelectedItem() != null && cmbPreferEvent.getSelectedIndex() > 0) {
            customerContact.setPreferredContactEvent((UUID) cmbPreferEvent.getSelectedItem().getValue());
        }

        /**
         * Additional Data
         */
        customer.setOrgName(txtOrgName.getValue());
        if (cmbJobTitle.getSelectedItem() != null && cmbJobTitle.getSelectedIndex() > 0) {
            customer.setJobTitle((UUID) cmbJobTitle.getSelectedItem().getValue());
        }

        if (cmbProfession.getSelectedItem() != null && cmbProfession.getSelectedIndex() > 0) {
            customer.setProfession((UUID) cmbProfession.getSelectedItem().getValue());
        }

        if (cmbIndustry.getSelectedItem() != null && cmbIndustry.getSelectedIndex() > 0) {
            customer.setIndustryType((UUID) cmbIndustry.getSelectedItem().getValue());
        }
        customer.setEmploymentDate(DateUtil.getDateOnly(txtEmploymentDate.getValue()));

        // The contact is marked with the CUSTOMER_CONTACT type and Status.Active (addresses use
        // BooleanStatus.No), and it takes its first name from the customer's first-name box.
        customerContact.setContactType(CustomerContactType.CUSTOMER_CONTACT.getCode());
        List<CustomerContact> customerContacts = new ArrayList<CustomerContact>();
        customerContact.setDeleteStatus(Status.Active.getCode());
        customerContact.setFirstName(txtFirstName.getValue());
        log.debug("check : " + customerContact.getPreferredContactTime() + ", "
                + customerContact.getPreferredLanguage());
        customerContacts.add(customerContact);
        customer.setCustomerContacts(customerContacts);

        /**
         * Identification PERSONAL
         */
        List<CustomerId> customerIdList = (List<CustomerId>) modelIdList;
        customer.setCustomerIds(customerIdList);

        /**
         * Beneficiary
         */
        List<CustomerBeneficiary> customerBeneficiaryList = modelBeneficiaryList;
        log.debug("customerBeneficiaryList - size : " + customerBeneficiaryList.size());
        customer.setCustomerBeneficiaries(customerBeneficiaryList);

        /**
         * Document
         */
        List<CustomerDocument> customerDocumentList = (List<CustomerDocument>) modelDocumentList;
        customer.setCustomerDocuments(customerDocumentList);

        args.put("customer", customer);
        return args;
    }

    /**
     * Runs every check without returning early, so all error labels are refreshed in one pass.
     * flag starts true and becomes false at the first failure, and nothing sets it back. Each
     * ComponentValidation call is given the label that reports its own error.
     */
    public boolean doValidate()
            throws DraritorException {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext()
                .getBean("ReferenceLookupEngine");
        boolean flag = true;
        //GENERAL INFO
        if (ComponentValidation.isEmptyTextbox(txtFirstName, errFirstNameEmpty)) {
            flag = false;
        }
        log.debug(flag);

        if (ComponentValidation.isEmptyRadio(rgrGender, errGenderEmpty)) {
            flag = false;
        }
        log.debug(flag);

        if (ComponentValidation.isEmptyTextbox(txtPlaceOfBirth, errPlaceOfBirthEmpty)) {
            flag = false;
        }
        // The future-date check runs only when a date is present, so an empty date reports only
        // its "empty" error.
        if (ComponentValidation.isEmptyDatebox(dtbDateOfBirth, errDateOfBirthEmpty)) {
            flag = false;
            log.debug(flag);
        } else {
            if (ComponentValidation.isFuture(dtbDateOfBirth, errDateOfBirthNoFuture)) {
                flag = false;
            }
            log.debug(flag);
        }

        if (ComponentValidation.isEmptyCombobox(cmbCitizenship, errCitizenshipEmpty)) {
            flag = false;
        }
        // The selling agent is required only in custodian mode; the branch-code check below
        // applies only in selling-agent mode, matching which rows applyConditionalAttribute shows.
        if (appType == ApplicationType.CUSTODIAN.getCode()
                && ComponentValidation.isEmptyCombobox(cmbSellingAgent, errSellingAgentEmpty)) {
            flag = false;
        }

        String selectedCitizenship = "";
        if (cmbCitizenship.getSelectedIndex() > 0) {
            selectedCitizenship = cmbCitizenship.getSelectedItem().getLabel();
        }
        // NPWP is required only for the WNI label. Otherwise its error label is hidden, which also
        // clears a message left over from an earlier WNI attempt.
        if (selectedCitizenship.equals("WNI")) {
            if (ComponentValidation.isEmptyTextbox(txtNpwp, errNpwpEmpty)) {
                flag = false;
            }
        } else {
            errNpwpEmpty.setVisible(false);
        }

        if (ComponentValidation.isEmptyCombobox(cmbCustomerSegment, errCustomerSegmentEmpty)) {
            flag = false;
        }
        log.debug(flag);

        if (ComponentValidation.isEmptyCombobox(cmbReligion, errReligionEmpty)) {
            flag = false;
        }
        log.debug(flag);

        if (ComponentValidation.isEmptyCombobox(cmbEducationalBackground, errEducationalEmpty)) {
            flag = false;
        }
        log.debug(flag);

        if (appType == ApplicationType.SELLINGAGENT.getCode()
                && ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCodeEmpty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyTextbox(txtRoCode, errRoCodeEmpty)) {
            flag = false;
        }
        log.debug(flag);

        if (ComponentValidation.isEmptyCombobox(cmbInvPurpose, errInvPurposeEmpty)) {
            flag = false;
        }
        log.debug("[doValidate] flag general info: " + flag);
        /**
         * ADDRESSS
         */
        if (ComponentValidation.isEmptyTextbox(txtLadrLine1, errLadrLine1Empty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyTextbox(txtLadrPostalCode, errLadrPostalCodeEmpty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyCombobox(cmbLadrCountry, errLadrCountryEmpty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyCombobox(cmbLadrProvince, errLadrProvinceEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyCombobox(cmbLadrCity, errLadrCityEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyTextbox(txtMadrLine1, errMadrLine1Empty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyTextbox(txtMadrPostalCode, errMadrPostalCodeEmpty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyCombobox(cmbMadrCountry, errMadrCountryEmpty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyCombobox(cmbMadrProvince, errMadrProvinceEmpty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyCombobox(cmbMadrCity, errMadrCityEmpty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyTextbox(txtHadrLine1, errHadrLine1Empty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyTextbox(txtHadrPostalCode, errHadrPostalCodeEmpty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyCombobox(cmbHadrCountry, errHadrCountryEmpty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyCombobox(cmbHadrProvince, errHadrProvinceEmpty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyCombobox(cmbHadrCity, errHadrCityEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyTextbox(txtLadrPostalCode, errLadrPostalCodeNumericOnly)) {
            flag = false;
        }

        // isNumberOnly returns true on success, hence the negation; the three postal codes are
        // checked separately so each shows its own label.
        if (!ComponentValidation.isNumberOnly(txtLadrPostalCode, errLadrPostalCodeNumericOnly)) {
            flag = false;
        }
        if (!ComponentValidation.isNumberOnly(txtHadrPostalCode, errHadrPostalCodeNumericOnly)) {
            flag = false;
        }
        if (!ComponentValidation.isNumberOnly(txtMadrPostalCode, errMadrPostalCodeNumericOnly)) {
            flag = false;
        }

        log.debug("[doValidate] flag address: " + flag);

        /**
         * CONTACT
         */
        if (ComponentValidation.isEmptyTextbox(txtResidentContactNo, errResidentContactNoEmpty)) {
            flag = false;
        }
        if (!ComponentValidation.isNumberOnly(txtResidentContactNo, errResidentContactNumericOnly)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyTextbox(txtMobileContactNo, errMobileContactNoEmpty)) {
            flag = false;
        }
        if (!ComponentValidation.isNumberOnly(txtMobileContactNo, errMobileContactNumericOnly)) {
            flag = false;
        }
        // The office number is optional. When isPhoneNo accepts it and the box is empty, the
        // numeric error label is hidden explicitly.
        if (!ComponentValidation.isPhoneNo(txtOfficeContactNo, errOfficeContactNumericOnly)) {
            flag = false;
        } else {
            if (txtOfficeContactNo.getValue().equals("")) {
                errOfficeContactNumericOnly.setVisible(false);
            }
        }

        if (!ComponentValidation.isEmail(txtEmail, errEmailInvalid)) {
            flag = false;
        }
        log.debug("[doValidate] flag contact: " + flag);

        //check wajib ada salah satu NID atau PASSPORT pada saat creation
        LookupDetail lookupDetailWni = referenceLookupEngine.getLookupByCode("NID");
        LookupDetail lookupDetailWna = referenceLookupEngine.getLookupByCode("PAS");
        UUID idTypeWni = null;
        UUID idTypeWna = null;

        boolean idFlag = false;

        if (lookupDetailWni != null) {
            idTypeWni = lookupDetailWni.getLookupDtlId();
        }

        if (lookupDetailWna != null) {
            idTypeWna = lookupDetailWna.getLookupDtlId();
        }
        List<CustomerId> customerIdList = (List<CustomerId>) modelIdList;

        if (cmbCitizenship.getSelectedIndex() > 0
                && cmbCitizenship.getSelectedItem().getLabel().equals(Citizenship.WNI.getValue())) {
            for (CustomerId custId : customerIdList) {
                if (custId.getIdType().equals(idTypeWni)) {
                    idFlag = true;
                    break;
                }
            }
            if (idFlag != true) {
                errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.personal.missingpersonalid"));
                errMissingId.setVisible(true);
                flag = false;
            } else {
                errMissingId.setVisible(false);
            }
        } else {
            for (CustomerId custId : customerIdList) {
                if (custId.getIdType().equals(idTypeWna)) {
                    idFlag = true;
                    break;
                }
            }
            if (idFlag != true) {
                errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.personal.missingpassportid"));
                errMissingId.setVisible(true);
                flag = false;
            } else {
                errMissingId.setVisible(false);
            }
        }

        /**
         * ADDITIONAL INFO
         */
        if (ComponentValidation.isEmptyCombobox(cmbMaritalStatus, errMaritalStatusEmpty)) {
            flag = false;
        }
        log.debug(flag);

        if (ComponentValidation.isEmptyCombobox(cmbProfession, errProfessionEmpty)) {
            flag = false;
        }
        log.debug(flag);

        if (ComponentValidation.isEmptyCombobox(cmbSourceOfIncome, errSourceOfIncomeEmpty)) {
            flag = false;
        }
        log.debug(flag);

        if (ComponentValidation.isEmptyCombobox(cmbTotalIncomeAnnum, errTotalIncomePerAnnumEmpty)) {
            flag = false;
        }
        log.debug(flag);

        log.debug("[doValidate] flag: " + flag);
        // The general error banner mirrors the result: shown whenever flag is false, hidden
        // otherwise.
        errCommonError.setVisible(!flag);
        return flag;
    }

    /**
     * Resolves a lookup detail id to its display value for the grid renderers. It returns an empty
     * string when the detail is missing, and when loading fails it logs the error and returns the
     * same empty string.
     */
    public String getLookupValue(UUID lookupDetailId) {
        LookupEngine lookupEngine = (LookupEngine) ContextHelper
                .getApplicationContext()
                .getBean("lookupEngine");
        String lookupValue = "";
        try {
            LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
            if (lookupDetail != null) {
                lookupValue = lookupDetail.getLookupValue();
            }
        } catch (DraritorException e) {
            log.error(e);
        }
        return lookupValue;
    }

    /**
     * Populates the listbox with the lookup details of the given category.
     *
     * @param category
     * @param listbox
     */
    private void getLookupCategory(LookupCategory category, Listbox listbox) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext()
                .getBean("ReferenceLookupEngine");
        // A DraritorException opens the notification page and leaves the list empty, so the
        // listbox simply gets no items from this call. Items are appended without clearing, so
        // calling twice for one listbox would duplicate them.
        List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
        try {
            lookupDetailList = referenceLookupEngine.getLookupByCategory(category);
        } catch (DraritorException e) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode()));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                    winCommonLeadCustomerPersonalTabCreate);
        }
        // Each item keeps the lookup detail UUID as its value, which getArg casts back to UUID,
        // and the lookup code as an attribute, which setMaritalStatus compares.
        for (LookupDetail lookupDetail : lookupDetailList) {
            Listitem listitem = new Listitem();
            listitem.setAttribute(LISTBOX_ATTRIBUTE_VALUE, lookupDetail.getLookupCode());
            listitem.setValue(lookupDetail.getLookupDtlId());
            listitem.setLabel(lookupDetail.getLookupValue());
            listitem.setParent(listbox);
        }
    }

    /**
     * Adds one checkbox per lookup detail of the given category to the box.
     *
     * @param category
     * @param box
     */
    private void getLookupCategoryCheckBox(LookupCategory category, Vbox box) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext()
                .getBean("ReferenceLookupEngine");
        // Same failure handling as getLookupCategory. Each checkbox value is the detail UUID as a
        // string, because Checkbox values are text; getArg parses it back.
        List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
        try {
            lookupDetailList = referenceLookupEngine.getLookupByCategory(category);
        } catch (DraritorException e) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode()));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                    winCommonLeadCustomerPersonalTabCreate);
        }
        for (LookupDetail lookupDetail : lookupDetailList) {
            Checkbox chk = new Checkbox(lookupDetail.getLookupValue());
            chk.setValue(lookupDetail.getLookupDtlId().toString());
            chk.setParent(box);
        }
    }

    /**
     * Fills the legal address country listbox and selects the default country.
     */
    private void renderListboxLadrCountries(Listbox listbox, List<Country> countryList, String countryCode) {
        // Existing items are cleared first and a please-select item takes index 0. A country equal
        // to DEFAULT_COUNTRY_CODE is selected at its position after that item; for example, with
        // countries A, B and the default country, selectedIndex becomes 3. If the default is
        // absent, -1 leaves nothing selected.
        int selectedIndex = -1;
        int count = 1; //since we already have one element - please choose

        listbox.getChildren().clear();

        Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
        pleaseSelect.setParent(listbox);

        for (Country country : countryList) {
            Listitem listitem = new Listitem(country.getShortName(), country.getCountryCode());
            if (country.getCountryCode().equals(DEFAULT_COUNTRY_CODE)) {
                selectedIndex = count;
            }
            listitem.setParent(cmbLadrCountry);
            count++;
        }
        cmbLadrCountry.setSelectedIndex(selectedIndex);
    }

    /**
     * Fills the mailing address country listbox and selects the default country.
     */
    private void renderListboxMadrCountries(Listbox listbox, List<Country> countryList, String countryCode) {
        // Mailing-address version of the same fill; its index arithmetic matches the legal and
        // home lists, which keeps the three country lists in the same order.
        int selectedIndex = -1;
        int count = 1; //since we already have one element - please choose

        listbox.getChildren().clear();

        Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
        pleaseSelect.setParent(listbox);

        for (Country country : countryList) {
            Listitem listitem = new Listitem(country.getShortName(), country.getCountryCode());
            if (country.getCountryCode().equals(DEFAULT_COUNTRY_CODE)) {
                selectedIndex = count;
            }
            listitem.setParent(cmbMadrCountry);
            count++;
        }
        cmbMadrCountry.setSelectedIndex(selectedIndex);
    }

    /**
     * Fills the home address country listbox and selects the default country.
     */
    private void renderListboxHadrCountries(Listbox listbox, List<Country> countryList, String countryCode) {
        // Home-address version of the same fill. Because the lists match,
        // onCheck$chkSameLegalAddress can copy a country selection by index.
        int selectedIndex = -1;
        int count = 1; //since we already have one element - please choose

        listbox.getChildren().clear();

        Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
        pleaseSelect.setParent(listbox);

        for (Country country : countryList) {
            Listitem listitem = new Listitem(country.getShortName(), country.getCountryCode());
            if (country.getCountryCode().equals(DEFAULT_COUNTRY_CODE)) {
                selectedIndex = count;
            }
            listitem.setParent(cmbHadrCountry);
            count++;
        }
        cmbHadrCountry.setSelectedIndex(selectedIndex);
    }

    /**
     * Fills the listbox with the provinces of the given country and selects the given province.
     *
     * @param listbox
     * @param countryCode
     * @param provinceCode
     */
    private void renderListboxProvinces(Listbox listbox, String countryCode, String provinceCode) {
        // Rebuilds the listbox as a please-select item plus one item per state of the country,
        // with the state code as value. A state whose code equals provinceCode becomes selected;
        // every caller in this class passes an empty provinceCode. On a lookup failure the
        // notification page opens and only the please-select item remains.
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext()
                .getBean("ReferenceLookupEngine");
        List<State> stateList = new ArrayList<State>();
        try {
            stateList = referenceLookupEngine.getStates(countryCode);
        } catch (DraritorException e) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode()));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                    winCommonLeadCustomerPersonalTabCreate);
        }

        listbox.getChildren().clear();

        Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
        pleaseSelect.setParent(listbox);

        for (State state : stateList) {
            Listitem listitem = new Listitem(state.getStateName(), state.getStateCode());
            listitem.setParent(listbox);

            if (provinceCode.equals(state.getStateCode())) {
                listbox.setSelectedItem(listitem);
            }
        }
    }

    /**
     * Gives a model-backed listbox items with the state name as label and the state code as value,
     * the same shape as the items renderListboxProvinces builds by hand.
     */
    protected ListitemRenderer createStateListItemRenderer() {
        return new ListitemRenderer() {
            public void render(Listitem item, Object data)
                    throws Exception {
                renderDataRow(item, (State) data);
            }

            private void renderDataRow(Listitem item, State state) {
                item.setLabel(state.getStateName());
                item.setValue(state.getStateCode());
            }
        };
    }

    /**
     * Fills the listbox with the cities of the given province and selects the given city.
     *
     * @param listbox
     * @param provinceCode
     * @param cityCode
     */
    private void renderListboxCities(Listbox listbox, String provinceCode, String cityCode) {
        // Rebuilds the city list for a province in the same way as renderListboxProvinces. Here
        // the same-address handlers pass a real cityCode, so the copied city ends up selected.
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext()
                .getBean("ReferenceLookupEngine");
        List<City> cityList = new ArrayList<City>();
        try {
            cityList = referenceLookupEngine.getCities(provinceCode);
        } catch (DraritorException e) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode()));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                    winCommonLeadCustomerPersonalTabCreate);
        }

        listbox.getChildren().clear();

        Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
        pleaseSelect.setParent(listbox);

        for (City city : cityList) {
            Listitem listitem = new Listitem(city.getCityName(), city.getCityCode());
            listitem.setParent(listbox);

            if (cityCode.equals(city.getCityCode())) {
                listbox.setSelectedItem(listitem);
            }
        }
    }

    /**
     * Gives a model-backed listbox items with the city name as label and the city code as value,
     * matching the items renderListboxCities builds.
     */
    protected ListitemRenderer createCityListItemRenderer() {
        return new ListitemRenderer() {
            public void render(Listitem item, Object data)
                    throws Exception {
                renderDataRow(item, (City) data);
            }

            private void renderDataRow(Listitem item, City city) {
                item.setLabel(city.getCityName());
                item.setValue(city.getCityCode());
            }
        };
    }

    /**
     * Opens the RO search with this composer as caller and a new Sales object; the chosen record
     * comes back through doAfterSearchROCode.
     */
    public void onClick$btnSearchRoCode(Event e) {
        Map<String, Object> args = new HashMap<String, Object>();
        Sales sales = new Sales();

        args.put("caller", this);
        Search.searchROCode(winCommonLeadCustomerPersonalTabCreate, args, sales);
    }

    /**
     * Each field is replaced only when the result supplies it, so a result with a null id changes
     * the displayed code and name but keeps the earlier salesId.
     */
    @Override
    public void doAfterSearchROCode(Sales sales) {
        if (sales.getSalesCode() != null) {
            txtRoCode.setValue(sales.getSalesCode());
        }
        if (sales.getSalesName() != null) {
            txtRoName.setValue(sales.getSalesName());
        }
        if (sales.getSalesId() != null) {
            this.salesId = sales.getSalesId();
        }
    }

    /**
     * Opens the branch search under the general-info div; the choice comes back through
     * doAfterSelectBranch.
     */
    public void onClick$btnSearchBranchCode(Event e)
    {
        Map<String, Object> args = new HashMap<String, Object>();
        Branch branch = new Branch();

        args.put("caller", this);
        Search.searchBranchCode(divCommonCustomerPersonalGeneralInfoCreate, args, branch);
    }

    /**
     * Same null-skipping as doAfterSearchROCode: missing parts of the branch leave the previous
     * textbox values or branchId in place.
     */
    @Override
    public void doAfterSelectBranch(Branch branch) {
        if (branch.getBranchCode() != null) {
            txtBranchCode.setValue(branch.getBranchCode());
        }
        if (branch.getBranchName() != null) {
            txtBranchName.setValue(branch.getBranchName());
        }
        if (branch.getBranchId() != null) {
            this.branchId = branch.getBranchId();
        }
    }

    public void onClick$btnPrintAssesment(Event e) {
    }

    /**
     * Keeps txtOther editable only while the "other" interest is ticked. Unticking disables the
     * box but keeps its text; getArg ignores that text unless chkOther is ticked.
     */
    public void onCheck$chkOther(Event e) {
        log.debug("onCheck$chkOther");
        if (chkOther.isChecked() == true) {
            log.debug("checked");
            txtOther.setDisabled(false);
        } else {
            log.debug("not checked");
            txtOther.setDisabled(true);
        }
    }

    /**
     * Loads the countries once and fills all three country lists from the same list, so their item
     * orders match. On failure the notification page opens and each list gets only the
     * please-select item.
     */
    private void initAddress() {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext()
                .getBean("ReferenceLookupEngine");

        List<Country> countryList = new ArrayList<Country>();
        try {
            countryList = referenceLookupEngine.getCountries();
        } catch (DraritorException e) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode()));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                    winCommonLeadCustomerPersonalTabCreate);
        }

        renderListboxLadrCountries(cmbLadrCountry, countryList, "");
        renderListboxHadrCountries(cmbHadrCountry, countryList, "");
        renderListboxMadrCountries(cmbMadrCountry, countryList, "");
    }

    /**
     * Choosing a real country reloads its provinces and rebuilds the city list for an empty
     * province code. Choosing the please-select item leaves both lists untouched.
     */
    public void onSelect$cmbHadrCountry(Event e) throws DraritorException {
        if (cmbHadrCountry.getSelectedIndex() > 0) {
            renderListboxProvinces(cmbHadrProvince, cmbHadrCountry.getSelectedItem().getValue().toString(), "");
            renderListboxCities(cmbHadrCity, "", "");
        }
    }

    /**
     * Shows the display name of the chosen agent, taken from the SellingAgent object stored as the
     * item value; index 0 clears the name box.
     */
    public void onSelect$cmbSellingAgent(Event e) throws DraritorException {
        SellingAgent sa = null;
        if (cmbSellingAgent.getSelectedIndex() > 0) {
            sa = (SellingAgent) cmbSellingAgent.getSelectedItem().getValue();
            if (sa != null) {
                txtSellingAgentName.setValue(sa.getDisplayName());
            }
        } else {
            txtSellingAgentName.setValue("");
        }
    }

    /**
     * Startup load of home provinces. Unlike renderListboxProvinces, it lets DraritorException
     * leave the method instead of opening the notification page, and it selects no province. City
     * lists therefore stay unfilled until a province is chosen.
     */
    private void getStatesHadr(String countryCode)
            throws DraritorException {
        cmbHadrProvince.getItems().clear();

        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext()
                .getBean("ReferenceLookupEngine");
        List<State> stateList = referenceLookupEngine.getStates(countryCode);
        Listitem defaultListItem = new Listitem();
        defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
        defaultListItem.setParent(cmbHadrProvince);

        for (State state : stateList) {
            Listitem listitem = new Listitem();

            listitem.setValue(state.getStateCode());
            listitem.setLabel(state.getStateName());
            listitem.setParent(cmbHadrProvince);
        }
    }

    /**
     * Startup load of mailing provinces, using the same clear, please-select and fill steps as
     * getStatesHadr.
     */
    private void getStatesMadr(String countryCode)
            throws DraritorException {
        cmbMadrProvince.getItems().clear();

        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext()
                .getBean("ReferenceLookupEngine");
        List<State> stateList = referenceLookupEngine.getStates(countryCode);
        Listitem defaultListItem = new Listitem();
        defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
        defaultListItem.setParent(cmbMadrProvince);

        for (State state : stateList) {
            Listitem listitem = new Listitem();

            listitem.setValue(state.getStateCode());
            listitem.setLabel(state.getStateName());
            listitem.setParent(cmbMadrProvince);
        }
    }

    /**
     * Startup load of legal provinces, using the same steps; doAfterCompose calls all three with
     * DEFAULT_COUNTRY_CODE.
     */
    private void getStatesLadr(String countryCode)
            throws DraritorException {
        cmbLadrProvince.getItems().clear();

        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext()
                .getBean("ReferenceLookupEngine");
        List<State> stateList = referenceLookupEngine.getStates(countryCode);
        Listitem defaultListItem = new Listitem();
        defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
        defaultListItem.setParent(cmbLadrProvince);

        for (State state : stateList) {
            Listitem listitem = new Listitem();

            listitem.setValue(state.getStateCode());
            listitem.setLabel(state.getStateName());
            listitem.setParent(cmbLadrProvince);
        }
    }

    /**
     * A real province loads its cities. The please-select item or no selection rebuilds the city
     * list for an empty province code, dropping the cities of the previous province.
     */
    public void onSelect$cmbHadrProvince(Event e) {
        if (cmbHadrProvince.getSelectedItem() != null && cmbHadrProvince.getSelectedIndex() > 0) {
            renderListboxCities(cmbHadrCity, cmbHadrProvince.getSelectedItem().getValue().toString(), "");
        } else {
            renderListboxCities(cmbHadrCity, "", "");
        }
    }

    /**
     * Legal-address mirror of onSelect$cmbHadrCountry: a new country resets provinces and cities,
     * while the please-select item changes nothing.
     */
    public void onSelect$cmbLadrCountry(Event e) {
        if (cmbLadrCountry.getSelectedIndex() > 0) {
            renderListboxProvinces(cmbLadrProvince, cmbLadrCountry.getSelectedItem().getValue().toString(), "");
            renderListboxCities(cmbLadrCity, "", "");
        }
    }

    /**
     * Legal-address mirror of onSelect$cmbHadrProvince.
     */
    public void onSelect$cmbLadrProvince(Event e) {
        if (cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0) {
            renderListboxCities(cmbLadrCity, cmbLadrProvince.getSelectedItem().getValue().toString(), "");
        } else {
            renderListboxCities(cmbLadrCity, "", "");
        }
    }

    /**
     * Mailing-address mirror of onSelect$cmbHadrCountry.
     */
    public void onSelect$cmbMadrCountry(Event e) {
        if (cmbMadrCountry.getSelectedIndex() > 0) {
            renderListboxProvinces(cmbMadrProvince, cmbMadrCountry.getSelectedItem().getValue().toString(), "");
            renderListboxCities(cmbMadrCity, "", "");
        }
    }

    /**
     * Mailing-address mirror of onSelect$cmbHadrProvince.
     */
    public void onSelect$cmbMadrProvince(Event e) {
        if (cmbMadrProvince.getSelectedItem() != null && cmbMadrProvince.getSelectedIndex() > 0) {
            renderListboxCities(cmbMadrCity, cmbMadrProvince.getSelectedItem().getValue().toString(), "");
        } else {
            renderListboxCities(cmbMadrCity, "", "");
        }
    }

    /**
     * Copies the legal address into the home address when ticked; unticking changes nothing. The
     * copy goes step by step: copy the country index, reload home provinces, copy the province
     * index, then load home cities with the legal city code selected. Copying by index works
     * because both lists are built from the same data in the same order; for example, legal
     * province at index 4 becomes home province 4 after the reload.
     */
    public void onCheck$chkSameLegalAddress(Event e) {
        if (chkSameLegalAddress.isChecked()) {
            txtHadrLine1.setValue(txtLadrLine1.getValue());
            txtHadrLine2.setValue(txtLadrLine2.getValue());
            txtHadrLine3.setValue(txtLadrLine3.getValue());
            txtHadrLine4.setValue(txtLadrLine4.getValue());
            txtHadrPostalCode.setValue(txtLadrPostalCode.getValue());
            if (cmbLadrCountry.getSelectedItem() != null && cmbLadrCountry.getSelectedIndex() > 0) {
                this.cmbHadrCountry.setSelectedIndex(cmbLadrCountry.getSelectedIndex());
                renderListboxProvinces(cmbHadrProvince, cmbHadrCountry.getSelectedItem().getValue().toString(), "");
            }
            if (cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0) {
                if (cmbHadrCountry.getSelectedItem() != null) {
                    this.cmbHadrProvince.setSelectedIndex(cmbLadrProvince.getSelectedIndex());
                }
            }
            // The home province read here is the one just copied, so the city list is loaded for
            // the same province as the legal one before the legal city code is selected.
            if (cmbLadrCity.getSelectedItem() != null && cmbLadrCity.getSelectedIndex() > 0
                    && cmbHadrProvince.getSelectedItem() != null) {
                renderListboxCities(cmbHadrCity, cmbHadrProvince.getSelectedItem().getValue().toString(), cmbLadrCity
                        .getSelectedItem().getValue().toString());
            } else {
                renderListboxCities(cmbHadrCity, "", "");
            }
        }
    }

    /**
     * Copies the home address into the mailing address, following the same country, province, city
     * order and index reasoning as onCheck$chkSameLegalAddress.
     */
    public void onCheck$chkSameHomeAddress(Event e) {
        if (chkSameHomeAddress.isChecked()) {
            txtMadrLine1.setValue(txtHadrLine1.getValue());
            txtMadrLine2.setValue(txtHadrLine2.getValue());
            txtMadrLine3.setValue(txtHadrLine3.getValue());
            txtMadrLine4.setValue(txtHadrLine4.getValue());
            txtMadrPostalCode.setValue(txtHadrPostalCode.getValue());
            if (cmbHadrCountry.getSelectedItem() != null && cmbHadrCountry.getSelectedIndex() > 0) {
                cmbMadrCountry.setSelectedIndex(cmbHadrCountry.getSelectedIndex());
                renderListboxProvinces(cmbMadrProvince, cmbMadrCountry.getSelectedItem().getValue().toString(), "");
            }
            if (cmbHadrProvince.getSelectedItem() != null && cmbHadrProvince.getSelectedIndex() > 0) {
                if (cmbHadrCountry.getSelectedItem() != null) {
                    cmbMadrProvince.setSelectedIndex(cmbHadrProvince.getSelectedIndex());
                }
            }

            if (cmbHadrCity.getSelectedItem() != null && cmbHadrCity.getSelectedIndex() > 0
                    && cmbHadrProvince.getSelectedItem() != null) {
                renderListboxCities(cmbMadrCity, cmbMadrProvince.getSelectedItem().getValue().toString(), cmbHadrCity
                        .getSelectedItem().getValue().toString());
            } else {
                renderListboxCities(cmbMadrCity, "", "");
            }
        }
    }

    /**
     * Builds the fixed choices and fills the lookup lists for the general-info tab. Radio and
     * listitem values are code numbers as strings, which getArg parses back. Citizenship adds WNA
     * before WNI. setMaritalStatus runs last among the marital steps so the spouse fields start
     * disabled.
     */
    private void initGeneralInfo() {
        this.txtCustomerCIF.setDisabled(true);

        Radio male = new Radio(Gender.MALE.getValue());
        male.setValue(String.valueOf(Gender.MALE.getCode()));
        male.setParent(rgrGender);

        Radio female = new Radio(Gender.FEMALE.getValue());
        female.setValue(String.valueOf(Gender.FEMALE.getCode()));
        female.setParent(rgrGender);

        // Both hold-mail radios are disabled and No is preselected, so the user cannot change this
        // choice; custodian mode also selects No again by index.
        Radio holdmailYes = new Radio(HoldMail.YES.getValue());
        holdmailYes.setValue(String.valueOf(HoldMail.YES.getCode()));
        holdmailYes.setParent(rgrHoldMail);
        holdmailYes.setDisabled(true);

        Radio holdmailNo = new Radio(HoldMail.NO.getValue());
        holdmailNo.setValue(String.valueOf(HoldMail.NO.getCode()));
        holdmailNo.setParent(rgrHoldMail);
        holdmailNo.setDisabled(true);
        this.rgrHoldMail.setSelectedItem(holdmailNo);

        Listitem wna = new Listitem(Citizenship.WNA.getValue());
        wna.setValue(String.valueOf(Citizenship.WNA.getCode()));
        wna.setParent(cmbCitizenship);

        Listitem wni = new Listitem(Citizenship.WNI.getValue());
        wni.setValue(String.valueOf(Citizenship.WNI.getCode()));
        wni.setParent(cmbCitizenship);

        // Each call appends that category's lookup details to its listbox; a failing category
        // opens the notification page, and the remaining categories still load.
        getLookupCategory(LookupCategory.SALUTATION, this.cmbSalutation);
        getLookupCategory(LookupCategory.MARITAL_STATUS, this.cmbMaritalStatus);
        getLookupCategory(LookupCategory.EDUCATIONAL_BACKGROUND, this.cmbEducationalBackground);
        getLookupCategory(LookupCategory.RELIGION, this.cmbReligion);
        getLookupCategory(LookupCategory.CUSTOMER_SEGMENT, this.cmbCustomerSegment);
        getLookupCategory(LookupCategory.INVESTMENT_PURPOSE, this.cmbInvPurpose);

        getLookupCategory(LookupCategory.SOURCE_OF_INCOME, this.cmbSourceOfIncome);

        getLookupCategory(LookupCategory.ANNUAL_INCOME_PERSONAL, this.cmbTotalIncomeAnnum);

        getEmploymentStatus(cmbEmploymentStatus);

        getLookupCategoryCheckBox(LookupCategory.INTEREST, chkInterest);

        setMaritalStatus();

        setSellingAgent();
    }

    /**
     * Each item shows the agent code and holds the SellingAgent object as its value, which getArg
     * and onSelect$cmbSellingAgent read directly. On a lookup failure the error is only logged and
     * the list stays empty.
     */
    private void setSellingAgent() {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext()
                .getBean("ReferenceLookupEngine");
        List<SellingAgent> sellingAgents = null;
        try {
            sellingAgents = referenceLookupEngine.getSellingAgents();
        } catch (DraritorException e) {
            log.error(e.getMessage(), e);
        }
        if (sellingAgents != null) {
            for (SellingAgent sa : sellingAgents) {
                new Listitem(sa.getSellingAgentCode(), sa).setParent(cmbSellingAgent);
            }
        }
    }

    /**
     * Besides the contact preferences, this also fills job title, profession and industry from the
     * additional-information tab, all through getLookupCategory.
     */
    private void initContact() {
        getLookupCategory(LookupCategory.PREFERRED_CONTACT, this.cmbPreferContact);

        getLookupCategory(LookupCategory.PREFERRED_CONTACT_TIME, this.cmbContactTime);

        getLookupCategory(LookupCategory.PREFERRED_LANGUAGE, this.cmbContactLanguage);

        getLookupCategory(LookupCategory.PREFERRED_MEDIA, this.cmbPreferMedia);

        getLookupCategory(LookupCategory.PREFERRED_EVENT, this.cmbPreferEvent);

        getLookupCategory(LookupCategory.JOB_TITLE, this.cmbJobTitle);

        getLookupCategory(LookupCategory.PROFESSION, this.cmbProfession);

        getLookupCategory(LookupCategory.INDUSTRY_TYPE, this.cmbIndustry);
    }

    /**
     * Opens the identification dialog with index -1 and the current list. If the passed object
     * already has an idNumber when Search returns, it is appended here with a new id and sequence
     * 0, using the same steps as the -1 branch of doAfterAddPersonalIdentification.
     */
    public void onClick$btnIdentificationAdd(Event e) {
        Map<String, Object> arg = new HashMap<String, Object>();
        CustomerId object = new CustomerId();
        arg.put("flagCustomer", CustomerType.PERSONAL.getCode());
        arg.put("customerIds", this.modelIdList);
        arg.put("caller", this);
        arg.put("ind", -1);
        Search.addPersonalIdentification(this.divCommonCustomerPersonalIdentificationCreate, arg, object);
        if (object.getIdNumber() != null) {
            // The counter is reset before the model is set so the renderer numbers rows from 0
            // again.
            indexIdSearch = 0;
            modelIdList.add(object);
            object.setIdentificationId(UUID.randomUUID());
            object.setSeq(0l);
            this.gridIdentificationResult.setModel(modelIdList);
            this.gridIdentificationResult.setRowRenderer(createIdGridRowRenderer());
        }
    }

    /**
     * An index of -1 means a new row, appended only when an idNumber was entered. Any other index
     * replaces that position, and the counter is reset so the re-render gives every row its
     * position again.
     */
    @Override
    public void doAfterAddPersonalIdentification(Integer idx, CustomerId object) {
        if (idx.intValue() == -1) {
            if (object.getIdNumber() != null) {
                indexIdSearch = 0;
                modelIdList.add(object);
                object.setIdentificationId(UUID.randomUUID());
                object.setSeq(0l);
                this.gridIdentificationResult.setModel(modelIdList);
                this.gridIdentificationResult.setRowRenderer(createIdGridRowRenderer());
            }
        } else if (idx.intValue() != -1) {
            modelIdList.set(idx, object);
            this.gridIdentificationResult.setModel(modelIdList);
            indexIdSearch = 0;
        }
    }

    /**
     * Each row reads the current counter as its position, keeps it in a final local for the edit
     * and delete links, then increments it. For example, with three ids and the counter at 0, the
     * rows get 0, 1 and 2; editing the third opens the dialog with ind 2, and its callback
     * replaces index 2.
     */
    protected SerializableRowRenderer createIdGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -3155454739858886657L;

            public void render(final Row row, Object data)
                    throws Exception {
                renderDataRow(row, (CustomerId) data);
            }

            private void renderDataRow(Row row, CustomerId ci) {
                final int idx = indexIdSearch;
                new Label(ci.getIdNumber()).setParent(row);
                new Label(ci.getIdOwnerName()).setParent(row);
                new Label(getLookupValue(ci.getIdType())).setParent(row);
                // The date pattern comes from FormatterUtil; a null issued or expiry date leaves
                // that label empty so the columns stay aligned.
                SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

                Label issuedDateLabel = new Label();
                if (ci.getIssuedDate() != null) {
                    issuedDateLabel.setValue(sdf.format(ci.getIssuedDate()));
                }
                issuedDateLabel.setParent(row);
                Label expiredDateLabel = new Label();
                if (ci.getExpiredDate() != null) {
                    expiredDateLabel.setValue(sdf.format(ci.getExpiredDate()));
                }
                expiredDateLabel.setParent(row);

                // create control button in grid

                Div div = new Div();
                A edit = new A(CommonFns.getLabel("lbl.common.edit"));
                edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                    private static final long serialVersionUID = -7708883310401236483L;

                    @Override
                    public void onEvent(Event event)
                            throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            // The dialog receives the list element itself, and its callback writes
                            // the result back at the same index.
                            CustomerId cb = (CustomerId) modelIdList.get(idx);
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("caller", FoundationLeadCustomerPersonalCreateComposer.this);
                            args.put("ind", idx);
                            Search.addPersonalIdentification(divCommonCustomerPersonalIdentificationCreate, args, cb);
                        }
                    }
                });
                edit.setParent(div);
                div.appendChild(new Space());
                A delete = new A(CommonFns.getLabel("lbl.common.delete"));
                delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

                    private static final long serialVersionUID = 7785008207125263799L;

                    @Override
                    public void onEvent(Event event)
                            throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            // The grid model is modelIdList, so removing by the captured position
                            // changes the list getArg and doValidate read. Resetting the counter
                            // before setModel renumbers the rows that remain.
                            ListModelList lml = (ListModelList) gridIdentificationResult.getModel();
                            lml.remove(idx);
                            gridIdentificationResult.setModel(lml);
                            indexIdSearch = 0;
                        }
                    }
                });
                delete.setParent(div);
                div.setParent(row);
                indexIdSearch++;
            }
        };
    }

    /**
     * Unlike identifications, nothing is added here; the beneficiary reaches the list only through
     * doAfterAddPersonalBeneficiary.
     */
    public void onClick$btnBeneficiaryAdd(Event e) {
        Map<String, Object> arg = new HashMap<String, Object>();
        CustomerBeneficiary object = new CustomerBeneficiary();
        arg.put("caller", this);
        Search.addPersonalBeneficiary(this.divCommonCustomerPersonalBeneficiaryCreate, arg, object);
    }

    @Override
    public void doAfterAddPersonalBeneficiary(Integer ind, CustomerBeneficiary object) {
        if (ind.intValue() == -1) {
            if (object.getBeneficiaryName() != null) {
                object.setBeneficiaryId(UUID.randomUUID());
                // The sequence is one more than the current count, taken before the add; for
                // example, with two beneficiaries already present the new one gets sequence 3.
                // Sequences are not renumbered after a delete.
                object.setSeq(modelBeneficiaryList.size() + 1l);
                indexBeneficiarySearch = 0;
                modelBeneficiaryList.add(object);
                this.gridBeneficiaryResult.setModel(modelBeneficiaryList);
                this.gridBeneficiaryResult.setRowRenderer(createBeneficiaryGridRowRenderer());
            }
        } else if (ind.intValue() != -1) {
            // Replacing keeps whatever sequence the returned object carries and resets the counter
            // so the rows are renumbered on re-render.
            modelBeneficiaryList.set(ind, object);
            this.gridBeneficiaryResult.setModel(modelBeneficiaryList);
            indexBeneficiarySearch = 0;
        }
    }

    protected SerializableRowRenderer createBeneficiaryGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 7195806708401268078L;

            public void render(final Row row, Object data)
                    throws Exception {
                renderDataRow(row, (CustomerBeneficiary) data);
            }

            private void renderDataRow(Row row, CustomerBeneficiary cb) {
                // Same position-counter scheme as the identification rows: the captured idx links
                // the edit and delete actions to this row's list entry.
                final int idx = indexBeneficiarySearch;
                SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
                new Label(cb.getBeneficiaryName()).setParent(row);
                new Label(getLookupValue(cb.getBeneficiaryType())).setParent(row);
                if (cb.getBirthDate() != null) {
                    new Label(sdf.format(cb.getBirthDate())).setParent(row);
                } else {
                    new Label("").setParent(row);
                }

                // create control button in grid

                Div div = new Div();
                A edit = new A(CommonFns.getLabel("lbl.common.edit"));
                edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                    private static final long serialVersionUID = -2416748772659763138L;

                    @Override
                    public void onEvent(Event event)
                            throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            CustomerBeneficiary cb = (CustomerBeneficiary) modelBeneficiaryList.get(idx);
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("caller", FoundationLeadCustomerPersonalCreateComposer.this);
                            args.put("ind", idx);
                            Search.addPersonalBeneficiary(divCommonCustomerPersonalBeneficiaryCreate,
                                    args, cb);
                        }
                    }
                });

                edit.setParent(div);
                div.appendChild(new Space());
                A delete = new A(CommonFns.getLabel("lbl.common.delete"));
                delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                    private static final long serialVersionUID = -6373166494636536145L;

                    @Override
                    public void onEvent(Event event)
                            throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            ListModelList lml = (ListModelList) gridBeneficiaryResult.getModel();
                            lml.remove(idx);
                            gridBeneficiaryResult.setModel(lml);
                            indexBeneficiarySearch = 0;
                        }
                    }
                });
                delete.setParent(div);
                div.setParent(row);
                indexBeneficiarySearch++;
            }
        };
    }

    public void onClick$btnDocumentAdd(Event e) {
        Map<String, Object> arg = new HashMap<String, Object>();
        CustomerDocument object = new CustomerDocument();
        // The counter is reset before the dialog opens, as well as in the callback.
        indexDocumentSearch = 0;
        arg.put("flagCustomer", CustomerType.PERSONAL.getCode());
        arg.put("caller", this);
        Search.addPersonalDocument(this.divCommonCustomerPersonalDocumentsCreate, arg, object);
    }

    @Override
    public void doAfterAddDocument(Integer ind, CustomerDocument object) {
        // A new document is appended only when it has a name, with a new id, delete status No and
        // sequence 1 for every document.
        if (ind.intValue() == -1) {
            if (object.getDocumentName() != null) {
                indexDocumentSearch = 0;
                object.setDocumentId(UUID.randomUUID());
                object.setDeleteStatus(BooleanStatus.No.getCode());
                object.setSeq(new Long("1"));
                modelDocumentList.add(object);
                this.gridDocumentResult.setModel(modelDocumentList);
                this.gridDocumentResult.setRowRenderer(createDocumentGridRowRenderer());
            }
        } else if (ind.intValue() != -1) {
            // For an edit, the element already at that position is written back rather than the
            // passed object, and setModel then re-renders the grid.
            modelDocumentList.set(ind, modelDocumentList.get(ind));
            this.gridDocumentResult.setModel(modelDocumentList);
            indexDocumentSearch = 0;
        }
    }

    protected SerializableRowRenderer createDocumentGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -3279977843782371546L;

            public void render(final Row row, Object data)
                    throws Exception {
                renderDataRow(row, (CustomerDocument) data);
            }

            private void renderDataRow(Row row, CustomerDocument doc) {
                // Same position-counter scheme; the edit link passes the list element at the
                // captured idx to the dialog.
                final int idx = indexDocumentSearch;
                SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
                new Label(doc.getDocumentNo()).setParent(row);
                new Label(doc.getDocumentName()).setParent(row);
                new Label(getLookupValue(doc.getDocumentType())).setParent(row);
                if (doc.getIssuedDate() != null) {
                    new Label(sdf.format(doc.getIssuedDate())).setParent(row);
                } else {
                    new Label("").setParent(row);
                }

                // create control button in grid

                Div div = new Div();
                A edit = new A(CommonFns.getLabel("lbl.common.edit"));
                edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                    private static final long serialVersionUID = 7764546565112266159L;

                    @Override
                    public void onEvent(Event event)
                            throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("caller", FoundationLeadCustomerPersonalCreateComposer.this);
                            args.put("ind", idx);
                            Search.addPersonalDocument(divCommonCustomerPersonalDocumentsCreate,
                                    args, modelDocumentList.get(idx));
                        }
                    }
                });
                edit.setParent(div);
                div.appendChild(new Space());
                A delete = new A(CommonFns.getLabel("lbl.common.delete"));
                delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                    private static final long serialVersionUID = -8691944268988686438L;

                    @Override
                    public void onEvent(Event event)
                            throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            ListModelList lml = (ListModelList) gridDocumentResult.getModel();
                            lml.remove(idx);
                            gridDocumentResult.setModel(lml);
                            indexDocumentSearch = 0;
                        }
                    }
                });
                delete.setParent(div);
                div.setParent(row);
                indexDocumentSearch++;
            }
        };
    }

    public void onSelect$cmbMaritalStatus(Event e) {
        setMaritalStatus();
    }

    /**
     * Spouse name and date are editable only when the selected marital status has lookup code "3" (Married).
     * Disabling them does not clear them, and getArg reads them either way.
     */
    private void setMaritalStatus() {
        // The check reads the lookup code attribute set by getLookupCategory, so it depends on the
        // marital status list being filled through that method.
        if (cmbMaritalStatus.getSelectedItem() != null && cmbMaritalStatus.getSelectedIndex() > 0) {
            if (cmbMaritalStatus.getSelectedItem().getAttribute(LISTBOX_ATTRIBUTE_VALUE)
                    .equals(FoundationLeadCustomerPersonalCreateComposer.MARRIED_MARITAL_STATUS)) {
                txtSpouseName.setDisabled(false);
                dtbSpouseDateBirth.setDisabled(false);
            } else {
                txtSpouseName.setDisabled(true);
                dtbSpouseDateBirth.setDisabled(true);
            }
        } else {
            txtSpouseName.setDisabled(true);
            dtbSpouseDateBirth.setDisabled(true);
        }
    }

    /**
     * Only toggles the NPWP-required marker; doValidate enforces the rule itself, comparing with
     * the literal label "WNI".
     */
    public void onSelect$cmbCitizenship(Event e)
            throws DraritorException {
        String selectedCitizenship = "";
        if (cmbCitizenship.getSelectedIndex() > 0) {
            selectedCitizenship = cmbCitizenship.getSelectedItem().getLabel();
        }

        if (selectedCitizenship.equals(Citizenship.WNI.getValue())) {
            npwpmandatory.setVisible(true);
        } else {
            npwpmandatory.setVisible(false);
        }
    }

    /**
     * Adds the two employment options with their codes as values and labels read from the
     * foundation resource under the EmploymentStatus value keys. getArg matches the selected label
     * against these same resource strings, so both places must use the same keys.
     */
    private void getEmploymentStatus(Listbox listbox)
    {
        Listitem listitem = new Listitem();
        listitem.setValue(EmploymentStatus.EMPLOYEE.getCode());
        listitem.setLabel(ResourceHelper.getFoundationResource(EmploymentStatus.EMPLOYEE.getValue()));
        listitem.setParent(listbox);

        listitem = new Listitem();
        listitem.setValue(EmploymentStatus.NON_EMPLOYEE.getCode());
        listitem.setLabel(ResourceHelper.getFoundationResource(EmploymentStatus.NON_EMPLOYEE.getValue()));
        listitem.setParent(listbox);
    }

    /**
     * The selected segment's UUID is compared with the lookup detail id found by code "EMR", and
     * the BEC box becomes editable only on a match. Making it read-only keeps any text already
     * typed, and getArg still copies that text.
     */
    public void onSelect$cmbCustomerSegment(Event e) throws DraritorException {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext()
                .getBean("ReferenceLookupEngine");
        UUID customerSegmentId = null;

        customerSegmentId = (UUID) cmbCustomerSegment.getSelectedItem().getValue();
        LookupDetail lookupDetail = referenceLookupEngine.getLookupByCode("EMR");

        if (customerSegmentId != null && lookupDetail != null && customerSegmentId.equals(lookupDetail.getLookupDtlId())) {
            txtBECNumber.setReadonly(false);
        } else {
            txtBECNumber.setReadonly(true);
        }

    }
}
