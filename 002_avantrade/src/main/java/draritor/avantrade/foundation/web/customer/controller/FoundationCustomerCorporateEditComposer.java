/*
 * Edits an existing corporate customer in a ZK window. doAfterCompose loads the customer named by
 * the composer's "customerId" argument and fills the general, address, identification, contact and
 * document sections. It then shows or hides rows by the configured application type and displays
 * the suspension state. Popups opened through Search report back through the doAfter callback
 * methods, which update the four ListModelList fields behind the grids; the grid row renderers
 * share per-grid index counters with those callbacks, so each rendered row knows its position in
 * its model. Saving runs doValidate, may ask for confirmation, and then getArg rebuilds a freshly
 * loaded customer from the widgets, lists the mandatory fields that differ from the customer
 * loaded at compose time, and navigates to the confirm page; the CIF sync button instead fills
 * many widgets from an external CIF inquiry.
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
import draritor.avantrade.foundation.model.constant.CoolingOffRight;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.Domicile;
import draritor.avantrade.foundation.model.constant.HoldMail;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.Answer;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerBeneficiary;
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
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SalesEngine;
import draritor.avantrade.foundation.model.file.FileUtil;
import draritor.avantrade.foundation.model.integration.NcbsCifInquiryIntegration;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ObjectsUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.entity.api.manager.NodeManager;
import draritor.entity.model.domain.Node;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.io.IOException;
import java.math.BigDecimal;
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
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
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
import org.zkoss.zul.ListitemRenderer;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Implements the caller interfaces of the branch, RO, identification, authorized person, contact
 * person, document and assessment popups. Each popup gets this composer as its "caller" argument
 * and reports its result through the matching doAfter method.
 */
