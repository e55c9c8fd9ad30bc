/*
 * Shows one customer's saved profile, read-only, on a personal-details tab and lets the user print
 * a report for that customer. doAfterCompose loads the customer whose UUID came in through the
 * composer arguments, then fills several groups of labels in turn: general info, addresses,
 * contact and employment, an identification grid and a document grid. Coded values are turned into
 * display text by lookup, score, branch, selling-agent, sales and geography helpers, each of which
 * fetches its engine from the application context. After the panes are filled, a system parameter
 * decides which rows are shown. The two grids offer downloads of files found on disk by client
 * code and document type.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.CoolingOffRight;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.DanamonEmployeeStatus;
import draritor.avantrade.foundation.model.constant.EmploymentStatus;
import draritor.avantrade.foundation.model.constant.Gender;
import draritor.avantrade.foundation.model.constant.HoldMail;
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
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.domain.SuspensionType;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.file.FileUtil;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.media.AMedia;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Read-only customer view composer; it extends the shared report composer, which builds the report
 * from getReportName and getReportParameter.
 */
public class FoundationCustomerPersonalViewComposer extends CommonReportComposer {
    private static final Logger logger = LogManager.getLogger(FoundationCustomerPersonalViewComposer.class);

    /**
     * The composer is serializable, so it carries a fixed version id like the renderers and
     * listeners it creates.
     */
    private static final long serialVersionUID = -6779765904792959463L;

    /**
     * Root window of this tab, used as the owner window whenever the composer navigates away or
     * shows the notify page.
     */
    private Window winCommonCustomerPersonalTabView;
    /**
     * Window that opened this tab, cast at compose time; onClick$btnBack uses its search window to
     * return.
     */
    private AbstractMainWindowSearch parent;

    /**
     * Labels of the general-info pane. A name in the form owner$id follows the ZK composer
     * convention for reaching a component inside another ID space. A label whose source value is
     * null is left as the page defined it.
     */
    private Label incPGIView$lblBECNumber;
    private Label incPGIView$lblCif;
    private Label incPGIView$lblCifBank;
    private Label incPGIView$lblSid;
    private Label incPGIView$lblSalutation;
    private Label incPGIView$lblFirstName;
    private Label incPGIView$lblMiddleName;
    private Label incPGIView$lblLastName;
    private Label incPGIView$lblGender;
    private Label incPGIView$lblPlaceOfBirth;
    private Label incPGIView$lblDateOfBirth;
    private Label incPGIView$lblMaritalStatus;
    private Label incPGIView$lblSpouseName;
    private Label incPGIView$lblSpouseDateBirth;
    private Label incPGIView$lblEducationalBackground;
    private Label incPGIView$lblReligion;
    private Label incPGIView$lblDescription;
    private Label incPGIView$lblMotherName;
    private Label incPGIView$lblCitizenship;
    private Label incPGIView$lblCustomerSegment;
    private Label incPGIView$lblBranchCode;
    private Label incPGIView$lblBranchName;
    private Label incPGIView$lblSellingAgentCode;
    private Label incPGIView$lblSellingAgentName;
    private Label incPGIView$lblRoCode;
    private Label incPGIView$lblRoName;
    private Label incPGIView$lblHoldMail;
    private Label incPGIView$lblNpwp;
    private Label incPGIView$lblRiskProfile;
    private Label incPGIView$lblRiskProfileCustomer;
    private Label incPGIView$lblInvPurpose;
    private Label incPGIView$lblSourceOfIncome;
    private Label incPGIView$lblTotalIncomeAnnum;
    private Label incPGIView$lblInterest;
    private Label incPGIView$lblCoolingOffRight;
    private Label incPGIView$lblIsEmployee;
    private Label incPGIView$lblEmployeeId;
    private Label incPGIView$lblCountry;
    private Label incPGIView$lblCountryView;
    private Label incPGIView$lblTIN;
    private Label incPGIView$lblCountryOfNationality;
    private Label incPGIView$lblSaCode;
    private Label incPGIView$lblAssetOwner;
    private Label incPGIView$lblStatementType;
    private Label incPGIView$suspensionTypeValue;

    /**
     * Legal address labels, filled only from an address whose type code equals the legal address
     * code.
     */
    private Label incPAView$lblLadrLine1;
    private Label incPAView$lblLadrLine2;
    private Label incPAView$lblLadrLine3;
    private Label incPAView$lblLadrLine4;
    private Label incPAView$lblLadrCountry;
    private Label incPAView$lblLadrProvince;
    private Label incPAView$lblLadrCity;
    private Label incPAView$lblLadrPostalCode;

    /**
     * Home address labels, filled in the same way as the legal ones, from addresses of home type.
     */
    private Label incPAView$lblHadrLine1;
    private Label incPAView$lblHadrLine2;
    private Label incPAView$lblHadrLine3;
    private Label incPAView$lblHadrLine4;
    private Label incPAView$lblHadrCountry;
    private Label incPAView$lblHadrProvince;
    private Label incPAView$lblHadrCity;
    private Label incPAView$lblHadrPostalCode;

    /**
     * Mailing address labels, filled from addresses of mailing type.
     */
    private Label incPAView$lblMadrLine1;
    private Label incPAView$lblMadrLine2;
    private Label incPAView$lblMadrLine3;
    private Label incPAView$lblMadrLine4;
    private Label incPAView$lblMadrCountry;
    private Label incPAView$lblMadrProvince;
    private Label incPAView$lblMadrCity;
    private Label incPAView$lblMadrPostalCode;

