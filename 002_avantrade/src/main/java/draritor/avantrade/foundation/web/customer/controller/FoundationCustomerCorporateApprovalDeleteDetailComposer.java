/*
 * Shows a read-only detail screen for a corporate customer approval request and lets the approver
 * approve it, reject it with a note, or close the window. The record arrives serialized inside an
 * application data object in the window's argument map. doAfterCompose deserializes it once and
 * hands the same Customer to a chain of init methods that fill labels and bind grids, turning ids
 * and codes into display text through engine beans fetched from the application context. Approve,
 * reject and close each open a confirmation dialog whose map carries an action value, and
 * confirmDialogDoYes dispatches on that value. Approve and reject deserialize the record again,
 * call the customer engine and open a notification page with the outcome.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.CoolingOffRight;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.Domicile;
import draritor.avantrade.foundation.model.constant.HoldMail;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Detail view of a corporate customer pending deletion approval.
 */
public class FoundationCustomerCorporateApprovalDeleteDetailComposer extends CommonComposer {
    private static final Logger log = LogManager.getLogger(FoundationCustomerCorporateApprovalDeleteDetailComposer.class);
    private static final long serialVersionUID = -2944578715260158535L;
    /**
     * Wired to the window itself. Its parent must be the approval main window, and it is the owner
     * passed to every navigateTo, backTo and viewAuthPerson call below.
     */
    private Window winCorporateApprovalDeleteDetail;
    /**
     * Set in doAfterCompose before any other step. It supplies the summary window for Back and the
     * zul name for notification pages, so button handlers rely on it being set.
     */
    private AbstractMainWindowApproval parent;
    /**
     * Fields named with a dollar sign follow the ZK composer wiring convention: the part before
     * the sign is the id of an included page's ID space, and the part after is the component id
     * inside it. This label is lblCif inside incCGIView.
     */
    private Label incCGIView$lblCif;
    private Label incCGIView$lblCifBank;
    private Label incCGIView$lblCompanyName;
    private Label incCGIView$lblDomicile;
    private Label incCGIView$lblCustomerSegment;
    private Label incCGIView$lblBranchCode;
    private Label incCGIView$lblBranchName;
    private Label incCGIView$lblRoCode;
    private Label incCGIView$lblRoName;
    private Label incCGIView$lblNpwp;
    private Label incCGIView$lblRegDateNpwp;
    private Label incCGIView$lblRiskProfile;
    private Label incCGIView$lblHoldMail;
    private Label incCGIView$lblCompanyCategory;
    private Label incCGIView$lblIndustryType;
    private Label incCGIView$lblCompanyType;
    private Label incCGIView$lblFundSource;
    private Label incCGIView$lblIncome;
    private Label incCGIView$lblInvestPurpose;
    private Label incCGIView$lblTaxRate;
    private Label incCGIView$lblSkdNumber;
    private Label incCGIView$lblExpiredDateSkd;
    private Label incCGIView$lblCompanyLocation;
    private Label incCGIView$lblEstablishmentDate;
    private Label incCGIView$lblArticleOfAssociation;
    private Label incCGIView$lblBussinessRegCertNo;
    private Label incCGIView$lblFIAssetFirstYear;
    private Label incCGIView$lblFIAssetSecondYear;
    private Label incCGIView$lblFIAssetThirdYear;
    private Label incCGIView$lblFIOperatingProfitFirstYear;
    private Label incCGIView$lblFIOperatingProfitSecondYear;
    private Label incCGIView$lblFIOperatingProfitThirdYear;
    private Label incCGIView$lblCoolingOffRight;
    /**
     * Legal address labels (Ladr, plus business phone, email and fax) and the mailing ones (Madr)
     * are filled only when an address of the matching type exists. Otherwise they keep whatever
     * text the page gave them.
     */
    private Label incCAView$lblLadrLine1;
    private Label incCAView$lblLadrLine2;
    private Label incCAView$lblLadrLine3;
    private Label incCAView$lblLadrLine4;
    private Label incCAView$lblLadrCountry;
    private Label incCAView$lblLadrProvince;
    private Label incCAView$lblLadrCity;
    private Label incCAView$lblLadrPostalCode;
    private Label incCAView$lblLBusinessPhone;
    private Label incCAView$lblLEmailAddress;
    private Label incCAView$lblLFaxNumber;
    private Label incCAView$lblMadrLine1;
    private Label incCAView$lblMadrLine2;
    private Label incCAView$lblMadrLine3;
    private Label incCAView$lblMadrLine4;
    private Label incCAView$lblMadrCountry;
    private Label incCAView$lblMadrProvince;
    private Label incCAView$lblMadrCity;
    private Label incCAView$lblMadrPostalCode;
    /**
     * Each model list starts empty and is replaced, not refilled, when its init method builds a
     * new one from the customer's list.
     */
    private ListModelList identificationModelList = new ListModelList();
    private Grid incCIView$grdIdentificationInformation;
    private ListModelList documentModelList = new ListModelList();
    private Grid incCDView$grdDocumentsInformation;
    private ListModelList authorizedModelList = new ListModelList();
    private ListModelList contactModelList = new ListModelList();
    private Grid incCAPView$grdAuthPerson;
    private Grid incCAPView$grdContacts;
    /**
     * Must be non-empty before a reject is confirmed. Its text goes to the engine with the reject
     * call.
     */
    private Textbox txtRejectionNote;
    private Label errRejectionNoteEmpty;
    /**
     * Key in the argument map under which the opener passes the approval data. Read in
     * doAfterCompose and again in confirmDialogDoYes.
     */
    private static final String AVM_DATA = "AVMData";
    private static final String MODULE_NAME = "Customer";
    /**
     * Key in the confirmation map. Approve, Reject and Close are the values it can hold, and
     * confirmDialogDoYes compares against them with equals.
     */
    private static final String Action = "Action";
    private static final String Approve = "Approve";
    private static final String Reject = "Reject";
    private static final String Close = "Close";
    /**
     * Application type code parsed from a system parameter. Set and read only in
     * applyConditionalAttribute.
     */
    private short appType;
    /**
     * Rows whose visibility is switched by application type in applyConditionalAttribute.
     */
    private Row incCGIView$rowSellingAgentCode;
    private Row incCGIView$rowSellingAgentName;
    private Row incCGIView$rowBranchCode;
    private Row incCGIView$rowBranchName;
    private Row incCGIView$rowROCode;
    private Row incCGIView$rowROName;
    private Row incCGIView$rowHoldMail;

