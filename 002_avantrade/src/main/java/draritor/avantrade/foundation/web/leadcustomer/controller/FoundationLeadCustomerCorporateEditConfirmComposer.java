/*
 * Shows a read-only confirmation view of an edited corporate lead customer and submits the update
 * when the user confirms. doAfterCompose takes the LeadCustomer from the composer's arg map and
 * registers this window with the parent search window. It then fills, in order, the
 * general-information labels, the identification grid, the legal and mailing address labels, the
 * contact and authorised-person grids and the document grid, and finally shows or hides rows by
 * the system application type. Lookup ids and branch, sales, country, province and city keys
 * become display text through engines taken from the application context. The confirm handler
 * calls doEdit, which reloads the stored customer as the previous state and submits an update
 * transaction, then either opens a notification page or shows the error label.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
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
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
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
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.LeadCustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.ParseException;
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
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationLeadCustomerCorporateEditConfirmComposer extends CommonComposer {
    private static final long serialVersionUID = 1L;
    /**
     * Root window of this view. Its parent must be the lead-customer search window, and it is the
     * owner window for every navigation, popup and back call made here.
     */
    private Window winCommonLeadCustomerCorporateTabConfirm;
    /**
     * Owning search window, assigned in doAfterCompose. The back and confirm handlers read it, so
     * they rely on doAfterCompose having run first.
     */
    private AbstractMainWindowSearch parent;
    private static final Logger log = LogManager.getLogger(FoundationLeadCustomerCorporateEditConfirmComposer.class);

    /*
     * Start General Information
     */
    private Label incCGIView$lblCif,
                  incCGIView$lblCompanyName,
                  incCGIView$lblDomicile,
                  incCGIView$lblCustomerSegment,
                  incCGIView$lblBranchCode,
                  incCGIView$lblBranchName,
                  incCGIView$lblSellingAgentCode,
                  incCGIView$lblSellingAgentName,
                  incCGIView$lblRoCode,
                  incCGIView$lblRoName,
                  incCGIView$lblNpwp,
                  incCGIView$lblRegDateNpwp,
                  incCGIView$lblHoldMail,
                  incCGIView$lblCompanyCategory,
                  incCGIView$lblIndustryType,
                  incCGIView$lblCompanyType,
                  incCGIView$lblFundSource,
                  incCGIView$lblInvestPurpose,
                  incCGIView$lblIncome,
                  incCGIView$lblTaxRate,
                  incCGIView$lblSkdNumber,
                  incCGIView$lblExpiredDateSkd,
                  incCGIView$lblCompanyLocation,
                  incCGIView$lblEstablishmentDate,
                  incCGIView$lblArticleOfAssociation,
                  incCGIView$lblBussinessRegCertNo,

                  incCGIView$lblFIAssetFirstYear,
                  incCGIView$lblFIAssetSecondYear,
                  incCGIView$lblFIAssetThirdYear,
                  incCGIView$lblFIOperatingProfitFirstYear,
                  incCGIView$lblFIOperatingProfitSecondYear,
                  incCGIView$lblFIOperatingProfitThirdYear;
     /*
      * End General Information
      */

    /**
    * Start Customer Identification
    * Start View Part
    */
    private ListModelList identificationModelList = new ListModelList();
    /**
     * Grid for the customer's identification entries; its model and renderer are replaced in
     * initIdentification.
     */
    private Grid incCIView$grdIdentificationInformation;
    /*
     * End Customer Identification
     */

    /*
     * Start Document Completeness :
     */
    private ListModelList documentModelList = new ListModelList();
    /**
     * Grid for the customer's documents, bound in initDocumentCompleteness.
     */
    private Grid incCDView$grdDocumentsInformation;

    /*
     * Start Address
     * Start View Part
     */
    private Label incCAView$lblLadrLine1,incCAView$lblLadrLine2,incCAView$lblLadrLine3,incCAView$lblLadrLine4,incCAView$lblLadrCountry,incCAView$lblLadrProvince,incCAView$lblLadrCity,incCAView$lblLadrPostalCode,incCAView$lblLBusinessPhone,incCAView$lblLEmailAddress,incCAView$lblLFaxNumber;
    /**
     * Mailing-address labels cover only lines, location and postal code, so the mailing address
     * shows no phone, email or fax, unlike the legal address.
     */
    private Label incCAView$lblMadrLine1,incCAView$lblMadrLine2,incCAView$lblMadrLine3,incCAView$lblMadrLine4,incCAView$lblMadrCountry,incCAView$lblMadrProvince,incCAView$lblMadrCity,incCAView$lblMadrPostalCode;
    /**
     * End View Part
     */

    /*
     * Start Contacts
     * Start View Part
     */
    private ListModelList authorizedModelList = new ListModelList();
    /**
     * Both contact models start empty and are replaced in initContact by lists split from the
     * customer's contacts by contact type.
     */
    private ListModelList contactModelList = new ListModelList();

    /**
     * Authorised-person grid, whose first cell is a clickable link to the person's details.
     */
    private Grid incCAPView$grdAuthPerson;
    /**
     * Plain contact grid, rendered with text labels only.
     */
    private Grid incCAPView$grdContacts;

    /**
     * Application type code parsed from a system parameter in applyConditionalAttribute. It stays
     * 0 when parsing or the lookup fails.
     */
    private short appType;
    /**
     * Rows whose visibility depends on appType. They are never assigned in this file, so the code
     * relies on them being set once super.doAfterCompose returns.
     */
    private Row
        incCGIView$rowSellingAgentCode, incCGIView$rowSellingAgentName, incCGIView$rowBranchCode,
        incCGIView$rowBranchName, incCGIView$rowROCode, incCGIView$rowROName, incCGIView$rowHoldMail;

    /**
     * Failure label. Each confirm hides it first and shows it again only when the edit fails.
     */
    private Label errCommonError;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // The super call must come first, because every component field used below is read without
        // being assigned here.
        super.doAfterCompose(comp);

        // The cast throws ClassCastException if this window is placed under any other kind of
        // parent.
        parent = (MainWinFundationLeadCustomerSearch) winCommonLeadCustomerCorporateTabConfirm.getParent();
        parent.setWinConfirm(winCommonLeadCustomerCorporateTabConfirm);

        // When arg has no customer, every label and grid keeps its markup state and no row
        // visibility is changed.
        LeadCustomer customer = (LeadCustomer)arg.get("customer");
        if(customer != null) {
            // initGeneralInfo can throw DraritorException. If it does, the later sections are never
            // filled and the exception leaves doAfterCompose.
            initGeneralInfo(customer);
            initIdentification(customer);
            initAddress(customer);
            initContact(customer);
            initDocumentCompleteness(customer);
            // Runs last and catches its own lookup and parse errors, so a bad system parameter
            // never undoes the data already shown.
            applyConditionalAttribute();
        }
    }

    /**
     * Reads APPLICATION_TYPE and shows or hides seven rows. For a selling-agent setup it hides the
     * two selling-agent rows and shows the branch, RO and hold-mail rows; for a custodian setup it
     * does the reverse. Any other code leaves all seven rows as the markup declared them.
     */
    private void applyConditionalAttribute() {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
            .getApplicationContext().getBean("ReferenceLookupEngine");
        try {
            // A parameter value such as "abc" throws NumberFormatException here. The exception is
            // logged, appType stays 0, and no row changes.
            this.appType = Short.valueOf(referenceLookupEngine.getSysParamById(
                SysParamId.APPLICATION_TYPE).getParamValue());

            if (this.appType == ApplicationType.SELLINGAGENT.getCode()) {
                incCGIView$rowSellingAgentCode.setVisible(false);
                incCGIView$rowSellingAgentName.setVisible(false);
                incCGIView$rowBranchCode.setVisible(true);
                incCGIView$rowBranchName.setVisible(true);
                incCGIView$rowROCode.setVisible(true);
                incCGIView$rowROName.setVisible(true);
                incCGIView$rowHoldMail.setVisible(true);
            } else if (this.appType == ApplicationType.CUSTODIAN.getCode()) {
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

    // Start General Information
    private void initGeneralInfo(LeadCustomer customer) throws DraritorException {
        // Fills the general-information labels. Fields holding lookup ids go through
        // getLookupValue, which yields "" when nothing is found. Dates are formatted only when
        // present; otherwise the label keeps its markup value. Branch and sales lookups can throw
        // DraritorException, which leaves this method and doAfterCompose.
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
            .getApplicationContext().getBean("ReferenceLookupEngine");

        // A single formatter built from the application date pattern serves every date label in
        // this call.
        SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

        // The CIF label shows the prospect number of the lead customer.
        incCGIView$lblCif.setValue(customer.getProspectNo().toString());
        incCGIView$lblCompanyName.setValue(customer.getCompanyName());
        // The stored domicile code is mapped to its Domicile constant, whose value text is
        // displayed. The hold-mail label below works the same way through HoldMail.
        incCGIView$lblDomicile.setValue(Domicile.getDomicile(customer.getDomicile()).getValue());
        // Segment, category, industry, company type, fund source, income and purpose are all
        // lookup-detail ids, each turned into text by a separate engine call.
        incCGIView$lblCustomerSegment.setValue(this.getLookupValue(customer.getSegment()));
        incCGIView$lblNpwp.setValue(customer.getTaxIdNo());

        if(customer.getRegistrationDate() != null)
            incCGIView$lblRegDateNpwp.setValue(sdf.format(customer.getRegistrationDate()));

        incCGIView$lblHoldMail.setValue(HoldMail.getHoldMail(customer.getHoldMail()).getValue());
        incCGIView$lblCompanyCategory.setValue(this.getLookupValue(customer.getCompanyCategory()));
        incCGIView$lblIndustryType.setValue(this.getLookupValue(customer.getIndustryType()));
        incCGIView$lblCompanyType.setValue(this.getLookupValue(customer.getCompanyType()));
        incCGIView$lblFundSource.setValue(this.getLookupValue(customer.getFundSource()));
        incCGIView$lblIncome.setValue(this.getLookupValue(customer.getIncome()));
        incCGIView$lblInvestPurpose.setValue(this.getLookupValue(customer.getInvestmentPurpose()));
        // toEngineeringString prints plain digits for ordinary rates, so an unscaled 15 with scale
        // 2 shows "0.15". Exponent form appears only for extreme values, with the exponent a
        // multiple of three, so 1E+7 shows "10E+6".
        if(customer.getTaxRate() != null)
            incCGIView$lblTaxRate.setValue(customer.getTaxRate().toEngineeringString());
        // The SKD number and expiry labels are filled from the cod number and cod expiry date
        // fields.
        incCGIView$lblSkdNumber.setValue(customer.getCodNo());
        if(customer.getCodExpiredDate() != null)
            incCGIView$lblExpiredDateSkd.setValue(sdf.format(customer.getCodExpiredDate()));

        incCGIView$lblCompanyLocation.setValue(customer.getCompanyLocation());
        if(customer.getEstablishmentDate() != null)
            incCGIView$lblEstablishmentDate.setValue(sdf.format(customer.getEstablishmentDate()));
        incCGIView$lblArticleOfAssociation.setValue(customer.getAssociationArticle());
        incCGIView$lblBussinessRegCertNo.setValue(customer.getBrcNo());

        // The three-year asset and operating-profit fields hold lookup ids, so these labels show
        // lookup text rather than amounts.
        incCGIView$lblFIAssetFirstYear.setValue(this.getLookupValue(customer.getAssetY1()));
        incCGIView$lblFIAssetSecondYear.setValue(this.getLookupValue(customer.getAssetY2()));
        incCGIView$lblFIAssetThirdYear.setValue(this.getLookupValue(customer.getAssetY3()));
        incCGIView$lblFIOperatingProfitFirstYear.setValue(this.getLookupValue(customer.getProfitY1()));
        incCGIView$lblFIOperatingProfitSecondYear.setValue(this.getLookupValue(customer.getProfitY2()));
        incCGIView$lblFIOperatingProfitThirdYear.setValue(this.getLookupValue(customer.getProfitY3()));

        // The branch is looked up by id. When none is found, both branch labels keep their markup
        // values.
        Branch branch = referenceLookupEngine.getBranchById(customer.getBranchId());
        if(branch != null) {
            incCGIView$lblBranchCode.setValue(branch.getBranchCode());
            incCGIView$lblBranchName.setValue(branch.getBranchName());
        }
        // Selling-agent code and name come straight from the customer record, with no lookup.
        incCGIView$lblSellingAgentCode.setValue(customer.getSellingAgentCode());
        incCGIView$lblSellingAgentName.setValue(customer.getSellingAgentName());

        // The RO labels are filled from the Sales record for the customer's sales id, and only
        // when one is found.
        Sales sales = referenceLookupEngine.getSalesById(customer.getSalesId());
        if(sales != null) {
            incCGIView$lblRoCode.setValue(sales.getSalesCode());
            incCGIView$lblRoName.setValue(sales.getSalesName());
        }
    }
    // end General information

    /*
     * Init Identification Into View
     */
    @SuppressWarnings("unchecked")
    private void initIdentification(LeadCustomer customer) {
        // Wraps the customer's identification list in a new model. The grid then builds one row
        // per entry through the renderer below.
        List<CustomerId> customerIds = customer.getCustomerIds();
        identificationModelList = new ListModelList(customerIds);

        incCIView$grdIdentificationInformation.setModel(identificationModelList);
        incCIView$grdIdentificationInformation.setRowRenderer(createIdentificationGridRowRenderer());
    }

    /**
     * Each identification row gets four cells: id number, owner name, id type as lookup text, and
     * issued date.
     */
    protected SerializableRowRenderer createIdentificationGridRowRenderer()
    {
        return new SerializableRowRenderer()
        {
            private static final long serialVersionUID = -1184044124283523948L;

            @Override
            public void render(Row row, Object data) throws Exception
            {
                renderDataRow(row, (CustomerId) data);
            }

            private void renderDataRow(Row row, CustomerId customerId)
            {
                // A new formatter is built for every rendered row.
                SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
                new Label(customerId.getIdNumber()).setParent(row);
                new Label(customerId.getIdOwnerName()).setParent(row);
                new Label(getLookupValue(customerId.getIdType())).setParent(row);
                // When the issued date is missing, an empty label still fills the fourth cell so
                // the row keeps four cells and stays aligned with the grid columns.
                if(customerId.getIssuedDate() != null)
                    new Label(sdf.format(customerId.getIssuedDate())).setParent(row);
                else
                    new Label("").setParent(row);
            }
        };
    }

    /*
     * Init Address information
     */
    @SuppressWarnings({ "unchecked"})
    private void initAddress(LeadCustomer customer) {
        // Scans every address and copies the legal-address entry into the legal labels and the
        // mailing-address entry into the mailing labels. Entries of other types are ignored. If
        // two entries share a type, the later one in list order overwrites the earlier one's
        // labels.
        List<CustomerAddress> addressList = customer.getCustomerAddresses();

        Iterator<CustomerAddress> iterator = addressList.iterator();

        while (iterator.hasNext()) { // Iterator for address
            CustomerAddress customerAddress = iterator.next();
            if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType()
                .shortValue()) {
                incCAView$lblLadrLine1.setValue(customerAddress.getLine1());
                incCAView$lblLadrLine2.setValue(customerAddress.getLine2());
                incCAView$lblLadrLine3.setValue(customerAddress.getLine3());
                incCAView$lblLadrLine4.setValue(customerAddress.getLine4());

                // The country code is shown as the country's short name. When the code is unknown,
                // or the lookup failed and opened an error page, the helper returns null and the
                // label is set to null.
                if (customerAddress.getCountry() != null)// set Country name for display;
                    incCAView$lblLadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));

                if (customerAddress.getProvince() != null)
                    incCAView$lblLadrProvince.setValue(getProvinceByCode(customerAddress.getProvince()));

                if (customerAddress.getCity() != null)
                    incCAView$lblLadrCity.setValue(getCityByCode(customerAddress.getCity()));

                incCAView$lblLadrPostalCode.setValue(customerAddress.getPostalCode());
                // Phone, email and fax exist only on the legal-address side of this view.
                incCAView$lblLBusinessPhone.setValue(customerAddress.getPhoneNo());
                incCAView$lblLEmailAddress.setValue(customerAddress.getEmailAddress());
                incCAView$lblLFaxNumber.setValue(customerAddress.getFaxNo());
            }

            // A separate if rather than else-if, so each address is tested against both types.
            if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType()
                .shortValue()) {
                incCAView$lblMadrLine1.setValue(customerAddress.getLine1());
                incCAView$lblMadrLine2.setValue(customerAddress.getLine2());
                incCAView$lblMadrLine3.setValue(customerAddress.getLine3());
                incCAView$lblMadrLine4.setValue(customerAddress.getLine4());

                if (customerAddress.getCountry() != null)// set Country name for display;
                    incCAView$lblMadrCountry.setValue(getCountryByCode(customerAddress.getCountry()));

                if (customerAddress.getProvince() != null)
                    incCAView$lblMadrProvince.setValue(getProvinceByCode(customerAddress
                        .getProvince()));

                if (customerAddress.getCity() != null)
                    incCAView$lblMadrCity.setValue(
                        getCityByCode(customerAddress.getCity()));

                incCAView$lblMadrPostalCode.setValue(customerAddress.getPostalCode());
            }
        }

    }

    /*
     * Init Document Information
     */
    @SuppressWarnings("unchecked")
    private void initDocumentCompleteness(LeadCustomer customer) {
        // Binds the customer's documents to the document grid in the same way initIdentification
        // binds identifications.
        List<CustomerDocument> customerDocuments = customer.getCustomerDocuments();
        documentModelList = new ListModelList(customerDocuments);

        incCDView$grdDocumentsInformation.setModel(documentModelList);
        incCDView$grdDocumentsInformation.setRowRenderer(createDocumentGridRowRenderer());
    }

    /**
     * Each document row gets four cells: document number, name, type as lookup text, and issued
     * date or an empty label.
     */
    protected SerializableRowRenderer createDocumentGridRowRenderer()
    {
        return new SerializableRowRenderer()
        {
            private static final long serialVersionUID = 5199380142529879556L;

            @Override
            public void render(Row row, Object data) throws Exception
            {
                renderDataRow(row, (CustomerDocument) data);
            }

            private void renderDataRow(Row row, CustomerDocument customerDocument)
            {
                SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
                new Label(customerDocument.getDocumentNo()).setParent(row);
                new Label(customerDocument.getDocumentName()).setParent(row);
                new Label(getLookupValue(customerDocument.getDocumentType())).setParent(row);
                if (customerDocument.getIssuedDate() != null)
                    new Label(sdf.format(customerDocument.getIssuedDate())).setParent(row);
                else
                    new Label("").setParent(row);
            }
        };
    }

    /*
     * Init Contact information
     */

    @SuppressWarnings("unchecked")
    private void initContact(LeadCustomer customer) {
        // Splits the customer's contacts by type into plain contacts and authorised persons. A
        // contact with a null type, or with any other type, appears in neither grid.
        List<CustomerContact> customerContacts = customer.getCustomerContacts();
        List<CustomerContact> contactList = new ArrayList<CustomerContact>() ;
        List<CustomerContact> authorizedList = new ArrayList<CustomerContact>() ;

        for (CustomerContact customerContact : customerContacts) {

            // The message string is built for every contact even when debug logging is off.
            log.debug("customerContact : "+customerContact.getContactType()+", "+customerContact.getContactId()+", "+customer.getCustomerId());
            if (customerContact.getContactType() != null &&
                CustomerContactType.CUSTOMER_CONTACT.getCode() == customerContact.getContactType()
                .shortValue()) {
                contactList.add(customerContact);
            }
            if (customerContact.getContactType() != null &&
                CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode() ==
                customerContact.getContactType().shortValue()) {
                authorizedList.add(customerContact);
            }

        }

        // Plain contacts get text-only rows, while authorised persons get a clickable name in the
        // second grid.
        contactModelList = new ListModelList(contactList);
        incCAPView$grdContacts.setModel(contactModelList);
        incCAPView$grdContacts.setRowRenderer(createContactGridRowRenderer());

        authorizedModelList = new ListModelList(authorizedList);
        incCAPView$grdAuthPerson.setModel(authorizedModelList);
        incCAPView$grdAuthPerson.setRowRenderer(createAuthGridRowRenderer());
    }

    /**
     * Each authorised-person row shows the first name as a link, then position and mobile phone.
     * Clicking the link opens that person's details, owned by this window.
     */
    protected SerializableRowRenderer createAuthGridRowRenderer()
    {
        return new SerializableRowRenderer()
        {
            private static final long serialVersionUID = -8330027939371059011L;

            @Override
            public void render(Row row, Object data) throws Exception
            {
                renderDataRow(row, (CustomerContact) data);
            }

            // The contact is final so the click listener created below can capture it.
            private void renderDataRow(Row row, final CustomerContact customerContact)
            {
                final A view = new A(customerContact.getFirstName());
                view.setParent(row);
                view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                    private static final long serialVersionUID = 377359581665810729L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        // The listener is registered only for onClick, so this check always passes
                        // here.
                        if (eventName.equals(Events.ON_CLICK)) {
                            Map<String, Object> args = new HashMap<String, Object>();
                            // The detail view receives the contact under the "customer" key, and
                            // also as a separate argument.
                            args.put("customer", customerContact);
                            Search.viewAuthPerson(winCommonLeadCustomerCorporateTabConfirm, args, customerContact);
                        }
                   }
                });
                new Label(customerContact.getPosition()).setParent(row);
                new Label(customerContact.getMobilePhoneNo()).setParent(row);
            }
        };
    }


    /**
     * Plain contact rows show the same three columns as authorised persons, but the name is an
     * ordinary label with no click action.
     */
    protected SerializableRowRenderer createContactGridRowRenderer()
    {
        return new SerializableRowRenderer()
        {
            private static final long serialVersionUID = -134850121852863898L;

            @Override
            public void render(Row row, Object data) throws Exception
            {
                renderDataRow(row, (CustomerContact) data);
            }

            private void renderDataRow(Row row, CustomerContact customerContact)
            {
                new Label(customerContact.getFirstName()).setParent(row);
                new Label(customerContact.getPosition()).setParent(row);
                new Label(customerContact.getMobilePhoneNo()).setParent(row);
            }
        };
    }

    /*
  * onClick Button Back
  * @parameter : Event e
  */
    public void onClick$btnBack(Event e)
  {
      // Passes the parent's edit window and this window to backTo from the base composer.
      backTo(parent.getWinEdit(), winCommonLeadCustomerCorporateTabConfirm);
  }

    /*
     * onClick Button Confirm
     * @parameter : Event e
     */

    public void onClick$btnConfirm(Event e) throws ParseException
    {
        // Hides any earlier failure message before the new attempt.
        errCommonError.setVisible(false);
        // This local map shadows the composer's arg field. The catch block below therefore reads
        // the customer through this.arg.
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("new", CommonFns.getLabel("btn.common.createnew"));
        // The notification page gets the parent's create page path and the "create new" button
        // label, so it can start a new entry after the edit.
        arg.put("zul", parent.getCreateZul());
        arg.put("title", CommonFns.getLabel("lbl.foundation.customer.corporate.editnotificationtitle"));

        try
        {
            ReturnCode result = doEdit();
            if (!result.isError())
            {
                // On success, the text for the return code becomes the notification message, and
                // the view moves to the shared notify page.
                arg.put("Notification", MessageHelper.getMessage(result));
                navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), arg,
                winCommonLeadCustomerCorporateTabConfirm);
            }
            else
            {
                // A returned error code and a thrown DraritorException both show the same failure
                // label. Only the inner message differs: the return code here, and the exception
                // code with "Customer" and the customer name below.
                errCommonError.setVisible(true);
                // Scrolls the label into view, because the failure label may sit outside the
                // visible part of a long confirmation page.
                Clients.scrollIntoView(errCommonError);
                errCommonError.setValue(
                    CommonFns.getLabel("msg.leadcustomer.corporate.edit.failnotify",
                    new Object[]
                    {MessageHelper.getMessage(result)}));
            }

        }
        catch (DraritorException je)
        {
            errCommonError.setVisible(true);
            Clients.scrollIntoView(errCommonError);
            // The customer name used in the message comes from the same arg entry that
            // doAfterCompose displayed.
            errCommonError.setValue(CommonFns.getLabel(
                "msg.leadcustomer.corporate.edit.failnotify",
                new Object[]
                {MessageHelper.getMessage(je.getCode(), new Object[]
                {"Customer",
                ((LeadCustomer)this.arg.get("customer")).getCustomerName()})}));
        }
    }

    /*
     * onClick Button Close Confirm
     * @parameter : Event e
     */
    public void onClick$btnCloseConfirm(Event e)
    {
        ( (DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
    }

    /*
     * doEdit setelah button Confirm di click, submit edit lead customer
     * bersama data customer yang tersimpan sebelumnya
     */
    public ReturnCode doEdit() throws DraritorException
    {
        // Loads the stored copy of the customer by id as the previous state and submits an
        // UPDATE_LEAD_CUSTOMER transaction. The edited object fills both the second and third
        // arguments. Engine exceptions propagate to onClick$btnConfirm, which shows them in the
        // failure label.
        LeadCustomerEngine customerEngine = (LeadCustomerEngine) ContextHelper.
            getApplicationContext()
            .getBean("LeadCustomerEngine");
        LeadCustomer customer = getCustomerObject();
        LeadCustomer prevCustomer = customerEngine.getLeadCustomer(customer.getCustomerId());
        return customerEngine.submitLeadCustomer(TransactionType.UPDATE_LEAD_CUSTOMER,
            customer,
            customer, prevCustomer);
    }

    /*
     * getCustomerObject digunakan untuk get object customer(LeadCustomer)
     * dari arg di side server view controller
     * return customer type object LeadCustomer for edit
     */
    private LeadCustomer getCustomerObject()
    {

        // Returns the same object doAfterCompose displayed, so the data confirmed is exactly the
        // data shown.
        return (LeadCustomer) this.arg.get("customer");
    }

    /**
     * get Lookup Value. if lookupDetail is not null, then set lookupValue with value of
     * lookupDetail
     * @return the lookup value, or an empty string if none is found
     */
    public String getLookupValue(UUID lookupDetailId)
    {
        // The bean name here is "lookupEngine", in a different case from the other engine names,
        // and must match the configured bean name. The method returns "" when no detail is found
        // and when the engine throws; the error is only logged, so a label never receives null
        // from this path.
        LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean(
            "lookupEngine");
        String lookupValue = "";
        LookupDetail lookupDetail = null;
        try
        {
            lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
            if (lookupDetail != null)
            {
                lookupValue = lookupDetail.getLookupValue();
            }
        }
        catch (DraritorException e)
        {
            log.error("getLookupValue : ",e);
        }
        return lookupValue;
    }

    private String getCountryByCode(String countryCode) {
        // Resolves a country code to its short name. If the engine throws, the method opens the
        // notify page with a system-error title and the message for the exception code, then still
        // returns null, so the caller sets its label to null and goes on.
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
            .getApplicationContext().getBean("ReferenceLookupEngine");
        Country country = null;
        try {
            country = referenceLookupEngine.getCountryByCode(countryCode);
        } catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
            navigateTo(ResourceHelper.
                getFoundationResource("zul.notify"), argError,
                winCommonLeadCustomerCorporateTabConfirm);
        }
        if (country != null) {
            return country.getShortName();
        }
        return null;
    }

    private String getProvinceByCode(String provinceCode) {
        // Same flow as getCountryByCode, but resolves a province code to the state name.
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
            .getApplicationContext().getBean("ReferenceLookupEngine");
        State state = null;
        try {
            state = referenceLookupEngine.getStateByCode(provinceCode);
        } catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
            navigateTo(ResourceHelper.
                getFoundationResource("zul.notify"), argError,
                winCommonLeadCustomerCorporateTabConfirm);
        }
        if (state != null) {
            return state.getStateName();
        }
        return null;
    }

    private String getCityByCode(String cityCode) {
        // Same flow again, resolving a city code to the city name, with the same error page and
        // null return when the lookup fails or finds nothing.
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
            .getApplicationContext().getBean("ReferenceLookupEngine");

        City city = null;
        try {
            city = referenceLookupEngine.getCityByCode(cityCode);
        } catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
            navigateTo(ResourceHelper.
                getFoundationResource("zul.notify"), argError,
                winCommonLeadCustomerCorporateTabConfirm);
        }
        if (city != null) {
            return city.getCityName();
        }
        return null;

    }

}