    /**
     * Contact labels, filled from the customer-contact entry, together with employment details
     * taken from the customer itself.
     */
    private Label incPCView$lblResidentContactNo;
    private Label incPCView$lblPreferContact;
    private Label incPCView$lblMobileContactNo;
    private Label incPCView$lblContactTime;
    private Label incPCView$lblOfficeContactNo;
    private Label incPCView$lblContactLanguage;
    private Label incPCView$lblFaxNo;
    private Label incPCView$lblPreferMedia;
    private Label incPCView$lblEmail;
    private Label incPCView$lblPreferEvent;
    private Label incPCView$lblOrgName;
    private Label incPCView$lblJobTitle;
    private Label incPCView$lblProfession;
    private Label incPCView$lblEmployStatus;
    private Label incPCView$lblEmploymentDate;
    private Label incPCView$lblIndustry;

    /**
     * Identification grid, which gets its model and row renderer only if the customer has an
     * identification list.
     */
    private Grid incPIView$grdIdentificationInformation;
    /**
     * Replaced in initIdentification by a model over the customer's id entries; the initial empty
     * model is never bound to the grid.
     */
    private ListModelList identificationModelList = new ListModelList();
    /**
     * Documents grid, bound in initDocumentCompleteness to documentModelList with a renderer that
     * adds a download link to each row.
     */
    private Grid incPDView$grdDocumentsInformation;
    private ListModelList documentModelList = new ListModelList();

    /**
     * Application type code read from the system parameter in applyConditionalAttribute; it keeps
     * its default of zero when that read fails.
     */
    private short appType;

    /**
     * Rows whose visibility depends on the application type; the labels they hold are filled
     * whatever the type.
     */
    private Row incPGIView$rowSellingAgentCode;
    private Row incPGIView$rowSellingAgentName;
    private Row incPGIView$rowBranchCode;
    private Row incPGIView$rowBranchName;
    private Row incPGIView$rowROCode;
    private Row incPGIView$rowROName;
    private Row incPGIView$rowHoldMail;

