/*
 * Shows a read-only view of one corporate lead customer in a ZK window. doAfterCompose loads the
 * customer by the id passed in the window arguments, then fills the general information,
 * identification, address, document and contact sections in that order, and finally shows or hides
 * rows by application type. Plain values go straight into labels; each of the four grids gets a
 * ListModelList and an anonymous row renderer that builds one row of labels per item. Lookup ids
 * and country, province, city, selling agent, branch and sales references are turned into display
 * text through engines fetched from the application context on every call. The OK button returns
 * to the parent search window captured during composition.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.Domicile;
import draritor.avantrade.foundation.model.constant.HoldMail;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.LeadCustomer;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.LeadCustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * FoundationLeadCustomerCorporateViewComposer class.
 */
public class FoundationLeadCustomerCorporateViewComposer extends
        CommonComposer {
    
    private static final Logger log = LogManager.getLogger(FoundationLeadCustomerCorporateViewComposer.class);
    
    private static final long serialVersionUID = -6779765904792959463L;
    
    /**
     * Root window of this view. It is the parent for notification pages and the authorized-person
     * view, and it is the window left behind when OK returns to the search window.
     */
    private Window winCommonLeadCustomerCorporateTabView;
    /**
     * Set once in doAfterCompose from the window's parent component; onClick$btnOK reads it to
     * find the search window to return to.
     */
    private MainWinFundationLeadCustomerSearch parent;
    
    /**
     * No code in this class assigns these labels. Their names pair an include id before the $ with
     * a component id after it, and they are used as if already bound to those components once
     * composition has run.
     */
    private Label incCGIView$lblCif;
    private Label incCGIView$lblCompanyName;
    private Label incCGIView$lblDomicile;
    private Label incCGIView$lblCustomerSegment;
    private Label incCGIView$lblBranchCode;
    private Label incCGIView$lblBranchName;
    private Label incCGIView$lblSellingAgentCode;
    private Label incCGIView$lblSellingAgentName;
    private Label incCGIView$lblRoCode;
    private Label incCGIView$lblRoName;
    private Label incCGIView$lblNpwp;
    private Label incCGIView$lblRegDateNpwp;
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
    
    /**
     * Legal address labels; unlike the mailing address, they also carry business phone, email and
     * fax.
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
    
    /**
     * Mailing address labels; only address lines, region names and postal code are shown for this
     * address type.
     */
    private Label incCAView$lblMadrLine1;
    private Label incCAView$lblMadrLine2;
    private Label incCAView$lblMadrLine3;
    private Label incCAView$lblMadrLine4;
    private Label incCAView$lblMadrCountry;
    private Label incCAView$lblMadrProvince;
    private Label incCAView$lblMadrCity;
    private Label incCAView$lblMadrPostalCode;
    
    /**
     * Starts empty and is replaced in initIdentification with a list wrapping the customer's ids;
     * the other model lists below follow the same pattern in their own init methods.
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
     * Numeric application type read from system parameters in applyConditionalAttribute; it stays
     * 0 if parsing fails.
     */
    private short appType;
    /**
     * Rows whose visibility depends on appType; any row not switched keeps the visibility set by
     * the page.
     */
    private Row incCGIView$rowSellingAgentCode;
    private Row incCGIView$rowSellingAgentName;
    private Row incCGIView$rowBranchCode;
    private Row incCGIView$rowBranchName;
    private Row incCGIView$rowROCode;
    private Row incCGIView$rowROName;
    private Row incCGIView$rowHoldMail;
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        
        // Called before any field access below, because the labels, grids, rows and arg used
        // afterwards are not assigned anywhere in this class.
        super.doAfterCompose(comp);
        LeadCustomerEngine customerEngine = (LeadCustomerEngine) ContextHelper
                .getApplicationContext().getBean("LeadCustomerEngine");
        
        // Requires the tab view window to sit directly under a MainWinFundationLeadCustomerSearch
        // component; any other parent throws a ClassCastException here.
        this.parent = (MainWinFundationLeadCustomerSearch) this.winCommonLeadCustomerCorporateTabView
                .getParent();
        // Registers this window with the parent search component before any data is loaded, so
        // registration happens even when the customer cannot be found.
        this.parent.setWinConfirm(this.winCommonLeadCustomerCorporateTabView);
        
        // The caller must pass the lead customer's UUID under the "customerId" argument key.
        UUID customerId = (UUID) this.arg.get("customerId");
        LeadCustomer customer = null;
        // A failed load is only logged and leaves customer null, so the page then shows its labels
        // and grids exactly as the page declared them, with no error shown to the user.
        try {
            customer = customerEngine.getLeadCustomer(customerId);
        } catch (Exception e) {
            log.error("doAfterCompose - getCustomerById : ", e);
        }
        
        // The whole fill sequence depends on a loaded customer; with none,
        // applyConditionalAttribute is not run either, so no rows are hidden or shown.
        if (customer != null) {
            // initGeneralInfo declares DraritorException and is not caught here. If it throws, the
            // identification, address, document and contact sections and the row visibility rules
            // are all skipped.
            this.initGeneralInfo(customer);
            this.initIdentification(customer);
            this.initAddress(customer);
            this.initDocumentCompleteness(customer);
            this.initContact(customer);
            this.applyConditionalAttribute();
        }
        
    }
    
    // Shows or hides rows depending on the configured application type
    private void applyConditionalAttribute() {
        
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine");
        try {
            // The parameter value is text and is parsed to a short. For example, "2" gives appType
            // 2, while a non-numeric value raises NumberFormatException, which is logged, and
            // every row keeps its page-declared visibility.
            this.appType = Short.valueOf(referenceLookupEngine.getSysParamById(
                    SysParamId.APPLICATION_TYPE).getParamValue());
            
            // In selling-agent mode the selling agent rows are hidden and branch, RO and hold-mail
            // rows are shown.
            if (this.appType == ApplicationType.SELLINGAGENT.getCode()) {
                this.incCGIView$rowSellingAgentCode.setVisible(false);
                this.incCGIView$rowSellingAgentName.setVisible(false);
                this.incCGIView$rowBranchCode.setVisible(true);
                this.incCGIView$rowBranchName.setVisible(true);
                this.incCGIView$rowROCode.setVisible(true);
                this.incCGIView$rowROName.setVisible(true);
                this.incCGIView$rowHoldMail.setVisible(true);
                
            } else if (this.appType == ApplicationType.CUSTODIAN.getCode()) {
                // Custodian mode is the mirror case: only the selling agent rows remain visible. A
                // code matching neither branch changes nothing.
                this.incCGIView$rowSellingAgentCode.setVisible(true);
                this.incCGIView$rowSellingAgentName.setVisible(true);
                this.incCGIView$rowBranchCode.setVisible(false);
                this.incCGIView$rowBranchName.setVisible(false);
                this.incCGIView$rowROCode.setVisible(false);
                this.incCGIView$rowROName.setVisible(false);
                this.incCGIView$rowHoldMail.setVisible(false);
                
            }
        } catch (NumberFormatException e) {
            // Both catches only log, so a bad or missing parameter never stops the view from
            // opening.
            log.error(e.getMessage(), e);
        } catch (DraritorException e) {
            log.error(e.getMessage(), e);
        }
    }
    
    /**
     * Fills the general information labels from the customer. Lookup-id fields go through
     * getLookupValue and become "" when unresolved. Branch and sales engine calls may throw
     * DraritorException, which propagates to doAfterCompose. A selling agent failure is handled
     * inside getSellingAgentById instead.
     */
    private void initGeneralInfo(LeadCustomer customer)
            throws DraritorException {
        
        BranchEngine branchEngine = (BranchEngine) ContextHelper
                .getApplicationContext().getBean("branchEngine");
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine");
        
        // One formatter built from the application's date format is reused for every date label in
        // this call.
        SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
        
        // The prospect number, not a CIF, is shown in the CIF label. toString is called on it
        // directly, so it must be set.
        this.incCGIView$lblCif.setValue(customer.getProspectNo().toString());
        this.incCGIView$lblCompanyName.setValue(customer.getCompanyName());
        // The stored domicile code is mapped through the Domicile constant to its display value;
        // hold mail below works the same way with HoldMail.
        this.incCGIView$lblDomicile.setValue(Domicile.getDomicile(
                customer.getDomicile()).getValue());
        this.incCGIView$lblCustomerSegment.setValue(this
                .getLookupValue(customer.getSegment()));
        this.incCGIView$lblNpwp.setValue(customer.getTaxIdNo());
        // Each optional date is checked for null, so a missing date leaves its label untouched
        // instead of failing in format.
        if (customer.getRegistrationDate() != null) {
            this.incCGIView$lblRegDateNpwp.setValue(sdf.format(customer.getRegistrationDate()));
        }
        this.incCGIView$lblHoldMail.setValue(HoldMail.getHoldMail(
                customer.getHoldMail()).getValue());
        this.incCGIView$lblCompanyCategory.setValue(this
                .getLookupValue(customer.getCompanyCategory()));
        this.incCGIView$lblIndustryType.setValue(this.getLookupValue(customer
                .getIndustryType()));
        this.incCGIView$lblCompanyType.setValue(this.getLookupValue(customer
                .getCompanyType()));
        this.incCGIView$lblFundSource.setValue(this.getLookupValue(customer
                .getFundSource()));
        this.incCGIView$lblIncome.setValue(this
                .getLookupValue(customer.getIncome()));
        this.incCGIView$lblInvestPurpose.setValue(this
                .getLookupValue(customer.getInvestmentPurpose()));
        // A null tax rate leaves the label blank; otherwise the value is shown using its
        // engineering string form.
        if (customer.getTaxRate() != null) {
            this.incCGIView$lblTaxRate.setValue(customer.getTaxRate()
                    .toEngineeringString());
        }
        this.incCGIView$lblSkdNumber.setValue(customer.getCodNo());
        if (customer.getCodExpiredDate() != null) {
            this.incCGIView$lblExpiredDateSkd.setValue(sdf.format(customer
                    .getCodExpiredDate()));
        }
        this.incCGIView$lblCompanyLocation
                .setValue(customer.getCompanyLocation());
        if (customer.getEstablishmentDate() != null) {
            this.incCGIView$lblEstablishmentDate.setValue(sdf.format(customer
                    .getEstablishmentDate()));
        }
        this.incCGIView$lblArticleOfAssociation.setValue(customer
                .getAssociationArticle());
        this.incCGIView$lblBussinessRegCertNo.setValue(customer.getBrcNo());
        // The three yearly asset and operating profit figures are stored as lookup ids and
        // displayed as the lookup's text, not as numbers.
        this.incCGIView$lblFIAssetFirstYear.setValue(this.getLookupValue(customer
                .getAssetY1()));
        this.incCGIView$lblFIAssetSecondYear.setValue(this.getLookupValue(customer
                .getAssetY2()));
        this.incCGIView$lblFIAssetThirdYear.setValue(this.getLookupValue(customer
                .getAssetY3()));
        this.incCGIView$lblFIOperatingProfitFirstYear.setValue(this.getLookupValue(customer
                .getProfitY1()));
        this.incCGIView$lblFIOperatingProfitSecondYear.setValue(this.getLookupValue(customer
                .getProfitY2()));
        this.incCGIView$lblFIOperatingProfitThirdYear.setValue(this.getLookupValue(customer
                .getProfitY3()));
        
        // Branch details are loaded by id; a null result leaves both branch labels as they were.
        Branch branch = branchEngine.loadBranchDetail(customer.getBranchId());
        if (branch != null) {
            this.incCGIView$lblBranchCode.setValue(branch.getBranchCode());
            this.incCGIView$lblBranchName.setValue(branch.getBranchName());
        }
        
        // Goes through the helper so that a lookup failure shows a notification page rather than
        // aborting the remaining general information.
        SellingAgent sa = this.getSellingAgentById(customer
                .getSellingAgentId());
        if (sa != null) {
            this.incCGIView$lblSellingAgentCode.setValue(sa
                    .getSellingAgentCode());
            this.incCGIView$lblSellingAgentName.setValue(sa.getDisplayName());
        }
        
        // Sales supplies the RO code and name; a null result leaves both RO labels unchanged.
        Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());
        if (sales != null) {
            this.incCGIView$lblRoCode.setValue(sales.getSalesCode());
            this.incCGIView$lblRoName.setValue(sales.getSalesName());
        }
    }
    
    /**
     * Wraps the customer's identification list in a new model and sets the renderer, which draws
     * the rows from that model.
     */
    private void initIdentification(LeadCustomer customer) {
        
        List<CustomerId> customerIds = customer.getCustomerIds();
        this.identificationModelList = new ListModelList(customerIds);
        this.incCIView$grdIdentificationInformation
                .setModel(this.identificationModelList);
        this.incCIView$grdIdentificationInformation
                .setRowRenderer(this.createIdentificationGridRowRenderer());
    }
    
    /**
     * Builds the renderer for the identification grid. Each row gets four cells in order: id
     * number, owner name, id type text and issued date. The serial version lets the renderer be
     * serialized with the grid.
     */
    protected SerializableRowRenderer createIdentificationGridRowRenderer() {
        SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {
            
            private static final long serialVersionUID = -7931945347665977616L;
            
            @Override
            public void render(Row row, Object data) throws Exception {
                
                // Every item in the identification model is expected to be a CustomerId; any other
                // type fails this cast.
                renderDataRow(row, (CustomerId) data);
            }
            
            private void renderDataRow(Row row, CustomerId customerId) {
                
                // A new formatter is made for each rendered row, so no formatter instance is
                // shared between rows.
                SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
                
                new Label(customerId.getIdNumber()).setParent(row);
                new Label(customerId.getIdOwnerName()).setParent(row);
                // The outer instance's getLookupValue turns the id type's lookup id into display
                // text, or "" when not found.
                new Label(FoundationLeadCustomerCorporateViewComposer.this
                        .getLookupValue(customerId.getIdType()))
                        .setParent(row);
                if (customerId.getIssuedDate() != null) {
                    new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
                } else {
                    // An empty label still fills the fourth cell so the row keeps the same column
                    // count as rows with a date.
                    new Label("").setParent(row);
                }
            }
            
        };
        return rowRenderer;
    }
    
    /**
     * Scans all addresses and copies legal and mailing entries into their label sets. If two
     * addresses share a type, the later one in the list overwrites the earlier. Other address
     * types are ignored.
     */
    private void initAddress(LeadCustomer customer) {
        
        List<CustomerAddress> addressList = customer.getCustomerAddresses();
        Iterator<CustomerAddress> iterator = addressList.iterator();
        
        while (iterator.hasNext()) {
            CustomerAddress customerAddress = iterator.next();
            
            // The address type is unboxed with shortValue, so every address must carry a non-null
            // type.
            if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress
                    .getAddressType().shortValue()) {
                this.incCAView$lblLadrLine1.setValue(customerAddress.getLine1());
                this.incCAView$lblLadrLine2.setValue(customerAddress.getLine2());
                this.incCAView$lblLadrLine3.setValue(customerAddress.getLine3());
                this.incCAView$lblLadrLine4.setValue(customerAddress.getLine4());
                // Country, province and city are stored as codes and resolved to names through the
                // reference lookups below; a failed lookup shows a notification and leaves the
                // label with null.
                this.incCAView$lblLadrCountry
                        .setValue(this.getCountryByCode(customerAddress
                                .getCountry()));
                this.incCAView$lblLadrProvince
                        .setValue(this.getProvinceByCode(customerAddress
                                .getProvince()));
                this.incCAView$lblLadrCity.setValue(this
                        .getCityByCode(customerAddress.getCity()));
                this.incCAView$lblLadrPostalCode.setValue(customerAddress
                        .getPostalCode());
                this.incCAView$lblLBusinessPhone.setValue(customerAddress
                        .getPhoneNo());
                this.incCAView$lblLEmailAddress.setValue(customerAddress
                        .getEmailAddress());
                this.incCAView$lblLFaxNumber.setValue(customerAddress
                        .getFaxNo());
            }
            
            // Checked independently of the legal branch rather than as else-if, so each address is
            // tested against both types.
            if (AddressType.MAILING_ADDRESS.getCode() == customerAddress
                    .getAddressType().shortValue()) {
                this.incCAView$lblMadrLine1.setValue(customerAddress.getLine1());
                this.incCAView$lblMadrLine2.setValue(customerAddress.getLine2());
                this.incCAView$lblMadrLine3.setValue(customerAddress.getLine3());
                this.incCAView$lblMadrLine4.setValue(customerAddress.getLine4());
                this.incCAView$lblMadrCountry
                        .setValue(this.getCountryByCode(customerAddress
                                .getCountry()));
                this.incCAView$lblMadrProvince
                        .setValue(this.getProvinceByCode(customerAddress
                                .getProvince()));
                this.incCAView$lblMadrCity.setValue(this
                        .getCityByCode(customerAddress.getCity()));
                this.incCAView$lblMadrPostalCode.setValue(customerAddress
                        .getPostalCode());
            }
        }
    }
    
    private void initContact(LeadCustomer customer) {
        
        // Splits the customer's contacts by type into an ordinary contact list and an authorized
        // person list. Contacts with a null type or any other type go to neither grid.
        List<CustomerContact> customerContacts = customer
                .getCustomerContacts();
        List<CustomerContact> contactList = new ArrayList<CustomerContact>();
        List<CustomerContact> authorizedList = new ArrayList<CustomerContact>();
        
        for (CustomerContact customerContact : customerContacts) {
            
            // The null check guards the unboxing; a contact with no type is skipped by both
            // checks.
            if (customerContact.getContactType() != null
                    && customerContact.getContactType().shortValue() == CustomerContactType.CUSTOMER_CONTACT
                    .getCode()) {
                contactList.add(customerContact);
                // Debug trace of each contact routed to the ordinary contact grid.
                log.debug("customerContact - firstname : " + customerContact.getFirstName() + ", " + customerContact.getContactId());
            }
            
            if (customerContact.getContactType() != null
                    && customerContact.getContactType().shortValue() == CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT
                    .getCode()) {
                authorizedList.add(customerContact);
            }
        }
        
        // Each grid gets a fresh model wrapping its filtered list, then the renderer that matches
        // its column layout.
        this.contactModelList = new ListModelList(contactList);
        this.incCAPView$grdContacts
                .setModel(this.contactModelList);
        this.incCAPView$grdContacts.setRowRenderer(this
                .createContactGridRowRenderer());
        
        // The authorized grid's renderer differs from the contact grid's: its first cell is a link
        // that opens the person's details.
        this.authorizedModelList = new ListModelList(authorizedList);
        this.incCAPView$grdAuthPerson
                .setModel(this.authorizedModelList);
        this.incCAPView$grdAuthPerson.setRowRenderer(this
                .createAuthGridRowRenderer());
    }
    
    /**
     * Builds the renderer for authorized persons: a link with the first name, then position and
     * mobile phone. Each link gets its own click listener, and that listener holds the contact
     * shown in that row.
     */
    protected SerializableRowRenderer createAuthGridRowRenderer() {
        
        SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {
            
            private static final long serialVersionUID = 4212896559457356746L;
            
            public void render(Row row, Object data) throws Exception {
                
                renderDataRow(row, (CustomerContact) data);
            }
            
            private void renderDataRow(Row row,
                    final CustomerContact customerContact) {
                
                // The contact is declared final so the click listener created below can use it for
                // this row.
                final A view = new A(customerContact.getFirstName());
                view.setParent(row);
                // The listener is registered only for onClick, so the name check inside always
                // matches for events delivered here.
                view.addEventListener("onClick",
                        new SerializableEventListener() {
                            
                            private static final long serialVersionUID = 6600374478131114729L;
                            
                            @Override
                            public void onEvent(Event event) throws Exception {
                                
                                String eventName = event.getName();
                                if (eventName.equals("onClick")) {
                                    Map<String, Object> args = new HashMap<String, Object>();
                                    // The contact is passed twice, once in the argument map under
                                    // "customer" and once as a direct parameter to viewAuthPerson,
                                    // with this view's window as the parent.
                                    args.put("customer", customerContact);
                                    Search
                                    .viewAuthPerson(
                                            FoundationLeadCustomerCorporateViewComposer.this.winCommonLeadCustomerCorporateTabView,
                                            args, customerContact);
                                }
                                
                            }
                        });
                // Position and mobile phone fill the remaining two cells, matching the contact
                // grid's layout.
                new Label(customerContact.getPosition()).setParent(row);
                new Label(customerContact.getMobilePhoneNo()).setParent(row);
            }
        };
        
        return rowRenderer;
    }
    
    /**
     * Builds the ordinary contact renderer: first name, position and mobile phone as plain labels,
     * with no link or listener.
     */
    protected SerializableRowRenderer createContactGridRowRenderer() {
        
        SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {
            
            private static final long serialVersionUID = -8081106276410352179L;
            
            public void render(Row row, Object data) throws Exception {
                
                renderDataRow(row, (CustomerContact) data);
            }
            
            private void renderDataRow(Row row,
                    final CustomerContact customerContact) {
                
                new Label(customerContact.getFirstName()).setParent(row);
                new Label(customerContact.getPosition()).setParent(row);
                new Label(customerContact.getMobilePhoneNo()).setParent(row);
                
            }
        };
        
        return rowRenderer;
    }
    
    /**
     * Shows the customer's documents through a new model and the document renderer.
     */
    private void initDocumentCompleteness(LeadCustomer customer) {
        
        List<CustomerDocument> customerDocuments = customer
                .getCustomerDocuments();
        this.documentModelList = new ListModelList(customerDocuments);
        this.incCDView$grdDocumentsInformation
                .setModel(this.documentModelList);
        this.incCDView$grdDocumentsInformation
                .setRowRenderer(this.createDocumentGridRowRenderer());
        
    }
    
    /**
     * Builds the document renderer with four cells: document number, name, document type text and
     * issued date.
     */
    protected SerializableRowRenderer createDocumentGridRowRenderer() {
        
        SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {
            
            private static final long serialVersionUID = -7339710175829277909L;
            
            public void render(Row row, Object data) throws Exception {
                
                renderDataRow(row, (CustomerDocument) data);
            }
            
            private void renderDataRow(Row row,
                    final CustomerDocument customerDocument) {
                
                // As in the identification renderer, each row makes its own formatter from the
                // configured date format.
                SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
                
                new Label(customerDocument.getDocumentNo()).setParent(row);
                new Label(customerDocument.getDocumentName()).setParent(row);
                new Label(FoundationLeadCustomerCorporateViewComposer.this
                        .getLookupValue(customerDocument.getDocumentType()))
                        .setParent(row);
                // A missing issued date produces an empty label so the fourth column stays
                // aligned.
                if (customerDocument.getIssuedDate() != null) {
                    new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
                } else {
                    new Label("").setParent(row);
                }
                
            }
        };
        
        return rowRenderer;
    }
    
    /**
     * The method name follows the onClick$component handler pattern, pairing it with the OK
     * button's click.
     */
    public void onClick$btnOK(Event e) {
        
        // Returns to the search window held by the parent captured in doAfterCompose; if parent
        // was never set, this throws.
        this.backTo(this.parent.getWinSearch(), 
                this.winCommonLeadCustomerCorporateTabView);
    }
    
    /**
     * Resolves a lookup detail id to its display text. The result starts as "", so both a missing
     * detail and a DraritorException (logged) give an empty string, never null. It is public so
     * the renderers can call it through the outer instance.
     */
    public String getLookupValue(UUID lookupDetailId) {
        
        LookupEngine lookupEngine = (LookupEngine) ContextHelper
                .getApplicationContext().getBean("lookupEngine");
        String lookupValue = "";
        LookupDetail lookupDetail = null;
        try {
            // The engine is fetched from the application context on every call, once per lookup
            // field and once per rendered grid row that needs a lookup.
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
     * Resolves a country code to its short name. Unlike province and city there is no early return
     * for a null code; the code goes straight to the engine.
     */
    private String getCountryByCode(String countryCode) {
        
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine");
        Country country = null;
        try {
            country = referenceLookupEngine.getCountryByCode(countryCode);
        } catch (DraritorException e) {
            // On failure a notification page opens with a system-error title and the message for
            // the exception's code; execution then continues and null is returned.
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode(),
                    new Object[] {}));
            this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
                    argError, this.winCommonLeadCustomerCorporateTabView);
        }
        // A null country, whether not found or after an error, makes the label show null instead
        // of a name.
        if (country != null) {
            return country.getShortName();
        } else {
            return null;
        }
        
    }
    
    /**
     * Resolves a province code to a state name. A null code returns null before any engine call.
     */
    private String getProvinceByCode(String provinceCode) {
        
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine");
        // Logs the code before the null check, so null codes are logged as well.
        log.debug("provinceCode : " + provinceCode);
        
        if (provinceCode == null) {
            return null;
        }
        
        State state = null;
        try {
            // Failure handling matches getCountryByCode: a notification page opens, then the
            // method returns null.
            state = referenceLookupEngine.getStateByCode(provinceCode);
        } catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode(),
                    new Object[] {}));
            this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
                    argError, this.winCommonLeadCustomerCorporateTabView);
        }
        if (state != null) {
            return state.getStateName();
        } else {
            return null;
        }
        
    }
    
    /**
     * Resolves a city code to a city name with the same null-code early return and
     * notification-on-error handling as getProvinceByCode.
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
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode(),
                    new Object[] {}));
            this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
                    argError, this.winCommonLeadCustomerCorporateTabView);
        }
        if (city != null) {
            return city.getCityName();
        } else {
            return null;
        }
    }
    
    /**
     * Loads a selling agent by id for the general information section. On DraritorException it
     * logs, opens a notification page and returns null, so initGeneralInfo goes on without the
     * selling agent labels.
     */
    private SellingAgent getSellingAgentById(UUID sellingAgentId) {
        
        SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper
                .getApplicationContext().getBean("sellingAgentEngine");
        SellingAgent sellingAgent = null;
        try {
            sellingAgent = sellingAgentEngine
                    .getSellingAgentById(sellingAgentId);
        } catch (DraritorException e) {
            // Only this lookup logs the exception before notifying; the country, province and city
            // lookups notify without logging.
            log.error(e.getMessage(), e);
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e.getCode(),
                    new Object[] {}));
            this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
                    args, this.winCommonLeadCustomerCorporateTabView);
        }
        return sellingAgent;
        
    }
    
}
