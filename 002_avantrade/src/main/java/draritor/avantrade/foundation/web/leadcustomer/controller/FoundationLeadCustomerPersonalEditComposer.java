/*
 * Runs the edit screen for a personal lead customer: it loads the customer, fills every section of
 * the form from it, keeps the dependent dropdowns and grids in step with user actions, and on save
 * validates the form and passes a rebuilt customer to a confirmation window. doAfterCompose calls
 * the init methods in a fixed order and ends with applyConditionalAttribute, which relies on
 * radios and text boxes those methods have already created and filled. Branch, sales and grid
 * state live in fields that the popup callbacks update, and getArg later reads those fields
 * together with the widget values. The three grids share one pattern: a ListModelList holding the
 * records, and a renderer that numbers rows with a counter field so each row's edit and delete
 * links know their list position.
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
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.LeadCustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.foundation.model.util.objectcopy.DeepCopy;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerAddDocumentInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerAddIdentificationInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerPersonalBeneficiaryInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationCustomerSearchROCodeInterface;
import draritor.avantrade.foundation.web.customer.controller.FoundationSearchBranchCodeCallerInterface;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

/**
 * Implements five caller interfaces so that the search and add popups opened through Search can
 * hand their result back to this composer, which passes itself under the "caller" argument each
 * time.
 */