    /**
     * Wires the page, loads the customer and fills every pane. super.doAfterCompose must run
     * first, because the wired labels, the window and arg are used right after it.
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // The engine comes from the application context by bean name rather than by injection;
        // every other helper here looks up its engine the same way.
        CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");

        // The opener window is cast to the search window type so that the Back button can reach
        // its search window later.
        parent = (MainWinFundationCustomerSearch) winCommonCustomerPersonalTabView.getParent();

        // The caller passes the customer id under the key customerId; getReportParameter reads the
        // same key again when the report runs.
        UUID customerId = (UUID) arg.get("customerId");
        logger.debug("arg customerId:" + customerId);

        //load object
        Customer customer = customerEngine.getCustomerById(customerId);

        //set to field
        if (null != customer) {
            // The panes are filled in a fixed order, with row visibility applied last. If no
            // customer is found, none of these steps run, so the labels stay blank and the rows
            // keep the visibility the page gave them.
            logger.info("init customer");
            initGeneralInfo(customer);
            logger.info("init address");
            initAddress(customer);
            logger.info("init contact");
            initContact(customer);
            logger.info("init id");
            initIdentification(customer);
            logger.info("init doc");
            initDocumentCompleteness(customer);
            applyConditionalAttribute();
        }
    }

    /**
     * Reads the application type from a system parameter and switches between two row layouts.
     * SELLINGAGENT hides the selling-agent rows and shows the branch, RO and hold-mail rows, while
     * CUSTODIAN does the reverse. Any other code leaves visibility as it is.
     */
    private void applyConditionalAttribute() {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine");

        try {
            // The parameter value is text parsed as a short; text that does not parse throws
            // NumberFormatException, which is caught below.
            appType = Short.valueOf(referenceLookupEngine
                    .getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

            if (appType == ApplicationType.SELLINGAGENT.getCode()) {
                incPGIView$rowSellingAgentCode.setVisible(false);
                incPGIView$rowSellingAgentName.setVisible(false);
                incPGIView$rowBranchCode.setVisible(true);
                incPGIView$rowBranchName.setVisible(true);
                incPGIView$rowROCode.setVisible(true);
                incPGIView$rowROName.setVisible(true);
                incPGIView$rowHoldMail.setVisible(true);
            } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
                incPGIView$rowSellingAgentCode.setVisible(true);
                incPGIView$rowSellingAgentName.setVisible(true);
                incPGIView$rowBranchCode.setVisible(false);
                incPGIView$rowBranchName.setVisible(false);
                incPGIView$rowROCode.setVisible(false);
                incPGIView$rowROName.setVisible(false);
                incPGIView$rowHoldMail.setVisible(false);
            }
        }catch (NumberFormatException e) {
            // Parse and lookup failures are only logged, so the page stays usable with its default
            // row visibility.
            logger.error(e.getMessage(), e);
        }catch (DraritorException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Print button handler; showReport comes from the superclass and uses getReportName and
     * getReportParameter.
     */
    public void onClick$btnPrintAssesment(Event e){
        logger.info("show report");
        showReport();
    }

    /**
     * Fills the general-info pane. Lookup ids go through getLookupValue and coded flags through
     * their constant types' getValue. Related entities are loaded by id, and the suspension label
     * is derived from a second engine call.
     */
    private void initGeneralInfo(Customer customer) {
        // One formatter using the shared date pattern serves the birth, spouse-birth and other
        // dates in this pane.
        SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

        if (null != customer.getCif()) {
            incPGIView$lblCif.setValue(customer.getCif().toString());
        }

        // Unlike most fields, the bank CIF, first name, place of birth and card number are set
        // with no null check, so a null value is passed straight to setValue.
        incPGIView$lblCifBank.setValue(customer.getCifBank());

        if (null != customer.getSid()) {
            incPGIView$lblSid.setValue(customer.getSid());
        }

        if (null != customer.getSalutation()) {
            incPGIView$lblSalutation.setValue(getLookupValue(customer.getSalutation()));
        }

        incPGIView$lblFirstName.setValue(customer.getFirstName());

        if (null != customer.getMiddleName()) {
            incPGIView$lblMiddleName.setValue(customer.getMiddleName());
        }

        if (null != customer.getLastName()) {
            incPGIView$lblLastName.setValue(customer.getLastName());
        }

        if (null != customer.getIsEmployee()) {
            incPGIView$lblIsEmployee.setValue(DanamonEmployeeStatus.getDanamonEmployeeStatus(customer.getIsEmployee()).getValue());
        }

        if (null != customer.getEmployeeId()) {
            incPGIView$lblEmployeeId.setValue(customer.getEmployeeId());
        }

        if (null != customer.getGender()) {
            // A null gender falls back to the MALE constant's text instead of leaving the label
            // blank.
            incPGIView$lblGender.setValue(Gender.getGender(customer.getGender()).getValue());
        } else {
            incPGIView$lblGender.setValue(Gender.MALE.getValue());
        }

        incPGIView$lblPlaceOfBirth.setValue(customer.getBirthPlace());
        // The birth date is formatted with no null check, so a customer record is expected to
        // carry one.
        incPGIView$lblDateOfBirth.setValue(sdf.format(customer.getBirthDate()));

        if (null != customer.getMaritalStatus()) {
            incPGIView$lblMaritalStatus.setValue(getLookupValue(customer.getMaritalStatus()));
        }

        if (null != customer.getSpouseName()) {
            incPGIView$lblSpouseName.setValue(customer.getSpouseName());
        }

        if (null != customer.getSpouseDateOfBirth()) {
            incPGIView$lblSpouseDateBirth.setValue(sdf.format(customer.getSpouseDateOfBirth()));
        }

        if (null != customer.getEducationBackground()) {
            incPGIView$lblEducationalBackground.setValue(getLookupValue(customer.getEducationBackground()));
        }
        if (null != customer.getReligion()) {
            incPGIView$lblReligion.setValue(getLookupValue(customer.getReligion()));
        }

        if (null != customer.getDescription()) {
            incPGIView$lblDescription.setValue(customer.getDescription());
        }

        if (null != customer.getMotherMaidenName()) {
            incPGIView$lblMotherName.setValue(customer.getMotherMaidenName());
        }

        if (null != customer.getCitizenship()) {
            incPGIView$lblCitizenship.setValue(Citizenship.getCitizenship(customer.getCitizenship()).getValue());
        }

        if (null != customer.getTin()) {
            incPGIView$lblTIN.setValue(customer.getTin());
        }

        if (null != customer.getSegment()) {
            incPGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));
        }

        // Branch, selling agent and sales are each loaded by id. A null result leaves both the
        // code and the name label blank; a lookup failure opens the notify page from inside the
        // helper.
        Branch branch = getBranchById(customer.getBranchId());
        if (null != branch) {
            incPGIView$lblBranchCode.setValue(branch.getBranchCode());
            incPGIView$lblBranchName.setValue(branch.getBranchName());
        }

        SellingAgent sa = getSellingAgentById(customer.getSellingAgentId());
        if (null != sa) {
            incPGIView$lblSellingAgentCode.setValue(sa.getSellingAgentCode());
            incPGIView$lblSellingAgentName.setValue(sa.getDisplayName());
        }

        Sales sales = getSalesById(customer.getSalesId());
        if (null != sales) {
            incPGIView$lblRoCode.setValue(sales.getSalesCode());
            incPGIView$lblRoName.setValue(sales.getSalesName());
        }

        if (null != customer.getHoldMail()) {
            incPGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
        }

        if (null != customer.getTaxIdNo()) {
            incPGIView$lblNpwp.setValue(customer.getTaxIdNo());
        }

        // The lblRiskProfile label shows the score named by getRiskProfileIdCustomer, and
        // lblRiskProfileCustomer shows the score named by getRiskProfileId; each is empty text
        // when the score is missing.
        if (null != customer.getRiskProfileIdCustomer()) {
            incPGIView$lblRiskProfile.setValue(getScoreDescription(customer.getRiskProfileIdCustomer()));
        }

        if (null != customer.getRiskProfileId()) {
            incPGIView$lblRiskProfileCustomer.setValue(getScoreDescription(customer.getRiskProfileId()));
        }

        if (null != customer.getInvestmentPurpose()) {
            incPGIView$lblInvPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));
        }

        if (null != customer.getFundSource()) {
            incPGIView$lblSourceOfIncome.setValue(getLookupValue(customer.getFundSource()));
        }

        if (null != customer.getIncome()) {
            incPGIView$lblTotalIncomeAnnum.setValue(getLookupValue(customer.getIncome()));
        }

        // getInterest returns a comma-separated list, or null when the customer has no interest
        // list.
        incPGIView$lblInterest.setValue(getInterest(customer));

        incPGIView$lblBECNumber.setValue(customer.getCardNo());

        if (null != customer.getCoolingPeriodFlag()) {
            incPGIView$lblCoolingOffRight.setValue(CoolingOffRight.getCoolingOffRight(customer.getCoolingPeriodFlag()).getValue());
        }

        // getCountryByCode returns the country's short name, or null when it is not found.
        if (null != customer.getCountryCode()) {
            incPGIView$lblCountryOfNationality.setValue(getCountryByCode(customer.getCountryCode()));
        }

        if (null != customer.getSaCode()) {
            incPGIView$lblSaCode.setValue(getLookupValue(customer.getSaCode()));
        }

        if (null != customer.getAssetOwner()) {
            incPGIView$lblAssetOwner.setValue(getLookupValueAssetOwner(customer.getAssetOwner()));
        }

        if (null != customer.getStatementType()) {
            incPGIView$lblStatementType.setValue(getLookupValueStatementType(customer.getStatementType()));
        }

        // The engine is fetched again here because the instance used in doAfterCompose was a local
        // variable.
        CustomerEngine customerEngine = (CustomerEngine) ContextHelper
                .getApplicationContext().getBean("customerEngine");

        // The suspension status is loaded separately from the customer, using the customer's id.
        SuspensionType suspensionStatus = customerEngine.getCustomerSuspensionStatus(customer.getCustomerId());

        // A subscription or redemption value of -1 marks that side as suspended. For example,
        // subscription -1 with redemption 0 gives "Subscription", both -1 gives "Subscription,
        // Redemption", and neither or a null status gives "-".
        String suspension;
        if (suspensionStatus != null){
            if (suspensionStatus.getSubscription().intValue() == -1){
                if (suspensionStatus.getRedemption().intValue() == -1){
                    suspension = "Subscription, Redemption";
                } else {
                    suspension = "Subscription";
                }
            } else {
                if (suspensionStatus.getRedemption().intValue() == -1){
                    suspension = "Redemption";
                } else {
                    suspension = "-";
                }
            }
        } else {
            suspension = "-";
        }

        incPGIView$suspensionTypeValue.setValue(suspension);
    }

    /**
     * Maps statement type 1 to the hard-copy label and 2 to the e-statement label; any other code
     * gives empty text. The caller checks for null first, because the comparison unboxes the
     * Short.
     */
    private String getLookupValueStatementType(Short statementType){
        String value = "";

        if (statementType == 1){
            value = CommonFns.getLabel("lbl.sinvest.statementtype.hardcopy");
        } else if (statementType == 2){
            value = CommonFns.getLabel("lbl.sinvest.statementtype.estatement");
        }

        return value;
    }

    /**
     * Maps asset-owner code 1 to the "myself" label and 2 to the "representing" label, with empty
     * text for other codes; as above, the caller handles null.
     */
    private String getLookupValueAssetOwner(Short assetOwner){
        String value = "";

        if (assetOwner == 1){
            value = CommonFns.getLabel("lbl.sinvest.assetowner.myself");
        } else if (assetOwner == 2){
            value = CommonFns.getLabel("lbl.sinvest.assetowner.representing");
        }

        return value;
    }

    /**
     * Walks the customer's address list and sends each entry to the label group that matches its
     * type code. Null entries are skipped. If two entries share a type, the later one overwrites
     * every field it has, and fields it lacks keep the earlier entry's text.
     */
    private void initAddress(Customer customer) {
        List<CustomerAddress> addressList = customer.getCustomerAddresses();

        // A null address list leaves all three address groups blank.
        if (null != addressList) {
            Iterator<CustomerAddress> iterator = addressList.iterator();
            while (iterator.hasNext()) {
                CustomerAddress customerAddress = iterator.next();

                if (null != customerAddress) {
                    // The address type is unboxed with shortValue, so each non-null entry must
                    // carry a type code. The three checks are separate ifs, but a single code can
                    // match only one group.
                    if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType()
                            .shortValue()) {//cek address type
                        if (null != customerAddress.getLine1()) {
                            incPAView$lblLadrLine1.setValue(customerAddress.getLine1());
                        }

                        if (null != customerAddress.getLine2()) {
                            incPAView$lblLadrLine2.setValue(customerAddress.getLine2());
                        }

                        if (null != customerAddress.getLine3()) {
                            incPAView$lblLadrLine3.setValue(customerAddress.getLine3());
                        }

                        if (null != customerAddress.getLine4()) {
                            incPAView$lblLadrLine4.setValue(customerAddress.getLine4());
                        }

                        if (null != customerAddress.getCountry()) {
                            incPAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
                        }

                        if (null != customerAddress.getProvince()) {
                            incPAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
                        }

                        if (null != customerAddress.getCity()) {
                            incPAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
                        }

                        if (null != customerAddress.getPostalCode()) {
                            incPAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());
                        }
                    }

                    // Home address: same field-by-field copy, with country, province and city
                    // codes turned into names by lookup.
                    if (AddressType.HOME_ADDRESS.getCode() == customerAddress.getAddressType()
                            .shortValue()) {//cek address type
                        if (null != customerAddress.getLine1()) {
                            incPAView$lblHadrLine1.setValue(customerAddress.getLine1());
                        }

                        if (null != customerAddress.getLine2()) {
                            incPAView$lblHadrLine2.setValue(customerAddress.getLine2());
                        }

                        if (null != customerAddress.getLine3()) {
                            incPAView$lblHadrLine3.setValue(customerAddress.getLine3());
                        }

                        if (null != customerAddress.getLine4()) {
                            incPAView$lblHadrLine4.setValue(customerAddress.getLine4());
                        }

                        if (null != customerAddress.getCountry()) {
                            incPAView$lblHadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
                        }

                        if (null != customerAddress.getProvince()) {
                            incPAView$lblHadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
                        }

                        if (null != customerAddress.getCity()) {
                            incPAView$lblHadrCity.setValue(getCityByCode(customerAddress.getCity()));
                        }

                        if (null != customerAddress.getPostalCode()) {
                            incPAView$lblHadrPostalCode.setValue(customerAddress.getPostalCode());
                        }
                    }

                    // Mailing address: same copy again, into the mailing labels.
                    if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType()
                            .shortValue()) {//cek address type
                        if (null != customerAddress.getLine1()) {
                            incPAView$lblMadrLine1.setValue(customerAddress.getLine1());
                        }

                        if (null != customerAddress.getLine2()) {
                            incPAView$lblMadrLine2.setValue(customerAddress.getLine2());
                        }

                        if (null != customerAddress.getLine3()) {
                            incPAView$lblMadrLine3.setValue(customerAddress.getLine3());
                        }

                        if (null != customerAddress.getLine4()) {
                            incPAView$lblMadrLine4.setValue(customerAddress.getLine4());
                        }

                        if (null != customerAddress.getCountry()) {
                            incPAView$lblMadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
                        }

                        if (null != customerAddress.getProvince()) {
                            incPAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
                        }

                        if (null != customerAddress.getCity()) {
                            incPAView$lblMadrCity.setValue(getCityByCode(customerAddress.getCity()));
                        }
                        if (null != customerAddress.getPostalCode()) {
                            incPAView$lblMadrPostalCode.setValue(customerAddress.getPostalCode());
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the contact pane from each customer-contact entry, then the employment labels from the
     * customer record. Entries of other contact types are skipped, and if several contact entries
     * match, the last one wins for each field it sets.
     */
    private void initContact(Customer customer) {
        SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
        List<CustomerContact> customerContacts = customer.getCustomerContacts();

        if (null != customerContacts) {
            Iterator<CustomerContact> iterator = customerContacts.iterator();

            while (iterator.hasNext()) {
                CustomerContact customerContact = iterator.next();
                if (null != customerContact) {
                    // The contact type is unboxed, so a non-null contact entry must carry a type.
                    if (CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact
                            .getContactType().shortValue()) {
                        // Resident and mobile numbers are set without a null check, so a matching
                        // entry with no number sets a null value.
                        incPCView$lblResidentContactNo.setValue(customerContact.getResidentPhoneNo());

                        if (null != customerContact.getPreferredContact()) {
                            incPCView$lblPreferContact.setValue(getLookupValue(customerContact.getPreferredContact()));
                        }

                        incPCView$lblMobileContactNo.setValue(customerContact.getMobilePhoneNo());

                        if (null != customerContact.getPreferredContactTime()) {
                            incPCView$lblContactTime.setValue(getLookupValue(customerContact.getPreferredContactTime()));
                        }

                        if (null != customerContact.getOfficePhoneNo()) {
                            incPCView$lblOfficeContactNo.setValue(customerContact.getOfficePhoneNo());
                        }

                        if (null != customerContact.getPreferredLanguage()) {
                            incPCView$lblContactLanguage.setValue(getLookupValue(customerContact.getPreferredLanguage()));
                        }

                        if (null != customerContact.getFaxNo()) {
                            incPCView$lblFaxNo.setValue(customerContact.getFaxNo());
                        }

                        if (null != customerContact.getPreferredContactMedia()) {
                            incPCView$lblPreferMedia.setValue(getLookupValue(customerContact.getPreferredContactMedia()));
                        }

                        if (null != customerContact.getEmailAddress()) {
                            incPCView$lblEmail.setValue(customerContact.getEmailAddress());
                        }

                        if (null != customerContact.getPreferredContactEvent()) {
                            incPCView$lblPreferEvent.setValue(getLookupValue(customerContact.getPreferredContactEvent()));
                        }
                    }
                }
            }
        }

        // Employment is read from the customer, not the contact list, so it is filled even when
        // there are no contacts.
        if (null != customer.getEmployementStatus()) {
            // The status code is narrowed to short and mapped to a constant whose value is a
            // resource key; that key is then resolved to display text.
            incPCView$lblEmployStatus.setValue(ResourceHelper.getFoundationResource(EmploymentStatus.fromInt(customer.getEmployementStatus().shortValue()).getValue()));
        }

        if (null != customer.getOrgName()) {
            incPCView$lblOrgName.setValue(customer.getOrgName());
        }

        if (null != customer.getJobTitle()) {
            incPCView$lblJobTitle.setValue(getLookupValue(customer.getJobTitle()));
        }

        if (null != customer.getProfession()) {
            incPCView$lblProfession.setValue(getLookupValue(customer.getProfession()));
        }

        if (null != customer.getIndustryType()) {
            incPCView$lblIndustry.setValue(getLookupValue(customer.getIndustryType()));
        }

        if (null != customer.getEmploymentDate()) {
            incPCView$lblEmploymentDate.setValue(sdf.format(customer.getEmploymentDate()));
        }
    }

    /**
     * For each identification entry, builds a file name from the client code and the mapped
     * id-type code, looks for a matching uploaded file and loads its bytes into the entry. It then
     * binds the grid. Reading a found file can throw IOException, which leaves this method and
     * stops doAfterCompose.
     */
    private void initIdentification(Customer customer) throws DraritorException, IOException {
        List<CustomerId> customerIds;

        // When the customer has no identification list, the grid is never given a model or
        // renderer.
        if (null != customer.getCustomerIds()) {
            customerIds = customer.getCustomerIds();

            ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                    .getApplicationContext().getBean("ReferenceLookupEngine");

            // A missing client code becomes empty text, so the file name then starts with "-".
            String clientCode = "";
            if(customer.getClientCode() != null) clientCode = customer.getClientCode();

            for (CustomerId custId : customer.getCustomerIds()) {
                // The storage directory is read from a resource key and joined to the file name by
                // plain concatenation, so the configured value must already end with its
                // separator.
                String directory = ResourceHelper.getFoundationResource("enum.lapmn.directory");
                String documentType = "";
                boolean checkFile = false;

                // The id type is a lookup id; its lookup code selects the file-name token. The
                // code is dereferenced directly, so each id type must resolve to a lookup detail.
                LookupDetail lookupDetail = referenceLookupEngine.getLookupById(custId.getIdType());

                // Three lookup codes are compared without regard to case and swapped for fixed
                // tokens; any other code is used as it is. For example, code "PAS" with client
                // code "C01" gives the name "C01-PASS".
                if (lookupDetail.getLookupCode().equalsIgnoreCase("NID")) {
                    documentType = "KTP";
                } else if (lookupDetail.getLookupCode().equalsIgnoreCase("PAS")) {
                    documentType = "PASS";
                } else if (lookupDetail.getLookupCode().equalsIgnoreCase("KTS")) {
                    documentType = "KITAS";
                } else {
                    documentType = lookupDetail.getLookupCode();
                }

                String fileName = clientCode +"-"+ documentType;
                String filePath = directory + fileName;
                // FileUtil looks for an uploaded file at this path without extension and returns
                // its extension, or null when none is found.
                String fileExt = FileUtil.getUploadedFileExt(filePath);

                // The extension is appended as returned, both to the stored file name and to the
                // path that is read. An entry with no file keeps null bytes, and its download link
                // then shows the no-file message.
                if (fileExt != null) {
                    custId.setFileName(fileName + fileExt);
                    custId.setUploadedFile(Files.readAllBytes(Paths.get(filePath + fileExt)));
                }
            }
            // The model is built after the loop, so the grid sees entries that already hold their
            // file data.
            identificationModelList = new ListModelList(customerIds);
            incPIView$grdIdentificationInformation.setModel(identificationModelList);
            incPIView$grdIdentificationInformation
                    .setRowRenderer(createIdentificationGridRowRenderer());
        }
    }

    /**
     * Builds the renderer for the identification grid: one row per CustomerId with number, owner,
     * type text, issue and expiry dates, and a download link. The type is serializable so that it
     * can be stored with the grid.
     */
    protected SerializableRowRenderer createIdentificationGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -6727989888688810022L;

            @Override
            public void render(Row row, Object data) throws Exception {
                // Every model item is cast to CustomerId; the grid's model holds only such items.
                renderDataRow(row, (CustomerId) data);
            }

            // Adds cells in the order of the grid's columns, so the column layout in the page must
            // match this order.
            private void renderDataRow(Row row, final CustomerId customerId) {
                // A fresh formatter per row, using the same shared date pattern as the panes.
                SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

                // The bytes and name are captured as finals so that the click listener can use
                // them after rendering.
                final byte[] uploadedFile = customerId.getUploadedFile();
                final String fileName = customerId.getFileName();

                new Label(customerId.getIdNumber()).setParent(row);
                new Label(customerId.getIdOwnerName()).setParent(row);
                // The type cell calls the outer composer's getLookupValue, so it shows empty text
                // when the lookup fails.
                new Label(getLookupValue(customerId.getIdType())).setParent(row);

                // Missing dates become empty labels so that each row keeps the same cell count.
                if (null != customerId.getIssuedDate()) {
                    new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
                } else {
                    new Label("").setParent(row);
                }

                if (null != customerId.getExpiredDate()) {
                    new Label(sdf.format(customerId.getExpiredDate())).setParent(row);
                } else {
                    new Label("").setParent(row);
                }

                // The download link's text comes from the shared label resource.
                A download = new A(CommonFns.getLabel("lbl.common.download"));
                // The listener sends the bytes captured at render time, so a later change to the
                // entry does not reach it.
                download.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = -7708883310401236483L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();

                        // The listener is registered only for onClick, so this check passes for
                        // every event it receives.
                        if (eventName.equals("onClick")) {

                            // Null bytes mean no file was found during initIdentification.
                            if (null != uploadedFile) {
                                if (null != fileName) {
                                    // The part after the last dot becomes the format. For
                                    // "C01-PASS.pdf" that gives "pdf"; a name without a dot gives
                                    // -1 here, so the whole name is used as the format.
                                    int indexFormat = fileName.lastIndexOf(".");
                                    if (null != fileName) {
                                        // The media is sent with a generic content type; the
                                        // browser gets the stored file name and the format from
                                        // above.
                                        AMedia aMedia = new AMedia(fileName,
                                                fileName.substring(indexFormat + 1),
                                                "application/file", uploadedFile);

                                        Filedownload.save(aMedia);
                                    }
                                }

                            } else {
                                // The warning uses fixed text for the message and a resource label
                                // for the title.
                                Messagebox.show("No File Attached", CommonFns
                                        .getLabel("common.warning"), Messagebox.OK, Messagebox.EXCLAMATION);
                            }
                        }
                    }
                });
                download.setParent(row);
            }
        };
    }

    /**
     * Does the same file discovery as initIdentification, for each document entry, keyed by
     * document type instead of id type. Then it binds the documents grid. IOException from reading
     * a file ends doAfterCompose here as well.
     */
    private void initDocumentCompleteness(Customer customer) throws DraritorException, IOException {
        List<CustomerDocument> customerDocuments;

        if (null != customer.getCustomerDocuments()) {
            customerDocuments = customer.getCustomerDocuments();
            // The model is created before the loop, but it holds references to these same document
            // objects, so the file data set below still reaches the renderer.
            documentModelList = new ListModelList(customerDocuments);


            ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                    .getApplicationContext().getBean("ReferenceLookupEngine");

            String clientCode = "";
            if(customer.getClientCode() != null) clientCode = customer.getClientCode();

            // Per document: resolve the directory, map the type's lookup code to a token, and try
            // to find an uploaded file under the client code.
            for (CustomerDocument custDoc : customer.getCustomerDocuments()) {
                String directory = ResourceHelper.getFoundationResource("enum.lapmn.directory");
                String documentType = "";
                boolean checkFile = false;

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

                // The name and the path are built the same way as in initIdentification. Documents
                // and identification entries of the same type therefore resolve to the same file
                // on disk.
                String fileName = clientCode+"-"+documentType ;
                String filePath = directory + clientCode+"-"+documentType;
                String fileExt = FileUtil.getUploadedFileExt(filePath);

                // Only a found file sets the name and bytes; otherwise the row's download link
                // shows the no-file warning.
                if (fileExt != null) {
                    custDoc.setFileName(fileName + fileExt);
                    custDoc.setUploadedFile(Files.readAllBytes(Paths.get(filePath + fileExt)));
                }
            }

            // The renderer is set after the model, and both are set only when the customer has a
            // document list.
            incPDView$grdDocumentsInformation.setModel(documentModelList);
            incPDView$grdDocumentsInformation
                    .setRowRenderer(createDocumentGridRowRenderer());
        }
    }

    /**
     * Builds the documents-grid renderer: number, name, type text, issue date and a download link,
     * in column order.
     */
    protected SerializableRowRenderer createDocumentGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -3128480353037686205L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CustomerDocument) data);
            }

            // Captures the file bytes and name at render time for the click handler, the same way
            // as the identification renderer.
            private void renderDataRow(Row row, final CustomerDocument customerDocument) {
                SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

                final byte[] uploadedFile = customerDocument.getUploadedFile();
                final String fileName = customerDocument.getFileName();

                // The document number and name go straight into labels, so null values are passed
                // as they are.
                new Label(customerDocument.getDocumentNo()).setParent(row);
                new Label(customerDocument.getDocumentName()).setParent(row);
                new Label(getLookupValue(customerDocument.getDocumentType())).setParent(row);
                // An empty label fills the date cell when there is no issue date, which keeps the
                // row aligned with the columns.
                if (null != customerDocument.getIssuedDate()) {
                    new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
                } else {
                    new Label().setParent(row);
                }

                // Download link built the same way as in the identification grid.
                A download = new A(CommonFns.getLabel("lbl.common.download"));
                download.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = -7708883310401236483L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();

                        if (eventName.equals("onClick")) {

                            if (null != uploadedFile) {
                                if (null != fileName) {
                                    // The format is the text after the last dot; with no dot the
                                    // whole name is used, as in the identification renderer.
                                    int indexFormat = fileName.lastIndexOf(".");
                                    if (null != fileName) {
                                        AMedia aMedia = new AMedia(fileName,
                                                fileName.substring(indexFormat + 1),
                                                "application/file", uploadedFile);

                                        Filedownload.save(aMedia);
                                    }
                                }

                            } else {
                                // Shown when the document had no file found during
                                // initDocumentCompleteness.
                                Messagebox.show("No File Attached", CommonFns
                                        .getLabel("common.warning"), Messagebox.OK, Messagebox.EXCLAMATION);
                            }
                        }
                    }

                });
                download.setParent(row);
            }
        };
    }

    /**
     * Cancel opens the customer search page by its resource key and passes no arguments.
     */
    public void onClick$btnCancel(Event e) {
        navigateTo(ResourceHelper.getFoundationResource("zul.foundationCustomerSearch"), null, winCommonCustomerPersonalTabView);
    }

    /**
     * Back returns to the search window held by the opener, which was captured in doAfterCompose.
     */
    public void onClick$btnBack(Event e) {
        backTo(parent.getWinSearch(), winCommonCustomerPersonalTabView);
    }

    /**
     * Turns a lookup-detail id into its display value. The result is empty text when no detail is
     * found or the engine throws, so callers can pass it to labels directly. It is public and is
     * also called from the grid renderers.
     */
    public String getLookupValue(UUID lookupDetailId) {
        LookupEngine lookupEngine = (LookupEngine)ContextHelper
                .getApplicationContext().getBean("lookupEngine");

        String lookupValue = "";

        try {
            // The id is handed straight to the engine; callers check for null before most calls,
            // but the renderers pass the type id without a check.
            LookupDetail lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);

            if (null != lookupDetail) {
                lookupValue = lookupDetail.getLookupValue();
            }

        } catch (DraritorException e) {
            // Only the exception itself is logged, and the empty value is returned.
            logger.error(e);
        }

        logger.debug("lookupValue : " + lookupValue);
        return lookupValue;
    }

    /**
     * Returns a score's name by id, or empty text when it is missing or when any exception is
     * thrown.
     */
    private String getScoreDescription(UUID scoreId) {
        CustomerEngine customerEngine = (CustomerEngine)ContextHelper
                .getApplicationContext().getBean("customerEngine");

        String scoreDesc = "";
        Score score = null;

        try {
            score = customerEngine.getScoreById(scoreId);

            if (null != score) {
                scoreDesc = score.getScoreName();
            }

        } catch (Exception e) {
            // Every exception type is caught here, wider than the DraritorException caught in
            // getLookupValue.
            logger.error(e);
        }

        return scoreDesc;
    }

    /**
     * Joins the customer's interests into one line, using each interest's lookup text or, when the
     * type is null, its free-text value. With three interests, the counter runs 1, 2, 3 and adds
     * ", " after the first two only, giving "A, B, C".
     */
    private String getInterest(Customer customer) {
        if (customer.getCustomerInterests() != null) {
            // A StringBuffer gathers the text; an empty list gives empty text rather than null.
            StringBuffer sb = new StringBuffer();
            int i = 1;
            int size = customer.getCustomerInterests().size();

            for (CustomerInterest interest : customer.getCustomerInterests()) {
                if (interest.getInterestType() != null)
                    sb.append(getLookupValue(interest.getInterestType()));
                else
                    sb.append(interest.getOtherValue());
                // The counter is compared with the list size to avoid a trailing separator after
                // the last item.
                if(i < size)
                    sb.append(", ");

                i++;
            }

            return sb.toString();
        }
        // Null is returned only when there is no interest list at all; setValue then receives
        // null.
        return null;
    }

    /**
     * Returns a country's short name by code. On an engine error it opens the notify page with the
     * error's message and returns null.
     */
    private String getCountryByCode(String countryCode) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine");

        Country country = null;
        try {
            country = referenceLookupEngine.getCountryByCode(countryCode);
        } catch (DraritorException e) {
            // The notify page gets a title and a message resolved from the exception's code.
            Map<String, Object> args = new HashMap<String, Object>();

            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode()));

            // Navigation uses this tab's window as the owner, the same target used by the other
            // error paths.
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                    winCommonCustomerPersonalTabView);
        }

        // A missing country, or a failed lookup, gives null.
        if (country != null) {
            return country.getShortName();
        }
        return null;
    }

    /**
     * Returns a state name by code, with the same error and notify handling as the country lookup.
     */
    private String getProvinceByCode(String provinceCode) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine");

        // A null code returns null before any engine call; the address loop already filters nulls,
        // so this guard covers other callers.
        if (provinceCode == null) {
            return null;
        }

        State state = null;
        try {
            state = referenceLookupEngine.getStateByCode(provinceCode);
        } catch (DraritorException e) {
            Map<String, Object> args = new HashMap<String, Object>();

            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode()));

            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                    winCommonCustomerPersonalTabView);
        }

        if (state != null) {
            return state.getStateName();
        }
        return null;
    }

    /**
     * Returns a city name by code, with a null guard and notify handling matching the province
     * lookup.
     */
    private String getCityByCode(String cityCode) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine");

        if (cityCode == null) {
            return null;
        }

        City city = null;
        try {
            city = referenceLookupEngine.getCityByCode(cityCode);
        } catch (DraritorException e) {
            Map<String, Object> args = new HashMap<String, Object>();

            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode()));

            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                    winCommonCustomerPersonalTabView);
        }

        if (city != null) {
            return city.getCityName();
        }
        return null;
    }

    /**
     * Loads a branch by id. On an engine error it logs the error, opens the notify page and
     * returns null, so initGeneralInfo leaves the branch labels blank.
     */
    private Branch getBranchById(UUID branchId) {
        BranchEngine branchEngine = (BranchEngine) ContextHelper
                .getApplicationContext().getBean("branchEngine");
        Branch branch = null;

        try {
            branch = branchEngine.loadBranchDetail(branchId);
        } catch (DraritorException e) {
            // Unlike the geography lookups, this error is logged before the user is notified.
            logger.error(e.getMessage(), e);
            Map<String, Object> args = new HashMap<String, Object>();

            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode()));

            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                    winCommonCustomerPersonalTabView);
        }

        return branch;
    }

    /**
     * Loads a selling agent by id with the same log, notify and null-return handling as the branch
     * lookup.
     */
    private SellingAgent getSellingAgentById(UUID sellingAgentId) {
        SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper
                .getApplicationContext().getBean("sellingAgentEngine");
        SellingAgent sellingAgent = null;

        try {
            sellingAgent = sellingAgentEngine.getSellingAgentById(sellingAgentId);
        } catch (DraritorException e) {
            logger.error(e.getMessage(), e);
            Map<String, Object> args = new HashMap<String, Object>();

            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode()));

            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                    winCommonCustomerPersonalTabView);
        }

        return sellingAgent;
    }

    /**
     * Loads a sales (RO) record by id through the reference lookup engine, with the same error
     * handling.
     */
    private Sales getSalesById(UUID salesId) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine");
        Sales sales = null;

        try {
            sales = referenceLookupEngine.getSalesById(salesId);
        } catch (DraritorException e) {
            logger.error(e.getMessage(), e);
            Map<String, Object> args = new HashMap<String, Object>();

            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode()));

            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                    winCommonCustomerPersonalTabView);
        }

        return sales;
    }

    /**
     * The report name is a resource value, so the printed report can be changed without touching
     * code.
     */
    @Override
    public String getReportName() {
        return ResourceHelper.getFoundationResource("report.risk_profile");
    }

    /**
     * Builds the report arguments: the customer id from the composer arguments and the id of the
     * signed-in user's context.
     */
    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<String, Object>();
        // Reads the same customerId argument as doAfterCompose, so the report covers the customer
        // shown on screen.
        param.put("p_customer_id", (UUID) arg.get("customerId"));
        // The branch parameter comes from the authenticated principal, not from the customer's own
        // branch.
        param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        return param;
    }
}