public class FoundationCustomerCorporateEditComposer extends CommonComposer implements
        FoundationSearchBranchCodeCallerInterface, FoundationCustomerSearchROCodeInterface,
        FoundationCustomerAddIdentificationInterface, FoundationCustomerAddAuthPersonInterface,
        FoundationCustomerAddContactPersonInterface, FoundationCustomerAddDocumentInterface,
        FoundationCustomerAddAssessmentQuestionnaireInterface {

    private static final long serialVersionUID = -2284672642464489474L;

    private Window winCommonCustomerCorporateTabEdit;
    /**
     * Enclosing search window, taken from the edit window's parent in doAfterCompose. The edit
     * window registers itself with it there, and the back button returns to its search window.
     */
    private MainWinFundationCustomerSearch parent;


    private static final Logger log = LogManager.getLogger(FoundationCustomerCorporateEditComposer.class);

    /** General Information **/

    private Div divCommonCustomerCorporateGeneralInfoEdit;
    /**
     * Sync button. The sync handler enables it when the CIF text is empty.
     */
    private Button btnSyncCustomerCif;
    private Label suspensionTypeValue;
    private Label lblCifValue;
    private Label lblSid;
    private Label lblRiskProfile;
    private Label lblLastAssess;
    /**
     * A Label despite the txt prefix. Its value is the CIF loaded or synced, and both the sync
     * handler and getArg read it back.
     */
    private Label txtCifBank;
    private Textbox txtCompanyName;
    private Radiogroup rgrDomicile;
    private Listbox cmbCustomerSegment;
    private Textbox txtBranchCode;
    private Button btnSearchBranchCode;
    private Textbox txtBranchName;
    private Listbox cmbSellingAgent;
    private Textbox txtSellingAgentName;
    private Textbox txtRoCode;
    private Textbox txtRoName;
    private Radiogroup rgrHoldMail;
    private Textbox txtNpwp;
    private DateboxRefined dbRegDateNpwp;
    private Listbox cmbCompanyCategory;
    private Listbox cmbIndustryType;
    private Listbox cmbCompanyType;
    private Listbox cmbFundSource;
    private Listbox cmbIncome;
    private Listbox cmbInvestmentPurpose;
    private Textbox txtTaxRate;
    private Textbox txtSkdNumber;
    private DateboxRefined dtbExpiredDateSkd;
    private Textbox txtCompanyLocation;
    private DateboxRefined dtbEstablishmentDate;

    private Textbox txtArticleOfAssociation;
    private Textbox txtBussinessRegCertNo;
    private Listbox cmbFIAssetProfit1;
    private Listbox cmbFIAssetProfit2;
    private Listbox cmbFIAssetProfit3;
    private Listbox cmbFIOperatingProfit1;
    private Listbox cmbFIOperatingProfit2;
    private Listbox cmbFIOperatingProfit3;
    private Radiogroup rgrCoolingOffRight;
    private Listbox cmbStatementType;
    private Listbox cmbCountryofNationality;

    private Label errSellingAgentEmpty;
    private Label errCompanyNameEmpty;
    private Label errDomicileEmpty;
    private Label errBranchCodeEmpty;
    private Label errRoCodeEmpty;
    private Label errNPWPEmpty;
    private Label errRegDateNPWPEmpty;
    private Label errCompanyTypeEmpty;
    private Label errFundSourceEmpty;
    private Label errIncomeEmpty;
    private Label errCustomerSegment;
    private Label errLEmailAddressInvalid;
    private Label errFaxNoEmpty;
    private Label errBusinessPhone;
    private Label errCompanyCategory;
    private Label skdasterix;
    private Label skddateasterix;
    private Label errSkdNumberIsEmpty;
    private Label errSkdDateIsEmpty;
    private Label errInvestmentPurposeEmpty;
    private Label errFIOperatingProfit1Empty;
    private Label errStatementTypeEmpty;
    private Label errCountryofNationalityEmpty;
    /**
     * Required markers beside the NPWP field and its registration date. setDomicile shows them for
     * national domicile and hides them for overseas domicile.
     */
    private Label npwpmandatory;
    private Label regdatenpwpmandatory;
    private Label errRiskProfileEmpty;

    /** Address **/
    private Textbox txtLadrLine1;
    private Textbox txtLadrLine2;
    private Textbox txtLadrLine3;
    private Textbox txtLadrLine4;
    private Listbox cmbLadrCountry;
    private Listbox cmbLadrProvince;
    private Listbox cmbLadrCity;
    private Textbox txtLadrPostalCode;
    private Textbox txtLBusinessPhone;
    private Textbox txtLEmailAddress;
    private Textbox txtLFaxNumber;
    private Checkbox chkSameLegalAddress;
    private Textbox txtMadrLine1;
    private Textbox txtMadrLine2;
    private Textbox txtMadrLine3;
    private Textbox txtMadrLine4;
    private Listbox cmbMadrCountry;
    private Listbox cmbMadrProvince;
    private Listbox cmbMadrCity;
    private Textbox txtMadrPostalCode;

    /**
     * Required marker for the legal email. setEmail only ever makes it visible.
     */
    private Label emailmandatory;
    private Label errLadrLine1Empty;
    private Label errLadrCountryEmpty;
    private Label errLadrPostalCodeEmpty;
    private Label errMadrLine1Empty;
    private Label errMadrCountryEmpty;
    private Label errMadrPostalCodeEmpty;
    private Label errLadrCityEmpty;
    private Label errLadrProvinceEmpty;
    private Label errMadrCityEmpty;
    private Label errMadrProvinceEmpty;
    private Label errCompanyLocationIsEmpty;
    private Label errEstablishmentDateIsEmpty;
    private Label errEmailEmpty;
    
    /** Authorized Person **/

    private Grid grdAuthPerson;
    private Grid grdContacts;
    private Div divCommonCustomerCorporateAuthPersonEdit;
    /**
     * Model of grdAuthPerson, holding the authorized contacts. It is assigned in initContact and
     * then changed by popups, deletes and the CIF sync. It has no initial value, so doValidate and
     * getArg need a customer to have been loaded first.
     */
    private ListModelList authorizedModelList;
    /**
     * Model of grdContacts, holding the ordinary contacts, with the same life cycle as
     * authorizedModelList.
     */
    private ListModelList contactModelList;
    private Label errEmptyContacts;
    private Label errEmptyAuthPerson;
    private Label errEmptyFirstNameAuthPerson;
    
    /** Identification Information **/

    private Label errMissingId;
    private Label errMissingDocument;
    private Grid grdIdentificationInformation;
    /**
     * Starts empty and is replaced by initIdentification. getArg copies it into the customer in
     * list order and gives each element its position as seq.
     */
    private ListModelList identificationModelList = new ListModelList();
    private Div divCommonCustomerCorporateIdentificationEdit;

    /** Documents Information **/

    private Grid grdDocumentsInformation;
    private Div divCommonCustomerCorporateDocumentsEdit;
    /**
     * Model of grdDocumentsInformation. It is replaced by initDocumentCompleteness and copied into
     * the customer by getArg, with seq set to each element's position.
     */
    private ListModelList documentationModelList = new ListModelList();

    /** Common Error **/

    private Label errCommonError;

    /**
     * Application type read from the APPLICATION_TYPE system parameter in
     * applyConditionalAttribute. doValidate requires a selling agent only when it equals the
     * CUSTODIAN code. If the parameter can't be parsed, the field keeps its default of 0.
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
     * Questionnaire handed to the assessment popup. It is replaced by a new instance on each
     * Assess click, and getArg copies its questionnaireId to the customer only when that id has
     * been set.
     */
    private Questionnaire questionnaire = new Questionnaire();
    /**
     * Risk profile rows. They are filled from the loaded customer in getRiskProfile or from the
     * assessment popup, passed back to the popup on the next Assess click, and stored on the
     * customer by getArg when not null.
     */
    private ListModelList answerModelList;
    /**
     * Risk profile id that getArg writes to the customer. It starts as the loaded customer's
     * riskProfileId and becomes the score id of a completed assessment.
     */
    private UUID scoreId = null;

    /**
     * Statement type value that makes btnSave ask for confirmation before navigating. The
     * statement type items hold Integer values parsed from lookup codes, so only an item whose
     * code parses to 1 triggers the dialog.
     */
    private final static int HARDCOPY = 1;
    private final static int E_STATEMENT = 2;

    /**
     * Country code read from the foundation resources. For national domicile, setDomicile
     * preselects it and disables the nationality listbox.
     */
    private final static String DEFAULT_COUNTRY_CODE = ResourceHelper.getFoundationResource("zul.defaultCountryCode");


    /**
     * Maps each country code other than "ID" to the Listitem made for it by the latest overseas
     * render, so the selection can be made after the loop. The same map is reused across renders.
     */
    private HashMap<String, Listitem> countryListItem = new HashMap<String, Listitem>();
    /**
     * Country code that renderListboxCountriesOverseas selects when it is given no usable code.
     */
    private String COUNTRY_PS="00";

    /**
     * Customer as loaded in doAfterCompose. getArg compares the rebuilt customer's fields,
     * addresses, contacts, ids and documents against it and leaves it unchanged.
     */
    private Customer customerData;

    /**
     * Running position counters for the four grids. Each renderer reads its counter as the row's
     * model index and increments it once per row. Creating a renderer, deleting a row or replacing
     * an edited row resets the counter to 0, so the next rendering numbers rows from 0 again.
     * Example: three identification rows render as 0, 1 and 2 and leave the counter at 3.
     */
    private int indexIdenRow;
    private int indexDocRow;
    private int indexAuthRow;
    private int indexContactRow;

    /**
     * Loads the customer and fills every section. A load failure is only logged, and with a null
     * customer no section is filled and no suspension text is set.
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // Bean looked up by name from the application context that ContextHelper returns. Every
        // method that needs an engine repeats this lookup.
        CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean(
                "customerEngine");

        log.debug("afterCompose");

        // The cast fails unless the edit window sits inside a MainWinFundationCustomerSearch.
        // Registering the window as the parent's edit window lets the parent reach it.
        parent = (MainWinFundationCustomerSearch) winCommonCustomerCorporateTabEdit.getParent();
        parent.setWinEdit(winCommonCustomerCorporateTabEdit);

        UUID custId = (UUID) this.arg.get("customerId");
        Customer customer = null;

        try {
            customer = customerEngine.getCustomerById(custId);
        } catch (Exception e) {
            log.error("doAfterCompose - getCustomerById : ", e);
        }

        if (customer != null) {

            for (CustomerContact contact : customer.getCustomerContacts()) {
                log.debug("contact : " + contact.getContactId() + ", " + contact.getFirstName() + ", "
                        + contact.getMiddleName() + ", " + contact.getPosition());
            }
            // initGeneralInfo must run before applyConditionalAttribute. The custodian branch
            // there selects hold-mail radio index 1, which exists only after initGeneralInfo has
            // appended the Yes and No radios. The branch and RO text it writes can also replace
            // what initGeneralInfo loaded.
            this.initGeneralInfo(customer);
            this.initAddress(customer);
            this.initIdentification(customer);
            this.initContact(customer);
            this.initDocumentCompleteness(customer);

            applyConditionalAttribute();

            // Stored only after every section has been filled. It is the baseline getArg compares
            // against.
            customerData = customer;

            SuspensionType suspensionStatus = null;
            // This call is outside the try above, so its exceptions leave doAfterCompose.
            suspensionStatus = customerEngine.getCustomerSuspensionStatus(customer.getCustomerId());

            String suspension;

            // A value of -1 marks that side as suspended. Example: subscription -1 and redemption
            // 0 give "Subscription". Both -1 give "Subscription, Redemption". No status, or
            // neither field -1, gives "-".
            if (suspensionStatus != null) {

                if (suspensionStatus.getSubscription() == -1) {
                    if (suspensionStatus.getRedemption() == -1)
                        suspension = "Subscription, Redemption";
                    else
                        suspension = "Subscription";
                } else {
                    if (suspensionStatus.getRedemption() == -1)
                        suspension = "Redemption";
                    else
                        suspension = "-";
                }
            } else {
                suspension = "-";
            }

            this.suspensionTypeValue.setValue(suspension);
        }
    }

    /**
     * Shows or hides rows for the configured application type. SELLINGAGENT shows the branch, RO
     * and hold-mail rows and hides the selling agent rows. CUSTODIAN does the reverse, fills
     * branch and RO without user input and selects hold-mail No. Any other value leaves the rows
     * as the page declared them. The same happens on a parse or lookup failure, which is only
     * logged.
     */
    private void applyConditionalAttribute() {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");

        try {
            this.appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE)
                    .getParamValue());
            if (this.appType == ApplicationType.SELLINGAGENT.getCode()) {
                rowSellingAgentCode.setVisible(false);
                rowSellingAgentName.setVisible(false);
                rowBranchCode.setVisible(true);
                rowBranchName.setVisible(true);
                rowROCode.setVisible(true);
                rowROName.setVisible(true);
                rowHoldMail.setVisible(true);
            } else if (this.appType == ApplicationType.CUSTODIAN.getCode()) {
                rowSellingAgentCode.setVisible(true);
                rowSellingAgentName.setVisible(true);
                rowBranchCode.setVisible(false);
                rowBranchName.setVisible(false);

                ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
                        "ReferenceLookupEngine");
                // Branch of the logged-in principal's context id. The code is set only for a
                // non-null branch id, but the name is set either way.
                Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal()
                        .getContextId());
                if (branch.getBranchId() != null)
                    txtBranchCode.setValue(branch.getBranchCode());
                txtBranchName.setValue(branch.getBranchName());

                rowROCode.setVisible(false);
                rowROName.setVisible(false);
                // The first entry of getListSales(), if any, becomes the RO without any user choice.
                List<?> salesList = engineRef.getListSales();
                if (!salesList.isEmpty()) {
                    Sales sales = (Sales) salesList.get(0);
                    txtRoCode.setValue(sales.getSalesCode());
                    txtRoName.setValue(sales.getSalesName());
                }

                rowHoldMail.setVisible(false);
                // Index 1 is the No radio, because initGeneralInfo appends Yes first and No
                // second.
                rgrHoldMail.setSelectedIndex(1);
            }

        } catch (NumberFormatException e) {
            log.error(e.getMessage(), e);
        } catch (DraritorException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Copies the loaded customer's scalar fields into the widgets and builds the domicile,
     * hold-mail and cooling-off radios. It also fills every lookup listbox with the stored value
     * preselected. Failures from renderListboxLookup and from branch or sales loading propagate to
     * doAfterCompose.
     */
    private void initGeneralInfo(Customer customer) throws DraritorException {
        BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");

        // Requires a non-null CIF, since toString is called on it.
        this.lblCifValue.setValue(customer.getCif().toString());
        this.txtCifBank.setValue(customer.getCifBank());
        this.lblSid.setValue(customer.getSid());
        this.txtCompanyName.setValue(customer.getCompanyName());

        this.txtNpwp.setValue(customer.getTaxIdNo());
        this.dbRegDateNpwp.setValue(customer.getRegistrationDate());

        if (customer.getTaxRate() != null){
            // For ordinary rates such as 0.15, toEngineeringString gives plain digits; it uses
            // exponents that are multiples of three only when notation is needed. getArg parses
            // the text back with new BigDecimal, which accepts both forms.
            this.txtTaxRate.setValue(customer.getTaxRate().toEngineeringString());
        }

        // SKD number and expiry date are written only when stored, so the page's own values stay
        // otherwise.
        if(customer.getCodNo()!= null){
            this.txtSkdNumber.setValue(customer.getCodNo());
        }

        if(customer.getCodExpiredDate()!= null){
            this.dtbExpiredDateSkd.setValue(customer.getCodExpiredDate());
        }

        this.txtCompanyLocation.setValue(customer.getCompanyLocation());
        this.dtbEstablishmentDate.setValue(customer.getEstablishmentDate());
        this.txtArticleOfAssociation.setValue(customer.getAssociationArticle());
        this.txtBussinessRegCertNo.setValue(customer.getBrcNo());


        // Radio values are the domicile codes as strings, and setDomicile, doValidate and getArg
        // compare or parse these strings. Any stored domicile other than the NATIONAL code selects
        // the overseas radio.
        Radio nationalDomicile = new Radio(Domicile.NATIONAL.getValue());
        nationalDomicile.setValue(Integer.toString(Domicile.NATIONAL.getCode()));
        nationalDomicile.setParent(rgrDomicile);

        Radio overseasDomicile = new Radio(Domicile.OVERSEAS.getValue());
        overseasDomicile.setValue(Integer.toString(Domicile.OVERSEAS.getCode()));
        overseasDomicile.setParent(rgrDomicile);

        if (customer.getDomicile() == Domicile.NATIONAL.getCode()) {
            rgrDomicile.setSelectedItem(nationalDomicile);
        } else {
            rgrDomicile.setSelectedItem(overseasDomicile);
        }


        // The hold-mail radios are disabled, so the user can't change them. Only the stored value
        // or applyConditionalAttribute decides the selection, which getArg parses back.
        Radio holdmailYes = new Radio(HoldMail.YES.getValue());
        holdmailYes.setValue(Short.toString(HoldMail.YES.getCode()));
        holdmailYes.setParent(this.rgrHoldMail);
        holdmailYes.setDisabled(true);

        Radio holdmailNo = new Radio(HoldMail.NO.getValue());
        holdmailNo.setValue(Short.toString(HoldMail.NO.getCode()));
        holdmailNo.setParent(this.rgrHoldMail);
        holdmailNo.setDisabled(true);

        if (customer.getHoldMail() == HoldMail.YES.getCode())
            this.rgrHoldMail.setSelectedItem(holdmailYes);
        else
            this.rgrHoldMail.setSelectedItem(holdmailNo);

        Radio CoolingOffRightYes = new Radio(CoolingOffRight.YES.getValue());
        CoolingOffRightYes.setValue(Short.toString(CoolingOffRight.YES.getCode()));
        CoolingOffRightYes.setParent(this.rgrCoolingOffRight);

        Radio CoolingOffRightNo = new Radio(CoolingOffRight.NO.getValue());
        CoolingOffRightNo.setValue(Short.toString(CoolingOffRight.NO.getCode()));
        CoolingOffRightNo.setParent(this.rgrCoolingOffRight);

        // A null flag leaves neither radio selected. getArg then keeps the stored flag unless a
        // radio is chosen.
        if (customer.getCoolingPeriodFlag() != null) {
            if (customer.getCoolingPeriodFlag() == CoolingOffRight.YES.getCode())
                this.rgrCoolingOffRight.setSelectedItem(CoolingOffRightYes);
            else
                this.rgrCoolingOffRight.setSelectedItem(CoolingOffRightNo);
        }

        // A null branch or sales record leaves the text boxes empty or as the page set them. In
        // custodian mode, applyConditionalAttribute may later replace these values.
        Branch branch = branchEngine.loadBranchDetail(customer.getBranchId());
        if (branch != null) {
            log.debug("branch : " + branch.getBranchCode() + ", " + branch.getBranchName());
            this.txtBranchCode.setValue(branch.getBranchCode());
            this.txtBranchName.setValue(branch.getBranchName());
        }

        Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());
        if (sales != null) {
            log.debug("sales : " + sales.getSalesCode() + ", " + sales.getSalesName());
            this.txtRoCode.setValue(sales.getSalesCode());
            this.txtRoName.setValue(sales.getSalesName());
        }

        log.debug("customer fund source : " + customer.getFundSource());

        // This code adds no placeholder item to these listboxes. Their items carry lookup detail
        // UUIDs, which getArg casts back to UUID.
        renderListboxLookup(LookupCategory.CUSTOMER_SEGMENT.toString(), this.cmbCustomerSegment, customer.getSegment());

        renderListboxLookup(LookupCategory.COMPANY_CATEGORY.toString(), this.cmbCompanyCategory, customer.getCompanyCategory());
        renderListboxLookup(LookupCategory.COMPANY_TYPE.toString(), this.cmbCompanyType, customer.getCompanyType());
        renderListboxLookup(LookupCategory.INDUSTRY_TYPE.toString(), this.cmbIndustryType, customer.getIndustryType());

        renderListboxLookup(LookupCategory.SOURCE_OF_FUNDS.toString(), this.cmbFundSource, customer.getFundSource());

        // cmbIncome is filled from the same FINANCIAL_INFORMATION_OPERATING_PROFIT category as the
        // three operating profit listboxes.
        getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT, this.cmbIncome, customer.getIncome());
        renderListboxLookup(LookupCategory.INVESTMENT_PURPOSE.toString(), this.cmbInvestmentPurpose, customer.getInvestmentPurpose());

        renderListboxLookup(LookupCategory.FINANCIAL_INFORMATION_ASSETS.toString(), this.cmbFIAssetProfit1, customer.getAssetY1());
        renderListboxLookup(LookupCategory.FINANCIAL_INFORMATION_ASSETS.toString(), this.cmbFIAssetProfit2, customer.getAssetY2());
        renderListboxLookup(LookupCategory.FINANCIAL_INFORMATION_ASSETS.toString(), this.cmbFIAssetProfit3, customer.getAssetY3());
        getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT, this.cmbFIOperatingProfit1, customer.getProfitY1());
        getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT, this.cmbFIOperatingProfit2, customer.getProfitY2());
        getLookupCategory(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT, this.cmbFIOperatingProfit3, customer.getProfitY3());

        // The selling agent listbox is filled whatever the application type. Only custodian mode
        // shows its rows.
        this.setSellingAgent(customer.getSellingAgentId());

        // scoreId is taken before any assessment, so getArg keeps the stored risk profile id when
        // no new assessment is made.
        scoreId = customer.getRiskProfileId();
        if (customer.getCustomerRiskProfiles() != null) {
            getRiskProfile(customer.getCustomerRiskProfiles(), customer);
        }

        // Must follow the domicile radio selection above, because setDomicile reads the selected
        // radio. The stored country code preselects the nationality only for overseas domicile.
        this.setDomicile(customer.getCountryCode());

        // Items here carry Integer values. btnSave casts them and compares them with HARDCOPY, and
        // getArg reads them through getLabelValue.
        this.getLookupCategoryStatementType(LookupCategory.STATEMENT_TYPE, this.cmbStatementType, customer.getStatementType());


        this.setEmail();
    }

    /**
     * Fills a listbox from ReferenceLookupEngine.getLookupByCategory, with lookup detail ids as
     * item values, and selects the item whose id matches the stored UUID. If the lookup fails, it
     * opens the notify page with the error's message and adds no items.
     */
    private void getLookupCategory(LookupCategory lookupCategory, Listbox listbox, UUID lookupDetailUUID) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");

        List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();

        try {
            lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
        } catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode()));
            this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
                    winCommonCustomerCorporateTabEdit);
        }

        for (LookupDetail lookupDetail : lookupDetailList) {
            Listitem listitem = new Listitem();
            listitem.setValue(lookupDetail.getLookupDtlId());
            listitem.setLabel(lookupDetail.getLookupValue());
            listitem.setParent(listbox);

            // Comparing the string forms of two UUIDs gives the same result as UUID.equals.
            if (lookupDetailUUID != null && lookupDetailUUID.toString().equals(lookupDetail.getLookupDtlId().toString()))
                listbox.setSelectedItem(listitem);
        }

    }

    /**
     * Reapplies the email marker on every statement type change.
     */
    public void onSelect$cmbStatementType(Event e) throws DraritorException {
        setEmail();
    }

    /**
     * Shows the email marker whatever statement type is selected.
     */
    private void setEmail() {
        this.emailmandatory.setVisible(true);
    }

    /**
     * Passes no country code, so choosing overseas selects the COUNTRY_PS item rather than a
     * stored country.
     */
    public void onCheck$rgrDomicile(Event e) {
        log.info("Domicile Check");
        setDomicile(null);
    }

    /**
     * Refills the nationality listbox for the selected domicile radio. National shows the NPWP
     * markers, lists every country with DEFAULT_COUNTRY_CODE selected, and locks the listbox.
     * Overseas hides the markers, lists every country except "ID", and unlocks it. With no radio
     * selected, nothing changes.
     */
    private void setDomicile(String countryCode) {
        String domicile = "";

        if (rgrDomicile.getSelectedItem() != null) {
            domicile = this.rgrDomicile.getSelectedItem().getValue();
        }
        log.info("Domicile : " + domicile);
        if (domicile.equals(String.valueOf(Domicile.NATIONAL.getCode()))) {
            log.info("National");
            this.npwpmandatory.setVisible(true);
            this.regdatenpwpmandatory.setVisible(true);

            this.renderListboxCountries(this.cmbCountryofNationality, this.DEFAULT_COUNTRY_CODE);
            this.cmbCountryofNationality.setDisabled(true);
        } else if (domicile.equals(String.valueOf(Domicile.OVERSEAS.getCode()))) {
            log.info("Overseas");
            this.npwpmandatory.setVisible(false);
            this.regdatenpwpmandatory.setVisible(false);

            this.renderListboxCountriesOverseas(this.cmbCountryofNationality, countryCode);
            this.cmbCountryofNationality.setDisabled(false);
        }
    }

    /**
     * Rebuilds the listbox from ReferenceLookupEngine.getCountries, with a placeholder item at
     * index 0, so a selected index above 0 means a real country. A null code leaves no country
     * selected. A failed fetch opens the notify page and leaves only the placeholder.
     */
    private void renderListboxCountries(Listbox listbox, String countryCode) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");

        List<Country> countryList = new ArrayList<Country>();

        try {
            countryList = referenceLookupEngine.getCountries();
        } catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode()));
            this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
                    winCommonCustomerCorporateTabEdit);
        }

        // Clearing first keeps repeated renders from stacking items.
        listbox.getChildren().clear();

        Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
        pleaseSelect.setParent(listbox);

        for (Country country : countryList) {
            Listitem listitem = new Listitem(country.getShortName(), country.getCountryCode());
            listitem.setParent(listbox);

            if (countryCode != null) {
                if (countryCode.equals(country.getCountryCode()))
                    listbox.setSelectedItem(listitem);
            }
        }
    }

    /**
     * Works like renderListboxCountries but skips the code "ID" in any letter case and records
     * each added item in countryListItem. After the loop it selects the given code's item if one
     * exists, and otherwise the COUNTRY_PS item. Example: passing "ID" finds no entry, since that
     * code is never added, so COUNTRY_PS is selected.
     */
    private void renderListboxCountriesOverseas(Listbox listbox, String countryCode) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");

        List<Country> countryList = new ArrayList<Country>();

        try {
            countryList = referenceLookupEngine.getCountries();
        } catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode()));
            this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
                    winCommonCustomerCorporateTabEdit);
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

        // The selection is made through the map after all items exist, instead of inside the loop.
        if (countryCode != null && countryListItem.get(countryCode) != null) {
            listbox.setSelectedItem(countryListItem.get(countryCode));
        } else {
            listbox.setSelectedItem(countryListItem.get(this.COUNTRY_PS));
        }

    }

    /**
     * Appends a hardcopy item with value 1 and an e-statement item with value 2 to
     * cmbStatementType, then selects the one matching the code. Null or any other code selects
     * neither.
     */
    private void getStatementType(Short statementType) {
        Listitem listitem1 = new Listitem();
        listitem1.setValue(1);
        listitem1.setLabel(CommonFns.getLabel("lbl.sinvest.statementtype.hardcopy"));
        listitem1.setParent(this.cmbStatementType);

        Listitem listitem2 = new Listitem();
        listitem2.setValue(2);
        listitem2.setLabel(CommonFns.getLabel("lbl.sinvest.statementtype.estatement"));
        listitem2.setParent(this.cmbStatementType);

        if (statementType != null && statementType.intValue() == 1)
            listitem1.setSelected(true);
        else if (statementType != null && statementType.intValue() == 2)
            listitem2.setSelected(true);

    }

    /**
     * Displays the first element of the list. The date label is filled only when that element has
     * a last-updated date, and the risk profile label comes from the customer's riskProfileId, not
     * from the list.
     */
    private void getRiskProfile(List<CustomerRiskProfile> customerRiskProfiles, Customer customer) {
        // show the latest risk profile assessment
        if (customerRiskProfiles != null && customerRiskProfiles.size() > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
            CustomerRiskProfile customerRiskProfile = customerRiskProfiles.get(0);
            log.debug("lblLastAssess : " + customerRiskProfile.getLastUpdatedDate());

            if (customerRiskProfile != null) {
                if (customerRiskProfile.getLastUpdatedDate() != null) {
                    this.lblLastAssess.setValue(sdf.format(customerRiskProfile.getLastUpdatedDate()));
                }
                // Keeps the whole list, so the next Assess click and getArg see the stored
                // profiles.
                this.answerModelList = new ListModelList(customerRiskProfiles);
                this.lblRiskProfile.setValue(getScoreDescription(customer.getRiskProfileId()));
            }
        }
    }

    /**
     * Returns the score name for the id, or an empty string when no score exists or the lookup
     * throws.
     */
    private String getScoreDescription(UUID scoreId) {
        CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
        String scoreDesc = "";
        Score score = null;
        try {
            score = customerEngine.getScoreById(scoreId);
            if (score != null)
                scoreDesc = score.getScoreName();
        } catch (Exception e) {
            log.error(e);
        }
        return scoreDesc;
    }

    /**
     * Called by the assessment popup. When answers are present, it stamps the first profile's
     * created date with the current time, replaces the profile list and scoreId, and shows the
     * score name and today's date. doValidate checks that date label to require a risk profile.
     * Without answers, nothing changes.
     */
    @Override
    public void doAfterAddAssessmentQuestionnaire(Map<String, Object> args, Score score) {
        SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
        List<CustomerRiskProfile> customerRiskProfileList = (List) args.get("customerRiskProfileList");
        List<Answer> answerList = (List<Answer>) args.get("answer");

        if (answerList != null) {
            customerRiskProfileList.get(0).setCreatedDate(new Date());
            this.answerModelList = new ListModelList(customerRiskProfileList);
            scoreId = score.getScoreId();
            this.lblRiskProfile.setValue(score.getScoreName());
            this.lblLastAssess.setValue(sdf.format(new Date()));
        }
    }

    /**
     * Opens the assessment popup with a fresh questionnaire and, when profiles exist, the current
     * list, so the popup can start from them. The result returns through
     * doAfterAddAssessmentQuestionnaire.
     */
    public void onClick$btnAssess(Event e) {
        log.debug("onClick$btnAssess");
        Map<String, Object> args = new HashMap<String, Object>();
        this.questionnaire = new Questionnaire();
        args.put("questionnaire", this.questionnaire);
        if (this.answerModelList != null && this.answerModelList.size() > 0) {
            args.put("customerRiskProfileList", this.answerModelList);
        }
        Score score = new Score();
        args.put("caller", this);
        Search.addAssessmentQuestionnaire(this.divCommonCustomerCorporateGeneralInfoEdit, args, score);
    }

    /**
     * Adds one item per selling agent, labelled with its code and holding the SellingAgent object.
     * It selects the agent whose id equals the stored id and shows that agent's display name. A
     * failed fetch is logged and leaves the listbox as it was.
     */
    private void setSellingAgent(UUID sellingAgentId) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
        List<SellingAgent> sellingAgents = null;
        try {
            sellingAgents = referenceLookupEngine.getSellingAgents();
        } catch (DraritorException e) {
            log.error(e.getMessage(), e);
        }

        if (sellingAgents != null) {
            for (SellingAgent sa : sellingAgents) {
                Listitem item = new Listitem(sa.getSellingAgentCode(), sa);
                item.setParent(this.cmbSellingAgent);

                // A null stored id matches no agent, so nothing is selected.
                if (sa.getSellingAgentId().equals(sellingAgentId)) {
                    item.setSelected(true);
                    this.txtSellingAgentName.setText(sa.getDisplayName());
                }
            }
        }
    }

    /**
     * Copies the legal and mailing address records into their widgets and remembers their country,
     * province and city codes. It then fills the three listboxes of each address in cascade order.
     * If two records share a type, the later one wins. The country list is fetched once and shared
     * by both addresses.
     */
    private void initAddress(Customer customer) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");

        List<CustomerAddress> addressList = customer.getCustomerAddresses();

        List<Country> countryList = new ArrayList<Country>();

        try {
            countryList = referenceLookupEngine.getCountries();
        } catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode()));
            this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
                    winCommonCustomerCorporateTabEdit);
        }

        log.debug("addressList - size : " + addressList.size());

        String legalCountry = "";
        String legalState = "";
        String legalCity = "";
        String mailCountry = "";
        String mailState = "";
        String mailCity = "";

        for (CustomerAddress customerAddress : addressList) {

            log.debug("customerAddress : " + customerAddress.getAddressType() + ", " + customerAddress.getLine1());

            if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType()) {
                log.debug("LEGAL_ADDRESS");
                this.txtLadrLine1.setValue(customerAddress.getLine1());
                this.txtLadrLine2.setValue(customerAddress.getLine2());
                this.txtLadrLine3.setValue(customerAddress.getLine3());
                this.txtLadrLine4.setValue(customerAddress.getLine4());

                if (customerAddress.getCountry() != null)
                    legalCountry = customerAddress.getCountry();

                if (customerAddress.getProvince() != null)
                    legalState = customerAddress.getProvince();

                if (customerAddress.getCity() != null)
                    legalCity = customerAddress.getCity();

                this.txtLadrPostalCode.setValue(customerAddress.getPostalCode());
                this.txtLBusinessPhone.setValue(customerAddress.getPhoneNo());
                this.txtLEmailAddress.setValue(customerAddress.getEmailAddress());
                this.txtLFaxNumber.setValue(customerAddress.getFaxNo());
            }

            if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType()) {
                log.debug("MAILING_ADDRESS");
                this.txtMadrLine1.setValue(customerAddress.getLine1());
                this.txtMadrLine2.setValue(customerAddress.getLine2());
                this.txtMadrLine3.setValue(customerAddress.getLine3());
                this.txtMadrLine4.setValue(customerAddress.getLine4());

                if (customerAddress.getCountry() != null)
                    mailCountry = customerAddress.getCountry();

                if (customerAddress.getProvince() != null)
                    mailState = customerAddress.getProvince();

                if (customerAddress.getCity() != null)
                    mailCity = customerAddress.getCity();

                this.txtMadrPostalCode.setValue(customerAddress.getPostalCode());
            }

        }

        // Country comes first, then the provinces of that country, then the cities of that
        // province. Each level is rendered from the code chosen at the level above, so this order
        // must be kept.
        this.renderListboxCountries(this.cmbLadrCountry, countryList, legalCountry);
        this.renderListboxProvinces(this.cmbLadrProvince, legalCountry, legalState);
        this.renderListboxCities(this.cmbLadrCity, legalState, legalCity);

        this.renderListboxCountries(this.cmbMadrCountry, countryList, mailCountry);
        this.renderListboxProvinces(this.cmbMadrProvince, mailCountry, mailState);
        this.renderListboxCities(this.cmbMadrCity, mailState, mailCity);
    }

    /**
     * Attaches previously uploaded files to each identification. The base file name joins the
     * client code and the id type's lookup code with a hyphen. FileUtil.getUploadedFileExt reports
     * the suffix of a stored file under the configured directory; when it finds one, the bytes are
     * read into the object. Example: client code C1, type code K and a returned suffix of .pdf
     * give the file name C1-K.pdf, read from the directory path plus C1-K.pdf. Read errors
     * propagate to doAfterCompose.
     */
    private void initIdentification(Customer customer) throws DraritorException, IOException {

        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");

        List<CustomerId> customerIds = customer.getCustomerIds();

        // Load previously uploaded files
        String clientCode = customer.getClientCode()!= null ? customer.getClientCode():"";
        String directory = ResourceHelper.getFoundationResource("enum.lapmn.directory");

        for (CustomerId custId : customerIds) {
            LookupDetail lookupDetail = referenceLookupEngine.getLookupById(custId.getIdType());
            String documentType = lookupDetail != null ? lookupDetail.getLookupCode():"";
            String fileName = clientCode + "-" + documentType;
            String filePath = directory + clientCode + "-" + documentType;
            String fileExt = FileUtil.getUploadedFileExt(filePath);
            if(fileExt != null) {
                custId.setFileName(fileName + fileExt);
                custId.setUploadedFile(Files.readAllBytes(Paths.get(filePath + fileExt)));
            }
        }

        // Replaces the initial empty model. Creating the renderer afterwards resets indexIdenRow.
        this.identificationModelList = new ListModelList(customerIds);
        this.grdIdentificationInformation.setModel(this.identificationModelList);

        this.grdIdentificationInformation.setRowRenderer(this.createIdentificationGridRowRenderer());

    }

    /**
     * Splits the customer's contacts by type into the contact grid and the authorized grid.
     * Contacts of any other type, or with no type, go to neither grid. getArg rebuilds the
     * customer's contacts from these two models only.
     */
    private void initContact(Customer customer) {

        List<CustomerContact> customerContacts = customer.getCustomerContacts();
        List<CustomerContact> contactList = new ArrayList<CustomerContact>();
        List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();

        for (CustomerContact customerContact : customerContacts) {

            if (customerContact.getContactType() != null
                    && CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType()) {
                contactList.add(customerContact);
            }

            if (customerContact.getContactType() != null
                    && CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode() == customerContact.getContactType()) {
                authorizedList.add(customerContact);
            }
        }

        this.contactModelList = new ListModelList(contactList);
        this.grdContacts.setModel(this.contactModelList);
        this.grdContacts.setRowRenderer(this.createContactGridRowRenderer());

        this.authorizedModelList = new ListModelList(authorizedList);
        this.grdAuthPerson.setModel(this.authorizedModelList);
        this.grdAuthPerson.setRowRenderer(this.createAuthGridRowRenderer());

    }

    /**
     * Applies the same file-attaching scheme as initIdentification, keyed on each document type's
     * lookup code, then backs the documents grid with the list.
     */
    private void initDocumentCompleteness(Customer customer) throws DraritorException, IOException {

        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");

        List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();

        log.info("customerDocuments : " + customerDocuments.size());

        // Load previously uploaded files
        String clientCode = customer.getClientCode()!= null ? customer.getClientCode():"";
        String directory = ResourceHelper.getFoundationResource("enum.lapmn.directory");

        for (CustomerDocument custDoc : customerDocuments) {
            log.info("customerDocument : " + custDoc.getDocumentId());
            LookupDetail lookupDetail = referenceLookupEngine.getLookupById(custDoc.getDocumentType());
            String documentType = lookupDetail != null ? lookupDetail.getLookupCode():"";
            String fileName = clientCode + "-" + documentType;
            String filePath = directory + clientCode + "-" + documentType;
            String fileExt = FileUtil.getUploadedFileExt(filePath);
            if(fileExt != null) {
                custDoc.setFileName(fileName + fileExt);
                custDoc.setUploadedFile(Files.readAllBytes(Paths.get(filePath + fileExt)));
            }
        }

        this.documentationModelList = new ListModelList(customerDocuments);
        this.grdDocumentsInformation.setModel(this.documentationModelList);

        this.grdDocumentsInformation.setRowRenderer(this.createDocumentGridRowRenderer());
    }

    /**
     * Builds the identification row renderer. Each row captures the counter as idx, its model
     * index, and gets labels for number, owner, type and issued date, plus edit, delete and
     * download links. Edit reopens the identification popup with "ind" set to idx. Delete removes
     * model element idx and resets the counter. Download sends the attached bytes.
     */
    protected SerializableRowRenderer createIdentificationGridRowRenderer() {
        this.indexIdenRow = 0;
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 5180088924482626725L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CustomerId) data);
            }

            private void renderDataRow(Row row, CustomerId customerId) {

                // idx is the model index only while rows are rendered in model order, starting
                // from a counter of 0.
                final int idx = indexIdenRow;
                SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

                new Label(customerId.getIdNumber()).setParent(row);
                new Label(customerId.getIdOwnerName()).setParent(row);
                new Label(getLookupValue(customerId.getIdType())).setParent(row);

                Label issuedDateLabel = new Label();
                if (customerId.getIssuedDate() != null)
                    issuedDateLabel.setValue(sdf.format(customerId.getIssuedDate()));
                issuedDateLabel.setParent(row);

                Hbox hbox = new Hbox();

                A editButton = new A(CommonFns.getLabel("lbl.common.edit"));

                // Passes idx as "ind", so doAfterAddPersonalIdentification replaces the element at
                // that index instead of appending.
                editButton.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = -3472311421150848943L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {

                            CustomerId cb = (CustomerId) identificationModelList.get(idx);
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("flagCustomer", CustomerType.CORPORATE.getCode());
                            args.put("caller", FoundationCustomerCorporateEditComposer.this);
                            args.put("ind", idx);
                            Search.addPersonalIdentification(divCommonCustomerCorporateIdentificationEdit, args, cb);
                        }

                    }
                });
                editButton.setParent(hbox);

                A deleteButton = new A("Delete");
                deleteButton.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = -8190652646742527666L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            log.debug("delete on click");
                            // Removes by position from the grid's current model, which is
                            // identificationModelList, so getArg no longer sees the removed id.
                            ListModelList lml = (ListModelList) grdIdentificationInformation.getModel();
                            lml.remove(idx);

                            grdIdentificationInformation.setModel(lml);

                            indexIdenRow = 0;
                        }
                    }
                });
                deleteButton.setParent(hbox);

                A downloadButton = new A(CommonFns.getLabel("lbl.common.download"));
                downloadButton.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = 1L;
                    @Override
                    public void onEvent(Event event) throws InterruptedException {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            CustomerId cb = (CustomerId) identificationModelList.get(idx);
                            if(cb.getUploadedFile() != null && cb.getFileName() != null) {
                                // The extension given to AMedia is the text after the last dot. A
                                // name with no dot gives lastIndexOf -1, so the whole name is
                                // used. Example: C1-K.pdf gives pdf.
                                int indexFormat = cb.getFileName().lastIndexOf(".");
                                AMedia aMedia = new AMedia(cb.getFileName(), cb.getFileName().substring(indexFormat + 1),
                                        "application/file", cb.getUploadedFile());
                                Filedownload.save(aMedia);
                            }else {
                                Messagebox.show("No File Attached", CommonFns.getLabel("common.warning"),
                                        Messagebox.OK, Messagebox.EXCLAMATION);
                            }
                        }

                    }

            });
                downloadButton.setParent(hbox);

                hbox.setParent(row);
                indexIdenRow++;
            }

        };
    }

    /**
     * Renders LookupDetail items with the lookup value as label and the lookup code, not the
     * detail id, as the item value.
     */
    protected ListitemRenderer createLookupDetailListItemRenderer() {
        return new ListitemRenderer() {
            public void render(Listitem item, Object data) throws Exception {
                renderDataRow(item, (LookupDetail) data);
            }

            private void renderDataRow(Listitem item, LookupDetail lookupDetail) {
                item.setLabel(lookupDetail.getLookupValue());
                item.setValue(lookupDetail.getLookupCode());
            }
        };
    }

    /**
     * Opens the branch search popup with this composer as caller. The chosen branch comes back
     * through doAfterSelectBranch.
     */
    public void onClick$btnSearchBranchCode(Event e) {
        Map<String, Object> args = new HashMap<String, Object>();
        Branch branch = new Branch();
        args.put("caller", this);
        Search.searchBranchCode(this.divCommonCustomerCorporateGeneralInfoEdit, args, branch);
    }

    /**
     * Copies only a non-null code or name, so a partial result keeps the other field. getArg later
     * resolves the branch id from these two texts.
     */
    @Override
    public void doAfterSelectBranch(Branch branch) {
        if (branch.getBranchCode() != null)
            this.txtBranchCode.setValue(branch.getBranchCode());

        if (branch.getBranchName() != null)
            this.txtBranchName.setValue(branch.getBranchName());
    }

    /**
     * Opens the RO popup. Its result returns through doAfterSearchROCode, and getArg later
     * resolves the sales id from the code and name written there.
     */
    public void onClick$btnSearchRoCode(Event e) {
        log.debug("onClick$btnSearchRoCode");
        Map<String, Object> args = new HashMap<String, Object>();
        Sales sales = new Sales();

        args.put("caller", this);
        Search.searchROCode(this.divCommonCustomerCorporateGeneralInfoEdit, args, sales);
    }

    /**
     * As with branches, a null code or name keeps the field's current text.
     */
    @Override
    public void doAfterSearchROCode(Sales sales) {
        if (sales.getSalesCode() != null)
            this.txtRoCode.setValue(sales.getSalesCode());

        log.debug("sales name : " + sales.getSalesName());
        if (sales.getSalesName() != null)
            this.txtRoName.setValue(sales.getSalesName());
    }

    /**
     * Hands the parent's search window and this edit window to backTo.
     */
    public void onClick$btnCBack(Event e) {
        this.backTo(parent.getWinSearch(), winCommonCustomerCorporateTabEdit);
    }

    /**
     * Reads the statement type before validating; with index 0 or no selection the value stays 0.
     * After doValidate passes, a HARDCOPY choice first shows a confirmation dialog, whose Yes
     * leads to confirmDialogDoYes. Any other choice builds the arguments and navigates to the
     * confirm page at once. Failed validation leaves the page showing its error labels.
     */
    public void onClick$btnSave(Event e) throws DataAccessException {

        Integer selectedStatementType = 0;
        if (this.cmbStatementType.getSelectedIndex() > 0) {
            // The cast holds because getLookupCategoryStatementType gives every item of
            // cmbStatementType an Integer value.
            selectedStatementType = (Integer) this.cmbStatementType.getSelectedItem().getValue();
        }

        if (doValidate()) {
            if (selectedStatementType.equals(HARDCOPY)) {

                Map<String, Object> map = new HashMap<String, Object>();
                // The empty map is passed on to confirmDialogDoYes, which ignores it and rebuilds
                // the arguments.
                this.showConfirmDialog(CommonFns.getLabel("msg.common.customer.confirmation.statement"), map);

            } else {
                Map<String, Object> args = getArg();
                navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerCorporateConfirm"), args,
                        winCommonCustomerCorporateTabEdit);
            }
        }
    }

    /**
     * Reloads the legal provinces for the chosen country and resets the cities to the placeholder.
     * Choosing the placeholder leaves both lists as they were.
     */
    public void onSelect$cmbLadrCountry(Event e) {
        if (this.cmbLadrCountry.getSelectedIndex() > 0){
            this.renderListboxProvinces(this.cmbLadrProvince, this.cmbLadrCountry.getSelectedItem().getValue().toString(), "");
        this.renderListboxCities(this.cmbLadrCity, "", "");
    }

    }

    /**
     * Reloads the legal cities for the chosen province, or resets them to the placeholder when the
     * placeholder is chosen.
     */
    public void onSelect$cmbLadrProvince(Event e) {
        log.debug("onSelect$cmbLadrProvince");
        if (this.cmbLadrProvince.getSelectedItem() != null && this.cmbLadrProvince.getSelectedIndex() > 0) {
            this.renderListboxCities(this.cmbLadrCity, this.cmbLadrProvince.getSelectedItem().getValue().toString(), "");
        } else {
            this.renderListboxCities(this.cmbLadrCity, "", "");
        }
    }

    /**
     * When checked, copies the legal address into the mailing fields; unchecking changes nothing.
     * Country and province are copied by index. The indexes match because both country lists were
     * built from the same fetched list, and both province lists are built for the same country.
     * Phone, email and fax have no mailing counterpart and are not copied.
     */
    public void onCheck$chkSameLegalAddress(Event e) {
        if (this.chkSameLegalAddress.isChecked()) {
            this.txtMadrLine1.setValue(this.txtLadrLine1.getValue());
            this.txtMadrLine2.setValue(this.txtLadrLine2.getValue());
            this.txtMadrLine3.setValue(this.txtLadrLine3.getValue());
            this.txtMadrLine4.setValue(this.txtLadrLine4.getValue());
            this.txtMadrPostalCode.setValue(this.txtLadrPostalCode.getValue());

            log.debug("cmbMadrCountry : " + this.cmbLadrCountry.getSelectedItem() + ", "
                    + this.cmbLadrCountry.getSelectedIndex());

            if (this.cmbLadrCountry.getSelectedItem() != null && this.cmbLadrCountry.getSelectedIndex() > 0) {
                this.cmbMadrCountry.setSelectedIndex(this.cmbLadrCountry.getSelectedIndex());
                this.renderListboxProvinces(this.cmbMadrProvince, this.cmbMadrCountry.getSelectedItem().getValue()
                        .toString(), "");
            }

            if (this.cmbLadrProvince.getSelectedItem() != null && this.cmbLadrProvince.getSelectedIndex() > 0
                    && this.cmbMadrCountry.getSelectedItem() != null) {
                // Runs after the mailing provinces have been rebuilt for the copied country, so
                // the legal index points at the same state.
                this.cmbMadrProvince.setSelectedIndex(this.cmbLadrProvince.getSelectedIndex());
            }

            if (this.cmbLadrCity.getSelectedItem() != null && this.cmbLadrCity.getSelectedIndex() > 0
                    && this.cmbMadrProvince.getSelectedItem() != null) {
                // The mailing city list is rendered again with the legal city's code selected,
                // instead of copying an index.
                this.renderListboxCities(this.cmbMadrCity, this.cmbMadrProvince.getSelectedItem().getValue()
                        .toString(), this.cmbLadrCity.getSelectedItem().getValue().toString());
            } else {
                this.renderListboxCities(this.cmbMadrCity, "", "");
            }
        }
    }

    /**
     * Opens the identification popup for a new entry. "ind" -1 tells
     * doAfterAddPersonalIdentification to append, and the current list is passed so the popup can
     * see the existing ids.
     */
    public void onClick$btnAddCorpIdentification(Event e) {
        log.debug("onClick$btnAddCorpIdentification");
        Map<String, Object> args = new HashMap<String, Object>();
        CustomerId object = new CustomerId();
        this.indexIdenRow = 0;
        args.put("flagCustomer", CustomerType.CORPORATE.getCode());
        args.put("customerIds", this.identificationModelList);
        args.put("caller", this);
        args.put("ind", -1);
        Search.addPersonalIdentification(divCommonCustomerCorporateIdentificationEdit, args, object);
    }

    /**
     * On ind -1, appends the new id only when it has a number, giving it a fresh identification id
     * and seq 0. Otherwise it replaces the element at ind after an edit. Appending installs a new
     * renderer, which resets indexIdenRow; the edit path resets it directly.
     */
    @Override
    public void doAfterAddPersonalIdentification(Integer ind, CustomerId object) {

        if (ind == -1) {

            if (object.getIdNumber() != null) {
                this.identificationModelList.add(object);
                // seq 0 is provisional, because getArg overwrites seq with the list position.
                object.setIdentificationId(UUID.randomUUID());
                object.setSeq(0L);
                this.grdIdentificationInformation.setModel(this.identificationModelList);
                log.debug("id number : " + object.getIdNumber());
                log.debug("owner name : " + object.getIdOwnerName());
                log.debug("idtype : " + object.getIdType());
                log.debug("issued date : " + object.getIssuedDate());
                log.debug("expired date : " + object.getExpiredDate());

                this.grdIdentificationInformation.setRowRenderer(this.createIdentificationGridRowRenderer());
            }

        } else if (ind != -1) {
            // The edited object takes the place of the one the popup was opened with.
            identificationModelList.set(ind, object);

            this.grdIdentificationInformation.setModel(identificationModelList);

            indexIdenRow = 0;
        }
    }

    /**
     * Opens the document popup with a new CustomerDocument and this composer as caller. The result
     * returns through doAfterAddDocument.
     */
    public void onClick$btnAddDocuments(Event e) {
        log.debug("onClick$btnAddDocuments");
        Map<String, Object> args = new HashMap<String, Object>();
        CustomerDocument object = new CustomerDocument();
        this.indexDocRow = 0;
        args.put("flagCustomer", CustomerType.CORPORATE.getCode());
        args.put("caller", this);
        Search.addPersonalDocument(this.divCommonCustomerCorporateDocumentsEdit, args, object);
    }

    /**
     * On ind -1, appends the new document only when it has a name, with a fresh id, delete status
     * No and seq 0. Otherwise it replaces the element at ind after an edit. Both paths leave
     * indexDocRow at 0 for the next rendering.
     */
    @Override
    public void doAfterAddDocument(Integer ind, CustomerDocument object) {
        if (ind == -1) {
            if (object.getDocumentName() != null) {

                object.setDocumentId(UUID.randomUUID());
                object.setDeleteStatus(BooleanStatus.No.getCode());
                object.setSeq(0L);
                this.documentationModelList.add(object);
                this.grdDocumentsInformation.setModel(this.documentationModelList);

                this.grdDocumentsInformation.setRowRenderer(this.createDocumentGridRowRenderer());

            }
        } else if (ind != -1) {
            documentationModelList.set(ind, object);

            this.grdDocumentsInformation.setModel(documentationModelList);

            indexDocRow = 0;
        }

    }

    /**
     * Document row renderer. It adds labels for number, name and type lookup value, then edit,
     * delete and download links. These act on the row's captured index as in the identification
     * renderer.
     */
    protected SerializableRowRenderer createDocumentGridRowRenderer() {
        this.indexDocRow = 0;
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 587837557858114976L;

            public void render(Row row, Object data) throws Exception {

                renderDataRow(row, (CustomerDocument) data);

            }

            private void renderDataRow(Row row, CustomerDocument doc) {
                final int idx = indexDocRow;

                new Label(doc.getDocumentNo()).setParent(row);
                new Label(doc.getDocumentName()).setParent(row);
                // getLookupValue queries the lookup engine once for each rendered row.
                new Label(getLookupValue(doc.getDocumentType())).setParent(row);

                final Div div = new Div();
                final A edit = new A(CommonFns.getLabel("lbl.common.edit"));
                edit.setParent(div);
                edit.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = -8853558086567918379L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        if (event.getName().equals(Events.ON_CLICK)) {
                            CustomerDocument custDoc = (CustomerDocument) documentationModelList.get(idx);
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("flagCustomer", CustomerType.CORPORATE.getCode());

                            args.put("caller", FoundationCustomerCorporateEditComposer.this);
                            args.put("ind", idx);
                            Search.addPersonalDocument(divCommonCustomerCorporateDocumentsEdit, args, custDoc);
                        }

                    }
                });

                div.appendChild(new Space());

                final A delete = new A(CommonFns.getLabel("lbl.common.delete"));

                delete.addEventListener("onClick", new SerializableEventListener() {

                    private static final long serialVersionUID = 1455617011163460119L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        if (event.getName().equals(Events.ON_CLICK)) {
                            ListModelList lml = (ListModelList) grdDocumentsInformation.getModel();
                            lml.remove(idx);

                            grdDocumentsInformation.setModel(lml);
                            indexDocRow = 0;
                        }

                    }
                });
                delete.setParent(div);

                div.appendChild(new Space());
                A downloadButton = new A(CommonFns.getLabel("lbl.common.download"));
                downloadButton.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = 1L;
                    @Override
                    public void onEvent(Event event) throws InterruptedException {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            CustomerDocument cb = (CustomerDocument) documentationModelList.get(idx);
                            if(cb.getUploadedFile() != null && cb.getFileName() != null) {
                                int indexFormat = cb.getFileName().lastIndexOf(".");
                                AMedia aMedia = new AMedia(cb.getFileName(), cb.getFileName().substring(indexFormat + 1),
                                        "application/file", cb.getUploadedFile());
                                Filedownload.save(aMedia);
                            }else {
                                Messagebox.show("No File Attached", CommonFns.getLabel("common.warning"),
                                        Messagebox.OK, Messagebox.EXCLAMATION);
                            }
                        }

                    }

            });
                downloadButton.setParent(div);
                div.setParent(row);
                indexDocRow++;

            }

        };
    }

    /**
     * Authorized person row renderer, showing first name, position and mobile phone, with edit and
     * delete links keyed on the row's captured index. Edit reopens the authorized person popup
     * with "ind". Delete removes the element from grdAuthPerson's model and resets indexAuthRow.
     */
    protected SerializableRowRenderer createAuthGridRowRenderer() {
        this.indexAuthRow = 0;
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -6728710868514649645L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CustomerContact) data);
            }

            private void renderDataRow(Row row, CustomerContact customerContact) {
                final int idx = indexAuthRow;

                new Label(customerContact.getFirstName()).setParent(row);
                new Label(customerContact.getPosition()).setParent(row);
                new Label(customerContact.getMobilePhoneNo()).setParent(row);

                Div div = new Div();
                A edit = new A(CommonFns.getLabel("lbl.common.edit"));

                edit.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = 77645405300542128L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        if (event.getName().equals(Events.ON_CLICK)) {
                            log.debug("indexString : " + idx + ", " + indexAuthRow);
                            CustomerContact contact = (CustomerContact) authorizedModelList.get(idx);
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("caller", FoundationCustomerCorporateEditComposer.this);
                            args.put("ind", idx);
                            Search.addAuthPerson(divCommonCustomerCorporateAuthPersonEdit, args, contact);
                        }

                    }

                });
                edit.setParent(div);

                div.appendChild(new Space());

                A delete = new A(CommonFns.getLabel("lbl.common.delete"));

                delete.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = -17006801148463668L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        if (event.getName().equals(Events.ON_CLICK)) {
                            ListModelList lml = (ListModelList) grdAuthPerson.getModel();
                            lml.remove(idx);

                            grdAuthPerson.setModel(lml);

                            indexAuthRow = 0;
                        }

                    }
                });
                delete.setParent(div);

                div.setParent(row);

                indexAuthRow++;
            }
        };
    }

    /**
     * Contact person row renderer, with the same columns and links as the authorized person
     * renderer but acting on contactModelList and indexContactRow. Its edit popup is also attached
     * to divCommonCustomerCorporateAuthPersonEdit.
     */
    protected SerializableRowRenderer createContactGridRowRenderer() {
        this.indexContactRow = 0;
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 6617580939038008535L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CustomerContact) data);
            }

            private void renderDataRow(Row row, CustomerContact customerContact) {
                final int idx = indexContactRow;

                new Label(customerContact.getFirstName()).setParent(row);
                new Label(customerContact.getPosition()).setParent(row);
                new Label(customerContact.getMobilePhoneNo()).setParent(row);

                Div div = new Div();
                A edit = new A(CommonFns.getLabel("lbl.common.edit"));

                edit.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = 7205933479739152235L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        if (event.getName().equals(Events.ON_CLICK)) {
                            log.debug("indexString : " + idx + ", " + indexContactRow);
                            CustomerContact contact = (CustomerContact) contactModelList.get(idx);
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("caller", FoundationCustomerCorporateEditComposer.this);
                            args.put("ind", idx);
                            Search.addContactPerson(divCommonCustomerCorporateAuthPersonEdit, args, contact);
                        }

                    }

                });
                edit.setParent(div);

                div.appendChild(new Space());

                A delete = new A(CommonFns.getLabel("lbl.common.delete"));

                delete.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = -2128225639532161280L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        if (event.getName().equals(Events.ON_CLICK)) {
                            ListModelList lml = (ListModelList) grdContacts.getModel();
                            lml.remove(idx);

                            grdContacts.setModel(lml);

                            indexContactRow = 0;
                        }

                    }
                });
                delete.setParent(div);

                div.setParent(row);

                indexContactRow++;
            }
        };
    }

    /**
     * Opens the authorized person popup for a new contact. The result returns through
     * doAfterAddAuthPerson.
     */
    public void onClick$addAuthPerson(Event e) {
        log.debug("onClick$addAuthPerson");
        Map<String, Object> args = new HashMap<String, Object>();
        CustomerContact contact = new CustomerContact();
        args.put("caller", this);
        Search.addAuthPerson(this.divCommonCustomerCorporateAuthPersonEdit, args, contact);
    }

    /**
     * A new entry (ind -1) is kept only if it has a first name. It gets a fresh id, the authorized
     * contact type and delete status No; initContact and getArg's change checks key on that type.
     * An edit replaces the element at ind.
     */
    @Override
    public void doAfterAddAuthPerson(Integer ind, CustomerContact contact) {
        if (ind == -1) {
            if (contact.getFirstName() != null) {
                log.debug("add auth person success");
                contact.setContactId(UUID.randomUUID());
                contact.setContactType(CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode());
                contact.setDeleteStatus(BooleanStatus.No.getCode());
                this.authorizedModelList.add(contact);

                this.grdAuthPerson.setModel(this.authorizedModelList);
                this.grdAuthPerson.setRowRenderer(this.createAuthGridRowRenderer());

            }
        } else if (ind != -1) {
            authorizedModelList.set(ind, contact);

            this.grdAuthPerson.setModel(authorizedModelList);

            indexAuthRow = 0;
        }

    }

    /**
     * Opens the contact person popup for a new contact. The result returns through
     * doAfterAddContactPerson.
     */
    public void onClick$addContacts(Event e) {
        log.debug("onClick$addContacts");
        Map<String, Object> args = new HashMap<String, Object>();
        CustomerContact contact = new CustomerContact();
        args.put("caller", this);
        Search.addContactPerson(this.divCommonCustomerCorporateAuthPersonEdit, args, contact);
    }

    /**
     * Works like doAfterAddAuthPerson but stamps the ordinary contact type, so the entry lands in
     * the contact grid after a reload.
     */
    @Override
    public void doAfterAddContactPerson(Integer ind, CustomerContact contact) {
        if (ind == -1) {
            if (contact.getFirstName() != null) {
                contact.setContactId(UUID.randomUUID());
                contact.setContactType(CustomerContactType.CUSTOMER_CONTACT.getCode());
                contact.setDeleteStatus(BooleanStatus.No.getCode());
                this.contactModelList.add(contact);

                this.grdContacts.setModel(this.contactModelList);
                this.grdContacts.setRowRenderer(this.createContactGridRowRenderer());
            }
        } else if (ind != -1) {

            contactModelList.set(ind, contact);

            this.grdContacts.setModel(contactModelList);

            indexContactRow = 0;
        }

    }

    /**
     * Builds the arguments for the confirm page. It reloads the customer, replaces its ids,
     * contacts and documents with the grid models' contents, and copies every widget value onto
     * it. It also records which mandatory fields differ from customerData, and the customer's
     * mandatoryChange flag is true when any do. Only a WrongValueException is caught; when one
     * occurs, the map is returned without a "customer" entry.
     */
    public Map<String, Object> getArg() {
        NodeManager nodeMgr = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");

        CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
        SalesEngine salesEngine = (SalesEngine) ContextHelper.getApplicationContext().getBean("salesEngine");
        BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");

        log.debug("getArg");
        Map<String, Object> args = new HashMap<String, Object>();
        // Tells the confirm page which composer class to use, along with its title and the
        // customer id.
        args.put("confirmComposer",
                "draritor.avantrade.foundation.web.customer.controller.FoundationCustomerCorporateEditConfirmComposer");
        args.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.editconfirmtitle"));
        args.put("customerId", (UUID) this.arg.get("customerId"));

        UUID custId = (UUID) this.arg.get("customerId");
        Customer customer = null;

        try {
            // Loads a fresh instance, so edits go onto it while customerData, loaded at compose
            // time, stays as the comparison baseline.
            customer = customerEngine.getCustomerById(custId);
        } catch (Exception e) {
            log.error("doAfterCompose - getCustomerById : ", e);
        }

        /* General Information */
        try {

            // The child lists are emptied here and refilled from the grid models below, so rows
            // deleted in the grids don't reach the confirm page.
            customer.setCustomerIds(new ArrayList<CustomerId>());
            customer.setCustomerContacts(new ArrayList<CustomerContact>());
            customer.setCustomerDocuments(new ArrayList<CustomerDocument>());
            customer.setCustomerType(CustomerType.CORPORATE.getCode());
            customer.setCifBank(this.txtCifBank.getValue());
            customer.setSid(this.lblSid.getValue());
            customer.setCompanyName(this.txtCompanyName.getValue());
            // Parsing needs a selected radio, which doValidate checks before this method is
            // reached from btnSave or the confirmation dialog.
            customer.setDomicile(Short.parseShort(this.rgrDomicile.getSelectedItem().getValue()));
            customer.setSegment((UUID)this.cmbCustomerSegment.getSelectedItem().getValue());

            List<Branch> branchList = null;

            // Resolves the branch id. The ids of the branch nodes for the principal's context
            // limit a search by the entered code and name, with 0 and 10 passed, and the first
            // result's id is taken. With no result or an error, the reloaded branchId stays.
            List<UUID> ids = new ArrayList();
            try {

                List<Node> nodeList = nodeMgr.getBranchList(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());

                if (nodeList != null) {
                    for (Node node : nodeList) {
                        ids.add(node.getNodeId());
                    }
                }

                branchList = branchEngine.searchBranchByCodeAndName(this.txtBranchCode.getValue(),
                        this.txtBranchName.getValue(), ids, 0, 10);

            } catch (WrongValueException e) {
                log.error(e);
            } catch (DraritorException e) {
                log.error(e);
            }catch (Exception e) {
               log.error(e.getMessage());
            }
            if (branchList != null && branchList.size() > 0) {
                Branch branch = branchList.get(0);
                customer.setBranchId(branch.getBranchId());
            }

            // Only an item above index 0 updates the selling agent id, code and name; otherwise
            // the reloaded values stay.
            if (this.cmbSellingAgent.getSelectedItem() != null && this.cmbSellingAgent.getSelectedIndex() > 0) {
                SellingAgent sa = (SellingAgent) this.cmbSellingAgent.getSelectedItem().getValue();
                customer.setSellingAgentId(sa.getSellingAgentId());
                customer.setSellingAgentCode(sa.getSellingAgentCode());
                customer.setSellingAgentName(sa.getDisplayName());
            }

            // Resolves the RO like the branch: a sales search by the entered code and name, taking
            // the first hit's id, and keeping the reloaded value when nothing is found.
            List<Sales> salesList = null;
            try {
                salesList = salesEngine.searchSales(this.txtRoCode.getValue(), this.txtRoName.getValue(),
                        null, 0, 10);
            } catch (WrongValueException e) {
                log.error(e);
            } catch (DraritorException e) {
                log.error(e);
            }
            if (salesList != null && salesList.size() > 0) {
                Sales sales = salesList.get(0);
                customer.setSalesId(sales.getSalesId());
            }

            customer.setTaxIdNo(this.txtNpwp.getValue());
            // Every date copied from a datebox passes through DateUtil.getDateOnly.
            customer.setRegistrationDate(DateUtil.getDateOnly(this.dbRegDateNpwp.getValue()));

            // A ListModelList is itself a List, so the model is stored directly as the customer's
            // risk profiles.
            List<CustomerRiskProfile> customerRiskProfiles = this.answerModelList;
            if (customerRiskProfiles != null)
                customer.setCustomerRiskProfiles(customerRiskProfiles);

            // Written whatever its value, so a null scoreId is passed to the customer as well.
            customer.setRiskProfileId(this.scoreId);

            if (this.questionnaire.getQuestionnaireId() != null)
                customer.setQuestionnaireId(this.questionnaire.getQuestionnaireId());

            if (this.rgrHoldMail.getSelectedItem() != null)
                customer.setHoldMail(Short.parseShort(this.rgrHoldMail.getSelectedItem().getValue()));

            // Each lookup listbox updates its field only when an item above index 0 is selected;
            // otherwise the reloaded value stays.
            if (this.cmbCompanyCategory.getSelectedItem() != null && this.cmbCompanyCategory.getSelectedIndex() > 0)
                customer.setCompanyCategory((UUID)this.cmbCompanyCategory.getSelectedItem().getValue());

            if (this.cmbIndustryType.getSelectedItem() != null && this.cmbIndustryType.getSelectedIndex() > 0)
                customer.setIndustryType((UUID)this.cmbIndustryType.getSelectedItem().getValue());

            if (this.cmbCompanyType.getSelectedItem() != null && this.cmbCompanyType.getSelectedIndex() > 0)
                customer.setCompanyType((UUID)this.cmbCompanyType.getSelectedItem().getValue());

            if (this.cmbFundSource.getSelectedItem() != null && this.cmbFundSource.getSelectedIndex() > 0)
                customer.setFundSource((UUID)this.cmbFundSource.getSelectedItem().getValue());

            if (this.cmbIncome.getSelectedItem() != null && this.cmbIncome.getSelectedIndex() > 0)
                customer.setIncome((UUID)this.cmbIncome.getSelectedItem().getValue());

            if (this.cmbInvestmentPurpose.getSelectedItem() != null && this.cmbInvestmentPurpose.getSelectedIndex() > 0)
                customer.setInvestmentPurpose((UUID)this.cmbInvestmentPurpose.getSelectedItem().getValue());

            // doValidate has already rejected text that BigDecimal can't parse, and blank text
            // keeps the reloaded rate.
            if (this.txtTaxRate.getValue()!=null && !this.txtTaxRate.getValue().trim().isEmpty())
                customer.setTaxRate(new BigDecimal(this.txtTaxRate.getValue()));



            // These text and date fields are copied as they are, whether empty or not.
            customer.setCodNo(this.txtSkdNumber.getValue());
            customer.setCodExpiredDate(DateUtil.getDateOnly(this.dtbExpiredDateSkd.getValue()));
            customer.setCompanyLocation(this.txtCompanyLocation.getValue());
            customer.setEstablishmentDate(DateUtil.getDateOnly(this.dtbEstablishmentDate.getValue()));
            customer.setAssociationArticle(this.txtArticleOfAssociation.getValue());
            customer.setBrcNo(this.txtBussinessRegCertNo.getValue());

            if (this.cmbFIAssetProfit1.getSelectedItem() != null && this.cmbFIAssetProfit1.getSelectedIndex() > 0)
                customer.setAssetY1((UUID)this.cmbFIAssetProfit1.getSelectedItem().getValue());

            if (this.cmbFIAssetProfit2.getSelectedItem() != null && this.cmbFIAssetProfit2.getSelectedIndex() > 0)
                customer.setAssetY2((UUID)this.cmbFIAssetProfit2.getSelectedItem().getValue());

            if (this.cmbFIAssetProfit3.getSelectedItem() != null && this.cmbFIAssetProfit3.getSelectedIndex() > 0)
                customer.setAssetY3((UUID)this.cmbFIAssetProfit3.getSelectedItem().getValue());

            if (this.cmbFIOperatingProfit1.getSelectedItem() != null && this.cmbFIOperatingProfit1.getSelectedIndex() > 0)
                customer.setProfitY1((UUID)this.cmbFIOperatingProfit1.getSelectedItem().getValue());

            if (this.cmbFIOperatingProfit2.getSelectedItem() != null && this.cmbFIOperatingProfit2.getSelectedIndex() > 0)
                customer.setProfitY2((UUID)this.cmbFIOperatingProfit2.getSelectedItem().getValue());

            if (this.cmbFIOperatingProfit3.getSelectedItem() != null && this.cmbFIOperatingProfit3.getSelectedIndex() > 0)
                customer.setProfitY3((UUID)this.cmbFIOperatingProfit3.getSelectedItem().getValue());

            // With no cooling-off radio selected, the reloaded flag is kept.
            if (this.rgrCoolingOffRight.getSelectedItem() != null)
                customer.setCoolingPeriodFlag(Short.parseShort(this.rgrCoolingOffRight.getSelectedItem().getValue()));

            // Only an Integer item value reaches the customer. With no selection the map has no
            // "value", and the reloaded statement type stays.
            Map statementType = getLabelValue(this.cmbStatementType);
            Integer statementTypeValue = (Integer) statementType.get("value");
            if (statementTypeValue != null)
                customer.setStatementType(statementTypeValue.shortValue());

            /* Address */
            List<String> mandatoryFieldsChange = getMandatoryFieldsChange(this.customerData, customer);
            // The change list starts with the scalar fields compared by getMandatoryFieldsChange;
            // address, contact, id and document differences are added below.
            log.debug("CustomerAddress - size : {}", customer.getCustomerAddresses().size());
            // Edits the reloaded customer's address records in place, creating no record for a
            // type the customer lacks. Before overwriting, the compared fields are copied into a
            // snapshot so the change check can run afterwards. Example: changing only the legal
            // postal code adds "customerAddress.postalCode." followed by the legal address type
            // code.
            for (CustomerAddress address : customer.getCustomerAddresses()) {

                if (address.getAddressType() == AddressType.LEGAL_ADDRESS.getCode()) {

                    CustomerAddress legal = new CustomerAddress();
                    legal.setLine1(address.getLine1());
                    legal.setCountry(address.getCountry());
                    legal.setProvince(address.getProvince());
                    legal.setCity(address.getCity());
                    legal.setPostalCode(address.getPostalCode());
                    legal.setEmailAddress(address.getEmailAddress());
                    legal.setFaxNo(address.getFaxNo());


                    address.setLine1(this.txtLadrLine1.getValue());
                    address.setLine2(this.txtLadrLine2.getValue());
                    address.setLine3(this.txtLadrLine3.getValue());
                    address.setLine4(this.txtLadrLine4.getValue());

                    if (this.cmbLadrCountry.getSelectedItem() != null && this.cmbLadrCountry.getSelectedIndex() > 0)
                        address.setCountry(this.cmbLadrCountry.getSelectedItem().getValue().toString());

                    // With no real selection, province and city become an empty string, while the
                    // country keeps its reloaded value.
                    if (this.cmbLadrProvince.getSelectedItem() != null && this.cmbLadrProvince.getSelectedIndex() > 0)
                        address.setProvince(this.cmbLadrProvince.getSelectedItem().getValue().toString());
                    else
                        address.setProvince("");

                    if (this.cmbLadrCity.getSelectedItem() != null && this.cmbLadrCity.getSelectedIndex() > 0)
                        address.setCity(this.cmbLadrCity.getSelectedItem().getValue().toString());
                    else
                        address.setCity("");

                    address.setPostalCode(this.txtLadrPostalCode.getValue());
                    address.setPhoneNo(this.txtLBusinessPhone.getValue());
                    address.setFaxNo(this.txtLFaxNumber.getValue());
                    address.setEmailAddress(this.txtLEmailAddress.getValue());

                    mandatoryFieldsChange.addAll(getMandatoryCustomerAddressFieldsChange(legal, address,
                            AddressType.LEGAL_ADDRESS.getCode()));

                }

                if (address.getAddressType() == AddressType.MAILING_ADDRESS.getCode()) {
                    CustomerAddress mailing = new CustomerAddress();
                    mailing.setLine1(address.getLine1());
                    mailing.setCountry(address.getCountry());
                    mailing.setProvince(address.getProvince());
                    mailing.setCity(address.getCity());
                    mailing.setPostalCode(address.getPostalCode());
                    mailing.setEmailAddress(address.getEmailAddress());
                    mailing.setFaxNo(address.getFaxNo());

                    address.setLine1(this.txtMadrLine1.getValue());
                    address.setLine2(this.txtMadrLine2.getValue());
                    address.setLine3(this.txtMadrLine3.getValue());
                    address.setLine4(this.txtMadrLine4.getValue());

                    if (this.cmbMadrCountry.getSelectedItem() != null && this.cmbMadrCountry.getSelectedIndex() > 0)
                        address.setCountry(this.cmbMadrCountry.getSelectedItem().getValue().toString());

                    if (this.cmbMadrProvince.getSelectedItem() != null && this.cmbMadrProvince.getSelectedIndex() > 0)
                        address.setProvince(this.cmbMadrProvince.getSelectedItem().getValue().toString());
                    else
                        address.setProvince("");

                    if (this.cmbMadrCity.getSelectedItem() != null && this.cmbMadrCity.getSelectedIndex() > 0)
                        address.setCity(this.cmbMadrCity.getSelectedItem().getValue().toString());
                    else
                        address.setCity("");

                    address.setPostalCode(this.txtMadrPostalCode.getValue());
                    mandatoryFieldsChange.addAll(getMandatoryCustomerAddressFieldsChange(mailing, address,
                            AddressType.MAILING_ADDRESS.getCode()));
                }
            }

            /* Authorized Person */

            for (int i = 0; i < this.authorizedModelList.size(); i++) {
                // Authorized persons are added first and ordinary contacts after them, each in
                // grid order.
                CustomerContact contact = (CustomerContact) this.authorizedModelList.get(i);
                log.debug("authorizedModelList : " + contact.getContactId() + ", " + contact.getContactType());
                log.debug("CustomerContact : " + contact.getContactId());
                customer.getCustomerContacts().add(contact);
            }

            for (int i = 0; i < this.contactModelList.size(); i++) {
                CustomerContact contact = (CustomerContact) this.contactModelList.get(i);
                log.debug("contactModelList" + contact.getContactId() + ", " + contact.getContactType());
                customer.getCustomerContacts().add(contact);
            }

            // Matches each new contact to the first old contact with the same type and first name,
            // judged by ObjectsUtil.equalsIgnoreEmpty. A match flags a changed mobile number and,
            // for authorized persons, a changed citizenship. No match flags first name, mobile
            // number and, for authorized persons, citizenship. Example: renaming an authorized
            // person from A to B finds no old B and adds three keys for B. Old contacts with no
            // new counterpart add nothing.
            for (CustomerContact newCustContact : customer.getCustomerContacts()) {
                boolean isCustContactFound = false;
                for (CustomerContact oldCustContact : customerData.getCustomerContacts()) {
                    if (!ObjectsUtil.equalsIgnoreEmpty(oldCustContact.getContactType(), newCustContact.getContactType())
                            || !ObjectsUtil.equalsIgnoreEmpty(oldCustContact.getFirstName(), newCustContact.getFirstName()))
                        continue;


                    if (!ObjectsUtil.equalsIgnoreEmpty(oldCustContact.getMobilePhoneNo(), newCustContact.getMobilePhoneNo())) {
                        mandatoryFieldsChange.add("customerContact." + newCustContact.getContactType() + "."
                                + newCustContact.getFirstName() + ".mobilePhoneNo");
                    }

                    if (ObjectsUtil.equalsIgnoreEmpty(newCustContact.getContactType(),
                            CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode())
                            && !ObjectsUtil.equalsIgnoreEmpty(oldCustContact.getCitizenship(),
                                    newCustContact.getCitizenship())) {
                        mandatoryFieldsChange.add("customerContact." + newCustContact.getContactType() + "."
                                + newCustContact.getFirstName() + ".citizenship");
                    }
                    isCustContactFound = true;
                    break;

                }

                if (!isCustContactFound) {

                    mandatoryFieldsChange.add("customerContact." + newCustContact.getContactType() + "."
                            + newCustContact.getFirstName() + ".firstName");
                    mandatoryFieldsChange.add("customerContact." + newCustContact.getContactType() + "."
                            + newCustContact.getFirstName() + ".mobilePhoneNo");

                    if (ObjectsUtil.equalsIgnoreEmpty(newCustContact.getContactType(), CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode()))
                        mandatoryFieldsChange.add("customerContact." + newCustContact.getContactType() + "."
                                + newCustContact.getFirstName() + ".citizenship");

                }

            }

            /* Identification */
            for (int i = 0; i < this.identificationModelList.size(); i++) {
                // seq is reset to the list position, which replaces the provisional seq from the
                // add callback and closes gaps left by deletes.
                CustomerId customerId = (CustomerId) this.identificationModelList.get(i);
                customerId.setSeq((long) i);
                customer.getCustomerIds().add(customerId);

                // Compares every old id of the same type, without stopping at the first, and each
                // difference adds a key built from the old id type. A type that had no old id adds
                // nothing.
                for (CustomerId oldCustId : customerData.getCustomerIds()) {
                    if (!ObjectsUtil.equalsIgnoreEmpty(oldCustId.getIdType(), customerId.getIdType()))
                        continue;


                    if (!ObjectsUtil.equalsIgnoreEmpty(oldCustId.getIdNumber(), customerId.getIdNumber()))
                        mandatoryFieldsChange.add("customerIds." + oldCustId.getIdType() + ".idNumber");

                    if (!ObjectsUtil.equalsIgnoreEmpty(oldCustId.getIdOwnerName(), customerId.getIdOwnerName()))
                        mandatoryFieldsChange.add("customerIds." + oldCustId.getIdType() + ".idOwnerName");

                    if (!ObjectsUtil.equalsIgnoreEmpty(oldCustId.getIssuedDate(), customerId.getIssuedDate()))
                        mandatoryFieldsChange.add("customerIds." + oldCustId.getIdType() + ".issuedDate");

                    if (!ObjectsUtil.equalsIgnoreEmpty(oldCustId.getExpiredDate(), customerId.getExpiredDate()))
                        mandatoryFieldsChange.add("customerIds." + oldCustId.getIdType() + ".expiredDate");
                }

            }

            /* Documents */

            for (int i = 0; i < this.documentationModelList.size(); i++) {
                // Documents get their list position as seq in the same way.
                CustomerDocument document = (CustomerDocument) this.documentationModelList.get(i);
                document.setSeq((long) i);
                customer.getCustomerDocuments().add(document);
            }

            // Beneficiaries and interests are set to empty lists.
            List<CustomerBeneficiary> customerBeneficiaries = new ArrayList();
            customer.setCustomerBeneficiaries(customerBeneficiaries);

            List<CustomerInterest> customerInterests = new ArrayList<CustomerInterest>();
            customer.setCustomerInterests(customerInterests);

            // A document counts as matched when an old one has the same type and number, and then
            // only a name change is flagged. An unmatched document adds number, type and name
            // keys. Example: changing only a document number adds all three keys for the new
            // number.
            for (CustomerDocument customerDocument : customer.getCustomerDocuments()) {
                boolean isCustDocFound = false;

                for (CustomerDocument oldCustDoc : customerData.getCustomerDocuments()) {
                    if (ObjectsUtil.equalsIgnoreEmpty(oldCustDoc.getDocumentType(), customerDocument.getDocumentType())
                            && ObjectsUtil.equalsIgnoreEmpty(oldCustDoc.getDocumentNo(), customerDocument.getDocumentNo())) {

                        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustDoc.getDocumentName(), customerDocument.getDocumentName())) {
                            mandatoryFieldsChange.add("customerDocument." + customerDocument.getDocumentNo()
                                    + ".documentName");
                        }

                        isCustDocFound = true;
                        break;
                    }
                }

                if (!isCustDocFound) {

                    mandatoryFieldsChange.add("customerDocument." + customerDocument.getDocumentNo() + ".documentNo");
                    mandatoryFieldsChange.add("customerDocument." + customerDocument.getDocumentType() + ".documentType");
                    mandatoryFieldsChange
                            .add("customerDocument." + customerDocument.getDocumentNo() + ".documentName");

                }
            }

            log.debug("CustomerContact - size : {}",customer.getCustomerContacts().size());
            // Any entry in the list marks the customer as having a mandatory change.
            customer.setMandatoryChange(!mandatoryFieldsChange.isEmpty());
            args.put("customer", customer);
            log.debug("Edit corporate customer [{}], change mandatory fields status [{}] : {}",customer.getCustomerId(),customer.isMandatoryChange(),mandatoryFieldsChange);

        } catch (WrongValueException e) {
            log.error(e.getMessage(), e);
        }
        return args;
    }

    /**
     * Compares each listed field of the two customers with ObjectsUtil.equalsIgnoreEmpty and
     * returns the names of those that differ, in a fixed order. Fields not compared here, such as
     * industry type, segment, tax rate, the asset years and profit years 2 and 3, never appear.
     * Example: changing only company name and income yields companyName then income.
     */
    public List<String> getMandatoryFieldsChange(Customer oldCustomer,Customer newCustomer){

        List<String> mandatoryFields = new ArrayList<String>();

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getCompanyName(),newCustomer.getCompanyName())){
            mandatoryFields.add("companyName");
        }

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getDomicile(),newCustomer.getDomicile())){
            mandatoryFields.add("domicile");
        }

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getBranchId(),newCustomer.getBranchId())){
            mandatoryFields.add("branchId");
        }

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getSalesId(),newCustomer.getSalesId())){
            mandatoryFields.add("salesId");
        }

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getTaxIdNo(),newCustomer.getTaxIdNo())){
            mandatoryFields.add("taxIdNo");
        }

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getRegistrationDate(),newCustomer.getRegistrationDate())){
            mandatoryFields.add("registrationDate");
        }

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getRiskProfileId(),newCustomer.getRiskProfileId())){
            mandatoryFields.add("riskProfileId");
        }

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getCompanyCategory(),newCustomer.getCompanyCategory())){
            mandatoryFields.add("companyCategory");
        }

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getCompanyType(),newCustomer.getCompanyType())){
            mandatoryFields.add("companyType");
        }

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getInvestmentPurpose(),newCustomer.getInvestmentPurpose())){
            mandatoryFields.add("investmentPurpose");
        }

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getFundSource(),newCustomer.getFundSource())){
            mandatoryFields.add("fundSource");
        }

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getIncome(),newCustomer.getIncome())){
            mandatoryFields.add("income");
        }

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getCodNo(),newCustomer.getCodNo())){
            mandatoryFields.add("codNo");
        }

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getCodExpiredDate(),newCustomer.getCodExpiredDate())){
            mandatoryFields.add("codExpiredDate");
        }

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getCompanyLocation(),newCustomer.getCompanyLocation())){
            mandatoryFields.add("companyLocation");
        }

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getEstablishmentDate(),newCustomer.getEstablishmentDate())){
            mandatoryFields.add("establishmentDate");
        }

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getProfitY1(),newCustomer.getProfitY1())){
            mandatoryFields.add("profitY1");
        }

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getCoolingPeriodFlag(),newCustomer.getCoolingPeriodFlag())){
            mandatoryFields.add("coolingPeriodFlag");
        }

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustomer.getStatementType(),newCustomer.getStatementType())){
            mandatoryFields.add("statementType");
        }

        return mandatoryFields;
    }

    public List<String> getMandatoryCustomerAddressFieldsChange(CustomerAddress oldCustAddr , CustomerAddress newCustAddr,short addressTypeCode){

        List<String> mandatoryFields = new ArrayList<String>();

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustAddr.getLine1(),newCustAddr.getLine1())){
            mandatoryFields.add("customerAddress.line1."+addressTypeCode);
        }

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustAddr.getCountry(),newCustAddr.getCountry())){
            mandatoryFields.add("customerAddress.country."+addressTypeCode);
        }

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustAddr.getProvince(),newCustAddr.getProvince())){
            mandatoryFields.add("customerAddress.province."+addressTypeCode);
        }

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustAddr.getCity(),newCustAddr.getCity())){
            mandatoryFields.add("customerAddress.city."+addressTypeCode);
        }

        if (!ObjectsUtil.equalsIgnoreEmpty(oldCustAddr.getPostalCode(),newCustAddr.getPostalCode())){
            mandatoryFields.add("customerAddress.postalCode."+addressTypeCode);
        }

        if (AddressType.LEGAL_ADDRESS.getCode()==addressTypeCode) {

            if (!ObjectsUtil.equalsIgnoreEmpty(oldCustAddr.getEmailAddress(), newCustAddr.getEmailAddress())) {
                mandatoryFields.add("customerAddress.emailAddress." + addressTypeCode);
            }

            if (!ObjectsUtil.equalsIgnoreEmpty(oldCustAddr.getFaxNo(), newCustAddr.getFaxNo())) {
                mandatoryFields.add("customerAddress.faxNo." + addressTypeCode);
            }

        }

        return mandatoryFields;

    }

    /**
     * Runs every check without stopping, so each error label is updated in one pass, and ANDs the
     * results into flag. errCommonError is set from the checks up to the tax rate. The
     * company-type document checks after it set only errMissingId and errMissingDocument.
     */
    public boolean doValidate() throws DataAccessException {
        boolean flag = true;


        //Authorized person required
        if (this.authorizedModelList.isEmpty()) {
            // Authorized persons and contacts are both required, and an empty list fails whatever
            // the other list holds.
            this.errEmptyAuthPerson.setVisible(true);
            flag=false;
        }else {
            this.errEmptyAuthPerson.setVisible(false);
        }

      //Authorized person first name required
        this.errEmptyFirstNameAuthPerson.setVisible(false);
        // Checks every authorized person; one null or empty first name is enough to show the
        // error.
        for (Object auth:this.authorizedModelList){
            CustomerContact contact = (CustomerContact) auth;
            if (contact.getFirstName() == null || contact.getFirstName().isEmpty()){
                this.errEmptyFirstNameAuthPerson.setVisible(true);
                flag=false;
            }
        }

        //Contacts required
        if (this.contactModelList.isEmpty()) {
            this.errEmptyContacts.setVisible(true);
            flag=false;
        }else {
            this.errEmptyContacts.setVisible(false);
        }

        // The last-assessed label stands for the risk profile. It is filled from a stored
        // assessment or a completed one.
        if (ComponentValidation.isEmptyLabel(this.lblLastAssess, this.errRiskProfileEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyTextbox(this.txtCompanyName, this.errCompanyNameEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyRadio(this.rgrDomicile, this.errDomicileEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyCombobox(this.cmbCompanyType, this.errCompanyTypeEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyCombobox(this.cmbFundSource, this.errFundSourceEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyTextbox(this.txtBranchCode, this.errBranchCodeEmpty)) {
            flag = false;
        }

        // A selling agent is required only in custodian mode, where its rows are shown.
        if (this.appType == ApplicationType.CUSTODIAN.getCode()) {
            if (ComponentValidation.isEmptyCombobox(this.cmbSellingAgent, this.errSellingAgentEmpty)) {
                flag = false;
            }
        }

        if (ComponentValidation.isEmptyTextbox(this.txtRoCode, this.errRoCodeEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyCombobox(this.cmbCountryofNationality, this.errCountryofNationalityEmpty)) {
            flag = false;
        }


        // Read again from the radio, to choose the NPWP checks here and the document rules later.
        String domicile = "";

        if (rgrDomicile.getSelectedItem() != null)
            domicile = this.rgrDomicile.getSelectedItem().getValue();

        log.info("Domicile : " + domicile);
        // The NPWP and its registration date are required only for national domicile; otherwise
        // their errors are hidden.
        if (domicile.equals(String.valueOf(Domicile.NATIONAL.getCode()))) {

            if (ComponentValidation.isEmptyTextbox(this.txtNpwp, this.errNPWPEmpty)) {
                flag = false;
            }
            if (ComponentValidation.isEmptyDatebox(this.dbRegDateNpwp, this.errRegDateNPWPEmpty)) {
                flag = false;
            }
        } else {
            this.errNPWPEmpty.setVisible(false);
            this.errRegDateNPWPEmpty.setVisible(false);
        }

        if (ComponentValidation.isEmptyCombobox(this.cmbIncome, this.errIncomeEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyCombobox(this.cmbCustomerSegment, this.errCustomerSegment)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyCombobox(this.cmbCompanyCategory, this.errCompanyCategory)) {
            flag = false;
        }

        String selectedCategory = "";
        if (this.cmbCompanyCategory.getSelectedIndex() > 0) {
            selectedCategory = this.cmbCompanyCategory.getSelectedItem().getLabel();
        }


        if (ComponentValidation.isEmptyTextbox(this.txtSkdNumber, this.errSkdNumberIsEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyDatebox(this.dtbExpiredDateSkd, this.errSkdDateIsEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyDatebox(this.dtbEstablishmentDate, this.errEstablishmentDateIsEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyTextbox(this.txtCompanyLocation, this.errCompanyLocationIsEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyCombobox(this.cmbStatementType, this.errStatementTypeEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyTextbox(this.txtLadrLine1, this.errLadrLine1Empty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyTextbox(this.txtLadrPostalCode, this.errLadrPostalCodeEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyCombobox(this.cmbLadrCountry, this.errLadrCountryEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyTextbox(this.txtMadrLine1, this.errMadrLine1Empty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyTextbox(this.txtMadrPostalCode, this.errMadrPostalCodeEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyCombobox(this.cmbMadrCountry, this.errMadrCountryEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyCombobox(this.cmbMadrCity, this.errMadrCityEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyCombobox(this.cmbLadrCity, this.errLadrCityEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyCombobox(this.cmbMadrProvince, this.errMadrProvinceEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyCombobox(this.cmbLadrProvince, this.errLadrProvinceEmpty)) {
            flag = false;
        }

        // The fax number is required. The check passes only when the number is non-empty and a
        // valid phone number; otherwise the phone format message is shown.
        if (!ComponentValidation.isEmptyTextbox(this.txtLFaxNumber, this.errFaxNoEmpty)
                && ComponentValidation.isPhoneNo(this.txtLFaxNumber, this.errFaxNoEmpty)) {
            this.errFaxNoEmpty.setVisible(false);
        } else {
            this.errFaxNoEmpty.setValue(Labels.getLabel("msg.customer.address.corporate.phoneformaterror"));
            flag = false;
        }

        // Email and business phone are optional. They are checked for format only when filled, and
        // their errors are hidden when they are empty.
        if (!ComponentValidation.isEmptyTextbox(this.txtLEmailAddress, this.errLEmailAddressInvalid)) {
            if (!ComponentValidation.isEmail(this.txtLEmailAddress, this.errLEmailAddressInvalid)) {
                this.errLEmailAddressInvalid.setValue(Labels
                        .getLabel("msg.customer.address.corporate.emailaddressinvalid"));
                flag = false;
            }

        }else {
            this.errLEmailAddressInvalid.setVisible(false);
        }


            if (!ComponentValidation.isEmptyTextbox(this.txtLBusinessPhone, this.errBusinessPhone)) {
                if (!ComponentValidation.isPhoneNo(this.txtLBusinessPhone, this.errBusinessPhone)) {
                    this.errBusinessPhone.setValue(Labels.getLabel("msg.customer.address.corporate.phoneformaterror"));
                    flag = false;
                }
            }else {
                this.errBusinessPhone.setVisible(false);
            }



        if (ComponentValidation.isEmptyCombobox(this.cmbInvestmentPurpose, this.errInvestmentPurposeEmpty)) {
            flag = false;
        }

        if (ComponentValidation.isEmptyCombobox(this.cmbFIOperatingProfit1, this.errFIOperatingProfit1Empty)) {
            flag = false;
        }

        // An unparsable tax rate fails validation with no field-specific message, only the common
        // error.
        if (this.txtTaxRate.getValue() != null && !this.txtTaxRate.getValue().trim().isEmpty()) {
            try {
                new BigDecimal(this.txtTaxRate.getValue());
            } catch (NumberFormatException e) {
                flag = false;
            }
        }

        this.errCommonError.setVisible(!flag);

        /* Document Validation related with Company Type */
        boolean idFlag = false;
        // The found flags start false and the uploaded flags start true. Each rule loop stops at
        // the first item with the required code, so that item alone decides whether a file is
        // attached.
        boolean idUploadedFlag = true;
        boolean docFlag = false;
        boolean docUploadedFlag = true;


        // The document rules read lookup codes through the DAO bean directly.
        ReferenceLookupDAO referenceLookupDAO = (ReferenceLookupDAO)ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
        // With no company type selected, the check earlier in this method has already set flag to
        // false, so the document checks are skipped.
        if (cmbCompanyType.getSelectedItem() == null) {
            return false;
        }
        UUID companyTypeUUID = (UUID)cmbCompanyType.getSelectedItem().getValue();
        String companyType = cmbCompanyType.getSelectedItem().getLabel();
        List<CustomerId> listModelList1 = this.identificationModelList;
        List<CustomerDocument> listModelList2 = this.documentationModelList;
        this.errMissingId.setVisible(false);
        this.errMissingDocument.setVisible(false);


        // Required identifications and documents depend on the company type's label text, compared
        // case-insensitively, and on domicile. For these types, a national customer needs an NPWP
        // identification and an AKT document, and an overseas customer needs a BRD document, each
        // with an uploaded file. A label that matches no rule skips the document checks.
        if (companyType.equalsIgnoreCase("Financial Institution")
                || companyType.equalsIgnoreCase("Insurance")
                || companyType.equalsIgnoreCase("Foundation")
                || companyType.equalsIgnoreCase("Corporate")
                || companyType.equalsIgnoreCase("Securities")
                || companyType.equalsIgnoreCase("Private Corporation")) {
            // Each missing item gets the missing message, and an item present without a file gets
            // the missing-upload message.
            if (domicile.equals(String.valueOf(Domicile.NATIONAL.getCode()))) {
                for(CustomerId custId:listModelList1) {
                    LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custId.getIdType());
                    if (!lookupDetail.getLookupCode().equalsIgnoreCase("NPWP")) continue;
                    idFlag = true;
                    if(custId.getUploadedFile() != null) idUploadedFlag = true; else idUploadedFlag = false;
                    break;
                }
                for(CustomerDocument custDoc:listModelList2) {
                    LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custDoc.getDocumentType());
                    if (!lookupDetail.getLookupCode().equalsIgnoreCase("AKT")) continue;
                    docFlag = true;
                    if(custDoc.getUploadedFile() != null) docUploadedFlag = true; else docUploadedFlag = false;
                    break;
                }

                if(!idFlag) {
                    this.errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingId", new Object[]{"NPWP"}));
                    this.errMissingId.setVisible(true);
                    flag = false;
                }else if(!idUploadedFlag) {
                    this.errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile", new Object[]{"NPWP"}));
                    this.errMissingId.setVisible(true);
                    flag = false;
                } else {
                    this.errMissingId.setVisible(false);
                }
                if(!docFlag) {
                    this.errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingDocument", new Object[]{"Akta Pendirian"}));
                    this.errMissingDocument.setVisible(true);
                    flag = false;
                }else if(!docUploadedFlag) {
                    this.errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile", new Object[]{"Akta Pendirian"}));
                    this.errMissingDocument.setVisible(true);
                    flag = false;
                } else {
                    this.errMissingDocument.setVisible(false);
                }

            } else {
                // Overseas rule shared by the listed types: a BRD document with a file.
                for(CustomerDocument custDoc:listModelList2) {
                    LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custDoc.getDocumentType());
                    if (!lookupDetail.getLookupCode().equalsIgnoreCase("BRD")) continue;
                    docFlag = true;
                    if(custDoc.getUploadedFile() != null) docUploadedFlag = true; else docUploadedFlag = false;
                    break;
                }
                if(!docFlag) {
                    this.errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingDocument", new Object[]{"Business Registration Document"}));
                    this.errMissingDocument.setVisible(true);
                    flag = false;
                }else if(!docUploadedFlag) {
                    this.errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile", new Object[]{"Business Registration Document"}));
                    this.errMissingDocument.setVisible(true);
                    flag = false;
                } else {
                    this.errMissingDocument.setVisible(false);
                }
            }
        } else if (companyType.equalsIgnoreCase("Mutual Fund")) {
            // Mutual funds: a national customer needs an NPWP identification with a file, plus at
            // least two documents coded KIK or SOJK, at least two of which have files. Example: a
            // KIK and an SOJK, both with files, give counts of 2 and 2 and pass. If the SOJK has
            // no file, the counts are 2 and 1 and the missing-upload message is shown. The count
            // doesn't check that both codes are present.
            if (domicile.equals(String.valueOf(Domicile.NATIONAL.getCode()))) {

                for(CustomerId custId:listModelList1) {
                    LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custId.getIdType());
                    if (!lookupDetail.getLookupCode().equalsIgnoreCase("NPWP")) continue;
                    idFlag = true;
                    if(custId.getUploadedFile() != null) idUploadedFlag = true; else idUploadedFlag = false;
                    break;
                }
                // Unlike the other rules, this loop doesn't stop at the first match and counts
                // every KIK or SOJK document.
                int countMandatory = 0;
                int countUploadedMandatory = 0;
                for(CustomerDocument custDoc:listModelList2) {
                    LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custDoc.getDocumentType());
                    if (lookupDetail.getLookupCode().equalsIgnoreCase("KIK") || lookupDetail.getLookupCode().equalsIgnoreCase("SOJK")){
                        docFlag = true;
                        if(custDoc.getUploadedFile() != null) {
                            docUploadedFlag = true;
                            countUploadedMandatory = countUploadedMandatory +1;
                        }else docUploadedFlag = false;
                        countMandatory = countMandatory +1;
                    }
                }

                if(!idFlag) {
                    this.errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingId", new Object[]{"NPWP"}));
                    this.errMissingId.setVisible(true);
                    flag = false;
                }else if(!idUploadedFlag) {
                    this.errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile", new Object[]{"NPWP"}));
                    this.errMissingId.setVisible(true);
                    flag = false;
                } else {
                    this.errMissingId.setVisible(false);
                }

                if(countMandatory < 2) {
                    this.errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingDocument", new Object[]{"KIK or Surat Efektif Pernyataan Pendaftaran OJK"}));
                    this.errMissingDocument.setVisible(true);
                    flag = false;
                }else if(countUploadedMandatory < 2) {
                    this.errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile", new Object[]{"KIK or Surat Efektif Pernyataan Pendaftaran OJK"}));
                    this.errMissingDocument.setVisible(true);
                    flag = false;
                } else {
                    this.errMissingDocument.setVisible(false);
                }
            } else {
                for(CustomerDocument custDoc:listModelList2) {
                    LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custDoc.getDocumentType());
                    if (!lookupDetail.getLookupCode().equalsIgnoreCase("BRD")) continue;
                    docFlag = true;
                    if(custDoc.getUploadedFile() != null) docUploadedFlag = true; else docUploadedFlag = false;
                    break;
                }
                if(!docFlag) {
                    this.errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingDocument", new Object[]{"Business Registration Document"}));
                    this.errMissingDocument.setVisible(true);
                    flag = false;
                }else if(!docUploadedFlag) {
                    this.errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile", new Object[]{"Business Registration Document"}));
                    this.errMissingDocument.setVisible(true);
                    flag = false;
                } else {
                    this.errMissingDocument.setVisible(false);
                }
            }
        } else if (companyType.equalsIgnoreCase("Pension Fund")) {
            // Pension funds: a national customer needs an NPWP identification and a PDP document,
            // each with a file. An overseas customer needs a BRD document with a file.
            if (domicile.equals(String.valueOf(Domicile.NATIONAL.getCode()))) {
                for(CustomerId custId:listModelList1) {
                    LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custId.getIdType());
                    if (!lookupDetail.getLookupCode().equalsIgnoreCase("NPWP")) continue;
                    idFlag = true;
                    if(custId.getUploadedFile() != null) idUploadedFlag = true; else idUploadedFlag = false;
                    break;
                }
                for(CustomerDocument custDoc:listModelList2) {
                    LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custDoc.getDocumentType());
                    if (!lookupDetail.getLookupCode().equalsIgnoreCase("PDP")) continue;
                    docFlag = true;
                    if(custDoc.getUploadedFile() != null) docUploadedFlag = true; else docUploadedFlag = false;
                    break;
                }

                if(!idFlag) {
                    this.errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingId", new Object[]{"NPWP"}));
                    this.errMissingId.setVisible(true);
                    flag = false;
                }else if(!idUploadedFlag) {
                    this.errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile", new Object[]{"NPWP"}));
                    this.errMissingId.setVisible(true);
                    flag = false;
                } else {
                    this.errMissingId.setVisible(false);
                }

                if(!docFlag) {
                    this.errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingDocument", new Object[]{"Pengaturan Dana Pensiun"}));
                    this.errMissingDocument.setVisible(true);
                    flag = false;
                }else if(!docUploadedFlag) {
                    this.errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile", new Object[]{"Pengaturan Dana Pensiun"}));
                    this.errMissingDocument.setVisible(true);
                    flag = false;
                } else {
                    this.errMissingDocument.setVisible(false);
                }

            } else {
                for(CustomerDocument custDoc:listModelList2) {
                    LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custDoc.getDocumentType());
                    if (!lookupDetail.getLookupCode().equalsIgnoreCase("BRD")) continue;
                    docFlag = true;
                    if(custDoc.getUploadedFile() != null) docUploadedFlag = true; else docUploadedFlag = false;
                    break;
                }
                if(!docFlag) {
                    this.errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingDocument", new Object[]{"Business Registration Document"}));
                    this.errMissingDocument.setVisible(true);
                    flag = false;
                }else if(!docUploadedFlag) {
                    this.errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile", new Object[]{"Business Registration Document"}));
                    this.errMissingDocument.setVisible(true);
                    flag = false;
                } else {
                    this.errMissingDocument.setVisible(false);
                }
            }
        } else if (companyType.equalsIgnoreCase("Government Corporation") || companyType.equalsIgnoreCase("Other")) {
            // Government corporation and Other: a national customer needs only an NPWP
            // identification with a file. An overseas customer needs a BRD document with a file.
            if (domicile.equals(String.valueOf(Domicile.NATIONAL.getCode()))) {
                for(CustomerId custId:listModelList1) {
                    LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custId.getIdType());
                    if (!lookupDetail.getLookupCode().equalsIgnoreCase("NPWP")) continue;
                    idFlag = true;
                    if(custId.getUploadedFile() != null) idUploadedFlag = true; else idUploadedFlag = false;
                    break;
                }

                if(!idFlag) {
                    this.errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingId", new Object[]{"NPWP"}));
                    this.errMissingId.setVisible(true);
                    flag = false;
                }else if(!idUploadedFlag) {
                    this.errMissingId.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile", new Object[]{"NPWP"}));
                    this.errMissingId.setVisible(true);
                    flag = false;
                } else {
                    this.errMissingId.setVisible(false);
                }
            } else {
                for(CustomerDocument custDoc:listModelList2) {
                    LookupDetail lookupDetail = referenceLookupDAO.getLookupById(custDoc.getDocumentType());
                    if (!lookupDetail.getLookupCode().equalsIgnoreCase("BRD")) continue;
                    docFlag = true;
                    if(custDoc.getUploadedFile() != null) docUploadedFlag = true; else docUploadedFlag = false;
                    break;
                }
                if(!docFlag) {
                    this.errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingDocument", new Object[]{"Business Registration Document"}));
                    this.errMissingDocument.setVisible(true);
                    flag = false;
                }else if(!docUploadedFlag) {
                    this.errMissingDocument.setValue(CommonFns.getLabel("msg.customer.identification.corporate.missingUploadedFile", new Object[]{"Business Registration Document"}));
                    this.errMissingDocument.setVisible(true);
                    flag = false;
                } else {
                    this.errMissingDocument.setVisible(false);
                }
            }
        }

        return flag;
    }

    /**
     * Resolves a lookup detail id to its display value through the lookup engine, returning an
     * empty string when none is found or the lookup fails. The identification and document grids
     * use it for their type columns.
     */
    public String getLookupValue(UUID lookupDetailId) {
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
     * Works like getLookupValue but returns the lookup code.
     */
    public String getLookupCode(UUID lookupDetailId) {
        LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
        String lookupCode = "";

        try {
            LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);

            if (lookupDetail != null) {
                lookupCode = lookupDetail.getLookupCode();
            }

        } catch (DraritorException e) {
            log.error(e);
        }

        return lookupCode;
    }

    /**
     * Fills a listbox from LookupEngine.loadLookupList for the category name, with 0 and 50
     * passed. Each item is labelled with its value and holds its detail id, and the stored id is
     * selected. Unlike getLookupCategory, errors propagate to the caller.
     */
    private void renderListboxLookup(String lookupCategory, Listbox listbox, UUID lookupDetailUUID) throws DraritorException {
        LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
        List<LookupDetail> lookupDetailList = lookupEngine.loadLookupList(lookupCategory, 0, 50);

        log.debug("lookupDetailUUID : " + lookupDetailUUID + ", " + lookupCategory);

        for (LookupDetail lookupDetail : lookupDetailList) {
            Listitem item = new Listitem(lookupDetail.getLookupValue(), lookupDetail.getLookupDtlId());
            item.setParent(listbox);

            log.debug("lookupDetailList : " + lookupDetail.getLookupDtlId());
            if (lookupDetailUUID != null && lookupDetailUUID.toString().equals(lookupDetail.getLookupDtlId().toString())) {
                log.debug("same lookupDetailUUID");
                listbox.setSelectedItem(item);
            }
        }
    }

    /**
     * Overload that reuses an already fetched country list. It clears the listbox, adds the
     * placeholder and selects the given code, which must not be null.
     */
    private void renderListboxCountries(Listbox listbox, List<Country> countryList, String countryCode) {

        listbox.getChildren().clear();

        Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
        pleaseSelect.setParent(listbox);

        for (Country country : countryList) {
            Listitem listitem = new Listitem(country.getShortName(), country.getCountryCode());
            listitem.setParent(listbox);

            if (countryCode.equals(country.getCountryCode()))
                listbox.setSelectedItem(listitem);
        }
    }

    /**
     * Rebuilds a province listbox for a country, with the placeholder at index 0 and the given
     * state code selected; callers pass "" when nothing should be preselected. A fetch failure
     * opens the notify page and leaves only the placeholder. The state code must not be null.
     */
    private void renderListboxProvinces(Listbox listbox, String countryCode, String provinceCode) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");

        List<State> stateList = new ArrayList<State>();

        try {
            stateList = referenceLookupEngine.getStates(countryCode);
        } catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode()));
            this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
                    winCommonCustomerCorporateTabEdit);
        }

        listbox.getChildren().clear();

        Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
        pleaseSelect.setParent(listbox);

        for (State state : stateList) {
            Listitem listitem = new Listitem(state.getStateName(), state.getStateCode());
            listitem.setParent(listbox);

            if (provinceCode.equals(state.getStateCode()))
                listbox.setSelectedItem(listitem);
        }
    }

    /**
     * Rebuilds a city listbox for a province, following the same placeholder, selection and
     * failure rules as renderListboxProvinces.
     */
    private void renderListboxCities(Listbox listbox, String provinceCode, String cityCode) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");

        List<City> cityList = new ArrayList<City>();

        try {
            cityList = referenceLookupEngine.getCities(provinceCode);
        } catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode()));
            this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
                    winCommonCustomerCorporateTabEdit);
        }

        listbox.getChildren().clear();

        Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"));
        pleaseSelect.setParent(listbox);

        for (City city : cityList) {
            Listitem listitem = new Listitem(city.getCityName(), city.getCityCode());
            listitem.setParent(listbox);

            if (cityCode.equals(city.getCityCode()))
                listbox.setSelectedItem(listitem);
        }
    }

    /**
     * Mailing counterpart of the legal country handler. It reloads the provinces and resets the
     * cities only for a real country.
     */
    public void onSelect$cmbMadrCountry(Event e) {
        log.debug("onSelect$cmbMadrCountry");
        if (this.cmbMadrCountry.getSelectedItem() != null && this.cmbMadrCountry.getSelectedIndex() > 0) {
            this.renderListboxProvinces(this.cmbMadrProvince, this.cmbMadrCountry.getSelectedItem().getValue()
                    .toString(), "");
            this.renderListboxCities(this.cmbMadrCity, "", "");
        }
    }

    /**
     * Mailing counterpart of the legal province handler.
     */
    public void onSelect$cmbMadrProvince(Event e) {
        log.debug("onSelect$cmbMadrProvince");
        if (this.cmbMadrProvince.getSelectedItem() != null && this.cmbMadrProvince.getSelectedIndex() > 0) {
            this.renderListboxCities(this.cmbMadrCity, this.cmbMadrProvince.getSelectedItem().getValue().toString(),
                    "");
        } else {
            this.renderListboxCities(this.cmbMadrCity, "", "");
        }
    }

    /**
     * Shows the chosen selling agent's display name, or clears it when index 0 is chosen or
     * nothing is selected.
     */
    public void onSelect$cmbSellingAgent(Event e) throws DraritorException {

        SellingAgent sa = null;
        if (this.cmbSellingAgent.getSelectedIndex() > 0) {
            sa = (SellingAgent) this.cmbSellingAgent.getSelectedItem().getValue();
            if (sa != null) {
                this.txtSellingAgentName.setValue(sa.getDisplayName());
            }
        } else {
            this.txtSellingAgentName.setValue("");
        }

    }

    /**
     * Fills the statement type listbox with Integer values parsed from each lookup code. It
     * selects the item whose code text equals the stored short's text. Example: a stored 1 selects
     * code "1" but not "01", although both parse to the value 1. A non-numeric code throws
     * NumberFormatException.
     */
    private void getLookupCategoryStatementType(LookupCategory lookupCategory, Listbox listbox, Short lookupCode) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");

        List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();

        try {
            lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
        } catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode()));
            this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
                    winCommonCustomerCorporateTabEdit);
        }

        for (LookupDetail lookupDetail : lookupDetailList) {
            Listitem listitem = new Listitem();
            listitem.setValue(Integer.valueOf(lookupDetail.getLookupCode()));
            listitem.setLabel(lookupDetail.getLookupValue());
            listitem.setParent(listbox);

            if (lookupCode != null && lookupCode.toString().equals(lookupDetail.getLookupCode().toString()))
                listbox.setSelectedItem(listitem);
        }
    }

    /**
     * Returns the selected item's label under "label" and its value under "value" when the value
     * is a String or Integer. Other value types give only the label, and no selection gives an
     * empty map.
     */
    private Map getLabelValue(Listbox combo) {
        Map map = new HashMap();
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
                map.put("value", valueInt);
            }
        }

        return map;
    }

    /**
     * Yes branch of the hardcopy confirmation opened in btnSave. It builds the arguments and goes
     * to the confirm page, as the other branch does.
     */
    @Override
    protected void confirmDialogDoYes(Map<String, Object> arg) {
        Map<String, Object> args = getArg();
        navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerCorporateConfirm"), args,
                winCommonCustomerCorporateTabEdit);
    }

    /**
     * Fills the form from the external CIF inquiry for the entered CIF. Using the first CIF info
     * returned, it pads the CIF, sets company name, domicile and nationality, preselects lookup
     * items by fixed codes, and fills NPWP and the address parts. It also replaces the
     * identification, authorized person and contact lists from the response. Any exception ends in
     * an information dialog with its message. An empty CIF only enables the sync button.
     */
    public void onClick$btnSyncCustomerCif(Event e) throws DraritorException {
        try{

        if (!txtCifBank.getValue().isEmpty()) {
            ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
            NcbsCifInquiryIntegration cifInquiryEngine = (NcbsCifInquiryIntegration) ContextHelper.getApplicationContext()
                .getBean("NcbsCifInquiryIntegration");

            NcbsCustomerInfo custInfoData = cifInquiryEngine.getCustomerInformationByCif(txtCifBank.getValue());
            NcbsCifInfo custInfo = custInfoData.getCifInfo().get(0);
            if (custInfo != null) {

                String cif = txtCifBank.getValue();

                // The CIF shown is passed through StringUtil.padZeros with width 12.
                txtCifBank.setValue(StringUtil.padZeros(cif, 12));
                txtCompanyName.setValue(custInfo.getCustomerName());

                if (custInfo.getCustomerNationality() != null
                    && !custInfo.getCustomerNationality().trim().isEmpty()) {
                    log.info("customer nationality not null");
                    Country country = refEngine.getCountryByCode(custInfo.getCustomerNationality());
                    // Country "ID" selects radio 0, the national radio appended first in
                    // initGeneralInfo, and any other country selects radio 1. setDomicile then
                    // rebuilds the nationality list, which uses the nationality code only on the
                    // overseas path.
                    if (country.getCountryCode().equals("ID")) {
                        rgrDomicile.setSelectedIndex(0);
                        log.info("Domicile Check");
                        setDomicile(custInfo.getCustomerNationality());
                    } else {
                        rgrDomicile.setSelectedIndex(1);
                        log.info("Domicile Check");
                        setDomicile(custInfo.getCustomerNationality());
                    }
                } else {
                    cmbCountryofNationality.setDisabled(false);
                }


                LookupDetail lookupSegment = refEngine.getLookupByCategoryAndCode(LookupCategory.CUSTOMER_SEGMENT,
                    "REG");

                // Each preselection loop compares item values with the detail id found for a code
                // and keeps the last matching index. Where the lookup result is null-checked, a
                // missing code leaves the listbox unchanged.
                for (int i=0;i < cmbCustomerSegment.getChildren().size();i++) {

                    Listitem item = (Listitem) cmbCustomerSegment.getChildren().get(i);

                    if (item.getValue() != null &&
                        item.getValue().equals(lookupSegment.getLookupDtlId())) {

                        cmbCustomerSegment.setSelectedIndex(i);
                    }
                }

                if (custInfo.getCustomerCifBranchCode() != null
                    && !custInfo.getCustomerCifBranchCode().trim().isEmpty()) {
                    String branchCode = custInfo.getCustomerCifBranchCode();
                    // The response's branch code is passed through padZeros with width 5 before
                    // the branch lookup.
                    Branch branch = refEngine.getBranchByCode(StringUtil.padZeros(branchCode, 5));
                    if (!branchCode.trim().isEmpty()) {
                        txtBranchCode.setValue(branch.getBranchCode());
                        txtBranchName.setValue(branch.getBranchName());
                    } else {
                        txtBranchName.setDisabled(false);
                        btnSearchBranchCode.setDisabled(false);
                    }

                } else {
                    txtBranchName.setDisabled(false);
                    btnSearchBranchCode.setDisabled(false);
                }

                if (custInfo.getCustomerTaxId() != null
                    && !custInfo.getCustomerTaxId().trim().isEmpty()) {
                    // The tax id is trimmed; a missing one only enables the NPWP field.
                    txtNpwp.setValue(custInfo.getCustomerTaxId().trim());
                } else {
                    txtNpwp.setDisabled(false);
                }


                LookupDetail lookupCompanyCategory = refEngine.getLookupByCategoryAndCode(LookupCategory.COMPANY_CATEGORY,
                    "OTH");

                if (lookupCompanyCategory != null) {

                    for (int i=0;i < cmbCompanyCategory.getChildren().size();i++) {

                        Listitem item = (Listitem) cmbCompanyCategory.getChildren().get(i);

                        if (item.getValue() != null &&
                            item.getValue().equals(lookupCompanyCategory.getLookupDtlId())) {

                            cmbCompanyCategory.setSelectedIndex(i);
                        }
                    }

                }

                LookupDetail lookupCompanyType = refEngine.getLookupByCategoryAndCode(LookupCategory.COMPANY_TYPE,
                    "OTH");

                if (lookupCompanyType != null) {

                    for (int i=0;i < cmbCompanyType.getChildren().size();i++) {

                        Listitem item = (Listitem) cmbCompanyType.getChildren().get(i);

                        if (item.getValue() != null &&
                            item.getValue().equals(lookupCompanyType.getLookupDtlId())) {

                            cmbCompanyType.setSelectedIndex(i);
                        }
                    }

                }


                // Fund source is found by the response's income category used as a lookup code,
                // rather than by a fixed code.
                LookupDetail lookupFundSource = refEngine.getLookupByCategoryAndCode(LookupCategory.SOURCE_OF_FUNDS,
                    custInfo.getIncomeCategory());

                if (lookupFundSource != null) {

                    for (int i=0;i < cmbFundSource.getChildren().size();i++) {

                        Listitem item = (Listitem) cmbFundSource.getChildren().get(i);

                        if (item.getValue() != null &&
                            item.getValue().equals(lookupFundSource.getLookupDtlId())) {

                            cmbFundSource.setSelectedIndex(i);
                        }
                    }

                }

                LookupDetail lookupInvPurpose = refEngine.getLookupByCategoryAndCode(LookupCategory.INVESTMENT_PURPOSE,
                    "OTH");

                if (lookupInvPurpose != null) {

                    for (int i=0;i < cmbInvestmentPurpose.getChildren().size();i++) {

                        Listitem item = (Listitem) cmbInvestmentPurpose.getChildren().get(i);

                        if (item.getValue() != null &&
                            item.getValue().equals(lookupInvPurpose.getLookupDtlId())) {

                            cmbInvestmentPurpose.setSelectedIndex(i);
                        }
                    }

                }

                LookupDetail lookupYear1 = refEngine.getLookupByCategoryAndCode(LookupCategory.FINANCIAL_INFORMATION_OPERATING_PROFIT,
                                                                                "97");

                if (lookupYear1 != null) {
                    for (int i=0;i < cmbFIOperatingProfit1.getChildren().size();i++) {

                        Listitem item = (Listitem) cmbFIOperatingProfit1.getChildren().get(i);

                        if (item.getValue() != null &&
                            item.getValue().equals(lookupYear1.getLookupDtlId())) {

                            cmbFIOperatingProfit1.setSelectedIndex(i);
                        }
                    }
                }

                // With a national id in the response, the identification list is replaced by a
                // single entry. It has a fresh id, seq 0, the customer name as owner, a fixed id
                // type UUID, and fixed issued and expiry dates parsed with the dd/MM/yyyy pattern.
                // A parse failure is logged and leaves the dates unset.
                if (custInfo.getCustomerNatlId() != null) {
                    identificationModelList.clear();
                    CustomerId customerId = new CustomerId();
                    customerId.setIdentificationId(UUID.randomUUID());
                    customerId.setSeq(0L);
                    customerId.setIdOwnerName(custInfo.getCustomerName());
                    customerId.setIdNumber(custInfo.getCustomerNatlId());

                    customerId.setIdType(UUID.fromString("9f9c64cd-f148-006e-e043-c0a844b7006e"));
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                    customerId.setIssuedDate(sdf.parse("01/01/2015"));
                        customerId.setExpiredDate(sdf.parse("31/12/2017"));
                    } catch (ParseException ex) {
                        log.error(ex.getMessage(), ex);
                    }

                    identificationModelList.add(customerId);

                    grdIdentificationInformation.setModel(identificationModelList);

                    grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
                }

                txtLadrLine1.setValue(custInfo.getCustomerAddress1() != null ? custInfo.getCustomerAddress1().trim() : null);
                txtLadrLine2.setValue(custInfo.getCustomerAddress2() != null ? custInfo.getCustomerAddress2().trim() : null);
                txtLadrLine3.setValue(custInfo.getCustomerAddress3() != null ? custInfo.getCustomerAddress3().trim() : null);

                // Selects the legal country whose item value equals the response's sixth address
                // field.
                for (int i=0;i < cmbLadrCountry.getChildren().size();i++) {
                    if (custInfo.getCustomerAddress6() != null) {

                        Listitem item = (Listitem) cmbLadrCountry.getChildren().get(i);

                        if (item.getValue() != null && item.getValue().equals(custInfo.getCustomerAddress6())) {
                            cmbLadrCountry.setSelectedIndex(i);
                        }

                    }
                }

                // Province and city take the fixed codes ID-OT and 9501 for both addresses.
                // Provinces are picked from the items already in each listbox, while the cities
                // are rendered again for ID-OT.
                for (int i=0;i < cmbLadrProvince.getChildren().size();i++) {

                    Listitem item = (Listitem) cmbLadrProvince.getChildren().get(i);

                    if (item.getValue() != null && item.getValue().equals("ID-OT")) {
                        cmbLadrProvince.setSelectedIndex(i);
                    }
                }

                renderListboxCities(cmbLadrCity, "ID-OT", "9501");

                if (custInfo.getCustomerPostCode() != null
                    && !custInfo.getCustomerPostCode().trim().isEmpty()) {
                    txtLadrPostalCode.setValue(custInfo.getCustomerPostCode().trim());
                } else {
                    txtLadrPostalCode.setDisabled(false);
                }

                if (custInfo.getCustomerEmail() != null
                    && !custInfo.getCustomerEmail().trim().isEmpty()) {

                    txtLEmailAddress.setValue(custInfo.getCustomerEmail());
                } else {
                    txtLEmailAddress.setDisabled(false);
                }

                if (custInfo.getCustomerFaxNo() != null
                    && !custInfo.getCustomerFaxNo().trim().isEmpty()) {

                    txtLFaxNumber.setValue(custInfo.getCustomerFaxNo());
                } else {
                    txtLFaxNumber.setDisabled(false);
                }

                for (int i=0;i < cmbMadrProvince.getChildren().size();i++) {

                    Listitem item = (Listitem) cmbMadrProvince.getChildren().get(i);

                    if (item.getValue() != null && item.getValue().equals("ID-OT")) {
                        cmbMadrProvince.setSelectedIndex(i);
                    }
                }

                renderListboxCities(cmbMadrCity, "ID-OT", "9501");

                // When the response has both the name and the designation of signatory 1, each
                // contact grid is replaced by one entry. The authorized person gets citizenship
                // -1. The contact's mobile falls back to the office phone code when no mobile
                // number is given.
                if (custInfo.getDesignationSignatory1() != null && custInfo.getNameSignatory1() != null) {
                    CustomerContact customerContact = new CustomerContact();
                    customerContact.setContactId(UUID.randomUUID());
                    customerContact.setFirstName(custInfo.getNameSignatory1());
                    customerContact.setPosition(custInfo.getDesignationSignatory1());
                    customerContact.setCitizenship((short) -1);
                    if(custInfo.getCustomerMobileNo() != null) {
                       customerContact.setMobilePhoneNo(custInfo.getCustomerMobileNo());
                    }
                    customerContact.setContactType(CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode());
                    customerContact.setDeleteStatus(BooleanStatus.No.getCode());

                    authorizedModelList.clear();
                    authorizedModelList.add(customerContact);

                    grdAuthPerson.setModel(authorizedModelList);
                    grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());

                    CustomerContact contact = new CustomerContact();
                    contact.setContactId(UUID.randomUUID());
                    contact.setFirstName(custInfo.getNameSignatory1());
                    if (custInfo.getCustomerMobileNo() != null) {
                        contact.setMobilePhoneNo(custInfo.getCustomerMobileNo());
                    } else {
                        contact.setMobilePhoneNo(custInfo.getOfficePhoneCode());
                    }

                    contact.setContactType(CustomerContactType.CUSTOMER_CONTACT.getCode());
                    contact.setDeleteStatus(BooleanStatus.No.getCode());
                    contact.setPosition(custInfo.getDesignationSignatory1());
                    contactModelList.clear();
                    contactModelList.add(contact);

                    grdContacts.setModel(contactModelList);
                    grdContacts.setRowRenderer(createContactGridRowRenderer());
                }


            } else {
            // A null first CIF info shows the discontinue message label with an empty argument.
            showInformationDialogAndCancel(CommonFns.getLabel("msg.ut.subscription.create.discontinue", new Object[] { "" }));
            }
            } else {
            btnSyncCustomerCif.setDisabled(false);
        }

        } catch (Exception ex) {
            // Any failure during the sync, such as an empty result list, ends here with the
            // exception's message in a dialog.
            showInformationDialogAndCancel(ex.getMessage());
        }

    }
}
