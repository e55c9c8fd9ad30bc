/*
 * Drives the edit screen for a personal customer. On compose it loads the customer, either fresh
 * by the "customerId" argument or from the "customer" argument object. It then fills the general
 * info, identification, address, contact and document tabs from reference lookups and keeps a deep
 * copy of the customer as the baseline for later comparison. Search and add dialogs report back
 * through the callback methods, which update shared state such as branchId, salesId, scoreId and
 * the identification and document model lists. On save, doValidate marks every invalid field, and
 * getArg rebuilds a deep-copied customer from the widgets, lists which mandatory fields changed
 * and hands the result to the confirmation page. A sync button can overwrite most fields from a
 * CIF inquiry.
 */
package draritor.avantrade.foundation.web.customer.controller;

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
import draritor.avantrade.foundation.model.constant.CoolingOffRight;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.DanamonEmployeeStatus;
import draritor.avantrade.foundation.model.constant.EmploymentStatus;
import draritor.avantrade.foundation.model.constant.Gender;
import draritor.avantrade.foundation.model.constant.HoldMail;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.CustomerInterest;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfile;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.NcbsCifInfo;
import draritor.avantrade.foundation.model.domain.NcbsCustomerInfo;
import draritor.avantrade.foundation.model.domain.Questionnaire;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.domain.SuspensionType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.file.FileUtil;
import draritor.avantrade.foundation.model.integration.NcbsCifInquiryIntegration;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ObjectsUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.foundation.model.util.objectcopy.DeepCopy;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.media.AMedia;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Filedownload;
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
 * Implements five callback interfaces so the branch, RO, questionnaire, identification and
 * document dialogs opened through Search can return their results. Every dialog receives this
 * composer under the "caller" key and calls the matching doAfter method, which updates fields and
 * the shared id and model state.
 */
public class FoundationCustomerPersonalEditComposer extends CommonComposer implements FoundationCustomerSearchROCodeInterface, FoundationSearchBranchCodeCallerInterface, FoundationCustomerAddAssessmentQuestionnaireInterface, FoundationCustomerAddIdentificationInterface, FoundationCustomerAddDocumentInterface {

    private static final long serialVersionUID = -2284672642464489474L;
    /**
     * Root window of this screen. doAfterCompose casts its parent to
     * MainWinFundationCustomerSearch, so the window must be placed inside that search window. It
     * is also the owner passed to navigateTo for notifications and for the confirmation page.
     */
    private Window winCommonCustomerPersonalTabEdit;
    /**
     * Search window that contains this edit window; the back button returns to its search view.
     */
    private MainWinFundationCustomerSearch parent;
    private static final Logger log = LogManager.getLogger(FoundationCustomerPersonalEditComposer.class);
    /**
     * Sync button. onClick$btnSyncCustomerCif re-enables it only when the CIF field is empty.
     */
    private Button btnSyncCustomerCif;
    /**
     * Shows "Subscription", "Redemption", both joined by a comma, or "-", derived in
     * doAfterCompose from the customer's suspension status.
     */
    private Label suspensionTypeValue;

    /*
     * Tab General Info
     */
    private Listbox cmbCountry;

    /**
     * Tax identification field. It shows "-" when the customer has none and must be non-empty when
     * the selected nationality item's value is "USA".
     */
    private Textbox txtTIN;

    /**
     * Card number field. onSelect$cmbCustomerSegment makes it editable only for one segment lookup
     * code.
     */
    private Textbox txtBECNumber;
    private Label lblCifValue;
    /**
     * A Label despite its prefix. Its text is the CIF used by the sync inquiry and is copied to
     * cifBank in getArg.
     */
    private Label txtCifBank;
    private Label lblSid;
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
    private Listbox cmbCountryofNationality;
    private Listbox cmbCustomerSegment;
    private Textbox txtBranchCode;
    private Button btnSearchBranchCode;
    private Textbox txtBranchName;
    private Textbox txtRoCode;
    private Textbox txtRoName;
    private Radiogroup rgrHoldMail;

    private Textbox txtNpwp;
    private Label lblRiskProfile;
    private Label lblLastAssess;
    /**
     * Filled with one item per Score by setCustomerRiskProfile. Each item's value is the score id,
     * which getArg writes to riskProfileId, separate from the questionnaire score kept in scoreId.
     */
    private Listbox cmbRiskProfileCustomer;
    private Label errRiskProfileCustomerValidation;
    private Listbox cmbInvPurpose;
    private Listbox cmbSourceOfIncome;
    private Listbox cmbTotalIncomeAnnum;
    private Listbox cmbEmploymentStatus;
    private DateboxRefined dtbSpouseDateBirth;
    /**
     * Container that initGeneralInfo fills with one Checkbox per interest lookup. getArg casts
     * every child to Checkbox, so it must hold nothing else.
     */
    private Vbox chkInterest;
    /**
     * Risk profile answers, taken from the stored profiles or from the last questionnaire. They
     * are passed back to the questionnaire dialog on reassessment and copied to the customer by
     * getArg.
     */
    private ListModelList answerModelList;
    /**
     * "Other" interest. When checked, getArg adds an interest with no type and the text of
     * txtOther.
     */
    private Checkbox chkOther;
    private Textbox txtOther;
    private Div divCommonCustomerPersonalGeneralInfoEdit;
    /**
     * Items hold the whole SellingAgent object as their value, which getArg and
     * onSelect$cmbSellingAgent cast back.
     */
    private Listbox cmbSellingAgent;
    private Textbox txtSellingAgentName;
    /**
     * Yes and No radios are added at runtime by initGeneralInfo. The whole group is disabled when
     * the cooling-off system parameter is 0.
     */
    private Radiogroup rgrCoolingOffRight;
    /**
     * Employee status radios are created at runtime, employee first and non-employee second; the
     * sync code selects them by index 0 and 1.
     */
    private Radiogroup rgrIsEmployee;
    private Textbox txtEmployeeId;
    private Label lblSACode;
    private Listbox cmbCountryofBirth;
    private Listbox cmbAssetOwner;
    private Listbox cmbStatementType;

    private Label errCountry;
    private Label errTIN;
    private Label errFirstNameEmpty;
    private Label errLastNameEmpty;
    private Label errGenderEmpty;
    private Label errPlaceOfBirthEmpty;
    private Label errDateOfBirthEmpty;
    private Label errDateOfBirthNoFuture;
    private Label errCitizenshipEmpty;
    private Label errCountryofNationalityEmpty;
    private Label errFundSourceEmpty;
    private Label errStatementTypeEmpty;
    private Label errCustomerSegmentEmpty;
    private Label errBranchCodeEmpty;
    private Label errRoCodeEmpty;
    private Label errNpwpEmpty;
    private Label errRiskProfileEmpty;
    private Label errInvPurposeEmpty;
    private Label errReligionEmpty;
    private Label errEducationalEmpty;
    /**
     * Required marker for the tax number. setCitizenship shows it only when the selected
     * citizenship label is WNI, matching the NPWP checks in doValidate.
     */
    private Label npwpmandatory;
    private Label errMissingId;
    private Label errSellingAgentEmpty;
    private Label errMaritalStatusEmpty;
    private Label errSourceOfIncomeEmpty;
    private Label errTotalIncomePerAnnumEmpty;
    private Label errIsEmployee;
    private Label errEmployeeIdEmpty;
    /**
     * Marker shown next to the employee id while the employee radio is selected; it accompanies
     * enabling txtEmployeeId.
     */
    private Label notifEmployeeId;
    private Label errRiskProfileCustomerEmpty;
    private Label errSpouseName;
    /**
     * Marker shown while the selected marital status carries the married lookup code; the spouse
     * fields are enabled together with it.
     */
    private Label notifSpouseName;

    /*
     * Tab Address
     */
    private Textbox txtLadrLine1;
    private Textbox txtLadrLine2;
    private Textbox txtLadrLine3;
    private Textbox txtLadrLine4;
    private Listbox cmbLadrCountry;
    private Listbox cmbLadrProvince;
    private Listbox cmbLadrCity;
    private Textbox txtLadrPostalCode;

    /**
     * When checked, copies the legal address (Ladr widgets) into the home address (Hadr widgets).
     */
    private Checkbox chkSameLegalAddress;

    private Textbox txtHadrLine1;
    private Textbox txtHadrLine2;
    private Textbox txtHadrLine3;
    private Textbox txtHadrLine4;
    private Listbox cmbHadrCountry;
    private Listbox cmbHadrProvince;
    private Listbox cmbHadrCity;
    private Textbox txtHadrPostalCode;

    /**
     * When checked, copies the home address into the mailing address (Madr widgets).
     */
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

    /*
     * Tab Contact
     */
    private Textbox txtResidentContactNo;
    private Textbox txtMobileContactNo;
    private Textbox txtOfficeContactNo;
    private Textbox txtFaxNo;
    private Textbox txtEmail;
    /**
     * Required marker for e-mail. setEmail shows it unconditionally, and doValidate always
     * requires a non-empty, valid address.
     */
    private Label emailmandatory;
    /**
     * This and the other preference listboxes are filled only while initContact walks a contact of
     * the customer-contact type.
     */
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
    private Label errEmailEmpty;

    /*
     * Tab Beneficiary
     */
    private Div divCommonCustomerPersonalBeneficiaryEdit;
    private Grid gridBeneficiaryEdit;
    private ListModelList beneficiaryModelList;
    private Button btnBeneficiaryAdd;

    /*
     * Tab Identification
     */
    private Div divCommonCustomerPesonalIdentificationEdit;
    /**
     * Live list behind the identification grid. Add, edit, delete and sync all change it in place,
     * and getArg uses the same objects as the customer's ids, setting their sequence numbers.
     */
    private ListModelList identificationModelList;
    private Grid grdIdentificationInformation;

    /*
     * Tab Document
     */
    private Div divCommonCustomerPersonalDocumentsEdit;
    private Grid gridDocumentResult;
    /**
     * Live list behind the document grid. getArg uses its objects as the customer's documents,
     * after numbering them.
     */
    private ListModelList documentModelList;

    /*
     * Common
     */
    private Label errCommonError;

    /*
     * Variable
     */
    private UUID salesId = null;
    /**
     * Id of the branch shown in txtBranchCode and txtBranchName. The textboxes hold only code and
     * name, so this id is what getArg saves. It is set by initGeneralInfo, custodian mode, the
     * branch dialog and the sync.
     */
    private UUID branchId = null;
    /**
     * Risk profile score from the stored customer or from the last completed questionnaire; getArg
     * writes it to riskProfileIdCustomer.
     */
    private UUID scoreId = null;
    /**
     * Id of the first lookup detail of the SA code category, set by getSACode and saved by getArg.
     */
    private UUID saCode = null;

    /**
     * Values of the asset owner items built by getAssetOwner. getLabelValue returns them as
     * Integer and getArg stores them as short.
     */
    private static final int MYSELF = 1;
    private static final int REPRESENTING = 2;
    /**
     * Values of the two statement items that getStatementType builds.
     */
    private static final int HARDCOPY = 1;
    private static final int E_STATEMENT = 2;

    /**
     * Application type code read in applyConditionalAttribute. It chooses which rows are shown and
     * whether doValidate requires a selling agent. It stays 0 if the parameter cannot be parsed,
     * so neither mode applies.
     */
    private short appType;
    private Row rowSellingAgentCode;
    private Row rowSellingAgentName;
    private Row rowBranchCode;
    private Row rowBranchName;
    private Row rowROCode;
    private Row rowROName;
    /**
     * Hold mail row. Custodian mode hides it and forces the No radio.
     */
    private Row rowHoldMail;

    /**
     * Taken from the "customer" argument at compose time and stamped on every copy built by getArg
     * and setIsEmployee, even when the customer itself is reloaded by id.
     */
    private Date lastVersionDate;

    /**
     * Questionnaire handed to the assessment dialog. It is replaced on every Assess click, and
     * getArg copies its id only when the dialog has set one.
     */
    private Questionnaire questionnaire = new Questionnaire();

    /**
     * Formats the last-assessed date after a new questionnaire, using the application's date
     * format.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
    /**
     * Marital status lookup code, stored in each item's LISTBOX_ATTRIBUTE_VALUE attribute, that
     * enables the spouse fields and makes the spouse name required.
     */
    private static final String MARRIED_MARITAL_STATUS = "3";

    /**
     * Attribute key under which each lookup item keeps its lookup code, because the item value
     * already holds the lookup detail id.
     */
    private static final String LISTBOX_ATTRIBUTE_VALUE = "listbox_value";
    /**
     * Country code preselected as nationality when the citizenship is WNI, read once from the
     * foundation resources.
     */
    private static final String DEFAULT_COUNTRY_CODE = ResourceHelper.getFoundationResource("zul.defaultCountryCode");

    /**
     * Countries cached lazily by renderListboxCountry and renderListboxCountryForeigner.
     * initAddress and getCountry use their own local lists, which do not touch this cache.
     */
    private List<Country> countryList = null;
    /**
     * Maps country code to the item currently in the nationality listbox, so a code can be
     * selected without searching. setCitizenship clears it only when a citizenship item beyond
     * index 0 is selected.
     */
    private HashMap<String, Listitem> countryListItem = new HashMap<>();
    /**
     * Key selected in the nationality listbox when the requested code is null or has no item.
     */
    private String COUNTRY_PS = "00";
    /**
     * Deep copy of the customer taken once init has finished. getArg compares the rebuilt
     * customer, its contacts, ids and documents against it to find mandatory changes.
     */
    private Customer customerData = null;
    private Label errNpwpLength;
    private Label errNpwpFormat;