    /**
     * Registers this window with its parent and fills the view from the pending approval data.
     *
     * @param comp
     * @throws Exception
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // super must run first so that the dollar-named fields and
        // winCorporateApprovalDeleteDetail are wired before the lines below use them.
        super.doAfterCompose(comp);
        // The cast requires the parent to be MainWinFoundationCustomerCorporateApproval. Any other
        // parent throws ClassCastException and the screen does not open.
        parent = (MainWinFoundationCustomerCorporateApproval) winCorporateApprovalDeleteDetail.getParent();
        parent.setWinDetail(winCorporateApprovalDeleteDetail);

        // With no entry under this key, every label and grid stays as the page defined it. The
        // approve and reject branches check the same entry later, so they then do nothing either.
        AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

        if (avmData != null) {
            // A null result from deserialization skips all filling, including the row visibility
            // step.
            Customer customer = (Customer) Serialization.deserializedObject(avmData.getSerializedData());

            if (customer != null) {
                // If an exception is thrown out of initGeneralInfo (for example from the branch or
                // sales lookup), it leaves doAfterCompose at once. The later init calls and the
                // visibility step then do not run.
                initGeneralInfo(customer);
                initIdentification(customer);
                initAddress(customer);
                initDocumentCompleteness(customer);
                initContact(customer);
                // Runs last, after all labels are filled. It only toggles row visibility and never
                // changes label values.
                applyConditionalAttribute();
            }
        }
    }

    /**
     * Shows or hides rows depending on the configured application type.
     */
    private void applyConditionalAttribute() {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                                                                                           .getBean("ReferenceLookupEngine");

        try {
            // The parameter value is parsed as a short. A non-numeric value throws
            // NumberFormatException, which is logged below and leaves every row as the page set
            // it.
            appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

            // Selling-agent mode shows the branch, RO and hold mail rows and hides the
            // selling-agent rows. Custodian mode does the reverse. Any other code matches neither
            // branch and changes nothing.
            if (appType == ApplicationType.SELLINGAGENT.getCode()) {
                incCGIView$rowSellingAgentCode.setVisible(false);
                incCGIView$rowSellingAgentName.setVisible(false);
                incCGIView$rowBranchCode.setVisible(true);
                incCGIView$rowBranchName.setVisible(true);
                incCGIView$rowROCode.setVisible(true);
                incCGIView$rowROName.setVisible(true);
                incCGIView$rowHoldMail.setVisible(true);
            } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
                incCGIView$rowSellingAgentCode.setVisible(true);
                incCGIView$rowSellingAgentName.setVisible(true);
                incCGIView$rowBranchCode.setVisible(false);
                incCGIView$rowBranchName.setVisible(false);
                incCGIView$rowROCode.setVisible(false);
                incCGIView$rowROName.setVisible(false);
                incCGIView$rowHoldMail.setVisible(false);
            }
        } catch (NumberFormatException e) {
            log.error(e.getMessage(), e);
        } catch (DraritorException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * init General Information Component
     *
     * @param customer
     * @throws DraritorException
     */
    private void initGeneralInfo(Customer customer) throws DraritorException {
        BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                                                                                           .getBean("ReferenceLookupEngine");

        // One formatter built from the configured date pattern serves all three dates in this
        // method.
        SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

        this.incCGIView$lblCif.setValue(customer.getCif().toString());
        this.incCGIView$lblCifBank.setValue(customer.getCifBank());

        this.incCGIView$lblCompanyName.setValue(customer.getCompanyName());
        // Stored codes for domicile, hold mail and cooling-off are turned into display values by
        // their constant types. Lookup ids go through getLookupValue, which yields an empty string
        // when the id is not found or the lookup fails.
        this.incCGIView$lblDomicile.setValue(Domicile.getDomicile(customer.getDomicile()).getValue());
        this.incCGIView$lblCustomerSegment.setValue(getLookupValue(customer.getSegment()));

        this.incCGIView$lblNpwp.setValue(customer.getTaxIdNo());

        // A null date is shown as empty text, so the label is always set for each of the three
        // dates.
        String strRegDateNpwp = "";

        if (customer.getRegistrationDate() != null) {
            strRegDateNpwp = sdf.format(customer.getRegistrationDate());
        }

        this.incCGIView$lblRegDateNpwp.setValue(strRegDateNpwp);

        // Unlike the dates, a null risk profile leaves the label untouched instead of clearing it.
        if (customer.getRiskProfileId() != null) {
            this.incCGIView$lblRiskProfile.setValue(getScoreDescription(customer.getRiskProfileId()));
        }

        this.incCGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
        this.incCGIView$lblCompanyCategory.setValue(getLookupValue(customer.getCompanyCategory()));
        this.incCGIView$lblIndustryType.setValue(getLookupValue(customer.getIndustryType()));
        this.incCGIView$lblCompanyType.setValue(getLookupValue(customer.getCompanyType()));
        this.incCGIView$lblFundSource.setValue(getLookupValue(customer.getFundSource()));
        this.incCGIView$lblIncome.setValue(getLookupValue(customer.getIncome()));
        this.incCGIView$lblInvestPurpose.setValue(getLookupValue(customer.getInvestmentPurpose()));

        String strTaxRate = "";

        if (customer.getTaxRate() != null) {
            // Engineering notation prints ordinary values as plain digits, such as 0.15 for a rate
            // of 0.15. An exponent appears only for very small or negative-scale values, and it is
            // then a multiple of three.
            strTaxRate = customer.getTaxRate().toEngineeringString();
        }

        this.incCGIView$lblTaxRate.setValue(strTaxRate);
        this.incCGIView$lblSkdNumber.setValue(customer.getCodNo());

        String strExpiredDateSkd = "";

        if (customer.getCodExpiredDate() != null) {
            strExpiredDateSkd = sdf.format(customer.getCodExpiredDate());
        }

        this.incCGIView$lblExpiredDateSkd.setValue(strExpiredDateSkd);
        this.incCGIView$lblCompanyLocation.setValue(customer.getCompanyLocation());

        String strEstablishmentDate = "";

        if (customer.getEstablishmentDate() != null) {
            strEstablishmentDate = sdf.format(customer.getEstablishmentDate());
        }

        this.incCGIView$lblEstablishmentDate.setValue(strEstablishmentDate);
        this.incCGIView$lblArticleOfAssociation.setValue(customer.getAssociationArticle());
        this.incCGIView$lblBussinessRegCertNo.setValue(customer.getBrcNo());
        this.incCGIView$lblFIAssetFirstYear.setValue(getLookupValue(customer.getAssetY1()));
        this.incCGIView$lblFIAssetSecondYear.setValue(getLookupValue(customer.getAssetY2()));
        this.incCGIView$lblFIAssetThirdYear.setValue(getLookupValue(customer.getAssetY3()));
        this.incCGIView$lblFIOperatingProfitFirstYear.setValue(getLookupValue(customer.getProfitY1()));
        this.incCGIView$lblFIOperatingProfitSecondYear.setValue(getLookupValue(customer.getProfitY2()));
        this.incCGIView$lblFIOperatingProfitThirdYear.setValue(getLookupValue(customer.getProfitY3()));

        // A null cooling-off flag leaves the label as the page set it.
        if (customer.getCoolingPeriodFlag() != null) {
            this.incCGIView$lblCoolingOffRight.setValue(CoolingOffRight.getCoolingOffRight(customer
                                                                                               .getCoolingPeriodFlag())
                                                                       .getValue());
        }

        // Branch and sales are fetched by id from their engines. A null result leaves the code and
        // name labels untouched. An exception from either lookup propagates out of this method and
        // stops the rest of doAfterCompose.
        Branch branch = branchEngine.loadBranchDetail(customer.getBranchId());

        if (branch != null) {
            incCGIView$lblBranchCode.setValue(branch.getBranchCode());
            incCGIView$lblBranchName.setValue(branch.getBranchName());
        }

        log.debug("salesId : " + customer.getSalesId());

        Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());

        if (sales != null) {
            log.debug("sales : " + sales.getSalesCode() + ", " + sales.getSalesName());
            incCGIView$lblRoCode.setValue(sales.getSalesCode());
            incCGIView$lblRoName.setValue(sales.getSalesName());
        }
    }