public class FoundationLeadCustomerPersonalEditComposer extends CommonComposer implements FoundationCustomerSearchROCodeInterface, FoundationSearchBranchCodeCallerInterface, FoundationCustomerAddIdentificationInterface, FoundationCustomerPersonalBeneficiaryInterface,
        FoundationCustomerAddDocumentInterface {

    private static final long serialVersionUID = -2284672642464489474L;

    /**
     * Root window of this screen. Its parent must be a MainWinFundationLeadCustomerSearch because
     * doAfterCompose casts it. It is also the anchor for every navigateTo call and for the branch
     * and RO search popups.
     */
    private Window winCommonLeadCustomerPersonalTabEdit;
    /**
     * Container window that holds both the search and edit windows; the back button returns to the
     * search window it keeps.
     */
    private MainWinFundationLeadCustomerSearch parent;

    private static final Logger log = LogManager.getLogger(FoundationLeadCustomerPersonalEditComposer.class);

    private Textbox txtBECNumber;
    private Label lblCifValue;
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
    private Vbox chkInterest;
    private Checkbox chkOther;
    private Textbox txtOther;
    private Div divCommonCustomerPersonalGeneralInfoEdit;
    private Listbox cmbSellingAgent;
    private Textbox txtSellingAgentName;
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
    private Label errRiskProfileEmpty;
    private Label errInvPurposeEmpty;
    private Label errReligionEmpty;
    private Label errEducationalEmpty;
    private Label npwpmandatory;
    private Label errMissingId;
    private Label errSellingAgentEmpty;
    private Label errMaritalStatusEmpty;
    private Label errSourceOfIncomeEmpty;
    private Label errTotalIncomePerAnnumEmpty;
    private Textbox txtLadrLine1;
    private Textbox txtLadrLine2;
    private Textbox txtLadrLine3;
    private Textbox txtLadrLine4;
    private Listbox cmbLadrCountry;
    private Listbox cmbLadrProvince;
    private Listbox cmbLadrCity;
    private Textbox txtLadrPostalCode;
    private Checkbox chkSameLegalAddress;
    private Textbox txtHadrLine1;
    private Textbox txtHadrLine2;
    private Textbox txtHadrLine3;
    private Textbox txtHadrLine4;
    private Listbox cmbHadrCountry;
    private Listbox cmbHadrProvince;
    private Listbox cmbHadrCity;
    private Textbox txtHadrPostalCode;
    private Checkbox chkSameHomeAddress;
    private Textbox txtMadrLine1;
    private Textbox txtMadrLine2;
    private Textbox txtMadrLine3;
    private Textbox txtMadrLine4;
    private Listbox cmbMadrCountry;
    private Listbox cmbMadrProvince;
    private Listbox cmbMadrCity;
    private Textbox txtMadrPostalCode;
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
    private Label errLadrPostalCodeNumericOnly;
    private Label errOfficeContactNumericOnly;
    private Label errMobileContactNumericOnly;
    private Label errResidentContactNumericOnly;
    private Label errLadrCityEmpty;
    private Label errMadrCityEmpty;
    private Label errHadrCityEmpty;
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
    private Textbox txtOrgName;
    private Listbox cmbJobTitle;
    private Listbox cmbIndustry;
    private DateboxRefined dtbEmploymentDate;
    private Listbox cmbProfession;
    private Label errProfessionEmpty;
    private Label errResidentContactNoEmpty;
    private Label errMobileContactNoEmpty;
    private Label errEmailInvalid;
    private Div divCommonCustomerPersonalBeneficiaryEdit;
    private Grid gridBeneficiaryEdit;
    /**
     * Records shown in the beneficiary grid. The popup callbacks add or replace entries here, and
     * getArg numbers these same objects and puts them on the saved customer.
     */
    private ListModelList beneficiaryModelList;
    private Div divCommonCustomerPesonalIdentificationEdit;
    /**
     * Records shown in the identification grid, edited through the popup callbacks; doValidate
     * scans it for the required id type and getArg numbers and saves its entries.
     */
    private ListModelList identificationModelList;
    private Grid grdIdentificationInformation;
    private Div divCommonCustomerPersonalDocumentsEdit;
    private Grid gridDocumentResult;
    /**
     * Records shown in the document grid; the add callback appends to it and getArg numbers and
     * saves its entries.
     */
    private ListModelList documentModelList;
    private Label errCommonError;

    /**
     * Id of the RO whose code and name are shown. It is set from the loaded customer, from the RO
     * search popup, or from the first sales entry in CUSTODIAN mode, and getArg writes it to the
     * customer. It stays null when none of these supplies one.
     */
    private UUID salesId = null;
    /**
     * Id of the branch whose code and name are shown, set from the loaded customer, the branch
     * popup, or the principal's branch in CUSTODIAN mode; getArg saves this id rather than the
     * text box contents.
     */
    private UUID branchId = null;
    /**
     * Application type read from a system parameter by applyConditionalAttribute. It stays 0 if
     * reading or parsing fails, and doValidate compares it with the CUSTODIAN code to decide
     * whether a selling agent is required.
     */
    private short appType;
    private Row rowSellingAgentCode;
    private Row rowSellingAgentName;
    private Row rowBranchCode;
    private Row rowBranchName;
    private Row rowROCode;
    private Row rowROName;
    private Row rowHoldMail;

    /**
     * Version date of the customer passed in the arguments. getArg copies it onto the customer it
     * builds, so the confirm step carries the version that was passed in even when the record was
     * reloaded by id.
     */
    private Date lastVersionDate;
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

    /**
     * Compared with the lookup code stored on each marital status item, not with its item value or
     * label; only an item with this code enables the spouse fields.
     */
    private static final String MARRIED_MARITAL_STATUS = "3";

    /**
     * Attribute key under which getLookupCategory stores each lookup code on its list item; the
     * lookup detail id is kept separately as the item value.
     */
    private static final String LISTBOX_ATTRIBUTE_VALUE = "listbox_value";

    /**
     * Running row counter for the identification renderer. Each rendered row takes the current
     * value as its list position and then increments it, so the counter must be back at 0 before
     * the grid renders its rows again.
     */
    private int indexIdenRow;
    /**
     * Running row counter for the beneficiary renderer, following the same reset rule as
     * indexIdenRow.
     */
    private int indexBeneficiarySearch;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // Superclass setup runs first, before the arg map and the component fields are used below.
        super.doAfterCompose(comp);
        // Registers this window with the container, which keeps it alongside the search window
        // that onClick$btnBack returns to.
        parent = (MainWinFundationLeadCustomerSearch) winCommonLeadCustomerPersonalTabEdit.getParent();
        parent.setWinEdit(winCommonLeadCustomerPersonalTabEdit);

        // A customerId argument means the record is reloaded from the engine; otherwise the
        // customer object passed in is edited as it is. The customer argument is read in both
        // cases and must be present, because its version date is read without a null check.
        UUID customerId = (UUID) arg.get("customerId");
        LeadCustomer customer = null;
        LeadCustomer customerMap = (LeadCustomer) arg.get("customer");

        log.debug("customerId : " + customerId);
        log.debug("customerMap : " + customerMap);

        // The version date is always taken from the passed customer
        this.lastVersionDate = customerMap.getLastVersionDate();
        if (customerId != null) {
            customer = getCustomerById(customerId);
        } else {
            customer = customerMap;
        }

        // When the reload by id returns null (the engine failed and the notify window was shown),
        // the form stays unfilled. The call order matters: applyConditionalAttribute selects the
        // hold mail radio by index and overwrites the branch and RO values, so it runs after
        // initGeneralInfo has created those radios and filled those boxes.
        if (customer != null) {
            initGeneralInfo(customer);
            initIdentification(customer);
            initAddress(customer);
            initContact(customer);
            initBeneficiary(customer);
            initDocuments(customer);
            applyConditionalAttribute();
        }
    }

    /**
     * Shows or hides rows according to the application type. In SELLINGAGENT mode the branch, RO
     * and hold mail rows show and the selling agent rows hide. In CUSTODIAN mode the selling agent
     * rows show and the other rows hide, but their hidden values are forced: branch from the
     * principal's context, RO from the first sales entry, hold mail to No. Any other type changes
     * nothing. A parse or engine failure is only logged.
     */
    private void applyConditionalAttribute() {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        try {
            // The parameter value is text, so Short.valueOf throws NumberFormatException on a
            // non-numeric value; that exception is caught below and leaves appType unchanged.
            appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue()).shortValue();
            if (appType == ApplicationType.SELLINGAGENT.getCode()) {
                rowSellingAgentCode.setVisible(false);
                rowSellingAgentName.setVisible(false);
                rowBranchCode.setVisible(true);
                rowBranchName.setVisible(true);
                rowROCode.setVisible(true);
                rowROName.setVisible(true);
                rowHoldMail.setVisible(true);
            }
            else
                if (appType == ApplicationType.CUSTODIAN.getCode()) {
                    rowSellingAgentCode.setVisible(true);
                    rowSellingAgentName.setVisible(true);
                    rowBranchCode.setVisible(false);
                    rowBranchName.setVisible(false);

                    ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

                    // The branch comes from the logged-in principal's context id and replaces
                    // whatever branch the customer had, so getArg saves this branch in CUSTODIAN
                    // mode. branchId is replaced only when the looked-up branch carries an id,
                    // although the code and name boxes are always overwritten.
                    Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
                    if (branch.getBranchId() != null) {
                        this.branchId = branch.getBranchId();
                    }
                    txtBranchCode.setValue(branch.getBranchCode());
                    txtBranchName.setValue(branch.getBranchName());

                    rowROCode.setVisible(false);
                    rowROName.setVisible(false);
                    // This takes the first entry of the sales list in CUSTODIAN mode, if any. Its id,
                    // code and name replace any RO values loaded from the customer.
                    List<?> salesList = referenceLookupEngine.getListSales();
                    if (!salesList.isEmpty()) {
                        Sales sales = (Sales) salesList.get(0);
                        if (sales.getSalesId() != null) {
                            this.salesId = sales.getSalesId();
                        }
                        txtRoCode.setValue(sales.getSalesCode());
                        txtRoName.setValue(sales.getSalesName());
                    }

                    rowHoldMail.setVisible(false);
                    // Index 1 is the No radio only because initGeneralInfo adds Yes first and No
                    // second; reordering those radios changes what this line selects.
                    rgrHoldMail.setSelectedIndex(1); // NO
                }

        }
        catch (NumberFormatException e) {
            log.error(e.getMessage(), e);
        }
        catch (DraritorException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Fills the general information section. Text and date fields are set only when the customer's
     * value is non-null, so a widget otherwise keeps its default. The radio and list items for
     * gender, hold mail and citizenship are created here rather than taken from the page, and each
     * carries its code as a string value that getArg later parses back with Short.parseShort.
     */
    private void initGeneralInfo(LeadCustomer customer) throws DraritorException {
        log.debug("initGeneralInfo");

        if (customer.getProspectNo() != null) {
            lblCifValue.setValue(customer.getProspectNo().toString());
        }

        if (customer.getFirstName() != null) {
            txtFirstName.setValue(customer.getFirstName());
        }

        if (customer.getMiddleName() != null) {
            txtMiddleName.setValue(customer.getMiddleName());
        }

        if (customer.getLastName() != null) {
            txtLastName.setValue(customer.getLastName());
        }

        if (customer.getBirthPlace() != null) {
            txtPlaceOfBirth.setValue(customer.getBirthPlace());
        }

        if (customer.getBirthDate() != null) {
            dtbDateOfBirth.setValue(customer.getBirthDate());
        }

        if (customer.getSpouseName() != null) {
            txtSpouseName.setValue(customer.getSpouseName());
        }

        if (customer.getSpouseDateOfBirth() != null) {
            dtbSpouseDateBirth.setValue(customer.getSpouseDateOfBirth());
        }

        if (customer.getMotherMaidenName() != null) {
            txtMotherName.setValue(customer.getMotherMaidenName());
        }

        if (customer.getTaxIdNo() != null) {
            txtNpwp.setValue(customer.getTaxIdNo());
        }

        if (customer.getDescription() != null) {
            txtDescription.setValue(customer.getDescription());
        }

        if (customer.getCardNo() != null) {
            txtBECNumber.setValue(customer.getCardNo());
        }

        // Any non-null gender other than the male code selects female, so an unrecognised code
        // shows as female rather than leaving the group empty.
        Radio male = new Radio(Gender.MALE.getValue());
        male.setValue(String.valueOf(Gender.MALE.getCode()));
        male.setParent(rgrGender);
        Radio female = new Radio(Gender.FEMALE.getValue());
        female.setValue(String.valueOf(Gender.FEMALE.getCode()));
        female.setParent(rgrGender);
        if (customer.getGender() != null) {
            if (customer.getGender().shortValue() == Gender.MALE.getCode()) {
                rgrGender.setSelectedItem(male);
            } else {
                rgrGender.setSelectedItem(female);
            }
        }

        // Both hold mail radios are disabled, so the user cannot change this value here; it comes
        // from the customer or, in CUSTODIAN mode, from applyConditionalAttribute.
        Radio holdmailYes = new Radio(HoldMail.YES.getValue());
        holdmailYes.setValue(String.valueOf(HoldMail.YES.getCode()));
        holdmailYes.setParent(rgrHoldMail);
        holdmailYes.setDisabled(true);
        Radio holdmailNo = new Radio(HoldMail.NO.getValue());
        holdmailNo.setValue(String.valueOf(HoldMail.NO.getCode()));
        holdmailNo.setParent(rgrHoldMail);
        holdmailNo.setDisabled(true);
        if (customer.getHoldMail() != null) {
            if (customer.getHoldMail().shortValue() == HoldMail.YES.getCode()) {
                rgrHoldMail.setSelectedItem(holdmailYes);
            } else {
                rgrHoldMail.setSelectedItem(holdmailNo);
            }
        }

        // WNA is appended before WNI, and a non-null citizenship other than the WNA code selects
        // WNI. The label text matters beyond display: doValidate and onSelect$cmbCitizenship
        // compare the selected label with WNI.
        Listitem wna = new Listitem(Citizenship.WNA.getValue());
        wna.setValue(String.valueOf(Citizenship.WNA.getCode()));
        wna.setParent(cmbCitizenship);
        Listitem wni = new Listitem(Citizenship.WNI.getValue());
        wni.setValue(String.valueOf(Citizenship.WNI.getCode()));
        wni.setParent(cmbCitizenship);
        if (customer.getCitizenship() != null) {
            if (customer.getCitizenship().shortValue() == Citizenship.WNA.getCode()) {
                cmbCitizenship.setSelectedItem(wna);
            } else {
                cmbCitizenship.setSelectedItem(wni);
            }
        }

        // Branch and RO are looked up by the ids on the customer. A lookup that fails shows the
        // notify window and returns null, which leaves the boxes empty and the id fields unset.
        Branch branch = getBranchById(customer.getBranchId());
        if (branch != null) {
            branchId = branch.getBranchId();
            txtBranchCode.setValue(branch.getBranchCode());
            txtBranchName.setValue(branch.getBranchName());
        }
        Sales sales = getSalesById(customer.getSalesId());
        if (sales != null) {
            salesId = sales.getSalesId();
            txtRoCode.setValue(sales.getSalesCode());
            txtRoName.setValue(sales.getSalesName());
        }

        // Each lookup listbox is filled from its category, and the item whose detail id matches
        // the customer's stored id is preselected.
        getLookupCategory(LookupCategory.SALUTATION, cmbSalutation, customer.getSalutation());
        getLookupCategory(LookupCategory.MARITAL_STATUS, cmbMaritalStatus, customer.getMaritalStatus());
        getLookupCategory(LookupCategory.EDUCATIONAL_BACKGROUND, cmbEducationalBackground, customer.getEducationBackground());
        getLookupCategory(LookupCategory.RELIGION, cmbReligion, customer.getReligion());
        getLookupCategory(LookupCategory.CUSTOMER_SEGMENT, cmbCustomerSegment, customer.getSegment());
        getLookupCategory(LookupCategory.INVESTMENT_PURPOSE, cmbInvPurpose, customer.getInvestmentPurpose());
        getLookupCategory(LookupCategory.SOURCE_OF_INCOME, cmbSourceOfIncome, customer.getFundSource());
        getLookupCategory(LookupCategory.ANNUAL_INCOME_PERSONAL, cmbTotalIncomeAnnum, customer.getIncome());
        // Interests are shown as one checkbox per lookup entry. The free-text Other interest is
        // restored separately because it carries no lookup type.
        getLookupCategoryCheckBox(LookupCategory.INTEREST, chkInterest, customer.getCustomerInterests());
        if (customer.getCustomerInterests() != null) getInterestOther(customer.getCustomerInterests());
        // Runs after the marital status list is filled, so the spouse fields start enabled or
        // disabled to match the loaded status.
        setMaritalStatus();

        // Runs last so that the selling agent list and the display name match the customer's
        // stored selling agent id.
        setSellingAgent(customer.getSellingAgentId());
    }

    /**
     * Adds one item per selling agent, labelled with its code and carrying the SellingAgent object
     * as its value. The item whose id equals the customer's is selected and its display name is
     * shown. A null id selects nothing. If the engine call fails, the error is logged and the list
     * stays as it was.
     */
    private void setSellingAgent(UUID sellingAgentId) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        List<SellingAgent> sellingAgents = null;
        try {
            sellingAgents = referenceLookupEngine.getSellingAgents();
        } catch (DraritorException e) {
            log.error(e.getMessage(), e);
        }

        if(sellingAgents != null) {
            for(SellingAgent sa : sellingAgents) {
                Listitem item =  new Listitem(sa.getSellingAgentCode(), sa);
                item.setParent(cmbSellingAgent);
                if(sa.getSellingAgentId().equals(sellingAgentId)) {
                    item.setSelected(true);
                    txtSellingAgentName.setText(sa.getDisplayName());
                }
            }
        }
    }

    /**
     * Copies the customer's ids into a new model list (the element objects are the same
     * references), so a null list gives an empty grid. Installing a new renderer also resets the
     * identification row counter.
     */
    private void initIdentification(LeadCustomer customer) {
        identificationModelList = new ListModelList();
        if (customer.getCustomerIds() != null) {
            identificationModelList.addAll(customer.getCustomerIds());
        }
        grdIdentificationInformation.setModel(identificationModelList);
        grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
    }

    /**
     * Writes each stored address into the section for its type and remembers its country, province
     * and city codes, then builds the three cascading listbox sets from those codes. The codes
     * default to empty strings, so a missing address or a missing part selects no item. If
     * countries cannot be loaded, the notify window is shown and the country lists hold only the
     * placeholder.
     */
    private void initAddress(LeadCustomer customer) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        List<CustomerAddress> addressList = customer.getCustomerAddresses();
        List<Country> countryList = new ArrayList<Country>();
        try {
            countryList = referenceLookupEngine.getCountries();
        }
        catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode()));

            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonLeadCustomerPersonalTabEdit);
        }

        String legalCountry = "";
        String legalState = "";
        String legalCity = "";
        String mailCountry = "";
        String mailState = "";
        String mailCity = "";
        String homeCountry = "";
        String homeState = "";
        String homeCity = "";

        // Addresses are matched by type code only; if the list holds two addresses of one type,
        // the later one overwrites the fields filled from the earlier one.
        for (CustomerAddress customerAddress : addressList) {
            log.debug("customerAddress : " + customerAddress.getAddressType() + ", " + customerAddress.getLine1());
            if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType()) {
                log.debug("LEGAL_ADDRESS");
                txtLadrLine1.setValue(customerAddress.getLine1());
                txtLadrLine2.setValue(customerAddress.getLine2());
                txtLadrLine3.setValue(customerAddress.getLine3());
                txtLadrLine4.setValue(customerAddress.getLine4());
                if (customerAddress.getCountry() != null) {
                    legalCountry = customerAddress.getCountry();
                }
                if (customerAddress.getProvince() != null) {
                    legalState = customerAddress.getProvince();
                }
                if (customerAddress.getCity() != null) {
                    legalCity = customerAddress.getCity();
                }
                txtLadrPostalCode.setValue(customerAddress.getPostalCode());
            }

            if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType()) {
                log.debug("MAILING_ADDRESS");
                txtMadrLine1.setValue(customerAddress.getLine1());
                txtMadrLine2.setValue(customerAddress.getLine2());
                txtMadrLine3.setValue(customerAddress.getLine3());
                txtMadrLine4.setValue(customerAddress.getLine4());
                if (customerAddress.getCountry() != null) {
                    mailCountry = customerAddress.getCountry();
                }
                if (customerAddress.getProvince() != null) {
                    mailState = customerAddress.getProvince();
                }
                if (customerAddress.getCity() != null) {
                    mailCity = customerAddress.getCity();
                }
                txtMadrPostalCode.setValue(customerAddress.getPostalCode());
            }

            if (AddressType.HOME_ADDRESS.getCode() == customerAddress.getAddressType()) {
                log.debug("HOME_ADDRESS");
                txtHadrLine1.setValue(customerAddress.getLine1());
                txtHadrLine2.setValue(customerAddress.getLine2());
                txtHadrLine3.setValue(customerAddress.getLine3());
                txtHadrLine4.setValue(customerAddress.getLine4());
                if (customerAddress.getCountry() != null) {
                    homeCountry = customerAddress.getCountry();
                }
                if (customerAddress.getProvince() != null) {
                    homeState = customerAddress.getProvince();
                }
                if (customerAddress.getCity() != null) {
                    homeCity = customerAddress.getCity();
                }
                txtHadrPostalCode.setValue(customerAddress.getPostalCode());
            }
        }

        // For each address the country list is built first, then the provinces are fetched by the
        // country code and the cities by the province code, in the same cascade that the onSelect
        // handlers enforce.
        renderListboxCountries(cmbLadrCountry, countryList, legalCountry);
        renderListboxProvinces(cmbLadrProvince, legalCountry, legalState);
        renderListboxCities(cmbLadrCity, legalState, legalCity);
        renderListboxCountries(cmbMadrCountry, countryList, mailCountry);
        renderListboxProvinces(cmbMadrProvince, mailCountry, mailState);
        renderListboxCities(cmbMadrCity, mailState, mailCity);
        renderListboxCountries(cmbHadrCountry, countryList, homeCountry);
        renderListboxProvinces(cmbHadrProvince, homeCountry, homeState);
        renderListboxCities(cmbHadrCity, homeState, homeCity);
    }

    /**
     * Fills the employment and contact fields. Only contacts of the CUSTOMER_CONTACT type are
     * read, and the preference listboxes are filled inside that loop, so they receive no items
     * when the customer has no such contact.
     */
    private void initContact(LeadCustomer customer) {
        if (customer.getOrgName() != null) {
            txtOrgName.setValue(customer.getOrgName());
        }
        if (customer.getEmploymentDate() != null) {
            dtbEmploymentDate.setValue(customer.getEmploymentDate());
        }

        // The employment status list is built from the two EmploymentStatus constants rather than
        // from a lookup category.
        getEmploymentStatus(cmbEmploymentStatus, customer);
        for (CustomerContact contact : customer.getCustomerContacts()) {
            if (contact.getContactType().equals(CustomerContactType.CUSTOMER_CONTACT.getCode())) {
                getLookupCategory(LookupCategory.PREFERRED_CONTACT, cmbPreferContact, contact.getPreferredContact());
                getLookupCategory(LookupCategory.PREFERRED_CONTACT_TIME, cmbContactTime, contact.getPreferredContactTime());
                getLookupCategory(LookupCategory.PREFERRED_LANGUAGE, cmbContactLanguage, contact.getPreferredLanguage());
                getLookupCategory(LookupCategory.PREFERRED_MEDIA, cmbPreferMedia, contact.getPreferredContactMedia());
                getLookupCategory(LookupCategory.PREFERRED_EVENT, cmbPreferEvent, contact.getPreferredContactEvent());

                if (contact.getResidentPhoneNo() != null) {
                    txtResidentContactNo.setValue(contact.getResidentPhoneNo());
                }
                if (contact.getMobilePhoneNo() != null) {
                    txtMobileContactNo.setValue(contact.getMobilePhoneNo());
                }
                if (contact.getOfficePhoneNo() != null) {
                    txtOfficeContactNo.setValue(contact.getOfficePhoneNo());
                }
                if (contact.getFaxNo() != null) {
                    txtFaxNo.setValue(contact.getFaxNo());
                }
                if (contact.getEmailAddress() != null) {
                    txtEmail.setValue(contact.getEmailAddress());
                }

            }
        }
        // Job title, profession and industry come from the customer itself rather than from a
        // contact, so they are filled outside the loop.
        getLookupCategory(LookupCategory.JOB_TITLE, cmbJobTitle, customer.getJobTitle());
        getLookupCategory(LookupCategory.PROFESSION, cmbProfession, customer.getProfession());
        getLookupCategory(LookupCategory.INDUSTRY_TYPE, cmbIndustry, customer.getIndustryType());
    }

    /**
     * The model is always created, but it is attached to the grid with its renderer only when the
     * customer has a beneficiary list. For a customer without one, doAfterAddPersonalBeneficiary
     * attaches them when the first beneficiary is added.
     */
    private void initBeneficiary(LeadCustomer customer) {
        List<CustomerBeneficiary> customerBeneficiary = customer.getCustomerBeneficiaries();
        beneficiaryModelList = new ListModelList();
        if (customerBeneficiary != null) {
            beneficiaryModelList.addAll(customerBeneficiary);
            gridBeneficiaryEdit.setModel(beneficiaryModelList);
            gridBeneficiaryEdit.setRowRenderer(createBeneficiaryGridRowRenderer());

        }
    }

    /**
     * Wraps the customer's documents in a model and installs a new renderer, which resets the
     * document row counter.
     */
    private void initDocuments(LeadCustomer customer) {
        List<CustomerDocument> document = customer.getCustomerDocuments();
        documentModelList = new ListModelList(document);
        gridDocumentResult.setModel(documentModelList);
        gridDocumentResult.setRowRenderer(createDocumentGridRowRenderer());
    }

    // Events :: GeneralInfo
    public void onClick$btnBack(Event e) {
        // Returns to the search window held by the container without building or sending the
        // edited customer.
        backTo(parent.getWinSearch(), winCommonLeadCustomerPersonalTabEdit);
    }

    /**
     * Nothing is passed on when validation fails, and the error labels set by doValidate stay
     * visible. On success, getArg builds the edited customer, and the confirm window receives it
     * together with its title and the confirm composer class.
     */
    public void onClick$btnSave(Event e) throws DraritorException {
        if (doValidate()) {
            navigateTo(ResourceHelper.getFoundationResource("zul.foundationLeadCustomerPersonalConfirm"), getArg(), winCommonLeadCustomerPersonalTabEdit);
        }
    }

    // Events :: Identification Information
    public void onClick$btnIdentificationAdd(Event e) {
        // Opens the identification popup for a new blank entry. An ind of -1 marks an add, and the
        // current model is passed along under customerIds.
        Map<String, Object> arg = new HashMap<String, Object>();
        CustomerId object = new CustomerId();
        arg.put("customerIds", identificationModelList);
        arg.put("caller", this);
        arg.put("ind", -1);
        Search.addPersonalIdentification(divCommonCustomerPesonalIdentificationEdit, arg, object);
    }

    @Override
    public void doAfterAddPersonalIdentification(Integer ind, CustomerId object) {
        if (ind == -1) {
            if (object.getIdNumber() != null) {
                object.setIdentificationId(UUID.randomUUID());
                identificationModelList.add(object);
                grdIdentificationInformation.setModel(identificationModelList);
                grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
            }
        }
        else
            if (ind != -1) {
                identificationModelList.set(ind, object);
                grdIdentificationInformation.setModel(identificationModelList);

                indexIdenRow = 0;
            }

    }

    // Events :: Beneficiary Information
    public void onClick$btnBeneficiaryAdd(Event e) {
        // Opens the beneficiary popup with a blank record and this composer as the caller; the
        // result comes back through doAfterAddPersonalBeneficiary.
        Map<String, Object> arg = new HashMap<String, Object>();
        CustomerBeneficiary object = new CustomerBeneficiary();
        arg.put("caller", this);
        Search.addPersonalBeneficiary(divCommonCustomerPersonalBeneficiaryEdit, arg, object);
    }

    @Override
    public void doAfterAddPersonalBeneficiary(Integer ind, CustomerBeneficiary object) {
        if (ind == -1) {
            if (object.getBeneficiaryName() != null) {
                object.setBeneficiaryId(UUID.randomUUID());
                this.indexBeneficiarySearch = 0;
                beneficiaryModelList.add(object);
                gridBeneficiaryEdit.setModel(beneficiaryModelList);
                gridBeneficiaryEdit.setRowRenderer(createBeneficiaryGridRowRenderer());
            }
        }
        else
            if (ind != -1) {
                beneficiaryModelList.set(ind, object);
                gridBeneficiaryEdit.setModel(beneficiaryModelList);
                this.indexBeneficiarySearch = 0;
            }
    }

    // Events :: Customer Document
    public void onClick$btnDocumentAdd(Event e) {
        // Opens the document popup with a blank document; the result comes back through
        // doAfterAddDocument.
        Map<String, Object> arg = new HashMap<String, Object>();
        CustomerDocument object = new CustomerDocument();
        arg.put("caller", this);
        Search.addPersonalDocument(divCommonCustomerPersonalDocumentsEdit, arg, object);
    }

    @Override
    public void doAfterAddDocument(Integer ind, CustomerDocument object) {
        if (ind == -1) {
            if (object.getDocumentName() != null) {
                indexDocumentSearch = 0;
                object.setDocumentId(UUID.randomUUID());
                object.setDeleteStatus(BooleanStatus.No.getCode());
                documentModelList.add(object);

                gridDocumentResult.setModel(documentModelList);
                gridDocumentResult.setRowRenderer(createDocumentGridRowRenderer());
            }
        }
        else
            if (ind != -1) {
                documentModelList.set(ind, documentModelList.get(ind));
                gridDocumentResult.setModel(documentModelList);
                indexDocumentSearch = 0;
            }
    }

    // GeneralInfo
    public void onClick$btnSearchRoCode(Event e) {
        // Opens the RO search popup with an empty Sales object; the chosen RO comes back through
        // doAfterSearchROCode.
        Map<String, Object> args = new HashMap<String, Object>();
        Sales sales = new Sales();
        args.put("caller", this);
        Search.searchROCode(winCommonLeadCustomerPersonalTabEdit, args, sales);
    }

    @Override
    public void doAfterSearchROCode(Sales sales) {
        if (sales.getSalesCode() != null) {
            txtRoCode.setValue(sales.getSalesCode());
        }
        if (sales.getSalesName() != null) {
            txtRoName.setValue(sales.getSalesName());
        }
        if (sales.getSalesId() != null) {
            salesId = sales.getSalesId();
        }
    }

    /**
     * Opens the branch search popup with an empty Branch; the choice comes back through
     * doAfterSelectBranch.
     */
    public void onClick$btnSearchBranchCode(Event e) {
        Map<String, Object> args = new HashMap<String, Object>();
        Branch branch = new Branch();
        args.put("caller", this);
        Search.searchBranchCode(winCommonLeadCustomerPersonalTabEdit, args, branch);
    }

    @Override
    public void doAfterSelectBranch(Branch branch) {
        if (branch.getBranchCode() != null) {
            txtBranchCode.setValue(branch.getBranchCode());
        }
        if (branch.getBranchName() != null) {
            txtBranchName.setValue(branch.getBranchName());
        }
        if (branch.getBranchId() != null) {
            branchId = branch.getBranchId();
        }
    }

    // Address
    public void onCheck$chkSameLegalAddress(Event e) {
        // When ticked, copies the legal address into the home address; unticking leaves the copied
        // values in place. Text fields are copied directly, while listboxes are copied by index.
        // This works because both country lists are built from the same country list and both
        // province lists are rendered for the same country code.
        if (chkSameLegalAddress.isChecked()) {
            txtHadrLine1.setValue(txtLadrLine1.getValue());
            txtHadrLine2.setValue(txtLadrLine2.getValue());
            txtHadrLine3.setValue(txtLadrLine3.getValue());
            txtHadrLine4.setValue(txtLadrLine4.getValue());
            txtHadrPostalCode.setValue(txtLadrPostalCode.getValue());

            // Index 0 is the placeholder, so only a real country is copied. Example: a legal
            // country at index 5 selects home country index 5, and the home provinces are then
            // rebuilt for that item's code.
            if (cmbLadrCountry.getSelectedItem() != null && cmbLadrCountry.getSelectedIndex() > 0) {
                cmbHadrCountry.setSelectedIndex(cmbLadrCountry.getSelectedIndex());
                renderListboxProvinces(cmbHadrProvince, cmbHadrCountry.getSelectedItem().getValue().toString(), "");
            }

            if (cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0 && cmbHadrCountry.getSelectedItem() != null) {
                // The province is copied by position: legal province index 3 selects home province
                // index 3 in the list that was just rebuilt for the same country.
                cmbHadrProvince.setSelectedIndex(cmbLadrProvince.getSelectedIndex());
            }

            // Cities are rebuilt from the home province's code with the legal city code
            // preselected; without a real legal city, the home city list is rebuilt with empty
            // codes.
            if (cmbLadrCity.getSelectedItem() != null && cmbLadrCity.getSelectedIndex() > 0 && cmbHadrProvince.getSelectedItem() != null) {
                renderListboxCities(cmbHadrCity, cmbHadrProvince.getSelectedItem().getValue().toString(), cmbLadrCity.getSelectedItem().getValue().toString());
            } else {
                renderListboxCities(cmbHadrCity, "", "");
            }
        }
    }

    /**
     * Performs the same copy as the legal-to-home handler, this time from the home address into
     * the mailing address, again matching listboxes by index.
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

            if (cmbHadrProvince.getSelectedItem() != null && cmbHadrProvince.getSelectedIndex() > 0 && cmbHadrCountry.getSelectedItem() != null) {
                cmbMadrProvince.setSelectedIndex(cmbHadrProvince.getSelectedIndex());
            }

            if (cmbHadrCity.getSelectedItem() != null && cmbHadrCity.getSelectedIndex() > 0 && cmbHadrProvince.getSelectedItem() != null) {
                renderListboxCities(cmbMadrCity, cmbMadrProvince.getSelectedItem().getValue().toString(), cmbHadrCity.getSelectedItem().getValue().toString());
            } else {
                renderListboxCities(cmbMadrCity, "", "");
            }
        }
    }

    /**
     * Changing the country rebuilds its provinces (with an empty code when the placeholder is
     * chosen) and always resets the city list, because the old cities belong to a province of the
     * previous country.
     */
    public void onSelect$cmbHadrCountry(Event e) {
        if (cmbHadrCountry.getSelectedItem() != null && cmbHadrCountry.getSelectedIndex() > 0) {
            renderListboxProvinces(cmbHadrProvince, cmbHadrCountry.getSelectedItem().getValue().toString(), "");
        } else {
            renderListboxProvinces(cmbHadrProvince, "", "");
        }
        renderListboxCities(cmbHadrCity, "", "");
    }

    /**
     * Changing the province rebuilds only its cities; the country choice is unaffected.
     */
    public void onSelect$cmbHadrProvince(Event e) {
        if (cmbHadrProvince.getSelectedItem() != null && cmbHadrProvince.getSelectedIndex() > 0) {
            renderListboxCities(cmbHadrCity, cmbHadrProvince.getSelectedItem().getValue().toString(), "");
        } else {
            renderListboxCities(cmbHadrCity, "", "");
        }
    }

    /**
     * Applies the same country cascade as for the home address to the legal address listboxes.
     */
    public void onSelect$cmbLadrCountry(Event e) {
        if (cmbLadrCountry.getSelectedItem() != null && cmbLadrCountry.getSelectedIndex() > 0) {
            renderListboxProvinces(cmbLadrProvince, cmbLadrCountry.getSelectedItem().getValue().toString(), "");
        } else {
            renderListboxProvinces(cmbLadrProvince, "", "");
        }
        renderListboxCities(cmbLadrCity, "", "");
    }

    /**
     * Applies the same province cascade to the legal address cities.
     */
    public void onSelect$cmbLadrProvince(Event e) {
        if (cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0) {
            renderListboxCities(cmbLadrCity, cmbLadrProvince.getSelectedItem().getValue().toString(), "");
        } else {
            renderListboxCities(cmbLadrCity, "", "");
        }
    }

    /**
     * Applies the same country cascade to the mailing address listboxes.
     */
    public void onSelect$cmbMadrCountry(Event e) {
        if (cmbMadrCountry.getSelectedItem() != null && cmbMadrCountry.getSelectedIndex() > 0) {
            renderListboxProvinces(cmbMadrProvince, cmbMadrCountry.getSelectedItem().getValue().toString(), "");
        } else {
            renderListboxProvinces(cmbMadrProvince, "", "");
        }
        renderListboxCities(cmbMadrCity, "", "");
    }

    /**
     * Applies the same province cascade to the mailing address cities.
     */
    public void onSelect$cmbMadrProvince(Event e) {
        if (cmbMadrProvince.getSelectedItem() != null && cmbMadrProvince.getSelectedIndex() > 0) {
            renderListboxCities(cmbMadrCity, cmbMadrProvince.getSelectedItem().getValue().toString(), "");
        } else {
            renderListboxCities(cmbMadrCity, "", "");
        }
    }

    // Other
    public void onCheck$chkOther(Event e) {
        // Unticking clears and disables the free text, so no old text reappears if the box is
        // ticked again; getArg reads the text only while the box is ticked.
        if (chkOther.isChecked()) {
            txtOther.setDisabled(false);
        }
        else {
            txtOther.setValue(null);
            txtOther.setDisabled(true);
        }
    }

    /**
     * Builds the arguments for the confirm window. The customer is a copy made by DeepCopy from
     * the original record (reloaded by id again when an id was given), so fields without a widget
     * here keep their stored values, and each form value is then written over it. A listbox value
     * is written only when an item above index 0 is selected; otherwise the copied value stays.
     */
    private Map<String, Object> getArg() {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("title", CommonFns.getLabel("lbl.foundation.customer.personal.editconfirmtitle"));
        args.put("confirmComposer", ResourceHelper.getFoundationResource("class.FoundationLeadCustomerPersonalEditConfirmComposer"));
        UUID customerId = (UUID) arg.get("customerId");
        LeadCustomer originalCustomer = null;
        if (customerId != null) {
            originalCustomer = getCustomerById(customerId);
        } else {
            originalCustomer = (LeadCustomer) arg.get("customer");
        }

        // The copy is what gets edited and returned, while originalCustomer is still read below
        // for the address ids and the contact id.
        LeadCustomer customer = (LeadCustomer) DeepCopy.copy(originalCustomer);

        // The version date comes from the argument customer captured at start-up, not from the
        // reloaded record.
        customer.setLastVersionDate(lastVersionDate);

        customer.setLeadCustId(originalCustomer.getLeadCustId());
        customer.setCustomerType(originalCustomer.getCustomerType());
        if (cmbSalutation.getSelectedItem() != null && cmbSalutation.getSelectedIndex() > 0)
            customer.setSalutation((UUID) cmbSalutation.getSelectedItem().getValue());

        customer.setFirstName(txtFirstName.getValue());
        customer.setMiddleName(txtMiddleName.getValue());
        customer.setLastName(txtLastName.getValue());
        // The radio value is the gender code that initGeneralInfo stored as a string.
        if (rgrGender.getSelectedItem() != null) customer.setGender(Short.parseShort(rgrGender.getSelectedItem().getValue()));
        customer.setBirthPlace(txtPlaceOfBirth.getValue());
        customer.setBirthDate(DateUtil.getDateOnly(dtbDateOfBirth.getValue()));

        if (cmbMaritalStatus.getSelectedItem() != null && cmbMaritalStatus.getSelectedIndex() > 0)
            customer.setMaritalStatus((UUID) cmbMaritalStatus.getSelectedItem().getValue());

        customer.setSpouseName(txtSpouseName.getValue());
        customer.setSpouseDateOfBirth(DateUtil.getDateOnly(dtbSpouseDateBirth.getValue()));

        if (cmbEducationalBackground.getSelectedItem() != null && cmbEducationalBackground.getSelectedIndex() > 0)
            customer.setEducationBackground((UUID) cmbEducationalBackground.getSelectedItem().getValue());
        
        // The selected item's value is the SellingAgent object placed there by setSellingAgent, so
        // the id, code and display name are all taken from it.
        if (cmbSellingAgent.getSelectedItem() != null && cmbSellingAgent.getSelectedIndex() > 0) {
            SellingAgent sa = (SellingAgent) cmbSellingAgent.getSelectedItem().getValue();
            customer.setSellingAgentId(sa.getSellingAgentId());
            customer.setSellingAgentCode(sa.getSellingAgentCode());
            customer.setSellingAgentName(sa.getDisplayName());
        }
        
        if (cmbReligion.getSelectedItem() != null && cmbReligion.getSelectedIndex() > 0) customer.setReligion((UUID) cmbReligion.getSelectedItem().getValue());

        customer.setDescription(txtDescription.getValue());
        customer.setMotherMaidenName(txtMotherName.getValue());

        if (cmbCitizenship.getSelectedItem() != null && cmbCitizenship.getSelectedIndex() > 0) customer.setCitizenship(Short.parseShort(cmbCitizenship.getSelectedItem().getValue().toString()));
        if (cmbCustomerSegment.getSelectedItem() != null && cmbCustomerSegment.getSelectedIndex() > 0) customer.setSegment((UUID) cmbCustomerSegment.getSelectedItem().getValue());

        // Branch and sales come from the fields kept up to date by the popups and
        // applyConditionalAttribute, not from the text boxes; a null field saves a null id.
        customer.setSalesId(salesId);
        customer.setBranchId(branchId);

        if (rgrHoldMail.getSelectedItem() != null) customer.setHoldMail(Short.parseShort(rgrHoldMail.getSelectedItem().getValue()));

        customer.setTaxIdNo(txtNpwp.getValue());

        // Interests are rebuilt from scratch: one entry per ticked checkbox, each with a new
        // random id and the lookup id parsed back from the checkbox value, plus an entry carrying
        // only the free text when Other is ticked. Example: ticking two lookup boxes and Other
        // yields three interests.
        customer.setCustomerInterests(new ArrayList<CustomerInterest>());
        // Every child of the interest box must be a Checkbox for this loop to work;
        // getLookupCategoryCheckBox adds only Checkboxes.
        List<Checkbox> checkboxList = chkInterest.getChildren();
        for (Checkbox checkbox : checkboxList) {
            log.debug("checkbox : " + checkbox.isChecked() + ", " + checkbox.getLabel() + ", " + checkbox.getValue());
            if (checkbox.isChecked()) {
                CustomerInterest interest = new CustomerInterest();
                interest.setIntCustId(UUID.randomUUID());
                interest.setInterestType(UUID.fromString(checkbox.getValue()));
                customer.getCustomerInterests().add(interest);
            }
        }

        if (chkOther.isChecked()) {
            CustomerInterest interest = new CustomerInterest();
            interest.setIntCustId(UUID.randomUUID());
            interest.setOtherValue(txtOther.getValue());
            customer.getCustomerInterests().add(interest);
        }

        if (cmbInvPurpose.getSelectedItem() != null && cmbInvPurpose.getSelectedIndex() > 0) customer.setInvestmentPurpose((UUID) cmbInvPurpose.getSelectedItem().getValue());

        if (cmbSourceOfIncome.getSelectedItem() != null && cmbSourceOfIncome.getSelectedIndex() > 0) customer.setFundSource((UUID) cmbSourceOfIncome.getSelectedItem().getValue());

        // The status is recovered by comparing the item label with the resource text of each
        // EmploymentStatus, the same text getEmploymentStatus used as the label; a label that
        // matches neither leaves the copied status.
        if (cmbEmploymentStatus.getSelectedItem() != null && cmbEmploymentStatus.getSelectedIndex() > 0) {
            if (cmbEmploymentStatus.getSelectedItem().getLabel().equals(ResourceHelper.getFoundationResource(EmploymentStatus.EMPLOYEE.getValue())))
                customer.setEmployementStatus(EmploymentStatus.EMPLOYEE.getCode());
            else
                if (cmbEmploymentStatus.getSelectedItem().getLabel().equals(ResourceHelper.getFoundationResource(EmploymentStatus.NON_EMPLOYEE.getValue())))
                    customer.setEmployementStatus(EmploymentStatus.NON_EMPLOYEE.getCode());
        }

        if (cmbTotalIncomeAnnum.getSelectedItem() != null && cmbTotalIncomeAnnum.getSelectedIndex() > 0) customer.setIncome((UUID) cmbTotalIncomeAnnum.getSelectedItem().getValue());

        // All three addresses are always built, even for sections left blank, and are added in the
        // order legal, mailing, home.
        List<CustomerAddress> customerAddressList = new ArrayList<CustomerAddress>();
        CustomerAddress legalAddress = new CustomerAddress();
        legalAddress.setAddressType(AddressType.LEGAL_ADDRESS.getCode());
        legalAddress.setLine1(txtLadrLine1.getValue());
        legalAddress.setLine2(txtLadrLine2.getValue());
        legalAddress.setLine3(txtLadrLine3.getValue());
        legalAddress.setLine4(txtLadrLine4.getValue());
        if (cmbLadrCountry.getSelectedItem() != null && cmbLadrCountry.getSelectedIndex() > 0) legalAddress.setCountry(cmbLadrCountry.getSelectedItem().getValue().toString());
        if (cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0) legalAddress.setProvince(cmbLadrProvince.getSelectedItem().getValue().toString());
        if (cmbLadrCity.getSelectedItem() != null && cmbLadrCity.getSelectedIndex() > 0) legalAddress.setCity(cmbLadrCity.getSelectedItem().getValue().toString());
        legalAddress.setPostalCode(txtLadrPostalCode.getValue());
        CustomerAddress mailingAddress = new CustomerAddress();
        mailingAddress.setAddressType(AddressType.MAILING_ADDRESS.getCode());
        mailingAddress.setLine1(txtMadrLine1.getValue());
        mailingAddress.setLine2(txtMadrLine2.getValue());
        mailingAddress.setLine3(txtMadrLine3.getValue());
        mailingAddress.setLine4(txtMadrLine4.getValue());
        if (cmbMadrCountry.getSelectedItem() != null && cmbMadrCountry.getSelectedIndex() > 0) mailingAddress.setCountry(cmbMadrCountry.getSelectedItem().getValue().toString());
        if (cmbMadrProvince.getSelectedItem() != null && cmbMadrProvince.getSelectedIndex() > 0) mailingAddress.setProvince(cmbMadrProvince.getSelectedItem().getValue().toString());
        if (cmbMadrCity.getSelectedItem() != null && cmbMadrCity.getSelectedIndex() > 0) mailingAddress.setCity(cmbMadrCity.getSelectedItem().getValue().toString());
        mailingAddress.setPostalCode(txtMadrPostalCode.getValue());
        CustomerAddress homeAddress = new CustomerAddress();
        homeAddress.setAddressType(AddressType.HOME_ADDRESS.getCode());
        homeAddress.setLine1(txtHadrLine1.getValue());
        homeAddress.setLine2(txtHadrLine2.getValue());
        homeAddress.setLine3(txtHadrLine3.getValue());
        homeAddress.setLine4(txtHadrLine4.getValue());
        if (cmbHadrCountry.getSelectedItem() != null && cmbHadrCountry.getSelectedIndex() > 0) homeAddress.setCountry(cmbHadrCountry.getSelectedItem().getValue().toString());
        if (cmbHadrProvince.getSelectedItem() != null && cmbHadrProvince.getSelectedIndex() > 0) homeAddress.setProvince(cmbHadrProvince.getSelectedItem().getValue().toString());
        if (cmbHadrCity.getSelectedItem() != null && cmbHadrCity.getSelectedIndex() > 0) homeAddress.setCity(cmbHadrCity.getSelectedItem().getValue().toString());
        homeAddress.setPostalCode(txtHadrPostalCode.getValue());
        // Each new address takes the id, creator, creation date and delete status of the original
        // address of the same type. An address type with no original entry leaves those fields
        // unset.
        for (CustomerAddress customerAddress : originalCustomer.getCustomerAddresses()) {
            if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType()) {
                legalAddress.setAddressId(customerAddress.getAddressId());
                legalAddress.setCreatedBy(customerAddress.getCreatedBy());
                legalAddress.setCreatedDate(customerAddress.getCreatedDate());
                legalAddress.setDeleteStatus(customerAddress.getDeleteStatus());
            }
            if (AddressType.HOME_ADDRESS.getCode() == customerAddress.getAddressType()) {
                homeAddress.setAddressId(customerAddress.getAddressId());
                homeAddress.setCreatedBy(customerAddress.getCreatedBy());
                homeAddress.setCreatedDate(customerAddress.getCreatedDate());
                homeAddress.setDeleteStatus(customerAddress.getDeleteStatus());
            }
            if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType()) {
                mailingAddress.setAddressId(customerAddress.getAddressId());
                mailingAddress.setCreatedBy(customerAddress.getCreatedBy());
                mailingAddress.setCreatedDate(customerAddress.getCreatedDate());
                mailingAddress.setDeleteStatus(customerAddress.getDeleteStatus());
            }
        }
        customerAddressList.add(legalAddress);
        customerAddressList.add(mailingAddress);
        customerAddressList.add(homeAddress);
        customer.setCustomerAddresses(customerAddressList);

        // A single customer contact replaces the whole contact list. Its id is taken from the
        // first contact of the original customer, whatever that contact's type.
        CustomerContact customerContact = new CustomerContact();
        customerContact.setContactId(originalCustomer.getCustomerContacts().get(0).getContactId());
        customerContact.setResidentPhoneNo(txtResidentContactNo.getValue());
        customerContact.setMobilePhoneNo(txtMobileContactNo.getValue());
        customerContact.setOfficePhoneNo(txtOfficeContactNo.getValue());
        customerContact.setFaxNo(txtFaxNo.getValue());
        customerContact.setEmailAddress(txtEmail.getValue());
        if (cmbPreferContact.getSelectedItem() != null && cmbPreferContact.getSelectedIndex() > 0) customerContact.setPreferredContact((UUID) cmbPreferContact.getSelectedItem().getValue());
        if (cmbContactTime.getSelectedItem() != null && cmbContactTime.getSelectedIndex() > 0) {
            log.debug("cmbContactTime : " + cmbContactTime.getSelectedItem().getValue());
            // These two values are parsed from the string form of the item value, while the other
            // preference lists cast the value to UUID directly; both approaches read the lookup
            // detail id set by getLookupCategory.
            customerContact.setPreferredContactTime(UUID.fromString(cmbContactTime.getSelectedItem().getValue().toString()));
        }

        if (cmbContactLanguage.getSelectedItem() != null && cmbContactLanguage.getSelectedIndex() > 0) {
            log.debug("cmbContactLanguage: " + cmbContactLanguage.getSelectedItem().getValue());
            customerContact.setPreferredLanguage(UUID.fromString(cmbContactLanguage.getSelectedItem().getValue().toString()));
        }

        if (cmbPreferMedia.getSelectedItem() != null && cmbPreferMedia.getSelectedIndex() > 0) {
            log.debug("cmbPreferMedia: " + cmbPreferMedia.getSelectedItem().getLabel());
            customerContact.setPreferredContactMedia((UUID) cmbPreferMedia.getSelectedItem().getValue());
        }
        if (cmbPreferEvent.getSelectedItem() != null && cmbPreferEvent.getSelectedIndex() > 0) customerContact.setPreferredContactEvent((UUID) cmbPreferEvent.getSelectedItem().getValue());

        customer.setOrgName(txtOrgName.getValue());
        if (cmbJobTitle.getSelectedItem() != null && cmbJobTitle.getSelectedIndex() > 0) customer.setJobTitle((UUID) cmbJobTitle.getSelectedItem().getValue());
        if (cmbProfession.getSelectedItem() != null && cmbProfession.getSelectedIndex() > 0) customer.setProfession((UUID) cmbProfession.getSelectedItem().getValue());
        if (cmbIndustry.getSelectedItem() != null && cmbIndustry.getSelectedIndex() > 0) customer.setIndustryType((UUID) cmbIndustry.getSelectedItem().getValue());

        customer.setEmploymentDate(DateUtil.getDateOnly(dtbEmploymentDate.getValue()));

        // The contact is typed as CUSTOMER_CONTACT, the only type initContact reads back, and is
        // marked Active.
        customerContact.setContactType(CustomerContactType.CUSTOMER_CONTACT.getCode());
        List<CustomerContact> customerContacts = new ArrayList<CustomerContact>();
        customerContact.setDeleteStatus(Status.Active.getCode());
        customerContact.setFirstName(txtFirstName.getValue());
        log.debug("check : " + customerContact.getPreferredContactTime() + ", " + customerContact.getPreferredLanguage());
        customerContacts.add(customerContact);
        customer.setCustomerContacts(customerContacts);

        // The grid's model list is used directly, so the seq numbers below are written onto the
        // same objects the grid shows. Numbering starts at 1 and follows grid order: a grid of
        // three ids gives seq 1, 2 and 3.
        List<CustomerId> customerIdList = identificationModelList;
        customer.setCustomerIds(new ArrayList<CustomerId>());
        int seq = 1;
        for (CustomerId custId : customerIdList) {
            custId.setSeq((long)seq);
            customer.getCustomerIds().add(custId);
            seq++;
        }

        // Beneficiaries are numbered the same way, starting again at 1, in the order of the
        // beneficiary grid.
        List<CustomerBeneficiary> customerBeneficiaryList = beneficiaryModelList;
        customer.setCustomerBeneficiaries(new ArrayList<CustomerBeneficiary>());
        seq = 1;
        for(CustomerBeneficiary beneficiary : customerBeneficiaryList) {
            beneficiary.setSeq((long)seq);
            customer.getCustomerBeneficiaries().add(beneficiary);
            seq++;
        }

        // Documents are numbered from 1 in grid order, including any that were added in this
        // session.
        List<CustomerDocument> customerDocumentList = documentModelList;
        customer.setCustomerDocuments(new ArrayList<CustomerDocument>());
        seq = 1;
        for(CustomerDocument customerDocument : customerDocumentList) {
            customerDocument.setSeq((long)seq);
            customer.getCustomerDocuments().add(customerDocument);
            seq++;
        }

        // The customer is marked not deleted and then passed on under the customer key.
        customer.setDeleteStatus(BooleanStatus.No.getCode());
        args.put("customer", customer);
        return args;
    }

    /**
     * Runs every check without stopping at the first failure, so all error labels are updated in
     * one pass, and returns true only if every check passed. Each ComponentValidation helper
     * receives the error label for its field. At the end, the common error banner is shown when
     * anything failed and hidden otherwise.
     */
    public boolean doValidate() throws DraritorException {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        boolean flag = true;


        if (ComponentValidation.isEmptyTextbox(txtFirstName, errFirstNameEmpty)) {
            flag = false;
        }
        log.debug( flag);

        if (ComponentValidation.isEmptyRadio(rgrGender, errGenderEmpty)) {
            flag = false;
        }
        log.debug( flag);

        if (ComponentValidation.isEmptyTextbox(txtPlaceOfBirth, errPlaceOfBirthEmpty)) {
            flag = false;
        }

        // The future-date check runs only when a birth date is present, so an empty date shows
        // just the empty error.
        if (ComponentValidation.isEmptyDatebox(dtbDateOfBirth, errDateOfBirthEmpty)) {
            flag = false;
            log.debug( flag);
        }
        else {
            if (ComponentValidation.isFuture(dtbDateOfBirth, errDateOfBirthNoFuture)) {
                flag = false;
            }
            log.debug( flag);
        }

        if (ComponentValidation.isEmptyCombobox(cmbCitizenship, errCitizenshipEmpty)) {
            flag = false;
        }
        log.debug( flag);

        // A selling agent is required only in CUSTODIAN mode, where its rows are visible.
        if(appType == ApplicationType.CUSTODIAN.getCode() && ComponentValidation.isEmptyCombobox(cmbSellingAgent, errSellingAgentEmpty)) {
            flag = false;
        }

        // NPWP is mandatory only for WNI, matched on the selected label text. For anything else,
        // including no selection, its error label is hidden directly.
        String selectedCitizenship = "";
        if (cmbCitizenship.getSelectedIndex() > 0) {
            selectedCitizenship = cmbCitizenship.getSelectedItem().getLabel();
        }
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
        log.debug( flag);
        if (ComponentValidation.isEmptyCombobox(cmbReligion, errReligionEmpty)) {
            flag = false;
        }
        log.debug( flag);
        if (ComponentValidation.isEmptyCombobox(cmbEducationalBackground, errEducationalEmpty)) {
            flag = false;
        }
        log.debug( flag);
        // Branch and RO are checked through their text boxes, which in CUSTODIAN mode
        // applyConditionalAttribute fills even though their rows are hidden.
        if (ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCodeEmpty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyTextbox(txtRoCode, errRoCodeEmpty)) {
            flag = false;
        }
        log.debug( flag);
        if (ComponentValidation.isEmptyCombobox(cmbInvPurpose, errInvPurposeEmpty)) {
            flag = false;
        }

        log.debug("[doValidate] flag general info: " + flag);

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

        // Postal codes are checked twice, once above for presence and once here for digits only,
        // and each check has its own label.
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
        // The office number is optional: it must pass the phone check, and when it passes while
        // empty, its error label is hidden explicitly.
        if (!ComponentValidation.isPhoneNo(txtOfficeContactNo, errOfficeContactNumericOnly)) {
            flag = false;
        }
        else
            if (txtOfficeContactNo.getValue().equals("")) {
                errOfficeContactNumericOnly.setVisible(false);
            }

        if (!ComponentValidation.isEmail(txtEmail, errEmailInvalid)) {
            flag = false;
        }

        log.debug("[doValidate] flag contact: " + flag);


        // The required identification type is looked up by code: the NID entry when WNI is
        // selected, and the PAS entry otherwise. If a lookup returns null, its id stays null, no
        // grid entry can match it, and the check fails.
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

        List<CustomerId> customerIdList = identificationModelList;

        // Any citizenship other than WNI, including no selection, falls into the passport branch.
        // Example: with WNI selected and only a PAS entry in the grid, idFlag stays false and the
        // missing personal id message is shown.
        if (cmbCitizenship.getSelectedIndex() > 0 && cmbCitizenship.getSelectedItem().getLabel().equals(Citizenship.WNI.getValue())) {
            for (CustomerId custId : customerIdList) {
                if (custId.getIdType().equals(idTypeWni)) {
                    idFlag = true;
                    break;
                }
            }
            if (!idFlag) {
                errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.personal.missingpersonalid"));
                errMissingId.setVisible(true);
                flag = false;
            }
            else {
                errMissingId.setVisible(false);
            }
        } else {
            for (CustomerId custId : customerIdList) {
                if (custId.getIdType().equals(idTypeWna)) {
                    idFlag = true;
                    break;
                }
            }
            if (!idFlag) {
                errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.personal.missingpassportid"));
                errMissingId.setVisible(true);
                flag = false;
            }
            else {
                errMissingId.setVisible(false);
            }
        }

        if (ComponentValidation.isEmptyCombobox(cmbMaritalStatus, errMaritalStatusEmpty)) {
            flag = false;
        }
        log.debug( flag);
        if (ComponentValidation.isEmptyCombobox(cmbProfession, errProfessionEmpty)) {
            flag = false;
        }
        log.debug( flag);
        if (ComponentValidation.isEmptyCombobox(cmbSourceOfIncome, errSourceOfIncomeEmpty)) {
            flag = false;
        }
        log.debug( flag);
        if (ComponentValidation.isEmptyCombobox(cmbTotalIncomeAnnum, errTotalIncomePerAnnumEmpty)) {
            flag = false;
        }
        log.debug( flag);

        // A city is required for each of the three addresses, even though the address sections
        // themselves are checked separately above.
        if (ComponentValidation.isEmptyCombobox(cmbLadrCity, errLadrCityEmpty)) {
            flag = false;
        }
        log.debug( flag);
        if (ComponentValidation.isEmptyCombobox(cmbHadrCity, errHadrCityEmpty)) {
            flag = false;
        }
        log.debug( flag);
        if (ComponentValidation.isEmptyCombobox(cmbMadrCity, errMadrCityEmpty)) {
            flag = false;
        }
        log.debug( flag);


        log.debug("[doValidate] flag: " + flag);
        errCommonError.setVisible(!flag);

        return flag;
    }

    /**
     * Appends one item per lookup detail of the category: the label is the lookup value, the item
     * value is the detail id, and the lookup code is stored under LISTBOX_ATTRIBUTE_VALUE for
     * setMaritalStatus. The item whose id equals lookupDtlId is selected, and a null id selects
     * nothing. Items are appended, not replaced. On an engine error, the notify window is shown
     * and no items are added.
     */
    private void getLookupCategory(LookupCategory lookupCategory, Listbox listbox, UUID lookupDtlId) {
        List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        try {
            lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
        }
        catch (DraritorException e) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode()));

            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonLeadCustomerPersonalTabEdit);
        }

        for (LookupDetail lookupDetail : lookupDetailList) {
            Listitem listitem = new Listitem();
            listitem.setAttribute(LISTBOX_ATTRIBUTE_VALUE, lookupDetail.getLookupCode());
            listitem.setValue(lookupDetail.getLookupDtlId());
            listitem.setLabel(lookupDetail.getLookupValue());
            listitem.setParent(listbox);
            if (lookupDtlId != null && lookupDtlId.equals(lookupDetail.getLookupDtlId())) {
                listbox.setSelectedItem(listitem);
            }
        }
    }

    /**
     * Creates one checkbox per lookup detail, using the detail id as a string value, and ticks it
     * when any of the customer's interests has that type. The number of comparisons is the number
     * of lookups times the number of interests.
     */
    private void getLookupCategoryCheckBox(LookupCategory lookupCategory, Vbox box, List<CustomerInterest> customerInterests) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();
        try {
            lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
        }
        catch (DraritorException e) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode()));

            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonLeadCustomerPersonalTabEdit);
        }

        for (LookupDetail lookupDetail : lookupDetailList) {
            Checkbox chk = new Checkbox(lookupDetail.getLookupValue());
            chk.setValue(lookupDetail.getLookupDtlId().toString());
            chk.setParent(box);
            if (customerInterests != null && customerInterests.size() > 0) {
                for (CustomerInterest interest : customerInterests) {
                    if (interest.getInterestType() != null && interest.getInterestType().equals(lookupDetail.getLookupDtlId())) {
                        chk.setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * The Other interest is the one with no interest type but a text value; if several exist, the
     * text of the last one ends up in the box.
     */
    private void getInterestOther(List<CustomerInterest> customerInterests) {
        for (CustomerInterest interest : customerInterests) {
            if (interest.getInterestType() == null && interest.getOtherValue() != null) {
                chkOther.setChecked(true);
                txtOther.setValue(interest.getOtherValue());
                txtOther.setDisabled(false);
            }
        }
    }

    /**
     * Loads a branch by id. On an engine error it logs, shows the notify window and returns null,
     * which callers treat as no branch found.
     */
    private Branch getBranchById(UUID branchId) {
        BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
        Branch branch = null;
        try {
            branch = branchEngine.loadBranchDetail(branchId);
        }
        catch (DraritorException e) {
            log.error(e);
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode()));

            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonLeadCustomerPersonalTabEdit);
        }
        return branch;
    }

    /**
     * Loads the lead customer by id. On an engine error it logs, shows the notify window and
     * returns null, in which case doAfterCompose leaves the form unfilled.
     */
    private LeadCustomer getCustomerById(UUID leadCustomerId) {
        LeadCustomerEngine leadCustomerEngine = (LeadCustomerEngine) ContextHelper.getApplicationContext().getBean("LeadCustomerEngine");
        LeadCustomer leadCustomer = null;
        try {
            leadCustomer = leadCustomerEngine.getLeadCustomer(leadCustomerId);
        }
        catch (DraritorException e) {
            log.error(e);
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode()));

            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonLeadCustomerPersonalTabEdit);
        }
        return leadCustomer;
    }

    /**
     * Loads a sales record by id. On an engine error it logs, shows the notify window and returns
     * null, which initGeneralInfo treats as no RO.
     */
    private Sales getSalesById(UUID salesId) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        Sales sales = null;
        try {
            sales = referenceLookupEngine.getSalesById(salesId);
        }
        catch (DraritorException e) {
            log.error(e);
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode()));

            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonLeadCustomerPersonalTabEdit);
        }
        return sales;
    }

    /**
     * Returns the score name for the id, or an empty string when the engine returns no score or
     * throws any exception, which is only logged.
     */
    private String getScoreDescription(UUID scoreId) {
        LeadCustomerEngine customerEngine = (LeadCustomerEngine) ContextHelper.getApplicationContext().getBean("LeadCustomerEngine");
        String scoreDesc = "";
        Score score = null;
        try {
            score = customerEngine.getScoreById(scoreId);
            if (score != null) {
                scoreDesc = score.getScoreName();
            }
        }
        catch (Exception e) {
            log.error(e);
        }
        return scoreDesc;
    }

    /**
     * Resolves a lookup detail id to its display value for the grid renderers; a missing detail or
     * an engine error gives an empty string.
     */
    public String getLookupValue(UUID lookupDetailId) {
        LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
        String lookupValue = "";
        try {
            LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
            if (lookupDetail != null) {
                lookupValue = lookupDetail.getLookupValue();
            }
        }
        catch (DraritorException e) {
            log.error(e);
        }
        return lookupValue;
    }

    /**
     * Rebuilds the list from scratch: the children are cleared first so repeated calls do not
     * stack items, a placeholder goes at index 0, and then one item is added per country with its
     * code as the value. The country whose code equals countryCode is selected. countryCode must
     * not be null; initAddress guarantees this by defaulting to an empty string.
     */
    private void renderListboxCountries(Listbox listbox, List<Country> countryList, String countryCode) {
        listbox.getChildren().clear();
        Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
        pleaseSelect.setParent(listbox);
        for (Country country : countryList) {
            Listitem listitem = new Listitem(country.getShortName(), country.getCountryCode());
            listitem.setParent(listbox);
            if (countryCode.equals(country.getCountryCode())) {
                listbox.setSelectedItem(listitem);
            }
        }
    }

    /**
     * Rebuilds the list the same way as renderListboxCountries, with states fetched from the
     * engine for the country code. On an engine error, the notify window is shown and only the
     * placeholder remains.
     */
    private void renderListboxProvinces(Listbox listbox, String countryCode, String provinceCode) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        List<State> stateList = new ArrayList<State>();
        try {
            stateList = referenceLookupEngine.getStates(countryCode);
        }
        catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode()));

            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonLeadCustomerPersonalTabEdit);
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
     * Rebuilds the list the same way, with cities fetched for the province code and the item whose
     * code equals cityCode selected; cityCode must not be null.
     */
    private void renderListboxCities(Listbox listbox, String provinceCode, String cityCode) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        List<City> cityList = new ArrayList<City>();
        try {
            cityList = referenceLookupEngine.getCities(provinceCode);
        }
        catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode()));

            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonLeadCustomerPersonalTabEdit);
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

    /* >> Identification Information Grid Row Renderer */
    protected SerializableRowRenderer createIdentificationGridRowRenderer() {
        indexIdenRow = 0;
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = -7389309243959744196L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CustomerId) data);
            }

            private void renderDataRow(Row row, CustomerId customerId) {
                // The row's list position is captured at render time and used by both links.
                // Example: three ids render with positions 0, 1 and 2; deleting position 1 removes
                // it from the model, the counter resets, and the two remaining rows render again
                // as 0 and 1.
                final int idx = indexIdenRow;
                SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

                Label idNumberLabel = new Label(customerId.getIdNumber());
                idNumberLabel.setParent(row);

                Label noteLabel = new Label(customerId.getIdOwnerName());
                noteLabel.setParent(row);

                Label typeLabel = new Label(getLookupValue(customerId.getIdType()));
                typeLabel.setParent(row);

                Label issuedDateLabel = new Label();
                if (customerId.getIssuedDate() != null) issuedDateLabel.setValue(sdf.format(customerId.getIssuedDate()));
                issuedDateLabel.setParent(row);

                Label expDateLabel = new Label();
                if (customerId.getExpiredDate() != null) expDateLabel.setValue(sdf.format(customerId.getExpiredDate()));
                expDateLabel.setParent(row);

                Hbox hbox = new Hbox();
                A editButton = new A(CommonFns.getLabel("lbl.common.edit"));
                editButton.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = -8560102311382484227L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {
                            // Edit passes the entry at the captured position and that position as
                            // ind, so doAfterAddPersonalIdentification replaces the entry in
                            // place.
                            CustomerId cb = (CustomerId) identificationModelList.get(idx);

                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("caller", FoundationLeadCustomerPersonalEditComposer.this);
                            args.put("ind", idx);
                            Search.addPersonalIdentification(divCommonCustomerPesonalIdentificationEdit, args, cb);
                        }
                    }
                });
                editButton.setParent(hbox);

                A deleteButton = new A("Delete");
                deleteButton.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = -3971552228400344572L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {
                            log.debug("delete on click");
                            // Delete works on the grid's current model, which is
                            // identificationModelList, and resets the counter so the rows that
                            // render again are numbered from 0.
                            ListModelList lml = (ListModelList) grdIdentificationInformation.getModel();
                            lml.remove(idx);
                            grdIdentificationInformation.setModel(lml);
                            indexIdenRow = 0;
                        }
                    }
                });
                deleteButton.setParent(hbox);
                hbox.setParent(row);

                indexIdenRow += 1;
            }
        };
    }

    /* >> Beneficiary Information Grid Row Renderer */
    protected SerializableRowRenderer createBeneficiaryGridRowRenderer() {
        indexBeneficiarySearch = 0;
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = -3731033032456255347L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CustomerBeneficiary) data);
            }

            private void renderDataRow(Row row, CustomerBeneficiary cb) {
                // Captures this row's position for its edit and delete links; the counter is
                // advanced at the end of the method.
                final int idx = indexBeneficiarySearch;
                SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

                Label beneficiaryNameLabel = new Label(cb.getBeneficiaryName());
                beneficiaryNameLabel.setParent(row);

                Label beneficiaryTypeLabel = new Label(getLookupValue(cb.getBeneficiaryType()));
                beneficiaryTypeLabel.setParent(row);

                if (cb.getBirthDate() != null) {
                    Label birthDateLbl = new Label(sdf.format(cb.getBirthDate()));
                    birthDateLbl.setParent(row);
                }
                else {
                    Label birthDateLbl = new Label("");
                    birthDateLbl.setParent(row);
                }

                Div div = new Div();
                A edit = new A(CommonFns.getLabel("lbl.common.edit"));
                edit.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = 7534306204002792166L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {
                            CustomerBeneficiary cb = (CustomerBeneficiary) beneficiaryModelList.get(idx);

                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("caller", FoundationLeadCustomerPersonalEditComposer.this);
                            args.put("ind", idx);
                            Search.addPersonalBeneficiary(divCommonCustomerPersonalBeneficiaryEdit, args, cb);
                        }
                    }
                });
                edit.setParent(div);

                div.appendChild(new Space());

                A delete = new A(CommonFns.getLabel("lbl.common.delete"));
                delete.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = -2552758237649194961L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {
                            ListModelList lml = (ListModelList) gridBeneficiaryEdit.getModel();
                            lml.remove(idx);
                            gridBeneficiaryEdit.setModel(lml);
                            indexBeneficiarySearch = 0;
                        }
                    }
                });
                delete.setParent(div);
                div.setParent(row);

                indexBeneficiarySearch += 1;
            }

        };
    }

    /**
     * Row counter for the document renderer, reset by createDocumentGridRowRenderer and after each
     * add, edit or delete.
     */
    private int indexDocumentSearch = 0;
    /* >> Customer Document Grid Row Renderer */
    protected SerializableRowRenderer createDocumentGridRowRenderer() {
        indexDocumentSearch = 0;
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = -5467749236745332796L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CustomerDocument) data);
            }

            private void renderDataRow(Row row, CustomerDocument doc) {
                final int idx = indexDocumentSearch;
                SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

                Label docNoLabel = new Label(doc.getDocumentNo());
                docNoLabel.setParent(row);

                Label docNameLabel = new Label(doc.getDocumentName());
                docNameLabel.setParent(row);

                Label docTypeLabel = new Label(getLookupValue(doc.getDocumentType()));
                docTypeLabel.setParent(row);

                if (doc.getIssuedDate() != null) {
                    Label issuedDateLbl = new Label(sdf.format(doc.getIssuedDate()));
                    issuedDateLbl.setParent(row);
                }
                else {
                    Label issuedDateLbl = new Label("");
                    issuedDateLbl.setParent(row);
                }

                Div div = new Div();
                A edit = new A(CommonFns.getLabel("lbl.common.edit"));
                edit.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = -1109665884631928669L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("caller", FoundationLeadCustomerPersonalEditComposer.this);
                            args.put("ind", idx);
                            // Edit passes the entry at the captured position together with that
                            // position as ind.
                            Search.addPersonalDocument(divCommonCustomerPersonalDocumentsEdit, args, documentModelList.get(idx));
                        }
                    }
                });
                edit.setParent(div);

                div.appendChild(new Space());

                A delete = new A(CommonFns.getLabel("lbl.common.delete"));
                delete.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = 8918141375334403445L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {
                            ListModelList lml = (ListModelList) gridDocumentResult.getModel();
                            lml.remove(idx);
                            gridDocumentResult.setModel(lml);

                            indexDocumentSearch = 0;
                        }
                    }
                });
                delete.setParent(div);
                div.setParent(row);

                indexDocumentSearch += 1;
            }

        };
    }

    // Event - Select 
    public void onSelect$cmbMaritalStatus(Event e) {
        // Re-evaluates the spouse fields whenever the marital status selection changes.
        setMaritalStatus();
    }

    /**
     * Enables the spouse name and date only when the selected item's stored lookup code equals
     * MARRIED_MARITAL_STATUS; the placeholder or any other status disables both.
     */
    private void setMaritalStatus() {
        if (cmbMaritalStatus.getSelectedItem() != null && (cmbMaritalStatus.getSelectedIndex() > 0)) {
            if (cmbMaritalStatus.getSelectedItem().getAttribute(LISTBOX_ATTRIBUTE_VALUE).equals(MARRIED_MARITAL_STATUS)) {
                txtSpouseName.setDisabled(false);
                dtbSpouseDateBirth.setDisabled(false);
            }
            else {
                txtSpouseName.setDisabled(true);
                dtbSpouseDateBirth.setDisabled(true);
            }
        }
        else {
            txtSpouseName.setDisabled(true);
            dtbSpouseDateBirth.setDisabled(true);
        }
    }

    /**
     * Shows the NPWP mandatory marker only when the selected label is WNI, matching the rule
     * doValidate enforces; the placeholder at index 0 counts as no citizenship.
     */
    public void onSelect$cmbCitizenship(Event e) throws DraritorException {
        String selectedCitizenship = "";
        if (cmbCitizenship.getSelectedIndex() > 0) {
            selectedCitizenship = cmbCitizenship.getSelectedItem().getLabel();
        }
        if (selectedCitizenship.equals("WNI")) {
            npwpmandatory.setVisible(true);
        } else {
            npwpmandatory.setVisible(false);
        }
    }

    /**
     * Appends the EMPLOYEE item and then the NON_EMPLOYEE item, each labelled with its resource
     * text and valued with its code, and selects the one whose code matches the customer's status.
     * getArg maps the selected label back to a code using the same resource text.
     */
    private void getEmploymentStatus(Listbox listbox, LeadCustomer customer) {
        Listitem listitem = new Listitem();
        listitem.setValue(EmploymentStatus.EMPLOYEE.getCode());
        listitem.setLabel(ResourceHelper.getFoundationResource(EmploymentStatus.EMPLOYEE.getValue()));
        listitem.setParent(listbox);
        if (customer.getEmployementStatus() != null) {
            if (customer.getEmployementStatus().equals(EmploymentStatus.EMPLOYEE.getCode())) {
                cmbEmploymentStatus.setSelectedItem(listitem);
            }
        }

        listitem = new Listitem();
        listitem.setValue(EmploymentStatus.NON_EMPLOYEE.getCode());
        listitem.setLabel(ResourceHelper.getFoundationResource(EmploymentStatus.NON_EMPLOYEE.getValue()));
        listitem.setParent(listbox);
        if (customer.getEmployementStatus() != null) {
            if (customer.getEmployementStatus().equals(EmploymentStatus.NON_EMPLOYEE.getCode())) {
                cmbEmploymentStatus.setSelectedItem(listitem);
            }
        }
    }

    /**
     * Makes the BEC number editable only when the selected segment's id equals the id of the
     * lookup entry with code EMR; any other segment, or a missing EMR entry, makes the field
     * read-only again.
     */
    public void onSelect$cmbCustomerSegment(Event e) throws DraritorException {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        UUID customerSegmentId = null;
        customerSegmentId = (UUID) cmbCustomerSegment.getSelectedItem().getValue();
        LookupDetail lookupDetail = referenceLookupEngine.getLookupByCode("EMR");
        if (customerSegmentId != null && lookupDetail != null && customerSegmentId.equals(lookupDetail.getLookupDtlId())) {
            txtBECNumber.setReadonly(false);
        } else {
            txtBECNumber.setReadonly(true);
        }

    }
    
    /**
     * Shows the display name of the chosen agent, taken from the SellingAgent held as the item
     * value; choosing the placeholder at index 0 clears the name.
     */
    public void onSelect$cmbSellingAgent(Event e) throws DraritorException {
        SellingAgent sa = null;
        if(cmbSellingAgent.getSelectedIndex() > 0) {
            sa = (SellingAgent)cmbSellingAgent.getSelectedItem().getValue();
            if(sa != null)
                txtSellingAgentName.setValue(sa.getDisplayName());
        }
        else {
            txtSellingAgentName.setValue("");
        }
    }
}