    /**
     * Builds the whole screen once ZK has composed the window. The window must sit inside
     * MainWinFundationCustomerSearch, and the "customer" argument must be present even when
     * "customerId" is given, because its last version date is read unconditionally.
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // Runs the inherited compose step before any widget field or the arg map is used below.
        super.doAfterCompose(comp);

        parent = (MainWinFundationCustomerSearch) winCommonCustomerPersonalTabEdit.getParent();
        // Registers this window with the search window, so the search window can refer to the edit
        // view.
        parent.setWinEdit(winCommonCustomerPersonalTabEdit);
        UUID customerId = (UUID) arg.get("customerId");
        Customer customer = null;
        Customer customerMap = (Customer) arg.get("customer");
        log.debug("customerId : " + customerId);
        log.debug("customerMap : " + customerMap);

        // Read from the argument object, not from the reloaded customer. A missing "customer"
        // argument throws here, before any tab is filled.
        this.lastVersionDate = customerMap.getLastVersionDate();

        // With an id the customer is reloaded from CustomerEngine. getCustomerById returns null
        // after showing a notification if loading fails, and then no tab is filled.
        if (customerId != null) {
            customer = getCustomerById(customerId);
        } else {
            customer = customerMap;
        }

        if (customer != null) {
            // Order matters. initGeneralInfo creates the radios and lookup items that
            // applyConditionalAttribute, setMaritalStatus and later handlers select by index or
            // label, and applyConditionalAttribute runs last so custodian mode overrides the
            // branch, RO and hold mail values just loaded.
            initGeneralInfo(customer);
            initIdentification(customer);
            initAddress(customer);
            initContact(customer);
            initDocuments(customer);
            applyConditionalAttribute();
            // The baseline is copied from the domain object, not from the widgets, so fields shown
            // differently on screen (such as a TIN shown as "-") still compare against their
            // stored value.
            customerData = (Customer) DeepCopy.copy(customer);
            CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
            SuspensionType suspensionStatus = null;
            suspensionStatus = customerEngine.getCustomerSuspensionStatus(customer.getCustomerId());
            String suspension;
            if (suspensionStatus != null) {
                // -1 in a direction means that direction is suspended. For example, subscription
                // -1 with redemption 0 shows "Subscription", both -1 shows "Subscription,
                // Redemption", and neither -1 or no status at all shows "-".
                if (suspensionStatus.getSubscription() == -1) {
                    if (suspensionStatus.getRedemption() == -1) {
                        suspension = "Subscription, Redemption";
                    } else {
                        suspension = "Subscription";
                    }
                } else {
                    if (suspensionStatus.getRedemption() == -1) {
                        suspension = "Redemption";
                    } else {
                        suspension = "-";
                    }
                }
            } else {
                suspension = "-";
            }

            suspensionTypeValue.setValue(suspension);
        }

        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        // Both system parameters are parsed with Integer.parseInt, so a non-numeric value throws
        // and ends doAfterCompose with the exception.
        SysParam beneficiaryStatus = refEngine.getSysParamById(SysParamId.BENEFICIARY_STATUS);
        int benStat = Integer.parseInt(beneficiaryStatus.getParamValue());

        SysParam coolingOffStatus = refEngine.getSysParamById(SysParamId.COOLING_OFF_STATUS);
        int coolOffStat = Integer.parseInt(coolingOffStatus.getParamValue());
        // A cooling-off status of 0 disables every radio in the group. The selection made from the
        // stored flag stays and is still written back by getArg.
        if (coolOffStat == 0) {
            for (Object rdChild : this.rgrCoolingOffRight.getChildren()) {
                Radio rd = (Radio) rdChild;
                rd.setDisabled(true);
            }
        }

    }

    /**
     * Apply conditional attribute
     */
    private void applyConditionalAttribute() {
        // Shows or hides rows according to the APPLICATION_TYPE system parameter. Custodian mode
        // also fixes the branch to the logged-in principal's context and the RO to the first sales
        // entry, replacing what initGeneralInfo loaded.
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        try {
            // Short.valueOf throws NumberFormatException for a non-numeric value. That exception
            // is caught below, leaving appType unchanged and every row at its page default.
            appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
            // Selling agent mode hides the selling agent rows and shows branch, RO and hold mail,
            // which the user sets through the search dialogs.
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

                ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
                // The branch comes from the authenticated principal's context id, so every
                // customer edited in this mode is saved with the user's own branch.
                draritor.avantrade.foundation.model.domain.Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
                // The code and name are always copied, but branchId keeps its previous value when
                // the looked-up branch has no id.
                if (branch.getBranchId() != null) {
                    branchId = branch.getBranchId();
                }
                txtBranchCode.setValue(branch.getBranchCode());
                txtBranchName.setValue(branch.getBranchName());
                rowROCode.setVisible(false);
                rowROName.setVisible(false);

                // In custodian mode the RO is the first entry returned by getListSales, if any.
                List<?> salesList = referenceLookupEngine.getListSales();
                if (!salesList.isEmpty()) {
                    Sales sales = (Sales) salesList.get(0);
                    if (sales.getSalesId() != null) {
                        salesId = sales.getSalesId();
                    }
                    txtRoCode.setValue(sales.getSalesCode());

                    txtRoName.setValue(sales.getSalesName());
                }
                rowHoldMail.setVisible(false);
                // Index 1 is the No radio, because initGeneralInfo adds Yes before No to this
                // group.
                rgrHoldMail.setSelectedIndex(1);
            }
        } catch (NumberFormatException e) {
            log.error(e.getMessage(), e);
        } catch (DraritorException e) {
            log.error(e.getMessage(), e);
        }

    }

    /**
     * Method to initiate General Info Tab
     *
     * @param customer
     * @throws DraritorException
     */
    private void initGeneralInfo(Customer customer) throws DraritorException {
        // Copies the stored general info into the widgets, creates the runtime radio and
        // citizenship items, and fills every lookup listbox with its current value selected. A
        // null field leaves the widget at its page default rather than clearing it.
        log.debug("initGeneralInfo");
        if (customer.getCif() != null) {
            lblCifValue.setValue(customer.getCif().toString());
        }

        if (customer.getCifBank() != null) {
            txtCifBank.setValue(customer.getCifBank());
        }

        if (customer.getSid() != null) {
            lblSid.setValue(customer.getSid());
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

        if (customer.getRiskProfileIdCustomer() != null) {
            // Shows the name of the customer's own risk profile score. getRiskProfile may set the
            // same label again when risk profile answers exist.
            lblRiskProfile.setValue(getScoreDescription(customer.getRiskProfileIdCustomer()));
        }

        if (customer.getCardNo() != null) {
            txtBECNumber.setValue(customer.getCardNo());
        }
        if (customer.getEmployeeId() != null) {
            txtEmployeeId.setValue(customer.getEmployeeId());
        }

        // Runtime radios carry their code as a String value, which getArg parses back with
        // Short.parseShort and doValidate compares as a string.
        Radio danamonEmployee = new Radio(DanamonEmployeeStatus.DANAMON_EMPLOYEE.getValue());
        danamonEmployee.setValue(String.valueOf(DanamonEmployeeStatus.DANAMON_EMPLOYEE.getCode()));
        danamonEmployee.setParent(rgrIsEmployee);

        Radio nonDanamonEmployee = new Radio(DanamonEmployeeStatus.NON_DANAMON_EMPLOYEE.getValue());
        nonDanamonEmployee.setValue(String.valueOf(DanamonEmployeeStatus.NON_DANAMON_EMPLOYEE.getCode()));
        nonDanamonEmployee.setParent(rgrIsEmployee);
        // The employee radio is preselected only when the customer has a gender. Then the employee
        // code selects the first radio and enables the id box, and any other value, including
        // null, selects the second radio and disables it.
        if (customer.getGender() != null) {

            if (customer.getIsEmployee() != null && (customer.getIsEmployee()) == DanamonEmployeeStatus.DANAMON_EMPLOYEE.getCode()) {

                rgrIsEmployee.setSelectedItem(danamonEmployee);
                txtEmployeeId.setDisabled(false);
                notifEmployeeId.setVisible(true);

            } else {
                rgrIsEmployee.setSelectedItem(nonDanamonEmployee);
                txtEmployeeId.setDisabled(true);
                notifEmployeeId.setVisible(false);
            }
        }

        // Male is added first (index 0) and female second (index 1); the sync relies on these
        // indexes.
        Radio male = new Radio(Gender.MALE.getValue());
        male.setValue(String.valueOf(Gender.MALE.getCode()));
        male.setParent(rgrGender);

        Radio female = new Radio(Gender.FEMALE.getValue());
        female.setValue(String.valueOf(Gender.FEMALE.getCode()));
        female.setParent(rgrGender);

        if (customer.getGender() != null) {
            // Any stored gender other than the male code selects female.
            if (customer.getGender() == Gender.MALE.getCode()) {
                rgrGender.setSelectedItem(male);
            } else {
                rgrGender.setSelectedItem(female);
            }
        }

        // Both hold mail radios are disabled, so this value can only come from the stored customer
        // or from custodian mode.
        Radio holdmailYes = new Radio(HoldMail.YES.getValue());
        holdmailYes.setValue(String.valueOf(HoldMail.YES.getCode()));
        holdmailYes.setParent(rgrHoldMail);
        holdmailYes.setDisabled(true);

        Radio holdmailNo = new Radio(HoldMail.NO.getValue());
        holdmailNo.setValue(String.valueOf(HoldMail.NO.getCode()));
        holdmailNo.setParent(rgrHoldMail);
        holdmailNo.setDisabled(true);

        if (customer.getHoldMail() != null) {
            if (customer.getHoldMail() == HoldMail.YES.getCode()) {
                rgrHoldMail.setSelectedItem(holdmailYes);
            } else {
                rgrHoldMail.setSelectedItem(holdmailNo);
            }
        }

        // Cooling-off radios hold Short codes as strings; Yes is added before No.
        Radio CoolingOffRightYes = new Radio(CoolingOffRight.YES.getValue());
        CoolingOffRightYes.setValue(Short.toString(CoolingOffRight.YES.getCode()));
        CoolingOffRightYes.setParent(rgrCoolingOffRight);

        Radio CoolingOffRightNo = new Radio(CoolingOffRight.NO.getValue());
        CoolingOffRightNo.setValue(Short.toString(CoolingOffRight.NO.getCode()));
        CoolingOffRightNo.setParent(rgrCoolingOffRight);

        if (customer.getCoolingPeriodFlag() != null) {
            if (customer.getCoolingPeriodFlag() == CoolingOffRight.YES.getCode()) {
                rgrCoolingOffRight.setSelectedItem(CoolingOffRightYes);
            } else {
                rgrCoolingOffRight.setSelectedItem(CoolingOffRightNo);
            }
        }

        // WNA is appended before WNI. Code elsewhere finds these items by label and by index, so
        // their order must not change.
        Listitem wna = new Listitem(Citizenship.WNA.getValue());
        wna.setValue(String.valueOf(Citizenship.WNA.getCode()));
        wna.setParent(cmbCitizenship);

        Listitem wni = new Listitem(Citizenship.WNI.getValue());
        wni.setValue(String.valueOf(Citizenship.WNI.getCode()));
        wni.setParent(cmbCitizenship);

        if (customer.getCitizenship() != null) {
            // Any stored citizenship other than the WNA code selects WNI.
            if (customer.getCitizenship() == Citizenship.WNA.getCode()) {
                cmbCitizenship.setSelectedItem(wna);
            } else {
                cmbCitizenship.setSelectedItem(wni);
            }
        }

        if (customer.getTin() != null) {
            txtTIN.setValue(customer.getTin());
        } else {
            txtTIN.setValue("-");
        }

        // getBranchById returns null after showing a notification when loading fails. The branch
        // fields then stay empty and branchId keeps its earlier value.
        Branch branch = getBranchById(customer.getBranchId());
        if (branch != null) {
            branchId = branch.getBranchId();
            txtBranchCode.setValue(branch.getBranchCode());
            txtBranchName.setValue(branch.getBranchName());
        }

        // getSalesById behaves the same way: on failure the RO fields stay empty and salesId is
        // not set.
        Sales sales = getSalesById(customer.getSalesId());
        if (sales != null) {
            salesId = sales.getSalesId();
            txtRoCode.setValue(sales.getSalesCode());
            txtRoName.setValue(sales.getSalesName());
        }
        // Starts as the stored value, so getArg writes back the same risk profile unless a new
        // questionnaire replaces it.
        scoreId = customer.getRiskProfileIdCustomer();
        getLookupCategory(LookupCategory.SALUTATION, cmbSalutation, customer.getSalutation());

        getLookupCategory(LookupCategory.MARITAL_STATUS, cmbMaritalStatus, customer.getMaritalStatus());

        getLookupCategory(LookupCategory.EDUCATIONAL_BACKGROUND, cmbEducationalBackground, customer.getEducationBackground());

        getLookupCategory(LookupCategory.RELIGION, cmbReligion, customer.getReligion());

        getLookupCategory(LookupCategory.CUSTOMER_SEGMENT, cmbCustomerSegment, customer.getSegment());

        // Fills the risk profile listbox from all scores, preselecting the customer's
        // riskProfileId.
        setCustomerRiskProfile(customer);

        getLookupCategory(LookupCategory.INVESTMENT_PURPOSE, cmbInvPurpose, customer.getInvestmentPurpose());

        getLookupCategory(LookupCategory.SOURCE_OF_FUNDS, cmbSourceOfIncome, customer.getFundSource());

        getLookupCategory(LookupCategory.ANNUAL_INCOME_PERSONAL, cmbTotalIncomeAnnum, customer.getIncome());

        // The checkboxes are built first, and then the entry without a type fills the Other box.
        getLookupCategoryCheckBox(LookupCategory.INTEREST, chkInterest, customer.getCustomerInterests());
        if (customer.getCustomerInterests() != null) {
            getInterestOther(customer.getCustomerInterests());
        }

        if (customer.getCustomerRiskProfiles() != null) {
            getRiskProfile(customer.getCustomerRiskProfiles(), customer);
        }

        // Runs after the marital listbox is filled, so the spouse fields start enabled only for a
        // stored married status.
        setMaritalStatus();

        setSellingAgent(customer.getSellingAgentId());
        // The stored country code becomes the preselected nationality, but only for non-WNI
        // citizenship; WNI always uses DEFAULT_COUNTRY_CODE.
        setCitizenship(customer.getCountryCode());
        getSACode(LookupCategory.SINVEST_SA_CODE);

        // Asset owner items use fixed values. Statement items come from a lookup category and
        // carry Integer values, which onClick$btnSave compares with 1.
        getAssetOwner(customer.getAssetOwner());
        System.out.println("=================statement type: " + customer.getStatementType());
        getLookupCategoryStatement(LookupCategory.STATEMENT_TYPE, cmbStatementType, customer.getStatementType());
        setEmail();
    }

    /*
     * Call lookup SA code
     */
    private void getSACode(LookupCategory lookupCategory) {
        // Only the first detail of the category is used: its value is shown in lblSACode and its
        // id kept in saCode for getArg.
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        List<LookupDetail> lookupDetailList = new ArrayList<>();
        try {
            // On failure a notification window opens and the list stays as the empty list created
            // above.
            lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);

        } catch (DraritorException e) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabEdit);
        }
        LookupDetail lookupDetail = new LookupDetail();
        if (lookupDetailList != null) {
            lookupDetail = lookupDetailList.get(0);
        }

        lblSACode.setValue(lookupDetail.getLookupValue());
        saCode = lookupDetail.getLookupDtlId();
    }

    /**
     * Method to initiate customer risk profile
     *
     * @param customer
     */
    private void setCustomerRiskProfile(Customer customer) {
        // Each score becomes an item whose value is the score id and whose attribute is the score
        // code. The item whose id equals the customer's riskProfileId is selected, and a null
        // stored id selects nothing.
        CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
        try {
            List<Score> scores = customerEngine.getAllScore();
            for (Score score : scores) {
                Listitem listitem = new Listitem();
                listitem.setAttribute(LISTBOX_ATTRIBUTE_VALUE, score.getScoreCode());
                listitem.setValue(score.getScoreId());
                listitem.setLabel(score.getScoreName());
                listitem.setParent(cmbRiskProfileCustomer);
                if (score.getScoreId().equals(customer.getRiskProfileId())) {
                    cmbRiskProfileCustomer.setSelectedItem(listitem);
                }
            }
        } catch (DraritorException e) {
            // A failure is only logged and leaves the listbox without score items.
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Fills cmbCountry with a please-select item followed by every country valued by its alpha-3
     * code, selecting the one whose short name equals the customer's. The selected index is i + 1
     * because the please-select item occupies index 0: a match at i = 0 selects index 1.
     */
    private void getCountry(Customer customer) throws DraritorException {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        List<Country> countryList = referenceLookupEngine.getCountries();

        Listitem defaultListItem = new Listitem();
        defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
        defaultListItem.setParent(cmbCountry);

        for (int i = 0; i < countryList.size(); i++) {
            Listitem listitem = new Listitem();
            listitem.setValue(countryList.get(i).getAlpha3Code());
            listitem.setLabel(countryList.get(i).getShortName());
            listitem.setParent(cmbCountry);

            if (customer.getShortName().equals(countryList.get(i).getShortName())) {
                cmbCountry.setSelectedIndex(i + 1);
            }
        }
    }

    /**
     * Adds one item per selling agent, labelled with its code and valued with the whole agent, and
     * selects the agent whose id matches while filling its display name. If the engine fails the
     * listbox receives no agent items.
     */
    private void setSellingAgent(UUID sellingAgentId) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        List<SellingAgent> sellingAgents = null;
        try {
            sellingAgents = referenceLookupEngine.getSellingAgents();
        } catch (DraritorException e) {
            log.error(e.getMessage(), e);
        }
        if (sellingAgents != null) {
            for (SellingAgent sa : sellingAgents) {
                Listitem item = new Listitem(sa.getSellingAgentCode(), sa);
                item.setParent(cmbSellingAgent);
                // The stored id is the argument of equals, so a null sellingAgentId simply matches
                // nothing.
                if (sa.getSellingAgentId().equals(sellingAgentId)) {
                    item.setSelected(true);
                    txtSellingAgentName.setText(sa.getDisplayName());
                }
            }
        }
    }

    /**
     * Method to initiate identification tab
     *
     * @param customer
     * @throws DraritorException
     * @throws IOException
     */
    private void initIdentification(Customer customer) throws DraritorException, IOException {
        // Rebuilds the identification model from the customer's ids and attaches any stored scan
        // file to each one, so downloads and the upload check in doValidate can see it.
        identificationModelList = new ListModelList();
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        String clientCode = "";
        if (customer.getClientCode() != null) {
            clientCode = customer.getClientCode();
        }
        for (CustomerId custId : customer.getCustomerIds()) {
            String directory = ResourceHelper.getFoundationResource("enum.lapmn.directory");
            String documentType = "";
            boolean checkFile = false;

            // The id type's lookup code chooses the file name part: NID becomes KTP, PAS becomes
            // PASS, KTS becomes KITAS, and any other code is used as is.
            LookupDetail lookupDetail = referenceLookupEngine.getLookupById(custId.getIdType());
            if (lookupDetail.getLookupCode().equalsIgnoreCase("NID")) {
                documentType = "KTP";
            } else if (lookupDetail.getLookupCode().equalsIgnoreCase("PAS")) {
                documentType = "PASS";
            } else if (lookupDetail.getLookupCode().equalsIgnoreCase("KTS")) {
                documentType = "KITAS";
            } else {
                documentType = lookupDetail.getLookupCode();
            }
            // The path is the configured directory, a slash, then clientCode-type.
            // FileUtil.getUploadedFileExt returns the extension of the stored file, which is
            // appended as is. For client code "C1" and an NID id, the base name is "C1-KTP".
            String fileName = clientCode + "-" + documentType;
            String filePath = directory + "/" + fileName;
            String fileExt = FileUtil.getUploadedFileExt(filePath);
            // With no file found, the id keeps no bytes, and for a passport doValidate then
            // reports the missing upload.
            if (fileExt != null) {
                custId.setFileName(fileName + fileExt);
                // Files.readAllBytes throws IOException when the file cannot be read, and that
                // ends doAfterCompose.
                custId.setUploadedFile(Files.readAllBytes(Paths.get(filePath + fileExt)));
            }
        }
        if (customer.getCustomerIds() != null) {
            identificationModelList.addAll(customer.getCustomerIds());
        }

        // The renderer is created after the model so its row counter starts at 0 for this render.
        grdIdentificationInformation.setModel(identificationModelList);
        grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
    }

    /**
     * Method to initiate Address Tab
     *
     * @param customer
     */
    private void initAddress(Customer customer) {
        // Fills the three address blocks from the customer's addresses and then builds each
        // country, province and city cascade with the stored codes selected.
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

        List<CustomerAddress> addressList = customer.getCustomerAddresses();
        List<Country> countryList = new ArrayList<>();

        try {
            countryList = referenceLookupEngine.getCountries();
        } catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonCustomerPersonalTabEdit);
        }
        // Codes default to "" rather than null, because the render methods compare them with
        // equals and an empty code selects only the please-select item.
        String legalCountry = "";
        String legalState = "";
        String legalCity = "";

        String mailCountry = "";
        String mailState = "";
        String mailCity = "";

        String homeCountry = "";
        String homeState = "";
        String homeCity = "";

        // Each address is matched to legal, mailing or home by its type code. If two addresses
        // share a type, the later one overwrites the earlier one.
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

        // Cascades are built country first, then provinces of that country, then cities of that
        // province, because each level's items are fetched using the parent code.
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
     * Initiate Contact Tab
     *
     * @param customer
     */
    private void initContact(Customer customer) {
        // Fills employment and contact fields. Only contacts of the customer-contact type are
        // read, and the five preference listboxes receive their lookup items inside that loop.
        if (customer.getOrgName() != null) {
            txtOrgName.setValue(customer.getOrgName());
        }
        if (customer.getEmploymentDate() != null) {
            dtbEmploymentDate.setValue(customer.getEmploymentDate());
        }

        // Adds the two fixed employment status items and selects the stored one.
        getEmploymentStatus(cmbEmploymentStatus, customer);

        // If no contact has the customer-contact type, the preference listboxes get no lookup
        // items at all.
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

        // Job title, profession and industry are filled once per call, outside the contact loop.
        getLookupCategory(LookupCategory.JOB_TITLE, cmbJobTitle, customer.getJobTitle());

        getLookupCategory(LookupCategory.PROFESSION, cmbProfession, customer.getProfession());
        getLookupCategory(LookupCategory.INDUSTRY_TYPE, cmbIndustry, customer.getIndustryType());
    }

    /**
     * Initiate document
     *
     * @param customer
     * @throws IOException
     * @throws DraritorException
     */
    private void initDocuments(Customer customer) throws IOException, DraritorException {

        // Attaches stored files to the customer's documents and binds the document grid to a model
        // built from that list.
        List<CustomerDocument> document = customer.getCustomerDocuments();
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        String clientCode = "";
        if (customer.getClientCode() != null) {
            clientCode = customer.getClientCode();
        }
        for (CustomerDocument custDoc : customer.getCustomerDocuments()) {
            String directory = ResourceHelper.getFoundationResource("enum.lapmn.directory");
            String documentType = "";
            boolean checkFile = false;

            // Same lookup-code-to-file-name mapping as for identification: NID to KTP, PAS to
            // PASS, KTS to KITAS, otherwise the code itself.
            LookupDetail lookupDetail = referenceLookupEngine.getLookupById(custDoc.getDocumentType());
            if (lookupDetail.getLookupCode().equalsIgnoreCase("NID")) {
                documentType = "KTP";
            } else if (lookupDetail.getLookupCode().equalsIgnoreCase("PAS")) {
                documentType = "PASS";
            } else if (lookupDetail.getLookupCode().equalsIgnoreCase("KTS")) {
                documentType = "KITAS";
            } else {
                documentType = lookupDetail.getLookupCode();
            }

            String fileName = clientCode + "-" + documentType;
            // The path here is the directory string followed directly by clientCode-type, with no
            // separator added.
            String filePath = directory + clientCode + "-" + documentType;
            String fileExt = FileUtil.getUploadedFileExt(filePath);
            if (fileExt != null) {
                custDoc.setFileName(fileName + fileExt);
                custDoc.setUploadedFile(Files.readAllBytes(Paths.get(filePath + fileExt)));
            }
        }
        // The grid model is created from the customer's document list; later adds, edits and
        // deletes work on this model.
        documentModelList = new ListModelList(document);
        gridDocumentResult.setModel(documentModelList);
        gridDocumentResult.setRowRenderer(createDocumentGridRowRenderer());
    }

    /**
     * OnClick Button btnBack
     *
     * @param e
     */
    public void onClick$btnBack(Event e) {
        // Returns to the search window held by the parent, discarding the edits on this screen.
        backTo(parent.getWinSearch(), winCommonCustomerPersonalTabEdit);
    }

    /**
     * Method to do when button save is clicked
     *
     * @param e
     * @throws DraritorException
     */
    public void onClick$btnSave(Event e) throws DraritorException {
        // Index 0 counts as no statement type, leaving 0. Otherwise the item value is the Integer
        // built by getLookupCategoryStatement from the lookup code.
        Integer selectedStatementType = 0;
        if (cmbStatementType.getSelectedIndex() > 0) {
            selectedStatementType = (Integer) (cmbStatementType.getSelectedItem().getValue());
        }

        // Navigation happens only after doValidate passes. Every validation error label is updated
        // before returning, whether it passes or not.
        if (doValidate()) {

            // Statement type 1 first asks for confirmation, and confirmDialogDoYes continues to
            // the confirmation page. Any other value goes there directly.
            if (selectedStatementType.equals(1)) {
                Map<String, Object> map = new HashMap<String, Object>();
                showConfirmDialog(CommonFns.getLabel("msg.common.customer.confirmation.statement"), map);
            } else {
                Map<String, Object> editArgs = getArg();
                // getArg returns null after an exception and shows the common error, so the page
                // stays open.
                if (editArgs != null) {
                    navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerPersonalConfirm"), editArgs, winCommonCustomerPersonalTabEdit);
                }
            }

        }
    }

    /**
     * Opens the identification dialog in add mode: "ind" -1 marks a new entry, and the live model
     * list is passed along with the customer argument.
     */
    public void onClick$btnIdentificationAdd(Event e) {
        Map<String, Object> arg = new HashMap<String, Object>();
        CustomerId object = new CustomerId();
        arg.put("customerIds", identificationModelList);
        arg.put("caller", this);
        arg.put("ind", -1);
        arg.put("customer", (Customer) this.arg.get("customer"));
        Search.addPersonalIdentification(divCommonCustomerPesonalIdentificationEdit, arg, object);
    }

    /**
     * An ind of -1 appends the dialog's object, but only when it has an id number, giving it a
     * fresh random identification id. Any other ind replaces the element at that position. Either
     * way the grid is re-bound so the rows re-render.
     */
    @Override
    public void doAfterAddPersonalIdentification(Integer ind, CustomerId object) {
        if (ind == -1) {
            if (object.getIdNumber() != null) {
                object.setIdentificationId(UUID.randomUUID());
                identificationModelList.add(object);
                grdIdentificationInformation.setModel(identificationModelList);
                grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
            }
        } else if (ind != -1) {
            identificationModelList.set(ind, object);
            grdIdentificationInformation.setModel(identificationModelList);
            // The renderer assigns row indexes from this counter, so it must be 0 before the grid
            // re-renders, or the edit, delete and download links would point at the wrong entries.
            indexIdenRow = 0;
        }
    }

    /**
     * Opens the document dialog with the personal customer type flag; the counter is reset so the
     * next render numbers rows from 0.
     */
    public void onClick$btnDocumentAdd(Event e) {
        Map<String, Object> arg = new HashMap<String, Object>();
        CustomerDocument object = new CustomerDocument();
        indexDocumentSearch = 0;
        arg.put("flagCustomer", CustomerType.PERSONAL.getCode());
        arg.put("caller", this);
        Search.addPersonalDocument(divCommonCustomerPersonalDocumentsEdit, arg, object);
    }

    /**
     * A new document is added only when it has a name. It gets a random document id and a delete
     * status of No. For an edit, the element at that index is kept and the model re-set so the
     * grid re-renders.
     */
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
        } else if (ind != -1) {
            documentModelList.set(ind, documentModelList.get(ind));
            gridDocumentResult.setModel(documentModelList);
            indexDocumentSearch = 0;
        }
    }

    /**
     * OnClick Assess in Risk Profile Customer
     *
     * @param e
     */
    public void onClick$btnAssess(Event e) {
        // Starts a new assessment: a new Questionnaire object replaces the old one, and earlier
        // answers, if any, are passed so the dialog can show them.
        log.debug("onClick$btnAssess");
        Map<String, Object> args = new HashMap<String, Object>();
        this.questionnaire = new Questionnaire();
        args.put("questionnaire", this.questionnaire);

        if (this.answerModelList != null && this.answerModelList.size() > 0) {
            args.put("customerRiskProfileList", this.answerModelList);
        }

        Score score = new Score();
        args.put("caller", this);
        Search.addAssessmentQuestionnaire(this.divCommonCustomerPersonalGeneralInfoEdit, args, score);

    }

    /**
     * Accepts the assessment only when answers exist and the score has an id. It then stamps
     * today's date on the first answer, shows that date, which doValidate requires, keeps the
     * answers and sets scoreId to the new score.
     */
    @Override
    public void doAfterAddAssessmentQuestionnaire(Map<String, Object> args, Score score) {
        List<CustomerRiskProfile> customerRiskProfileList = (List<CustomerRiskProfile>) args.get("customerRiskProfileList");
        if (customerRiskProfileList != null && customerRiskProfileList.size() > 0 && score.getScoreId() != null) {
            lblLastAssess.setValue(sdf.format(new Date()));
            customerRiskProfileList.get(0).setLastUpdatedDate(new Date());
            answerModelList = new ListModelList(customerRiskProfileList);
            lblRiskProfile.setValue(score.getScoreName());
            scoreId = score.getScoreId();
        }

    }

    /**
     * Opens the RO search dialog; doAfterSearchROCode receives the chosen sales entry.
     */
    public void onClick$btnSearchRoCode(Event e) {
        Map<String, Object> args = new HashMap<String, Object>();
        Sales sales = new Sales();

        args.put("caller", this);
        Search.searchROCode(winCommonCustomerPersonalTabEdit, args, sales);
    }

    /**
     * Each of code, name and id is copied only when non-null, so a partial result keeps earlier
     * values for the missing parts.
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
            salesId = sales.getSalesId();
        }
    }

    /**
     * Opens the branch search dialog; doAfterSelectBranch receives the chosen branch.
     */
    public void onClick$btnSearchBranchCode(Event e) {
        Map<String, Object> args = new HashMap<String, Object>();
        Branch branch = new Branch();
        args.put("caller", this);
        Search.searchBranchCode(winCommonCustomerPersonalTabEdit, args, branch);
    }

    /**
     * As with RO selection, each non-null part of the chosen branch replaces the shown value, and
     * branchId is what getArg saves.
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
            branchId = branch.getBranchId();
        }
    }

    // Change Address
    public void onCheck$chkSameLegalAddress(Event e) {
        // Copies the legal address into the home address when checked. Unchecking leaves the
        // copied values in place.
        if (chkSameLegalAddress.isChecked()) {
            txtHadrLine1.setValue(txtLadrLine1.getValue());
            txtHadrLine2.setValue(txtLadrLine2.getValue());
            txtHadrLine3.setValue(txtLadrLine3.getValue());
            txtHadrLine4.setValue(txtLadrLine4.getValue());
            txtHadrPostalCode.setValue(txtLadrPostalCode.getValue());

            if (cmbLadrCountry.getSelectedItem() != null && cmbLadrCountry.getSelectedIndex() > 0) {
                // The two country listboxes are built from the same country list in the same
                // order, so copying the index selects the same country, and the home provinces are
                // then fetched for it.
                cmbHadrCountry.setSelectedIndex(cmbLadrCountry.getSelectedIndex());
                renderListboxProvinces(cmbHadrProvince, cmbHadrCountry.getSelectedItem().getValue().toString(), "");
            }

            if (cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0 && cmbHadrCountry.getSelectedItem() != null) {
                // The province index is copied after the home provinces were rebuilt for the same
                // country, so the same index names the same province.
                cmbHadrProvince.setSelectedIndex(cmbLadrProvince.getSelectedIndex());
            }

            if (cmbLadrCity.getSelectedItem() != null && cmbLadrCity.getSelectedIndex() > 0 && cmbHadrProvince.getSelectedItem() != null) {
                // Home cities are rebuilt for the copied province with the legal city code
                // selected. Without a legal city, the home city box holds only please-select.
                renderListboxCities(cmbHadrCity, cmbHadrProvince.getSelectedItem().getValue().toString(), cmbLadrCity.getSelectedItem().getValue().toString());
            } else {
                renderListboxCities(cmbHadrCity, "", "");
            }
        }
    }

    public void onCheck$chkSameHomeAddress(Event e) {
        // Same copy as above, from the home address into the mailing address.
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
     * Changing the country rebuilds the provinces for it, or for "" when please-select is chosen,
     * and always resets cities to the please-select item only, so a stale city cannot stay
     * selected.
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
     * Changing the province rebuilds the cities for it, or resets them when please-select is
     * chosen.
     */
    public void onSelect$cmbHadrProvince(Event e) {
        if (cmbHadrProvince.getSelectedItem() != null && cmbHadrProvince.getSelectedIndex() > 0) {
            renderListboxCities(cmbHadrCity, cmbHadrProvince.getSelectedItem().getValue().toString(), "");
        } else {
            renderListboxCities(cmbHadrCity, "", "");
        }
    }

    public void onSelect$cmbLadrCountry(Event e) {
        if (cmbLadrCountry.getSelectedItem() != null && cmbLadrCountry.getSelectedIndex() > 0) {
            renderListboxProvinces(cmbLadrProvince, cmbLadrCountry.getSelectedItem().getValue().toString(), "");
        } else {
            renderListboxProvinces(cmbLadrProvince, "", "");
        }
        renderListboxCities(cmbLadrCity, "", "");
    }

    public void onSelect$cmbLadrProvince(Event e) {
        if (cmbLadrProvince.getSelectedItem() != null && cmbLadrProvince.getSelectedIndex() > 0) {
            renderListboxCities(cmbLadrCity, cmbLadrProvince.getSelectedItem().getValue().toString(), "");
        } else {
            renderListboxCities(cmbLadrCity, "", "");
        }
    }

    public void onSelect$cmbMadrCountry(Event e) {
        if (cmbMadrCountry.getSelectedItem() != null && cmbMadrCountry.getSelectedIndex() > 0) {
            renderListboxProvinces(cmbMadrProvince, cmbMadrCountry.getSelectedItem().getValue().toString(), "");
        } else {
            renderListboxProvinces(cmbMadrProvince, "", "");
        }
        renderListboxCities(cmbMadrCity, "", "");
    }

    public void onSelect$cmbMadrProvince(Event e) {
        if (cmbMadrProvince.getSelectedItem() != null && cmbMadrProvince.getSelectedIndex() > 0) {
            renderListboxCities(cmbMadrCity, cmbMadrProvince.getSelectedItem().getValue().toString(), "");
        } else {
            renderListboxCities(cmbMadrCity, "", "");
        }
    }

    /**
     * Unchecking Other also clears its text, so getArg never saves stale text, because it reads
     * txtOther only while the box is checked.
     */
    public void onCheck$chkOther(Event e) {
        if (this.chkOther.isChecked()) {
            this.txtOther.setDisabled(false);
        } else {
            this.txtOther.setValue(null);
            this.txtOther.setDisabled(true);
        }
    }

    /**
     * set main args
     *
     * @return
     */
    private Map<String, Object> getArg() {
        // Builds the arguments for the confirmation page: a customer deep-copied from a fresh
        // original, with every editable value read back from the widgets, plus display labels and
        // the mandatory-change flag. It returns null after any exception.
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("title", CommonFns.getLabel("lbl.foundation.customer.personal.editconfirmtitle"));
        // The confirmation page receives the composer class to use as a string.
        args.put("confirmComposer", "draritor.avantrade.foundation.web.customer.controller.FoundationCustomerPersonalEditConfirmComposer");

        UUID customerId = (UUID) arg.get("customerId");
        Customer originalCustomer = null;
        // The original is reloaded on each save when an id was given, so values not on this screen
        // come from the current stored record rather than from the compose-time copy.
        if (customerId != null) {
            originalCustomer = getCustomerById(customerId);
        } else {
            originalCustomer = (Customer) arg.get("customer");
        }

        try {
            // Edits go to a deep copy, leaving the original untouched for the address comparison
            // below.
            final Customer customer = (Customer) DeepCopy.copy(originalCustomer);

            customer.setLastVersionDate(this.lastVersionDate);

            customer.setCustomerId(originalCustomer.getCustomerId());
            customer.setCustomerType(originalCustomer.getCustomerType());
            customer.setCif(originalCustomer.getCif());
            customer.setCifBank(txtCifBank.getValue());
            customer.setSid(lblSid.getValue());

            customer.setCardNo(txtBECNumber.getValue());

            // Listboxes are read only when an item beyond please-select is chosen. Otherwise the
            // copy keeps the original value, so picking please-select never clears a stored value.
            if (cmbSalutation.getSelectedItem() != null && cmbSalutation.getSelectedIndex() > 0) {
                customer.setSalutation((UUID) cmbSalutation.getSelectedItem().getValue());
            }

            customer.setFirstName(txtFirstName.getValue());
            customer.setMiddleName(txtMiddleName.getValue());
            customer.setLastName(txtLastName.getValue());

            if (rgrIsEmployee.getSelectedItem() != null) {
                // Radio values are code strings created in initGeneralInfo and parsed back to
                // short codes.
                customer.setIsEmployee(Short.parseShort(rgrIsEmployee.getSelectedItem().getValue()));
            }
            customer.setEmployeeId(txtEmployeeId.getValue());

            if (rgrGender.getSelectedItem() != null) {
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
                customer.setCitizenship(Short.parseShort(cmbCitizenship.getSelectedItem().getValue().toString()));
            }

            // Nationality is read through getLabelValue, whose value is the String country code.
            // With nothing selected the map has no value and the country code becomes null.
            Map countryofNationality = this.getLabelValue(cmbCountryofNationality);
            args.put("countryofNationalityLabel", countryofNationality.get("label"));

            String countryCode = (String) countryofNationality.get("value");

            customer.setCountryCode(countryCode);

            args.put("lblSaCode", lblSACode.getValue());

            Map assetOwner = this.getLabelValue(cmbAssetOwner);
            args.put("assetOwnerLabel", assetOwner.get("label"));

            // Asset owner and statement values are Integers in their items, narrowed to short for
            // the customer. A missing value keeps the copy's stored value.
            Integer assetOwnerValue = (Integer) assetOwner.get("value");

            if (assetOwnerValue != null) {
                customer.setAssetOwner(assetOwnerValue.shortValue());
            }

            Map statementType = this.getLabelValue(cmbStatementType);
            args.put("statementTypeLabel", statementType.get("label"));

            Integer statementTypeValue = (Integer) statementType.get("value");

            if (statementTypeValue != null) {
                customer.setStatementType(statementTypeValue.shortValue());
            }
            customer.setSaCode(saCode);

            customer.setCountryCode(countryCode);

            if (cmbCustomerSegment.getSelectedItem() != null && cmbCustomerSegment.getSelectedIndex() > 0) {
                customer.setSegment((UUID) cmbCustomerSegment.getSelectedItem().getValue());
            }

            // Unlike the listboxes, branch and sales ids are always written, so a null id here
            // replaces the stored one.
            customer.setSalesId(salesId);
            customer.setBranchId(branchId);

            if (rgrHoldMail.getSelectedItem() != null) {
                customer.setHoldMail(Short.parseShort(rgrHoldMail.getSelectedItem().getValue()));
            }

            if (questionnaire.getQuestionnaireId() != null) {
                customer.setQuestionnaireId(questionnaire.getQuestionnaireId());
            }

            customer.setTaxIdNo(this.txtNpwp.getValue());
            // The questionnaire score goes to riskProfileIdCustomer; the risk profile listbox
            // below sets riskProfileId.
            customer.setRiskProfileIdCustomer(scoreId);

            // Interests are rebuilt from scratch on every call with new random ids. Each checked
            // box becomes a typed interest, and Other becomes an interest with no type, which is
            // the form getInterestOther reads back.
            customer.setCustomerInterests(new ArrayList<>());

            List<Checkbox> checkboxList = this.chkInterest.getChildren();
            for (Checkbox checkbox : checkboxList) {
                log.debug("checkbox : " + checkbox.isChecked() + ", " + checkbox.getLabel() + ", " + checkbox.getValue());
                if (checkbox.isChecked()) {
                    CustomerInterest interest = new CustomerInterest();
                    interest.setIntCustId(UUID.randomUUID());
                    // Checkbox values are lookup detail ids stored as strings by
                    // getLookupCategoryCheckBox, so UUID.fromString restores them.
                    interest.setInterestType(UUID.fromString(checkbox.getValue()));
                    customer.getCustomerInterests().add(interest);
                }
            }

            if (this.chkOther.isChecked()) {
                CustomerInterest interest = new CustomerInterest();
                interest.setIntCustId(UUID.randomUUID());
                interest.setOtherValue(this.txtOther.getValue());
                customer.getCustomerInterests().add(interest);
            }

            if (cmbRiskProfileCustomer.getSelectedItem() != null && cmbRiskProfileCustomer.getSelectedIndex() > 0) {
                customer.setRiskProfileId((UUID) cmbRiskProfileCustomer.getSelectedItem().getValue());
            }

            if (cmbInvPurpose.getSelectedItem() != null && cmbInvPurpose.getSelectedIndex() > 0) {
                customer.setInvestmentPurpose((UUID) cmbInvPurpose.getSelectedItem().getValue());
            }

            if (cmbSourceOfIncome.getSelectedItem() != null && cmbSourceOfIncome.getSelectedIndex() > 0) {
                customer.setFundSource((UUID) cmbSourceOfIncome.getSelectedItem().getValue());
            }

            if (cmbEmploymentStatus.getSelectedItem() != null && cmbEmploymentStatus.getSelectedIndex() > 0) {
                // The status is chosen by comparing the item label with the same resource texts
                // getEmploymentStatus used as labels.
                if (cmbEmploymentStatus.getSelectedItem().getLabel().equals(ResourceHelper.getFoundationResource(EmploymentStatus.EMPLOYEE.getValue()))) {
                    customer.setEmployementStatus(EmploymentStatus.EMPLOYEE.getCode());
                } else if (cmbEmploymentStatus.getSelectedItem().getLabel().equals(ResourceHelper.getFoundationResource(EmploymentStatus.NON_EMPLOYEE.getValue()))) {
                    customer.setEmployementStatus(EmploymentStatus.NON_EMPLOYEE.getCode());
                }
            }

            if (cmbTotalIncomeAnnum.getSelectedItem() != null && cmbTotalIncomeAnnum.getSelectedIndex() > 0) {
                customer.setIncome((UUID) cmbTotalIncomeAnnum.getSelectedItem().getValue());
            }

            if (rgrCoolingOffRight.getSelectedItem() != null) {
                customer.setCoolingPeriodFlag(Short.parseShort(rgrCoolingOffRight.getSelectedItem().getValue()));
            }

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

            customer.setEmploymentDate(DateUtil.getDateOnly(dtbEmploymentDate.getValue()));

            // The customer-level changes come first; address, contact, id and document keys are
            // appended below, and any key at all marks the edit as a mandatory change.
            List<String> mandatoryFieldsChange = getMandatoryFieldsChange(this.customerData, customer);

            List<CustomerAddress> customerAddressList = new ArrayList<>();
            // Each address is built new from the widgets, in the same legal, mailing, home
            // pattern, and only non-please-select cascade values are copied.
            CustomerAddress legalAddress = new CustomerAddress();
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

            CustomerAddress mailingAddress = new CustomerAddress();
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

            CustomerAddress homeAddress = new CustomerAddress();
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

            // Matching the original's addresses by type carries over id, creator, creation date
            // and delete status, and compares the two. An address type the original lacks gets no
            // id and adds no change key.
            for (CustomerAddress customerAddress : originalCustomer.getCustomerAddresses()) {
                if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType()) {
                    legalAddress.setAddressId(customerAddress.getAddressId());
                    legalAddress.setCreatedBy(customerAddress.getCreatedBy());
                    legalAddress.setCreatedDate(customerAddress.getCreatedDate());
                    legalAddress.setDeleteStatus(customerAddress.getDeleteStatus());
                    mandatoryFieldsChange.addAll(getMandatoryCustomerAddressFieldsChange(customerAddress, legalAddress, AddressType.LEGAL_ADDRESS.getCode()));
                }
                if (AddressType.HOME_ADDRESS.getCode() == customerAddress.getAddressType()) {
                    homeAddress.setAddressId(customerAddress.getAddressId());
                    homeAddress.setCreatedBy(customerAddress.getCreatedBy());
                    homeAddress.setCreatedDate(customerAddress.getCreatedDate());
                    homeAddress.setDeleteStatus(customerAddress.getDeleteStatus());
                    mandatoryFieldsChange.addAll(getMandatoryCustomerAddressFieldsChange(customerAddress, homeAddress, AddressType.HOME_ADDRESS.getCode()));
                }
                if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType()) {
                    mailingAddress.setAddressId(customerAddress.getAddressId());
                    mailingAddress.setCreatedBy(customerAddress.getCreatedBy());
                    mailingAddress.setCreatedDate(customerAddress.getCreatedDate());
                    mailingAddress.setDeleteStatus(customerAddress.getDeleteStatus());
                    mandatoryFieldsChange.addAll(getMandatoryCustomerAddressFieldsChange(customerAddress, mailingAddress, AddressType.MAILING_ADDRESS.getCode()));
                }
            }

            customerAddressList.add(legalAddress);
            customerAddressList.add(mailingAddress);
            customerAddressList.add(homeAddress);

            customer.setCustomerAddresses(customerAddressList);

            CustomerContact customerContact = new CustomerContact();
            // The contact keeps the id of the original's first contact, so a customer without
            // contacts makes get(0) throw, and the catch below returns null.
            customerContact.setContactId(originalCustomer.getCustomerContacts().get(0).getContactId());
            customerContact.setResidentPhoneNo(txtResidentContactNo.getValue());
            customerContact.setMobilePhoneNo(txtMobileContactNo.getValue());
            customerContact.setOfficePhoneNo(txtOfficeContactNo.getValue());
            customerContact.setFaxNo(txtFaxNo.getValue());
            customerContact.setEmailAddress(txtEmail.getValue());

            if (cmbPreferContact.getSelectedItem() != null && cmbPreferContact.getSelectedIndex() > 0) {
                customerContact.setPreferredContact((UUID) cmbPreferContact.getSelectedItem().getValue());
            }

            if (cmbContactTime.getSelectedItem() != null && cmbContactTime.getSelectedIndex() > 0) {
                log.debug("cmbContactTime : {}", cmbContactTime.getSelectedItem().getValue());
                // Time and language values are converted through their string form, while the
                // other preferences are cast, but both give the same UUID.
                customerContact.setPreferredContactTime(UUID.fromString((cmbContactTime.getSelectedItem().getValue()).toString()));
            }

            if (cmbContactLanguage.getSelectedItem() != null && cmbContactLanguage.getSelectedIndex() > 0) {
                log.debug("cmbContactLanguage: {}", cmbContactLanguage.getSelectedItem().getValue());
                customerContact.setPreferredLanguage(UUID.fromString((cmbContactLanguage.getSelectedItem().getValue()).toString()));
            }

            if (cmbPreferMedia.getSelectedItem() != null && cmbPreferMedia.getSelectedIndex() > 0) {
                log.debug("cmbPreferMedia: {}", cmbPreferMedia.getSelectedItem().getLabel());
                customerContact.setPreferredContactMedia((UUID) cmbPreferMedia.getSelectedItem().getValue());
            }

            if (cmbPreferEvent.getSelectedItem() != null && cmbPreferEvent.getSelectedIndex() > 0) {
                customerContact.setPreferredContactEvent((UUID) cmbPreferEvent.getSelectedItem().getValue());
            }

            customerContact.setContactType(CustomerContactType.CUSTOMER_CONTACT.getCode());
            List<CustomerContact> customerContacts = new ArrayList<>();

            customerContact.setDeleteStatus(Status.Active.getCode());

            customerContact.setFirstName(txtFirstName.getValue());
            log.debug("check : " + customerContact.getPreferredContactTime() + ", " + customerContact.getPreferredLanguage());
            customerContacts.add(customerContact);
            customer.setCustomerContacts(customerContacts);

            // Contacts are matched by type and first name, and the contact's first name here is
            // the customer's first name. For example, renaming the customer from "A" to "B" finds
            // no old contact named "B", so all four keys for "B" are added.
            for (CustomerContact newCustContact : customer.getCustomerContacts()) {
                boolean isCustContactFound = false;
                for (CustomerContact oldCustContact : this.customerData.getCustomerContacts()) {
                    if (ObjectsUtil.equalsIgnoreEmpty(oldCustContact.getContactType(), newCustContact.getContactType())) {
                        if (ObjectsUtil.equalsIgnoreEmpty(oldCustContact.getFirstName(), newCustContact.getFirstName())) {
                            if (!ObjectsUtil.equalsIgnoreEmpty(oldCustContact.getResidentPhoneNo(), newCustContact.getResidentPhoneNo())) {
                                mandatoryFieldsChange.add("customerContact." + newCustContact.getContactType() + "." + newCustContact.getFirstName() + ".residentPhoneNo");
                            }
                            if (!ObjectsUtil.equalsIgnoreEmpty(oldCustContact.getMobilePhoneNo(), newCustContact.getMobilePhoneNo())) {
                                mandatoryFieldsChange.add("customerContact." + newCustContact.getContactType() + "." + newCustContact.getFirstName() + ".mobilePhoneNo");
                            }
                            if (!ObjectsUtil.equalsIgnoreEmpty(oldCustContact.getEmailAddress(), newCustContact.getEmailAddress())) {
                                mandatoryFieldsChange.add("customerContact." + newCustContact.getContactType() + "." + newCustContact.getFirstName() + ".emailAddress");
                            }
                            isCustContactFound = true;
                            break;
                        }
                    }
                }

                if (!isCustContactFound) {
                    mandatoryFieldsChange.add("customerContact." + newCustContact.getContactType() + "." + newCustContact.getFirstName() + ".firstName");
                    mandatoryFieldsChange.add("customerContact." + newCustContact.getContactType() + "." + newCustContact.getFirstName() + ".residentPhoneNo");
                    mandatoryFieldsChange.add("customerContact." + newCustContact.getContactType() + "." + newCustContact.getFirstName() + ".mobilePhoneNo");
                    mandatoryFieldsChange.add("customerContact." + newCustContact.getContactType() + "." + newCustContact.getFirstName() + ".emailAddress");
                }
            }

            // The id list is the live model list itself. Its objects get sequence numbers starting
            // at 1 (three ids get 1, 2, 3) and are compared with every baseline id of the same
            // type.
            List<CustomerId> customerIdList = identificationModelList;
            customer.setCustomerIds(new ArrayList<CustomerId>());
            int seq = 1;
            for (CustomerId custId : customerIdList) {
                custId.setSeq((long) seq);
                customer.getCustomerIds().add(custId);
                seq++;

                for (CustomerId oldCustId : this.customerData.getCustomerIds()) {
                    if (ObjectsUtil.equalsIgnoreEmpty(oldCustId.getIdType(), custId.getIdType())) {
                        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustId.getIdNumber(), custId.getIdNumber())) {
                            // Keys use the id type. A new id whose type had no baseline entry adds
                            // no key.
                            mandatoryFieldsChange.add("customerIds." + oldCustId.getIdType() + ".idNumber");
                        }
                        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustId.getIdOwnerName(), custId.getIdOwnerName())) {
                            mandatoryFieldsChange.add("customerIds." + oldCustId.getIdType() + ".idOwnerName");
                        }
                        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustId.getIssuedDate(), custId.getIssuedDate())) {
                            mandatoryFieldsChange.add("customerIds." + oldCustId.getIdType() + ".issuedDate");
                        }
                        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustId.getExpiredDate(), custId.getExpiredDate())) {
                            mandatoryFieldsChange.add("customerIds." + oldCustId.getIdType() + ".expiredDate");
                        }
                    }
                }
            }

            List<CustomerDocument> customerDocumentList = documentModelList;
            customer.setCustomerDocuments(new ArrayList<CustomerDocument>());
            seq = 1;
            // Documents are numbered from 1 the same way. An old document matches on both type and
            // number, and then only a changed name is reported.
            for (CustomerDocument customerDocument : customerDocumentList) {
                customerDocument.setSeq((long) seq);
                customer.getCustomerDocuments().add(customerDocument);
                seq++;

                boolean isCustDocFound = false;
                for (CustomerDocument oldCustDoc : this.customerData.getCustomerDocuments()) {
                    if (ObjectsUtil.equalsIgnoreEmpty(oldCustDoc.getDocumentType(), customerDocument.getDocumentType())) {
                        if (ObjectsUtil.equalsIgnoreEmpty(oldCustDoc.getDocumentNo(), customerDocument.getDocumentNo())) {
                            if (!ObjectsUtil.equalsIgnoreEmpty(oldCustDoc.getDocumentName(), customerDocument.getDocumentName())) {
                                mandatoryFieldsChange.add("customerDocument." + customerDocument.getDocumentNo() + ".documentName");
                            }
                            isCustDocFound = true;
                            break;
                        }
                    }
                }

                // An unmatched document, whether new or with a changed type or number, adds its
                // number, type and name keys.
                if (!isCustDocFound) {
                    mandatoryFieldsChange.add("customerDocument." + customerDocument.getDocumentNo() + ".documentNo");
                    mandatoryFieldsChange.add("customerDocument." + customerDocument.getDocumentType() + ".documentType");
                    mandatoryFieldsChange.add("customerDocument." + customerDocument.getDocumentNo() + ".documentName");
                }
            }

            List<CustomerRiskProfile> customerRiskProfiles = this.answerModelList;
            // Without any assessment, the copy keeps the original's risk profiles.
            if (customerRiskProfiles != null) {
                customer.setCustomerRiskProfiles(customerRiskProfiles);
            }

            customer.setDeleteStatus(BooleanStatus.No.getCode());

            // The mandatory-change flag is true when any key was collected.
            customer.setMandatoryChange(!mandatoryFieldsChange.isEmpty());
            args.put("customer", customer);

            log.debug("Edit personal customer [{}], change mandatory fields status [{}] : {}", customer.getCustomerId(), customer.isMandatoryChange(), mandatoryFieldsChange);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            errCommonError.setVisible(true);
            return null;
        }
        return args;
    }

    /**
     * Get change mandatory fields for customer
     *
     * @param oldCustomer
     * @param newCustomer
     * @return
     */
    public List<String> getMandatoryFieldsChange(Customer oldCustomer, Customer newCustomer) {
        // Returns the names of the customer-level fields that differ between the baseline and the
        // edited copy, compared with ObjectsUtil.equalsIgnoreEmpty. Fields such as middle name,
        // description, mother's name and employee id are not compared.
        List<String> mandatoryFields = new ArrayList<>();

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getFirstName(), newCustomer.getFirstName())) {
            mandatoryFields.add("firstName");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getLastName(), newCustomer.getLastName())) {
            mandatoryFields.add("lastName");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getIsEmployee(), newCustomer.getIsEmployee())) {
            mandatoryFields.add("isEmployee");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getGender(), newCustomer.getGender())) {
            mandatoryFields.add("gender");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getBirthPlace(), newCustomer.getBirthPlace())) {
            mandatoryFields.add("birthPlace");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getBirthDate(), newCustomer.getBirthDate())) {
            mandatoryFields.add("birthDate");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getMaritalStatus(), newCustomer.getMaritalStatus())) {
            mandatoryFields.add("maritalStatus");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getSpouseName(), newCustomer.getSpouseName())) {
            mandatoryFields.add("spouseName");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getEducationBackground(), newCustomer.getEducationBackground())) {
            mandatoryFields.add("educationBackground");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getReligion(), newCustomer.getReligion())) {
            mandatoryFields.add("religion");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getCitizenship(), newCustomer.getCitizenship())) {
            mandatoryFields.add("citizenship");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getCountryCode(), newCustomer.getCountryCode())) {
            mandatoryFields.add("countryCode");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getSegment(), newCustomer.getSegment())) {
            mandatoryFields.add("segment");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getBranchId(), newCustomer.getBranchId())) {
            mandatoryFields.add("branchId");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getSalesId(), newCustomer.getSalesId())) {
            mandatoryFields.add("salesId");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getTaxIdNo(), newCustomer.getTaxIdNo())) {
            mandatoryFields.add("taxIdNo");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getRiskProfileId(), newCustomer.getRiskProfileId())) {
            mandatoryFields.add("riskProfileId");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getRiskProfileIdCustomer(), newCustomer.getRiskProfileIdCustomer())) {
            mandatoryFields.add("riskProfileIdCustomer");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getInvestmentPurpose(), newCustomer.getInvestmentPurpose())) {
            mandatoryFields.add("investmentPurpose");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getFundSource(), newCustomer.getFundSource())) {
            mandatoryFields.add("fundSource");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getIncome(), newCustomer.getIncome())) {
            mandatoryFields.add("income");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getCoolingPeriodFlag(), newCustomer.getCoolingPeriodFlag())) {
            mandatoryFields.add("coolingPeriodFlag");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getStatementType(), newCustomer.getStatementType())) {
            mandatoryFields.add("statementType");
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getProfession(), newCustomer.getProfession())) {
            mandatoryFields.add("profession");
        }

        return mandatoryFields;
    }

    /**
     * Get change mandatory fields for a customer address (Legal, Home or Mailing)
     *
     * @param oldCustAddr
     * @param newCustAddr
     * @param addressTypeCode
     * @return
     */
    public List<String> getMandatoryCustomerAddressFieldsChange(CustomerAddress oldCustAddr, CustomerAddress newCustAddr, short addressTypeCode) {
        List<String> mandatoryFields = new ArrayList<>();
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustAddr.getLine1(), newCustAddr.getLine1())) {
            mandatoryFields.add("customerAddress.line1." + addressTypeCode);
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustAddr.getCountry(), newCustAddr.getCountry())) {
            mandatoryFields.add("customerAddress.country." + addressTypeCode);
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustAddr.getProvince(), newCustAddr.getProvince())) {
            mandatoryFields.add("customerAddress.province." + addressTypeCode);
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustAddr.getCity(), newCustAddr.getCity())) {
            mandatoryFields.add("customerAddress.city." + addressTypeCode);
        }
        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustAddr.getPostalCode(), newCustAddr.getPostalCode())) {
            mandatoryFields.add("customerAddress.postalCode." + addressTypeCode);
        }
        return mandatoryFields;
    }

    /**
     * Method to get label and value from listbox
     *
     * @param combo
     * @return
     */
    private Map getLabelValue(Listbox combo) {
        // Returns a map with the selected item's label under "label" and its value under "value"
        // when that value is a String or an Integer. With no selection the map is empty, and a
        // value of another type, such as a UUID, yields only the label.
        Map map = new HashMap<>();
        String label = null;
        String valueStr = null;
        int valueInt = 0;
        if (combo.getSelectedIndex() != -1) {
            label = combo.getSelectedItem().getLabel();
            map.put("label", label);

            if (combo.getSelectedItem().getValue() instanceof String) {
                valueStr = (String) combo.getSelectedItem().getValue();
                map.put("value", valueStr);
            } else if (combo.getSelectedItem().getValue() instanceof Integer) {
                valueInt = (Integer) combo.getSelectedItem().getValue();
                // The int is boxed back to Integer, so callers can cast map values to Integer.
                map.put("value", valueInt);
            }
        }

        return map;
    }

    /**
     * Method to validate before going to next page
     *
     * @return
     * @throws DraritorException
     */
    public boolean doValidate() throws DraritorException {
        // Checks every rule without stopping early, so all error labels reflect the current form
        // in one pass. Returns false if any rule fails and shows the common error in that case.
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        boolean flag = true;

        // Tab General Info
        if (ComponentValidation.isEmptyTextbox(txtFirstName, errFirstNameEmpty)) {
            // Each ComponentValidation helper receives the field and its error label; any failure
            // only clears the flag.
            flag = false;
        }
        if (ComponentValidation.isEmptyRadio(rgrIsEmployee, errIsEmployee)) {
            flag = false;
        }
        log.debug(flag);
        // The employee id is required only while the selected radio carries the employee code.
        if ((rgrIsEmployee.getSelectedItem() != null)) {
            if (rgrIsEmployee.getSelectedItem().getValue().equals(String.valueOf(DanamonEmployeeStatus.DANAMON_EMPLOYEE.getCode()))) {
                if (ComponentValidation.isEmptyTextbox(txtEmployeeId, errEmployeeIdEmpty)) {
                    flag = false;
                }
            }
        }
        if (ComponentValidation.isEmptyRadio(rgrGender, errGenderEmpty)) {
            flag = false;
        }
        log.debug(flag);
        if (ComponentValidation.isEmptyTextbox(txtPlaceOfBirth, errPlaceOfBirthEmpty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyDatebox(dtbDateOfBirth, errDateOfBirthEmpty)) {
            flag = false;
            log.debug(flag);
        } else {
            // The future-date check runs only when a birth date exists.
            if (ComponentValidation.isFuture(dtbDateOfBirth, errDateOfBirthNoFuture)) {
                flag = false;
            }
            log.debug(flag);
        }
        if (ComponentValidation.isEmptyCombobox(cmbCitizenship, errCitizenshipEmpty)) {
            flag = false;
        }
        log.debug(flag);

        // A selling agent is required only in custodian mode.
        if (appType == ApplicationType.CUSTODIAN.getCode()) {
            if (ComponentValidation.isEmptyCombobox(cmbSellingAgent, errSellingAgentEmpty)) {
                flag = false;
            }
        }
        /*
		 * Country of Nationality, other than WNI or Passport
         */
        String selectedCitizenship = "";

        // Citizenship is compared by its label, and an unselected box (index 0) leaves "".
        if (cmbCitizenship.getSelectedIndex() > 0) {
            selectedCitizenship = cmbCitizenship.getSelectedItem().getLabel();
        }

        errCountryofNationalityEmpty.setVisible(false);
        // Nationality is required unless the citizenship label is WNI, which also covers no
        // citizenship selected. Its error label is hidden first so a previous failure does not
        // linger.
        if (!selectedCitizenship.equals(Citizenship.WNI.getValue())) {
            if (ComponentValidation.isEmptyCombobox(cmbCountryofNationality, errCountryofNationalityEmpty)) {
                flag = false;
            }
            log.debug(flag);
        }

        // The TIN is required when the selected nationality value is exactly "USA".
        if (cmbCountryofNationality.getSelectedItem() != null && "USA".equals(cmbCountryofNationality.getSelectedItem().getValue())) {
            if (ComponentValidation.isEmptyTextbox(txtTIN, errTIN)) {
                flag = false;
            }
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

        if (ComponentValidation.isEmptyTextbox(txtBranchCode, errBranchCodeEmpty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyTextbox(txtRoCode, errRoCodeEmpty)) {
            flag = false;
        }
        log.debug(flag);

        // A risk profile assessment is required, shown as a non-empty last-assessed label, set
        // from stored answers or a new questionnaire.
        if (ComponentValidation.isEmptyLabel(lblLastAssess, errRiskProfileEmpty)) {
            flag = false;
        }

        /*
		 * Risk Profile Customer
         */
        if (ComponentValidation.isEmptyCombobox(cmbRiskProfileCustomer, errRiskProfileCustomerEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyCombobox(cmbInvPurpose, errInvPurposeEmpty)) {
            flag = false;
        }

        log.debug("[doValidate] flag general info: " + flag);

        // Tab Address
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

        log.debug("[doValidate] flag address: " + flag);

        // Tab Contact
        Integer numberValue = 0;
        if (ComponentValidation.isEmptyTextbox(txtEmail, errEmailEmpty)) {
            flag = false;
        }
        // The e-mail is checked for format as well as presence; an empty box can fail both.
        if (!ComponentValidation.isEmail(txtEmail, errEmailInvalid)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyCombobox(cmbStatementType, errStatementTypeEmpty)) {
            flag = false;
        }
        log.debug(flag);
        log.debug("[doValidate] flag contact: " + flag);

        // Tab Identification
        LookupDetail lookupDetailWni = referenceLookupEngine.getLookupByCode("NID");
        // The NID and PAS lookup details give the id type ids that the identification rules need.
        // If a lookup is not found its id stays null, equals(null) never matches, and the rule
        // fails.
        LookupDetail lookupDetailWna = referenceLookupEngine.getLookupByCode("PAS");
        UUID idTypeWni = null;
        UUID idTypeWna = null;
        boolean idFlag = false;
        boolean idUploadFlag = true;

        if (lookupDetailWni != null) {
            idTypeWni = lookupDetailWni.getLookupDtlId();
        }

        if (lookupDetailWna != null) {
            idTypeWna = lookupDetailWna.getLookupDtlId();
        }

        if (cmbMaritalStatus.getSelectedItem() != null && cmbMaritalStatus.getSelectedIndex() > 0) {
            // Married status, identified by the item's lookup code attribute, requires a spouse
            // name.
            if (cmbMaritalStatus.getSelectedItem().getAttribute(LISTBOX_ATTRIBUTE_VALUE).equals(MARRIED_MARITAL_STATUS)) {
                if (ComponentValidation.isEmptyTextbox(txtSpouseName, errSpouseName)) {
                    flag = false;
                }
            }
        }
        List<CustomerId> customerIdList = identificationModelList;
        // WNI citizenship requires at least one id of the NID type.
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
            } else {
                errMissingId.setVisible(false);
            }
        } else {
            // Any other citizenship, including none selected, requires a PAS-type id. Only the
            // first one found is checked for an uploaded file; without bytes the upload message
            // replaces the missing-id message.
            for (CustomerId custId : customerIdList) {
                if (custId.getIdType().equals(idTypeWna)) {
                    idFlag = true;
                    if (custId.getUploadedFile() != null) {
                        idUploadFlag = true;
                    } else {
                        idUploadFlag = false;
                    }
                    break;
                }
            }

            if (!idFlag) {
                errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.personal.missingpassportid"));
                errMissingId.setVisible(true);
                flag = false;
            } else {
                if (!idUploadFlag) {
                    errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.personal.missinguploadfile"));
                    errMissingId.setVisible(true);
                    flag = false;
                } else {
                    errMissingId.setVisible(false);
                }
            }

        }

        if (ComponentValidation.isEmptyCombobox(cmbMaritalStatus,
                errMaritalStatusEmpty)) {
            flag = false;
        }
        log.debug(flag);

        if (ComponentValidation.isEmptyCombobox(cmbProfession,
                errProfessionEmpty)) {
            flag = false;
        }
        log.debug(flag);

        if (ComponentValidation.isEmptyCombobox(cmbSourceOfIncome,
                errFundSourceEmpty)) {
            flag = false;
        }
        log.debug(flag);

        if (ComponentValidation.isEmptyCombobox(cmbTotalIncomeAnnum,
                errTotalIncomePerAnnumEmpty)) {
            flag = false;
        }
        log.debug(flag);

        if (ComponentValidation.isEmptyCombobox(cmbLadrCity,
                errLadrCityEmpty)) {
            flag = false;
        }

        log.debug(flag);
        if (ComponentValidation.isEmptyCombobox(cmbHadrCity,
                errHadrCityEmpty)) {
            flag = false;
        }
        log.debug(flag);
        if (ComponentValidation.isEmptyCombobox(cmbMadrCity,
                errMadrCityEmpty)) {
            flag = false;
        }

        // The NPWP length and format labels are hidden before the checks, so only current failures
        // show.
        this.errNpwpLength.setVisible(false);
        errNpwpFormat.setVisible(false);
        // For WNI citizenship the NPWP must be non-empty, at least 16 characters long and digits
        // only. For example, "12345" fails the length rule but passes the digit rule.
        if (selectedCitizenship.equals(Citizenship.WNI.getValue())) {
            if (ComponentValidation.isEmptyTextbox(txtNpwp, errNpwpEmpty)) {
                flag = false;
            }
            if (txtNpwp.getValue().length() < 16) {
                flag = false;
                this.errNpwpLength.setVisible(true);
            }

            if (!txtNpwp.getValue().matches("[0-9]+")) {
                flag = false;
                errNpwpFormat.setVisible(true);
                log.debug("flag txtNpwp 3: " + flag);
            }
        }

        log.debug(flag);

        log.debug("[doValidate] flag: " + flag);
        // The common error label mirrors the overall result, so it hides again once the form
        // passes.
        errCommonError.setVisible(!flag);
        return flag;
    }

    /**
     * Method to get Lookup Category
     *
     * @param lookupCategory
     * @param listbox
     * @param lookupDtlId
     */
    private void getLookupCategory(LookupCategory lookupCategory, Listbox listbox, UUID lookupDtlId) {
        // Appends one item per lookup detail to the listbox, with the lookup code as attribute,
        // the detail id as value and the lookup value as label, selecting the item whose id
        // matches. The listbox is not cleared first, so each call adds to its existing items.
        List<LookupDetail> lookupDetailList = new ArrayList<>();
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        try {
            lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
        } catch (DraritorException e) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabEdit);
        }

        for (LookupDetail lookupDetail : lookupDetailList) {
            Listitem listitem = new Listitem();
            listitem.setAttribute(LISTBOX_ATTRIBUTE_VALUE, lookupDetail.getLookupCode());
            listitem.setValue(lookupDetail.getLookupDtlId());
            listitem.setLabel(lookupDetail.getLookupValue());
            listitem.setParent(listbox);

            if (lookupDtlId != null) {
                if (lookupDtlId.equals(lookupDetail.getLookupDtlId())) {
                    listbox.setSelectedItem(listitem);
                }
            }
        }
    }

    /**
     * Method to get Lookup Category Checkbox
     *
     * @param lookupCategory
     * @param box
     * @param customerInterests
     */
    private void getLookupCategoryCheckBox(LookupCategory lookupCategory, Vbox box, List<CustomerInterest> customerInterests) {
        // Adds one checkbox per detail of the category, valued with the detail id as a string and
        // checked when any stored interest has that type. Interests without a type are skipped
        // here and handled by getInterestOther.
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        List<LookupDetail> lookupDetailList = new ArrayList<>();
        try {
            lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
        } catch (DraritorException e) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabEdit);
        }
        for (LookupDetail lookupDetail : lookupDetailList) {
            Checkbox chk = new Checkbox(lookupDetail.getLookupValue());
            chk.setValue(lookupDetail.getLookupDtlId().toString());
            chk.setParent(box);

            if (customerInterests != null && customerInterests.size() > 0) {
                for (CustomerInterest interest : customerInterests) {
                    if (interest.getInterestType() != null) {
                        if (interest.getInterestType().equals(lookupDetail.getLookupDtlId())) {
                            chk.setChecked(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Get Interest Other
     *
     * @param customerInterests
     */
    private void getInterestOther(List<CustomerInterest> customerInterests) {
        // Interests with no type and some text are Other entries: they check the Other box, fill
        // and enable its text. With several, the last text wins.
        for (CustomerInterest interest : customerInterests) {
            if (interest.getInterestType() == null) {
                if (interest.getOtherValue() != null) {
                    this.chkOther.setChecked(true);
                    this.txtOther.setValue(interest.getOtherValue());
                    this.txtOther.setDisabled(false);
                }
            }
        }
    }

    /**
     * Get Branch
     *
     * @param branchId
     * @return
     */
    private draritor.avantrade.foundation.model.domain.Branch getBranchById(UUID branchId) {
        // Loads a branch by id. On failure it logs, opens a notification window and returns null.
        BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
        draritor.avantrade.foundation.model.domain.Branch branch = null;
        try {
            branch = branchEngine.loadBranchDetail(branchId);
        } catch (DraritorException e) {
            log.error(e);
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabEdit);
        }
        return branch;
    }

    /**
     * Get Customer
     *
     * @param customerId
     * @return
     */
    private Customer getCustomerById(UUID customerId) {
        // Loads a customer by id. On failure it logs, opens a notification window and returns
        // null, which doAfterCompose treats as nothing to show.
        CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
        Customer customer = null;
        try {
            customer = customerEngine.getCustomerById(customerId);
        } catch (DraritorException e) {
            log.error(e);
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabEdit);
        }
        return customer;
    }

    /**
     * Get Sales from RO Code
     *
     * @param salesId
     * @return
     */
    private Sales getSalesById(UUID salesId) {
        // Loads a sales entry by id. On failure it logs, opens a notification window and returns
        // null.
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        Sales sales = null;
        try {
            sales = referenceLookupEngine.getSalesById(salesId);
        } catch (DraritorException e) {
            log.error(e);
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabEdit);
        }
        return sales;
    }

    /**
     * Method to get Risk Profile
     *
     * @param customerRiskProfiles
     * @param customer
     */
    private void getRiskProfile(List<CustomerRiskProfile> customerRiskProfiles, Customer customer) {
        // With stored answers, the first answer's last-updated date becomes the last-assessed
        // label, the answers are kept for reassessment and getArg, and the risk profile label is
        // set from riskProfileIdCustomer.
        if (customerRiskProfiles != null && customerRiskProfiles.size() > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
            CustomerRiskProfile customerRiskProfile = customerRiskProfiles.get(0);
            log.debug("lblLastAssess : " + customerRiskProfile.getLastUpdatedDate());
            if (customerRiskProfile != null) {
                if (customerRiskProfile.getLastUpdatedDate() != null) {
                    lblLastAssess.setValue(sdf.format(customerRiskProfile.getLastUpdatedDate()));
                }
                answerModelList = new ListModelList(customerRiskProfiles);
                lblRiskProfile.setValue(getScoreDescription(customer.getRiskProfileIdCustomer() != null ? customer.getRiskProfileIdCustomer() : null));
            }
        }
    }

    /**
     * Method to get Score Description
     *
     * @param scoreId
     * @return
     */
    private String getScoreDescription(UUID scoreId) {
        // Returns the score name for an id, or "" when the score is missing or any exception
        // occurs, which is only logged.
        CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
        String scoreDesc = "";
        Score score = null;

        try {
            score = customerEngine.getScoreById(scoreId);
            if (score != null) {
                scoreDesc = score.getScoreName();
            }
        } catch (Exception e) {
            log.error(e);
        }
        return scoreDesc;
    }

    /**
     * Method to Get Lookup Value
     *
     * @param lookupDetailId
     * @return
     */
    public String getLookupValue(UUID lookupDetailId) {
        // Returns the display value of a lookup detail, or "" when it is missing or loading fails;
        // both grids use it for the type column.
        LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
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
     * Method to get Country
     *
     * @param listbox
     * @param countryList
     * @param countryCode
     */
    private void renderListboxCountries(Listbox listbox, List<Country> countryList, String countryCode) {
        // Rebuilds a country listbox: please-select first, then one item per country valued by its
        // country code, selecting the one equal to countryCode. Callers pass "" rather than null
        // for no country.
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
     * Method to get Province
     *
     * @param listbox
     * @param countryCode
     * @param provinceCode
     */
    private void renderListboxProvinces(Listbox listbox, String countryCode, String provinceCode) {
        // Rebuilds a province listbox with the states of countryCode, selecting provinceCode.
        // States are fetched before the listbox is cleared, so on failure the box ends with
        // please-select only.
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

        List<State> stateList = new ArrayList<>();

        try {
            stateList = referenceLookupEngine.getStates(countryCode);
        } catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonCustomerPersonalTabEdit);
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
     * Method to get City
     *
     * @param listbox
     * @param provinceCode
     * @param cityCode
     */
    private void renderListboxCities(Listbox listbox, String provinceCode, String cityCode) {
        // Rebuilds a city listbox with the cities of provinceCode, selecting cityCode. Passing ""
        // as the province is how callers reset the box.
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

        List<City> cityList = new ArrayList<>();

        try {
            cityList = referenceLookupEngine.getCities(provinceCode);
        } catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonCustomerPersonalTabEdit);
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
     * Number of identification rows rendered so far. Each row captures the current value as its
     * index, so it must be reset to 0 before every full re-render, as the renderer factory, the
     * callbacks and delete do.
     */
    private int indexIdenRow;

    /**
     * Creates the identification row renderer and resets the counter. Rows render in model order,
     * so three entries get indexes 0, 1 and 2.
     */
    protected SerializableRowRenderer createIdentificationGridRowRenderer() {
        indexIdenRow = 0;
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -7389309243959744196L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CustomerId) data);
            }

            private void renderDataRow(Row row, final CustomerId customerId) {

                // The index is frozen for this row's links. Edit, delete and download look the
                // entry up by position, not by object, which is why the counter has to restart on
                // each re-render.
                final int idx = indexIdenRow;
                SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
                new Label(customerId.getIdNumber()).setParent(row);
                new Label(customerId.getIdOwnerName()).setParent(row);
                new Label(getLookupValue(customerId.getIdType())).setParent(row);
                Label issuedDateLabel = new Label();
                if (customerId.getIssuedDate() != null) {
                    issuedDateLabel.setValue(sdf.format(customerId.getIssuedDate()));
                }
                issuedDateLabel.setParent(row);
                Label expDateLabel = new Label();
                if (customerId.getExpiredDate() != null) {
                    expDateLabel.setValue(sdf.format(customerId.getExpiredDate()));
                }
                expDateLabel.setParent(row);
                Hbox hbox = new Hbox();

                A editButton = new A(CommonFns.getLabel("lbl.common.edit"));
                editButton.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = -8560102311382484227L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {
                            // Edit reopens the dialog on the entry currently at this position,
                            // with its index as "ind", so doAfterAddPersonalIdentification
                            // replaces it in place.
                            CustomerId cb = (CustomerId) identificationModelList.get(idx);
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("caller", FoundationCustomerPersonalEditComposer.this);
                            args.put("ind", idx);
                            args.put("customer", (Customer) arg.get("customer"));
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
                            // The grid's model is the identification list, so removing here also
                            // removes the entry that getArg will save. Re-setting the model
                            // re-renders the rows with fresh indexes.
                            ListModelList lml = (ListModelList) grdIdentificationInformation.getModel();
                            lml.remove(idx);
                            grdIdentificationInformation.setModel(lml);
                            indexIdenRow = 0;
                        }
                    }

                });

                deleteButton.setParent(hbox);

                A download = new A(CommonFns.getLabel("lbl.common.download"));
                download.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {
                            CustomerId cb = (CustomerId) identificationModelList.get(idx);
                            if (cb.getUploadedFile() != null) {
                                // The download type is the text after the last dot of the stored
                                // file name. The bytes are sent to the browser through
                                // Filedownload.save with a generic content type.
                                int indexFormat = cb.getFileName().lastIndexOf(".");
                                if (cb.getFileName() != null) {
                                    AMedia aMedia = new AMedia(cb.getFileName(), cb.getFileName().substring(indexFormat + 1), "application/file", cb.getUploadedFile());
                                    Filedownload.save(aMedia);
                                }
                            }
                        }
                    }
                });
                download.setParent(hbox);

                hbox.setParent(row);
                indexIdenRow++;

            }
        };
    }

    /**
     * Document row counter, with the same reset rules as indexIdenRow.
     */
    private int indexDocumentSearch = 0;

    /**
     * Creates the document row renderer: number, name, type value and issue date columns, plus
     * edit, delete and download links bound to each row's index.
     */
    protected SerializableRowRenderer createDocumentGridRowRenderer() {
        indexDocumentSearch = 0;
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = -5467749236745332796L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CustomerDocument) data);
            }

            private void renderDataRow(Row row, final CustomerDocument doc) {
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

                Div div = new Div();

                A edit = new A(CommonFns.getLabel("lbl.common.edit"));
                edit.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = -1109665884631928669L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("caller", FoundationCustomerPersonalEditComposer.this);
                            args.put("ind", idx);
                            // The dialog receives the list element itself together with its index.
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
                            // Deleting removes from the grid model, which is documentModelList,
                            // and re-renders from index 0.
                            ListModelList lml = (ListModelList) gridDocumentResult.getModel();
                            lml.remove(idx);
                            gridDocumentResult.setModel(lml);
                            indexDocumentSearch = 0;
                        }
                    }

                });

                delete.setParent(div);
                div.appendChild(new Space());

                A download = new A(CommonFns.getLabel("lbl.common.download"));
                download.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {
                            CustomerDocument cb = (CustomerDocument) documentModelList.get(idx);
                            if (cb.getUploadedFile() != null) {
                                int indexFormat = cb.getFileName().lastIndexOf(".");
                                if (cb.getFileName() != null) {
                                    AMedia aMedia = new AMedia(cb.getFileName(), cb.getFileName().substring(indexFormat + 1), "application/file", cb.getUploadedFile());
                                    Filedownload.save(aMedia);
                                }
                            }
                        }
                    }
                });
                download.setParent(div);
                div.setParent(row);

                indexDocumentSearch++;
            }
        };
    }

    /**
     * Re-evaluates the spouse fields whenever marital status changes.
     */
    public void onSelect$cmbMaritalStatus(Event e) {
        setMaritalStatus();
    }

    /**
     * Enables the spouse name and birth date and shows the spouse marker only when the selected
     * item's lookup code is the married code. Please-select or any other status disables them.
     */
    private void setMaritalStatus() {
        if (cmbMaritalStatus.getSelectedItem() != null && cmbMaritalStatus.getSelectedIndex() > 0) {
            if ((cmbMaritalStatus.getSelectedItem().getAttribute(LISTBOX_ATTRIBUTE_VALUE)).equals(MARRIED_MARITAL_STATUS)) {
                txtSpouseName.setDisabled(false);
                notifSpouseName.setVisible(true);
                dtbSpouseDateBirth.setDisabled(false);
            } else {
                txtSpouseName.setDisabled(true);
                notifSpouseName.setVisible(false);
                dtbSpouseDateBirth.setDisabled(true);
            }
        } else {
            txtSpouseName.setDisabled(true);
            notifSpouseName.setVisible(false);
            dtbSpouseDateBirth.setDisabled(true);
        }
    }

    /**
     * Reacts to the employee radio group being checked.
     */
    public void onCheck$rgrIsEmployee(Event e) {
        setIsEmployee();
    }

    /*
	 * Set IsEmployee
     */
    private void setIsEmployee() {
        // Reloads or copies the original customer on each toggle, so choosing the employee radio
        // again restores the stored employee id. Choosing the other radio clears and disables the
        // box.
        UUID customerId = (UUID) arg.get("customerId");
        Customer originalCustomer = null;
        if (customerId != null) {
            originalCustomer = getCustomerById(customerId);
        } else {
            originalCustomer = (Customer) arg.get("customer");
        }

        Customer customer = (Customer) DeepCopy.copy(originalCustomer);
        customer.setLastVersionDate(lastVersionDate);

        if ((rgrIsEmployee.getSelectedItem() != null)) {
            if (rgrIsEmployee.getSelectedItem().getValue().equals(String.valueOf(DanamonEmployeeStatus.DANAMON_EMPLOYEE.getCode()))) {
                txtEmployeeId.setDisabled(false);
                notifEmployeeId.setVisible(true);
                txtEmployeeId.setValue(customer.getEmployeeId());

            } else {
                customer.getEmployeeId();
                txtEmployeeId.setDisabled(true);
                notifEmployeeId.setVisible(false);
                txtEmployeeId.setValue("");
            }
        } else {
            txtEmployeeId.setDisabled(true);
            notifEmployeeId.setVisible(false);
        }
    }

    /**
     * Re-evaluates the e-mail marker when the statement type changes.
     */
    public void onSelect$cmbStatementType(Event e) throws DraritorException {
        setEmail();
    }

    /**
     * Shows the e-mail required marker whatever the statement type.
     */
    private void setEmail() {
        emailmandatory.setVisible(true);
    }

    /*
	 * Set Citizenship
     */
    public void onSelect$cmbCitizenship(Event e) throws DraritorException {
        // A user change of citizenship passes no country code, so the nationality listbox falls
        // back to the COUNTRY_PS item unless the default code applies.
        setCitizenship(null);
    }

    /**
     * WNI citizenship shows the NPWP marker and locks nationality to the list holding only the
     * "ID" country, preselecting DEFAULT_COUNTRY_CODE. Any other choice unlocks nationality with
     * every country except "ID", preselecting countryCode.
     */
    private void setCitizenship(String countryCode) {
        String selectedCitizenship = "";

        if (cmbCitizenship.getSelectedIndex() > 0) {
            selectedCitizenship = cmbCitizenship.getSelectedItem().getLabel();
            countryListItem.clear();
        }
        if (selectedCitizenship.equals(Citizenship.WNI.getValue())) {
            npwpmandatory.setVisible(true);

            renderListboxCountry(cmbCountryofNationality, DEFAULT_COUNTRY_CODE);
            cmbCountryofNationality.setDisabled(true);
        } else {
            npwpmandatory.setVisible(false);

            renderListboxCountryForeigner(cmbCountryofNationality, countryCode);
            cmbCountryofNationality.setDisabled(false);
        }
    }

    /**
     * Get Asset Owner
     *
     * @param assetOwner
     */
    private void getAssetOwner(Short assetOwner) {
        // Builds the two fixed asset owner items, valued MYSELF and REPRESENTING as Integer, and
        // selects the one matching the stored short value. A null or other value selects nothing.
        Listitem listitem1 = new Listitem();
        listitem1.setValue(MYSELF);
        listitem1.setLabel(CommonFns.getLabel("lbl.sinvest.assetowner.myself"));
        listitem1.setParent(cmbAssetOwner);

        Listitem listitem2 = new Listitem();
        listitem2.setValue(REPRESENTING);
        listitem2.setLabel(CommonFns.getLabel("lbl.sinvest.assetowner.representing"));
        listitem2.setParent(cmbAssetOwner);

        if (assetOwner != null && assetOwner == MYSELF) {
            listitem1.setSelected(true);
        } else if (assetOwner != null && assetOwner == REPRESENTING) {
            listitem2.setSelected(true);
        }
    }

    /**
     * Get Statement Type
     *
     * @param statementType
     */
    private void getStatementType(Short statementType) {
        // Builds two fixed statement items valued HARDCOPY and E_STATEMENT and selects the stored
        // one.
        Listitem listitem1 = new Listitem();
        listitem1.setValue(HARDCOPY);
        listitem1.setLabel(CommonFns.getLabel("lbl.sinvest.statementtype.hardcopy"));
        listitem1.setParent(cmbStatementType);

        Listitem listitem2 = new Listitem();
        listitem2.setValue(E_STATEMENT);
        listitem2.setLabel(CommonFns.getLabel("lbl.sinvest.statementtype.estatement"));
        listitem2.setParent(cmbStatementType);

        if (statementType != null && statementType == HARDCOPY) {
            listitem1.setSelected(true);
        } else if (statementType != null && statementType == E_STATEMENT) {
            listitem2.setSelected(true);
        }
    }

    /**
     * Lists only the country whose code is "ID", ignoring case, records its item in
     * countryListItem, and selects countryCode if it has an item, else the COUNTRY_PS entry. The
     * country list is fetched once and cached.
     */
    private void renderListboxCountry(Listbox listbox, String countryCode) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

        if (countryList == null) {
            try {
                countryList = referenceLookupEngine.getCountries();
            } catch (DraritorException e) {
                Map<String, Object> argError = new HashMap<String, Object>();
                argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
                argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
                navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonCustomerPersonalTabEdit);
            }
        }

        listbox.getChildren().clear();

        Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
        pleaseSelect.setParent(listbox);

        for (Country country : countryList) {
            if (country.getCountryCode().equalsIgnoreCase("ID")) {
                Listitem listitem = new Listitem(country.getShortName(), country.getCountryCode());
                listitem.setParent(listbox);
                countryListItem.put(country.getCountryCode(), listitem);
            }
        }

        if (countryCode != null && countryListItem.get(countryCode) != null) {
            listbox.setSelectedItem(countryListItem.get(countryCode));
        } else {
            listbox.setSelectedItem(countryListItem.get(COUNTRY_PS));
        }

    }

    /**
     * The complement of renderListboxCountry: every country except "ID", with the same caching,
     * map and fallback selection.
     */
    private void renderListboxCountryForeigner(Listbox listbox, String countryCode) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

        if (countryList == null) {
            try {
                countryList = referenceLookupEngine.getCountries();
            } catch (DraritorException e) {
                Map<String, Object> argError = new HashMap<String, Object>();
                argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
                argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
                navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCommonCustomerPersonalTabEdit);
            }
        }
        listbox.getChildren().clear();

        Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
        pleaseSelect.setParent(listbox);

        for (Country country : countryList) {
            if (!country.getCountryCode().equalsIgnoreCase("ID")) {
                Listitem listitem = new Listitem(country.getShortName(), country.getCountryCode());
                listitem.setParent(listbox);
                countryListItem.put(country.getCountryCode(), listitem);
            }
        }

        if (countryCode != null && countryListItem.get(countryCode) != null) {
            listbox.setSelectedItem(countryListItem.get(countryCode));
        } else {
            listbox.setSelectedItem(countryListItem.get(COUNTRY_PS));
        }
    }

    /**
     * Get Employment Status
     *
     * @param listbox
     * @param customer
     */
    private void getEmploymentStatus(Listbox listbox, Customer customer) {
        // Adds the employee and non-employee items, labelled from resources and valued with their
        // codes, and selects the one equal to the stored status. Without a stored status neither
        // is selected.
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

    /*
	 * Method OnSelect cmbCustomerSegment
     */
    public void onSelect$cmbCustomerSegment(Event e) throws DraritorException {
        // The card number becomes editable only when the selected segment is the lookup with code
        // "EMR". Any other segment, or a missing lookup, makes it read-only.
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        UUID customerSegmentId = null;
        customerSegmentId = (UUID) cmbCustomerSegment.getSelectedItem().getValue();
        LookupDetail lookupDetail = referenceLookupEngine.getLookupByCode("EMR");
        if (customerSegmentId != null && lookupDetail != null) {
            if (customerSegmentId.equals(lookupDetail.getLookupDtlId())) {
                txtBECNumber.setReadonly(false);
            } else {
                txtBECNumber.setReadonly(true);
            }
        } else {
            txtBECNumber.setReadonly(true);
        }
    }

    /**
     * Shows the chosen agent's display name, or clears it when index 0 is selected.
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

    /*
	 * Method to get Lookup Category Statement
     */
    private void getLookupCategoryStatement(LookupCategory lookupCategory, Listbox listbox, Short lookupCode) {
        // Like getLookupCategory, but each item's value is the lookup code parsed to Integer, and
        // selection compares codes as strings. For example, a stored 2 matches code "2". A
        // non-numeric code makes Integer.valueOf throw.
        List<LookupDetail> lookupDetailList = new ArrayList<>();
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        try {
            lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
        } catch (DraritorException e) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winCommonCustomerPersonalTabEdit);
        }

        for (LookupDetail lookupDetail : lookupDetailList) {
            Listitem listitem = new Listitem();
            listitem.setAttribute(LISTBOX_ATTRIBUTE_VALUE, lookupDetail.getLookupCode());
            listitem.setValue(Integer.valueOf(lookupDetail.getLookupCode()));
            listitem.setLabel(lookupDetail.getLookupValue());
            listitem.setParent(listbox);

            if (lookupCode != null) {
                if (lookupCode.toString().equals(lookupDetail.getLookupCode().toString())) {
                    listbox.setSelectedItem(listitem);
                }
            }
        }
    }

    /**
     * The Yes answer of the statement-type confirmation continues exactly like the direct path in
     * onClick$btnSave.
     */
    @Override
    protected void confirmDialogDoYes(Map<String, Object> args) {
        Map<String, Object> editArgs = getArg();
        if (editArgs != null) {
            navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerPersonalConfirm"), editArgs, winCommonCustomerPersonalTabEdit);
        }
    }

    /*
	 * Sync cust info from core bank
     */
    public void onClick$btnSyncCustomerCif(Event e) throws DraritorException, ParseException {
        // Overwrites the form with data from the CIF inquiry. Fields with no inquiry value are
        // enabled for manual entry instead of cleared. Any exception, including a date parse
        // failure or an empty result, is shown in an information dialog.
        try {

            // With an empty CIF nothing is fetched, and only the sync button is re-enabled.
            if (!txtCifBank.getValue().isEmpty()) {

                ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine"); //get bean of referenceEngine
                NcbsCifInquiryIntegration cifInquiryEngine = (NcbsCifInquiryIntegration) ContextHelper.getApplicationContext().getBean("NcbsCifInquiryIntegration"); //get bean of ncbsEngine
                NcbsCustomerInfo custInfoData = cifInquiryEngine.getCustomerInformationByCif(txtCifBank.getValue());
                // Only the first CIF record of the inquiry is used; an empty list throws and
                // reaches the outer catch.
                NcbsCifInfo custInfo = custInfoData.getCifInfo().get(0);
                if (custInfo != null) {

                    String cif = txtCifBank.getValue();
                    // The CIF is normalised with StringUtil.padZeros to length 12 before the name
                    // fields are filled.
                    txtCifBank.setValue(StringUtil.padZeros(cif, 12));

                    txtFirstName.setValue(custInfo.getFirstName());
                    txtMiddleName.setValue(custInfo.getMiddleName());
                    txtLastName.setValue(custInfo.getLastName());

                    if (custInfo.getIsEmployee() != null && !custInfo.getIsEmployee().isEmpty()) {
                        // "Y" selects the first radio, the employee one, and copies the employee
                        // id; any other or missing value selects the second.
                        if (custInfo.getIsEmployee().equals("Y")) {
                            rgrIsEmployee.setSelectedIndex(0);
                            txtEmployeeId.setValue(custInfo.getEmployeeID());
                        } else {
                            rgrIsEmployee.setSelectedIndex(1);
                        }
                    } else {
                        rgrIsEmployee.setSelectedIndex(1);
                    }

                    if (custInfo.getCustomerGender() != null && !custInfo.getCustomerGender().isEmpty()) {
                        // "F" selects female (index 1) and "M" selects male (index 0); a missing
                        // gender defaults to male, and other codes leave the current selection.
                        if (custInfo.getCustomerGender().equals("F")) {
                            rgrGender.setSelectedIndex(1);
                        } else if (custInfo.getCustomerGender().equals("M")) {
                            rgrGender.setSelectedIndex(0);
                        }
                    } else {
                        rgrGender.setSelectedIndex(0);
                    }

                    if (custInfo.getCustomerPob() != null && !custInfo.getCustomerPob().isEmpty()) {
                        txtPlaceOfBirth.setValue(custInfo.getCustomerPob());
                    } else {
                        txtPlaceOfBirth.setDisabled(false);
                    }

                    // The inquiry sends birth dates as yyyyMMdd.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

                    if (custInfo.getCustomerDob() != null && !custInfo.getCustomerDob().isEmpty()) {
                        dtbDateOfBirth.setValue(sdf.parse(custInfo.getCustomerDob()));
                    } else {
                        dtbDateOfBirth.setDisabled(false);
                    }

                    if (custInfo.getMaritalStatus() != null && !custInfo.getMaritalStatus().isEmpty()) {
                        // The marital value is looked up as a code in its category, falling back
                        // to the "Others" code. Any item whose label equals the raw value or whose
                        // value equals the lookup id is selected, the last such match winning, and
                        // with no match the listbox is enabled.
                        LookupDetail lookupMarital = refEngine.getLookupByCategoryAndCode(LookupCategory.MARITAL_STATUS, custInfo.getMaritalStatus());
                        if (lookupMarital == null) {
                            lookupMarital = refEngine.getLookupByCategoryAndCode(LookupCategory.MARITAL_STATUS, "Others");
                        }
                        boolean msMatched = false;

                        for (int i = 0; i < cmbMaritalStatus.getChildren().size(); i++) {
                            Listitem item = (Listitem) cmbMaritalStatus.getChildren().get(i);
                            if ((item.getValue() != null && item.getLabel().equals(custInfo.getMaritalStatus())) || (item.getValue() != null && item.getValue().equals(lookupMarital.getLookupDtlId()))) {
                                cmbMaritalStatus.setSelectedIndex(i);
                                msMatched = true;
                            }
                        }

                        if (!msMatched) {
                            cmbMaritalStatus.setDisabled(false);
                        }
                    } else {
                        cmbMaritalStatus.setDisabled(false);
                    }

                    if (cmbMaritalStatus.getSelectedItem() != null && cmbMaritalStatus.getSelectedIndex() > 0) {
                        // Same spouse-field rule as setMaritalStatus, written with the literal
                        // attribute key and code.
                        if ((cmbMaritalStatus.getSelectedItem().getAttribute("listbox_value")).equals("3")) {
                            txtSpouseName.setDisabled(false);
                            notifSpouseName.setVisible(true);
                            dtbSpouseDateBirth.setDisabled(false);
                        } else {
                            txtSpouseName.setDisabled(true);
                            notifSpouseName.setVisible(false);
                            dtbSpouseDateBirth.setDisabled(true);
                        }
                    } else {
                        txtSpouseName.setDisabled(true);
                        notifSpouseName.setVisible(false);
                        dtbSpouseDateBirth.setDisabled(true);
                    }

                    if (custInfo.getEducation() != null && !custInfo.getEducation().isEmpty()) {
                        // Education follows the same matching rule, with "Others" as the fallback
                        // code.
                        LookupDetail lookupEducation = refEngine.getLookupByCategoryAndCode(LookupCategory.EDUCATIONAL_BACKGROUND, custInfo.getEducation());
                        if (lookupEducation == null) {
                            lookupEducation = refEngine.getLookupByCategoryAndCode(LookupCategory.EDUCATIONAL_BACKGROUND, "Others");
                        }
                        boolean eduMatched = false;
                        for (int i = 0; i < cmbEducationalBackground.getChildren().size(); i++) {
                            Listitem item = (Listitem) cmbEducationalBackground.getChildren().get(i);
                            if ((item.getValue() != null && item.getLabel().equals(custInfo.getEducation())) || (item.getValue() != null && item.getValue().equals(lookupEducation.getLookupDtlId()))) {
                                cmbEducationalBackground.setSelectedIndex(i);
                                eduMatched = true;
                            }
                        }

                        if (!eduMatched) {
                            cmbEducationalBackground.setDisabled(false);
                        }
                    } else {
                        cmbEducationalBackground.setDisabled(false);
                    }

                    if (custInfo.getReligion() != null && !custInfo.getReligion().isEmpty()) {
                        // Religion follows the same matching rule, with code "7" as the fallback.
                        LookupDetail lookupReligion = refEngine.getLookupByCategoryAndCode(LookupCategory.RELIGION, custInfo.getReligion());
                        if (lookupReligion == null) {
                            lookupReligion = refEngine.getLookupByCategoryAndCode(LookupCategory.RELIGION, "7");
                        }

                        boolean relMatched = false;
                        for (int i = 0; i < cmbReligion.getChildren().size(); i++) {
                            Listitem item = (Listitem) cmbReligion.getChildren().get(i);
                            if ((item.getValue() != null && item.getLabel().equals(custInfo.getReligion())) || (item.getValue() != null && item.getValue().equals(lookupReligion.getLookupDtlId()))) {
                                cmbReligion.setSelectedIndex(i);
                                relMatched = true;
                            }
                        }

                        if (!relMatched) {
                            cmbReligion.setDisabled(false);
                        }
                    } else {
                        cmbReligion.setDisabled(false);
                    }

                    if (custInfo.getCustomerMothersMaiden() != null && !custInfo.getCustomerMothersMaiden().isEmpty()) {
                        txtMotherName.setValue(custInfo.getCustomerMothersMaiden());
                    } else {
                        txtMotherName.setDisabled(false);
                    }

                    if (custInfo.getCustomerNationality() != null && !custInfo.getCustomerNationality().isEmpty()) {
                        // A known nationality code is selected in the nationality listbox if an
                        // item holds it; an unknown code enables nationality and citizenship for
                        // manual choice.
                        Country country = refEngine.getCountryByCode(custInfo.getCustomerNationality());

                        if (country != null) {
                            for (int i = 0; i < cmbCountryofNationality.getChildren().size(); i++) {
                                Listitem item = (Listitem) cmbCountryofNationality.getChildren().get(i);
                                if (item.getValue() != null && item.getValue().equals(country.getCountryCode())) {
                                    cmbCountryofNationality.setSelectedIndex(i);
                                }
                            }
                        } else {
                            cmbCountryofNationality.setDisabled(false);
                            this.cmbCitizenship.setDisabled(false);
                        }
                        // Citizenship follows the nationality code. "ID" selects index 2 and any
                        // other found code selects index 1, matching the WNA and WNI order built in
                        // initGeneralInfo.
                        if (country != null && country.getCountryCode().equals("ID")) {
                            // The "ID" code selects citizenship index 2; any other found code
                            // selects index 1.
                            cmbCitizenship.setSelectedIndex(2);
                        } else if (country != null) {
                            cmbCitizenship.setSelectedIndex(1);
                        }

                    } else {
                        cmbCountryofNationality.setDisabled(false);
                        this.cmbCitizenship.setDisabled(false);
                    }

                    // The segment is forced to the lookup with code "REG" but left enabled so the
                    // user can change it.
                    cmbCustomerSegment.setDisabled(false);
                    LookupDetail lookupSegment = refEngine.getLookupByCategoryAndCode(LookupCategory.CUSTOMER_SEGMENT, "REG");
                    if (lookupSegment != null) {
                        for (int i = 0; i < cmbCustomerSegment.getChildren().size(); i++) {
                            Listitem item = (Listitem) cmbCustomerSegment.getChildren().get(i);
                            if (item.getValue() != null && item.getValue().equals(lookupSegment.getLookupDtlId())) {
                                cmbCustomerSegment.setSelectedIndex(i);
                            }
                        }
                    }

                    if (custInfo.getCustomerCifBranchCode() != null && !custInfo.getCustomerCifBranchCode().isEmpty()) {
                        String branchCode = custInfo.getCustomerCifBranchCode();
                        // The CIF branch code is padded to length 5 before lookup. A found branch
                        // fills code, name and branchId; otherwise the name and branch search are
                        // enabled.
                        Branch branch = refEngine.getBranchByCode(StringUtil.padZeros(branchCode, 5));

                        if (branch != null) {
                            this.txtBranchCode.setValue(branch.getBranchCode());
                            this.txtBranchName.setValue(branch.getBranchName());
                            this.branchId = branch.getBranchId();
                        } else {
                            txtBranchName.setDisabled(false);
                            btnSearchBranchCode.setDisabled(false);
                        }
                    } else {
                        txtBranchName.setDisabled(false);
                        btnSearchBranchCode.setDisabled(false);
                    }

                    if (custInfo.getCustomerTaxId() != null && !custInfo.getCustomerTaxId().isEmpty()) {
                        txtNpwp.setValue(custInfo.getCustomerTaxId().trim());
                    } else {
                        txtNpwp.setDisabled(false);
                    }

                    // Investment purpose, source of income and annual income are always left for
                    // the user to pick.
                    cmbInvPurpose.setDisabled(false);

                    cmbSourceOfIncome.setDisabled(false);

                    cmbTotalIncomeAnnum.setDisabled(false);

                    if (custInfo.getCustomerNatlId() != null) {
                    // A national id replaces every identification entry with a single one: the
                    // inquiry's customer name and id number, a fixed id type id, and fixed issue
                    // and expiry dates.
                    this.identificationModelList.clear();
                    CustomerId customerId = new CustomerId();
                    customerId.setIdOwnerName(custInfo.getCustomerName());
                    customerId.setIdNumber(custInfo.getCustomerNatlId());
                    
                    customerId.setIdType(UUID.fromString("184f90fa-3b6f-47c9-b4d1-d7a486ddb89f"));
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        customerId.setIssuedDate(dateFormat.parse("01/01/2014"));
                        customerId.setExpiredDate(dateFormat.parse("31/12/2016"));
                    } catch (ParseException ex) {
                        log.error(ex.getMessage(), ex);
                    }

                    // The counter is reset before the list changes, so the re-render numbers this
                    // single row 0. Its sequence 0 is replaced with 1 when getArg numbers the
                    // list.
                    indexIdenRow = 0;
                    this.identificationModelList.add(customerId);
                    customerId.setIdentificationId(UUID.randomUUID());
                    customerId.setSeq(0L);

                    this.grdIdentificationInformation.setModel(identificationModelList);
                    this.grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
                    }
                    // Legal address lines come from address fields 1 to 3. The country item whose
                    // code equals address field 6 is selected, the existing province item with
                    // code "ID-OT" is selected, and cities are rebuilt for that province with
                    // "9501" selected.
                    txtLadrLine1.setValue(custInfo.getCustomerAddress1() != null ? custInfo.getCustomerAddress1().trim() : null);
                    txtLadrLine2.setValue(custInfo.getCustomerAddress2() != null ? custInfo.getCustomerAddress2().trim() : null);
                    txtLadrLine3.setValue(custInfo.getCustomerAddress3() != null ? custInfo.getCustomerAddress3().trim() : null);

                    for (int i = 0; i < cmbLadrCountry.getChildren().size(); i++) {
                        Listitem item = (Listitem) cmbLadrCountry.getChildren().get(i);
                        if (custInfo.getCustomerAddress6() != null && (item.getValue() != null && item.getValue().equals(custInfo.getCustomerAddress6()))) {
                            cmbLadrCountry.setSelectedIndex(i);
                        }
                    }

                    for (int i = 0; i < cmbLadrProvince.getChildren().size(); i++) {
                        Listitem item = (Listitem) cmbLadrProvince.getChildren().get(i);
                        if (item.getValue() != null && item.getValue().equals("ID-OT")) {
                            cmbLadrProvince.setSelectedIndex(i);
                        }
                    }

                    renderListboxCities(cmbLadrCity, "ID-OT", "9501");

                    if (custInfo.getCustomerPostCode() != null && !custInfo.getCustomerPostCode().isEmpty()) {
                        txtLadrPostalCode.setValue(custInfo.getCustomerPostCode().trim());
                    } else {
                        txtLadrPostalCode.setDisabled(false);
                    }

                    // The home address receives the same lines, country, province and city as the
                    // legal address.
                    txtHadrLine1.setValue(custInfo.getCustomerAddress1() != null ? custInfo.getCustomerAddress1().trim() : null);
                    txtHadrLine2.setValue(custInfo.getCustomerAddress2() != null ? custInfo.getCustomerAddress2().trim() : null);
                    txtHadrLine3.setValue(custInfo.getCustomerAddress3() != null ? custInfo.getCustomerAddress3().trim() : null);
                    for (int i = 0; i < cmbHadrCountry.getChildren().size(); i++) {
                        Listitem item = (Listitem) cmbHadrCountry.getChildren().get(i);
                        if (custInfo.getCustomerAddress6() != null && (item.getValue() != null && item.getValue().equals(custInfo.getCustomerAddress6()))) {
                            cmbHadrCountry.setSelectedIndex(i);
                        }
                    }

                    for (int i = 0; i < cmbHadrProvince.getChildren().size(); i++) {
                        Listitem item = (Listitem) cmbHadrProvince.getChildren().get(i);
                        if (item.getValue() != null && item.getValue().equals("ID-OT")) {
                            cmbHadrProvince.setSelectedIndex(i);
                        }
                    }

                    renderListboxCities(cmbHadrCity, "ID-OT", "9501");

                    txtHadrPostalCode.setValue(custInfo.getCustomerPostCode() != null ? custInfo.getCustomerPostCode().trim() : null);

                    // The one phone value fills both resident and office numbers.
                    if (custInfo.getCustomerPhoneCode() != null && !custInfo.getCustomerPhoneCode().isEmpty()) {
                        txtResidentContactNo.setValue(custInfo.getCustomerPhoneCode());
                        txtOfficeContactNo.setValue(custInfo.getCustomerPhoneCode());
                    } else {
                        txtResidentContactNo.setDisabled(false);
                        txtOfficeContactNo.setDisabled(false);
                    }

                    if (custInfo.getCustomerMobileNo() != null && !custInfo.getCustomerMobileNo().isEmpty()) {
                        txtMobileContactNo.setValue(custInfo.getCustomerMobileNo());
                    } else {
                        txtMobileContactNo.setDisabled(false);
                    }

                    if (custInfo.getCustomerFaxNo() != null && !custInfo.getCustomerFaxNo().isEmpty()) {
                        txtFaxNo.setValue(custInfo.getCustomerFaxNo());
                    } else {
                        txtFaxNo.setDisabled(false);
                    }

                    if (custInfo.getCustomerEmail() != null && !custInfo.getCustomerEmail().isEmpty()) {
                        txtEmail.setValue(custInfo.getCustomerEmail());
                    } else {
                        txtEmail.setDisabled(false);
                    }
                    
                    if (custInfo.getProfessionalDesc() != null && !custInfo.getProfessionalDesc().isEmpty()) {
                        // Profession is matched like marital status, falling back to code "99";
                        // with no profession in the inquiry the listbox is enabled.
                        LookupDetail lookupProfession = refEngine.getLookupByCategoryAndCode(LookupCategory.PROFESSION, custInfo.getProfessionalDesc().toString());
                        if (lookupProfession == null) {
                            lookupProfession = refEngine.getLookupByCategoryAndCode(LookupCategory.PROFESSION, "99");
                        } 
                        
                        if (lookupProfession != null) {
                            for (int i = 0; i < cmbProfession.getChildren().size(); i++) {
                                Listitem item = (Listitem) cmbProfession.getChildren().get(i);
                                if ((item.getValue() != null && item.getValue().equals(lookupProfession.getLookupDtlId())) || (item.getValue() != null && item.getLabel().equals(custInfo.getProfessionalDesc()))) {
                                    cmbProfession.setSelectedIndex(i);
                                }
                            }
                        }
                    } else {
                        cmbProfession.setDisabled(false);
                    }
                    
                    
                } else {
                    // A null first record shows an information dialog and cancels.
                    showInformationDialogAndCancel(CommonFns.getLabel("msg.ut.subscription.create.discontinue", new Object[]{""}));
                }
            } else {
                btnSyncCustomerCif.setDisabled(false);
            }
        } catch (Exception ex) {
            // Any failure during the sync, such as a lookup returning nothing, shows the exception
            // message, and the fields already filled keep their new values.
            showInformationDialogAndCancel(ex.getMessage());
        }
    }
}