    /**
     * get score description
     *
     * @param scoreId
     * @return
     */
    private String getScoreDescription(UUID scoreId) {
        // Every exception is caught and logged, not only DraritorException. A failed lookup
        // therefore gives an empty description instead of stopping the screen, and a missing score
        // gives an empty one as well.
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
     * identification information
     *
     * @param customer
     */
    private void initIdentification(Customer customer) {
        // The grid gets a new model over the customer's id list, and a renderer that adds four
        // cells per id.
        List<CustomerId> customerIds = customer.getCustomerIds();
        this.identificationModelList = new ListModelList(customerIds);
        this.incCIView$grdIdentificationInformation.setModel(identificationModelList);
        this.incCIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
    }

    /**
     * Protected, so a subclass can supply different cells. Each call returns a new renderer
     * instance.
     */
    protected SerializableRowRenderer createIdentificationGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 7571581436138534986L;

            @Override
            public void render(Row row, Object data) throws Exception {
                // The cast holds because the model is built only from customer.getCustomerIds().
                renderDataRow(row, (CustomerId) data);
            }

            private void renderDataRow(Row row, final CustomerId customerId) {
                // A new formatter is built for each row, so rows share no formatter state.
                SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

                // Cell order must match the grid's columns: id number, owner name, id type text,
                // issued date.
                new Label(customerId.getIdNumber()).setParent(row);
                new Label(customerId.getIdOwnerName()).setParent(row);
                new Label(getLookupValue(customerId.getIdType())).setParent(row);

                // A blank label still fills the date cell when there is no issued date, so every
                // row has four cells.
                if (customerId.getIssuedDate() != null) {
                    new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
                } else {
                    new Label("").setParent(row);
                }
            }
        };
    }

    /**
     * Fills the legal and mailing address labels.
     *
     * @param customer
     */
    private void initAddress(Customer customer) {
        // Each address is tested against both types. If two addresses share a type, the later one
        // in the list overwrites the labels of the earlier. Addresses of any other type are
        // ignored.
        List<CustomerAddress> addressList = customer.getCustomerAddresses();

        for (Iterator<CustomerAddress> iterator = addressList.iterator(); iterator.hasNext();) {
            CustomerAddress customerAddress = iterator.next();

            if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
                this.incCAView$lblLadrLine1.setValue(customerAddress.getLine1());
                this.incCAView$lblLadrLine2.setValue(customerAddress.getLine2());
                this.incCAView$lblLadrLine3.setValue(customerAddress.getLine3());
                this.incCAView$lblLadrLine4.setValue(customerAddress.getLine4());

                // Country, province and city codes are resolved to names. A failed or empty lookup
                // yields null as the label value.
                this.incCAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
                this.incCAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
                this.incCAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));
                this.incCAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());

                // Phone, email and fax are shown only for the legal address. The mailing block has
                // no such labels.
                this.incCAView$lblLBusinessPhone.setValue(customerAddress.getPhoneNo());
                this.incCAView$lblLEmailAddress.setValue(customerAddress.getEmailAddress());
                this.incCAView$lblLFaxNumber.setValue(customerAddress.getFaxNo());
            }

            if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
                this.incCAView$lblMadrLine1.setValue(customerAddress.getLine1());
                this.incCAView$lblMadrLine2.setValue(customerAddress.getLine2());
                this.incCAView$lblMadrLine3.setValue(customerAddress.getLine3());
                this.incCAView$lblMadrLine4.setValue(customerAddress.getLine4());

                this.incCAView$lblMadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));
                this.incCAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));
                this.incCAView$lblMadrCity.setValue(getCityByCode(customerAddress.getCity()));
                this.incCAView$lblMadrPostalCode.setValue(customerAddress.getPostalCode());
            }
        }
    }

    /**
     * Splits the contacts into contact persons and authorized persons.
     *
     * @param customer
     */
    private void initContact(Customer customer) {
        List<CustomerContact> customerContacts = customer.getCustomerContacts();

        List<CustomerContact> contactList = new ArrayList<CustomerContact>();
        List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();

        // A contact goes to the contact list when its type matches the customer contact code, and
        // to the authorized list when it matches the authorized code. A null or other type puts it
        // in neither grid.
        for (CustomerContact customerContact : customerContacts) {
            if (customerContact.getContactType() != null) {
                if (customerContact.getContactType().shortValue() == CustomerContactType.CUSTOMER_CONTACT.getCode()) {
                    contactList.add(customerContact);
                    log.debug("customerContact - firstname : " + customerContact.getFirstName() + ", " +
                        customerContact.getContactId());
                }
            }

            if (customerContact.getContactType() != null) {
                if (customerContact.getContactType().shortValue() ==
                        CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode()) {
                    authorizedList.add(customerContact);
                }
            }
        }

        // show contact persons
        this.contactModelList = new ListModelList(contactList);
        this.incCAPView$grdContacts.setModel(contactModelList);
        // The renderer is set with the model, and each grid gets its own renderer instance.
        this.incCAPView$grdContacts.setRowRenderer(createContactGridRowRenderer());

        // show authorized persons
        this.authorizedModelList = new ListModelList(authorizedList);
        this.incCAPView$grdAuthPerson.setModel(authorizedModelList);
        this.incCAPView$grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
    }

    /**
     * Three plain cells per contact: first name, position, mobile phone. Protected so a subclass
     * can override it.
     */
    protected SerializableRowRenderer createContactGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 1757532654950704371L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CustomerContact) data);
            }

            private void renderDataRow(Row row, final CustomerContact customerContact) {
                new Label(customerContact.getFirstName()).setParent(row);
                new Label(customerContact.getPosition()).setParent(row);
                new Label(customerContact.getMobilePhoneNo()).setParent(row);
            }
        };
    }

    /**
     * Same three columns as the contact grid, but the name cell is a link instead of a label.
     */
    protected SerializableRowRenderer createAuthGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -3323979658207515273L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CustomerContact) data);
            }

            private void renderDataRow(Row row, final CustomerContact customerContact) {
                // the name links to the authorized person's details
                A view = new A(customerContact.getFirstName());
                view.setParent(row);
                // The listener captures this row's contact, so each link opens the details of its
                // own person.
                view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                    private static final long serialVersionUID = -5031317061858494883L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();

                        if (eventName.equals(Events.ON_CLICK)) {
                            Map<String, Object> args = new HashMap<String, Object>();
                            // The contact goes into the args map under the key customer and is
                            // also passed on its own, with this window as the first argument.
                            args.put("customer", customerContact);
                            Search.viewAuthPerson(winCorporateApprovalDeleteDetail, args, customerContact);
                        }
                    }
                });

                new Label(customerContact.getPosition()).setParent(row);
                new Label(customerContact.getMobilePhoneNo()).setParent(row);
            }
        };
    }

    /**
     * documentation information
     *
     * @param customer
     */
    private void initDocumentCompleteness(Customer customer) {
        // Same pattern as the identification grid: a new model over the customer's documents and a
        // renderer with four cells per document.
        List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
        this.documentModelList = new ListModelList(customerDocuments);
        this.incCDView$grdDocumentsInformation.setModel(documentModelList);
        this.incCDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
    }

    protected SerializableRowRenderer createDocumentGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -3299031704413607150L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CustomerDocument) data);
            }

            private void renderDataRow(Row row, final CustomerDocument customerDocument) {
                // A fresh formatter per row, as in the identification renderer.
                SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

                // Cell order: document number, name, document type text, issued date.
                new Label(customerDocument.getDocumentNo()).setParent(row);
                new Label(customerDocument.getDocumentName()).setParent(row);
                new Label(getLookupValue(customerDocument.getDocumentType())).setParent(row);
                // A blank label fills the date cell when there is no issued date, so the column
                // count stays the same on every row.
                if (customerDocument.getIssuedDate() != null) {
                    new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
                } else {
                    new Label("").setParent(row);
                }
            }
        };
    }

    /**
     * Get lookup value by lookup detail id
     *
     * @param lookupDetailId
     * @return the lookup value, or an empty string if none is found
     */
    public String getLookupValue(UUID lookupDetailId) {
        // Only DraritorException is caught here, unlike getScoreDescription, which catches
        // everything. Other runtime exceptions reach the caller, including the grid renderers. The
        // renderers call this method for the id type and document type cells.
        LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");
        String lookupValue = "";
        LookupDetail lookupDetail = null;
        try {
            lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
            if (lookupDetail != null) {
                lookupValue = lookupDetail.getLookupValue();
            }
        } catch (DraritorException e) {
            log.error("getLookupValue : ", e);
        }

        return lookupValue;
    }

    /**
     * Get Country Description By Code
     *
     * @param countryCode
     * @return
     */
    private String getCountryByCode (String countryCode){
        // On a DraritorException the notification page opens and null is returned, so the country
        // label is set to null. Unlike province and city, this code goes to the engine without a
        // null or blank check.
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        Country country = null;

        try {
            country = referenceLookupEngine.getCountryByCode(countryCode);
        } catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode()));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateApprovalDeleteDetail);
        }

        if (country != null) {
            return country.getShortName();
        }

        return null;
    }

    /**
     * Get Province Description By Code
     *
     * @param provinceCode
     * @return
     */
    private String getProvinceByCode (String provinceCode){
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        State state = null;

        try {
            // Null or blank codes skip the engine call and return null without any error page. A
            // code of three spaces, for example, trims to length zero and is treated as missing.
            if (provinceCode != null && provinceCode.trim().length() > 0) {
                state = referenceLookupEngine.getStateByCode(provinceCode);
            }
        } catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode()));
            // After the notification page opens, execution continues and the method returns null,
            // so the province label is set to null.
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateApprovalDeleteDetail);
        }

        if (state != null) {
            return state.getStateName();
        }

        return null;
    }

    /**
     * Get City Description By Code
     *
     * @param cityCode
     * @return
     */
    private String getCityByCode (String cityCode){
        City city = null;

        try {
            if (cityCode != null && cityCode.trim().length() > 0) {
                // The bean is fetched only when there is a non-blank code to resolve.
                ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
                city = referenceLookupEngine.getCityByCode(cityCode);
            }
        } catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode()));
            // Each failed lookup opens its own notification page. A legal and a mailing address
            // whose province and city lookups all fail would trigger four navigations during one
            // initAddress call.
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCorporateApprovalDeleteDetail);
        }

        if (city != null) {
            return city.getCityName();
        }

        return null;
    }

    /**
     * Returns to the parent's summary window, which comes from the parent set in doAfterCompose.
     */
    public void onClick$btnBack(Event e) {
        backTo(parent.getWinSummary(), winCorporateApprovalDeleteDetail);
    }

    /**
     * Called by the base class when the user confirms. args is the map passed to
     * showConfirmDialog, so its Action value picks the branch. A value other than Approve, Reject
     * or Close does nothing.
     */
    @Override
    protected void confirmDialogDoYes(Map<String, Object> args) {
        String action = (String) args.get(Action);

        if (action.equals(Approve)) {
            Map<String, Object> approveArgs = new HashMap<String, Object>();
            // The notification page receives the parent's create zul and a title. The Notification
            // entry set below holds the message text.
            approveArgs.put("zul", parent.getCreateZul());
            approveArgs.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.approvenotifytitle"));

            // The record is deserialized again from the argument map rather than reusing the one
            // shown. Its company name fills the success and error messages.
            AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

            if (avmData != null) {
                CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext()
                                                                              .getBean("customerEngine");
                Customer customer = (Customer) Serialization.deserializedObject(avmData.getSerializedData());

                try {
                    // The engine receives the whole approval record. A ReturnCode flagged as an
                    // error becomes a message built from its code with the module name and company
                    // name. A DraritorException becomes a message built from the exception code
                    // alone, without those arguments.
                    ReturnCode returnCode = customerEngine.authorizeCustomer(avmData);
                    if (!returnCode.isError()) {
                        approveArgs.put("Notification",
                                        CommonFns.getLabel("msg.common.approvesuccess",
                                                           new Object[] {
                                                               TransactionType.getCommandDescription(avmData.getTrxType()),
                                                               MODULE_NAME, customer.getCompanyName()
                                                           }));
                    } else {
                        approveArgs.put("Notification",
                                        MessageHelper.getMessage(returnCode.getCode(),
                                                                 new Object[] { MODULE_NAME, customer.getCompanyName() }));
                    }
                } catch (DraritorException ex) {
                    approveArgs.put("Notification", MessageHelper.getMessage(ex.getCode()));
                }

                // Navigation happens on success, on an error code and on an exception alike. Only
                // a missing data entry skips it, and then nothing further happens in this branch.
                navigateTo(ResourceHelper.getFoundationResource("zul.notify"), approveArgs,
                           winCorporateApprovalDeleteDetail);
            }
        } else if (action.equals(Reject)) {
            Map<String, Object> rejectArgs = new HashMap<String, Object>();
            rejectArgs.put("zul", parent.getCreateZul());
            rejectArgs.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.rejectnotifytitle"));

            AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

            if (avmData != null) {
                CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext()
                                                                              .getBean("customerEngine");
                Customer customer = (Customer) Serialization.deserializedObject(avmData.getSerializedData());

                try {
                    // The reject call receives the approval record, the note text and the
                    // deserialized customer. onClick$btnReject has already required a non-empty
                    // note before this dialog could open.
                    ReturnCode returnCode = customerEngine.rejectCustomer(avmData, txtRejectionNote.getValue(),
                                                                           customer);
                    // Messages mirror the approve branch: a success label with the command
                    // description, module and company name; a code-based message on an error code;
                    // the exception's code message on DraritorException.
                    if (!returnCode.isError()) {
                        rejectArgs.put("Notification",
                                       CommonFns.getLabel("msg.common.rejectsuccess",
                                                          new Object[] {
                                                              TransactionType.getCommandDescription(avmData.getTrxType()),
                                                              MODULE_NAME, customer.getCompanyName()
                                                          }));
                    } else {
                        rejectArgs.put("Notification",
                                       MessageHelper.getMessage(returnCode.getCode(),
                                                                new Object[] { MODULE_NAME, customer.getCompanyName() }));
                    }
                } catch (DraritorException ex) {
                    rejectArgs.put("Notification", MessageHelper.getMessage(ex.getCode()));
                }

                navigateTo(ResourceHelper.getFoundationResource("zul.notify"), rejectArgs,
                           winCorporateApprovalDeleteDetail);
            }
        } else if (action.equals(Close)) {
            ((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
        }
    }

    /**
     * Approval needs no note. The confirmation map carries only the Approve action.
     */
    public void onClick$btnApprove(Event e) throws DraritorException {
        Map<String, Object> map = new HashMap<String, Object>();

        map.put(Action, Approve);
        showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
    }

    /**
     * Returns false when ComponentValidation reports the note box empty. It is given the note box
     * and the error label used for that case.
     */
    public boolean doValidate() {
        boolean flag = true;

        if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
            flag = false;
        }

        return flag;
    }

    /**
     * Invalid input stops here with no dialog, so within this class a reject is only ever
     * confirmed with a non-empty note.
     */
    public void onClick$btnReject(Event e) throws DraritorException {
        if (doValidate()) {
            Map<String, Object> map = new HashMap<String, Object>();

            map.put(Action, Reject);
            showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
        }
    }

    /**
     * Asks for confirmation before closing the window.
     *
     * @param e
     */
    public void onClick$btnCloseAppDelete(Event e) {
        // Only the Close action is carried, so confirming leads to the Close branch of
        // confirmDialogDoYes, and cancelling the dialog leaves the window open.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Action, Close);
        showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
    }
}
